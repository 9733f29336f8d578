/*
 * Immutable description of text placed along a path, with its paint and either an angle or a
 * horizontal offset.
 */
package org.renbenex.medtracker.model.view;

import android.graphics.Paint;
import android.graphics.Path;

public class MTCircleText {

	private Path path;
	/**
	 * -1 marks that no angle was given; the hOffset constructor leaves this default in place.
	 */
	private int angle = -1;
	private String text;
	private float hOffset;
	private float vOffset;
	private Paint textPaint;

	/**
	 * Angle-based form: hOffset stays 0.
	 */
	public MTCircleText(String text, Path circlePath, int angle, float vOffset,
			Paint textPaint) {
		this.text = text;
		this.angle = angle;
		path = circlePath;
		this.vOffset = vOffset;
		this.textPaint = textPaint;
	}

	/**
	 * Offset-based form: angle keeps its default of -1, which lets readers tell the two forms
	 * apart.
	 */
	public MTCircleText(String text, Path circlePath, float hOffset,
			float vOffset, Paint textPaint) {
		this.text = text;
		this.textPaint = textPaint;
		path = circlePath;
		this.hOffset = hOffset;
		this.vOffset = vOffset;
	}

	public int getAngle() {
		return angle;
	}

	public String getText() {
		return text;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public Path getPath() {
		return path;
	}

	public float getHOffset() {
		return hOffset;
	}

	public float getVOffset() {
		return vOffset;
	}

}
