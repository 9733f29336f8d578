/*
 * Holds a circle's geometry and paint, and builds a Path for that circle once when the object is
 * created.
 */
package org.renbenex.medtracker.model.view;

import android.graphics.Paint;
import android.graphics.Path;

public class MTCircleShape {

	private float centerX;
	private float centerY;
	private float radius;
	private Paint circlePaint;
	private Path circlePath;
	Path.Direction circleDirection;

	public MTCircleShape(float centerX, float centerY, float radius,
			Paint circlePaint, Path.Direction circleDirection) {

		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.circlePaint = circlePaint;
		this.circleDirection = circleDirection;

		// Must run after the fields are assigned, because initCircle reads the centre, radius and
		// direction. There are no setters, so the path never changes after this.
		initCircle();
	}

	private void initCircle() {
		circlePath = new Path();
		circlePath.addCircle(centerX, centerY, radius, circleDirection);
	}

	public Path getPath() {
		return circlePath;
	}

	public Paint getPaint() {
		return circlePaint;
	}
}
