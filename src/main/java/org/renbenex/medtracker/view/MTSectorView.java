/*
 * Draws one filled pie wedge whose color, start and sweep come from updateSector. updateSector
 * only stores the values and invalidates. onDraw then calls initView, which rebuilds the paint and
 * the MTCircleArc from the measured width and the stored values before drawing.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.model.view.MTCircleArc;
import org.renbenex.medtracker.model.view.MTCircleShape;
import org.renbenex.medtracker.util.MTValues;

public class MTSectorView extends View {
	
	Paint sectorPaint;
	
	private float rectX, rectY;
	
	private MTCircleArc sector;
	private MTCircleShape backgroundCircle;
	private int mSectorColor = -1;
	private int mSectorStartAngle = 0;
	private int mSectorSweepAngle = 0;
	
	private Context context;

	public MTSectorView(final Context context)
  {
    super(context);
    this.context = context;
  }

	public MTSectorView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }
	
	public void initView(){
		rectX = getMeasuredWidth();
		// Both bounds use the width, so the wedge sits in a square whose side is the view width,
		// anchored at the top-left corner.
		rectY = getMeasuredWidth();
    setupSector();
	}
	
	public void updateSector(int color, int startAngle, int sweepAngle){
		mSectorColor = color;
		mSectorStartAngle = startAngle;
		mSectorSweepAngle = sweepAngle;
		invalidate();
	}
	
	private void setupSector(){
		sectorPaint = new Paint();

		// mSectorColor is not used as a color directly but is passed through MTValues.getColor
		// first.
		sectorPaint.setColor(MTValues.getColor(mSectorColor));
		sectorPaint.setStrokeWidth(1);
		sectorPaint.setStyle(Paint.Style.FILL);
		
		sector = new MTCircleArc(sectorPaint, 0, 0, rectX, rectY, mSectorStartAngle, mSectorSweepAngle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initView();
		// useCenter true joins the arc ends to the center, giving a pie slice. Angles are in
		// degrees, with 0 pointing right and increasing clockwise, so start 270 with sweep 90
		// fills the top-right quarter.
		canvas.drawArc(sector.getArcShape(), sector.getStartAngle(), sector.getSweepAngle(), true, sector.getPaint());
	}
}
