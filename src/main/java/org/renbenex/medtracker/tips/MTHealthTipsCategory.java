/*
 * Holds a named category and its tips, which are read by position.
 */
package org.renbenex.medtracker.tips;

import java.util.List;

public class MTHealthTipsCategory {
	String categoryName;
	List<MTTip> tips;
	
	public MTHealthTipsCategory(String categoryName, List<MTTip> tips) {
		this.categoryName = categoryName;
		this.tips = tips;
	}
	
	/**
	 * An index at or past the end returns null instead of throwing.
	 */
	public MTTip getTip(int index) {
		MTTip tip = null;
		if (index < tips.size()) {
			tip = tips.get(index);
		} 
		return tip;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
}
