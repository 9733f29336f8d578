/*
 * Holds one blood glucose range as four plain ints: target min and max levels, plus the hypo and
 * hyper thresholds that readings are compared against. No rule ties the four values to each other,
 * and any setter may change one of them alone.
 */
package org.renbenex.medtracker.diabetes;

/**
 * This class is to store diabetes range info. Including hypo/hyper level and min/max level.
 */
public class MTDiabetesRange {
	
	private int minLevel;
	private int maxLevel;
	private int hypoThreadHold;
	private int hyperThreadHold;
	
	/**
	 * All four levels stay at 0 until the setters are called.
	 */
	public MTDiabetesRange() {
	}
	
	/**
	 * Argument order is min, max, hypo, hyper, so new MTDiabetesRange(70, 180, 70, 130) gives hypo
	 * 70 and hyper 130.
	 */
	public MTDiabetesRange(int minLevel, int maxLevel, int hypoLevel, int hyperLevel) {
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.hypoThreadHold = hypoLevel;
		this.hyperThreadHold = hyperLevel;
	}

	public int getHyperThreadHold() {
		return hyperThreadHold;
	}

	public int getHypoThreadHold() {
		return hypoThreadHold;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getMinLevel() {
		return minLevel;
	}
	
	public void setHyperThreadHold(int hyperThreadHold) {
		this.hyperThreadHold = hyperThreadHold;
	}
	
	public void setHypoThreadHold(int hypoThreadHold) {
		this.hypoThreadHold = hypoThreadHold;
	}
	
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}
	
	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}
	
}
