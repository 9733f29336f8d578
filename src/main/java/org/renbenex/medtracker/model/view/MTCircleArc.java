/*
 * Immutable description of an arc: a paint, the oval bounds and start and sweep angles.
 */
package org.renbenex.medtracker.model.view;

import android.graphics.Paint;
import android.graphics.RectF;

public class MTCircleArc {

	private Paint paint;
	private RectF arcShape;
	private int startAngle;
	private int sweepAngle;

	public MTCircleArc(Paint paint, float x1, float y1, float x2, float y2, int startAngle, int sweepAngle) {

		this.paint = paint;
		// The two points become left, top, right and bottom of the oval's bounding rectangle, in
		// that order.
		this.arcShape = new RectF(x1, y1, x2, y2);
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
	}
	
	public Paint getPaint() {
		return paint;
	}

	public RectF getArcShape() {
		return arcShape;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public int getSweepAngle() {
		return sweepAngle;
	}

}
