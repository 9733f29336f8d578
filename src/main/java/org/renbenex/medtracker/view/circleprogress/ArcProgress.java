/*
 * Draws a progress arc into the largest square that fits inside the padding. The arc is stroked
 * twice with one shared paint: the full arc in the unfinished colour, then the clamped share in
 * the finished colour. Each setter stores its value and calls invalidate, so onDraw always reads
 * the current fields.
 */
package org.renbenex.medtracker.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Progress from 0 to 100 drawn as a 270 degree arc open at the bottom: the unfinished colour
 * along the whole arc, the finished colour over the share done, and the percentage in the middle
 * unless the progress text is switched off. Progress above 100 shows a full arc.
 */
public class ArcProgress extends View {

	private static final float ARC_ANGLE = 270f;
	private static final int MAX = 100;

	/**
	 * Shared by both arcs; its colour is set right before each drawArc, so the order of those
	 * calls matters.
	 */
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcBounds = new RectF();

	/**
	 * Stored unclamped; onDraw clamps it for the arc only.
	 */
	private int mProgress = 0;
	private int mFinishedStrokeColor = Color.WHITE;
	private int mUnfinishedStrokeColor = Color.LTGRAY;
	private boolean mIncludeProgressText = true;

	public ArcProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		// Stroke is 4 dp converted to pixels for the screen density; half of it is the inset used
		// in onDraw.
		mArcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
	}

	public void setIncludeProgressText(boolean includeProgressText) {
		mIncludeProgressText = includeProgressText;
		invalidate();
	}

	public void setFinishedStrokeColor(int color) {
		mFinishedStrokeColor = color;
		invalidate();
	}

	public void setUnfinishedStrokeColor(int color) {
		mUnfinishedStrokeColor = color;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float inset = mArcPaint.getStrokeWidth() / 2f;
		// The side of the square is the smaller padded dimension. With width 300, height 200 and
		// no padding, size is 200.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		// Centres the square in the spare space: in that example left is (300 - 200) / 2 = 50 and
		// top is 0.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// Pulling the bounds in by half the stroke width keeps the whole stroke inside the square
		// instead of clipping it at the edges.
		mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

		// The arc starts at the lower left (135 degrees) and runs clockwise to the lower right.
		float startAngle = 270f - ARC_ANGLE / 2f;
		// The progress is clamped to 0..100 before scaling. 50 gives 135 degrees, 150 gives the
		// full 270, and -5 gives 0.
		float finishedSweep = ARC_ANGLE * Math.max(0, Math.min(mProgress, MAX)) / MAX;

		mArcPaint.setColor(mUnfinishedStrokeColor);
		canvas.drawArc(mArcBounds, startAngle, ARC_ANGLE, false, mArcPaint);
		// When nothing is finished, only the unfinished arc is drawn.
		if (finishedSweep > 0) {
			mArcPaint.setColor(mFinishedStrokeColor);
			canvas.drawArc(mArcBounds, startAngle, finishedSweep, false, mArcPaint);
		}

		if (mIncludeProgressText) {
			mTextPaint.setColor(mFinishedStrokeColor);
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down to centre the glyphs. With ascent -40 and descent 10, the baseline is centerY +
			// 15.
			float baseline = mArcBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
			// The text shows the raw value, so a progress of 150 reads "150%" while the arc is
			// simply full.
			canvas.drawText(mProgress + "%", mArcBounds.centerX(), baseline, mTextPaint);
		}
	}
}
