/*
 * Draws one cell of a month calendar: the day number in the top-right corner and a one-pixel
 * border, plus, for enabled days, a colored top bar or top-bar bitmap, a birthday icon, up to nine
 * marker icons in a 3x3 block near the bottom, and note and appointment icons at the top.
 * setDayElements copies an MTCalendarDayItem into fields and posts an invalidate, and onDraw
 * paints purely from those fields. A disabled day paints only its grey number and the border.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.util.MTValues;

public class MTCalendarDayView extends View {

	private int mTopBarColor;
	private Bitmap mTopBarImage;
	private Paint topBarPaint;
	
	private Paint datePaint;
	private Paint datePaintDisabled;
	private boolean mIsDayEnabled;
	private boolean mIsTopBarRequired;
	private boolean mHasNotes;
	private boolean mHasDoctorAppointment;
	private boolean mIsBirthday;

	/**
	 * Slot k maps to row k/3 and column k%3 of the icon block and to iconConstants[k]; when
	 * non-null it needs at least nine entries, since onDraw reads indices 0 to 8 without checking
	 * the length.
	 */
	private boolean[] mVisibleIconPositions;

	private float dateTopMargin;
	private float dateRightMargin;

	private String mDayOfMonth;
	private Paint borderPaint;
	
	/**
	 * Order matters: entry k is the bitmap drawn for mVisibleIconPositions[k], so reordering this
	 * array moves icons between slots.
	 */
	private static final int[] iconConstants = {R.drawable.ic_cal_day_icon_001_heart, 
		R.drawable.ic_cal_day_icon_002_moon, 
		R.drawable.ic_cal_day_icon_003_circle, 
		R.drawable.ic_cal_day_icon_004_square, 
		R.drawable.ic_cal_day_icon_005_frame, 
		R.drawable.ic_cal_day_icon_006_diamond, 
		R.drawable.ic_cal_day_icon_007_triangle, 
		R.drawable.ic_cal_day_icon_008_star, 
		R.drawable.ic_cal_day_icon_009_hexagon
	};
	
	public MTCalendarDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MTCalendarDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MTCalendarDayView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Resources myResources = getResources();
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(MTValues.getColor(R.color.calendar_day_border));
		borderPaint.setStrokeWidth(1f);
		
		datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		datePaint.setColor(MTValues.getColor(R.color.default_text_color));
		datePaint.setTextSize(myResources.getDimension(R.dimen.calendar_day_text_size));

		datePaintDisabled = new Paint(Paint.ANTI_ALIAS_FLAG);
		datePaintDisabled.setColor(MTValues.getColor(R.color.default_grey_color));
		datePaintDisabled.setTextSize(myResources.getDimension(R.dimen.calendar_day_text_size));

		topBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		dateTopMargin = myResources.getDimension(R.dimen.calendar_day_top_margin);
		dateRightMargin = myResources
				.getDimension(R.dimen.calendar_day_right_margin);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measure(widthMeasureSpec),
				measure(heightMeasureSpec));
	}

	/**
	 * Uses the spec's size whatever its mode, so the cell takes exactly the width and height its
	 * parent passes in.
	 */
	private int measure(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Resources myResources = getResources();
		float scaledPx = myResources
				.getDimension(R.dimen.calendar_day_text_size);
		datePaint.setTextSize(scaledPx);

		if (mDayOfMonth == null) {
			mDayOfMonth = "";
		}
		// The text width is used to right-align the number: x = measuredWidth - (dateRightMargin +
		// width), e.g. 60 - (4 + 14) = 42.
		float size = datePaint.measureText(mDayOfMonth);
		// Keeps the view's enabled state in step with the day item, so the disabled state also
		// applies to anything that reads isEnabled.
		this.setEnabled(mIsDayEnabled);
		if (mIsDayEnabled) {
			if (mIsTopBarRequired) {
				float topBarWidth = myResources.getDimension(R.dimen.cal_topbar_height);
				topBarPaint.setStrokeWidth(topBarWidth);
				topBarPaint.setColor(mTopBarColor);
				// The stroke is centered on its path, so drawing at y = thickness/2 makes the bar
				// cover y 0 to thickness; for a 6px bar the line sits at y 3 and fills 0 to 6.
				canvas.drawLine(0, topBarWidth / 2, this.getMeasuredWidth(),
						topBarWidth / 2, topBarPaint);
			}

			if (mTopBarImage != null) {
				canvas.drawBitmap(mTopBarImage, 0 , 0, null);
			}

			float iconLeftMargin = myResources.getDimension(R.dimen.cal_day_icon_left_margin);
			float iconHorizontalSpace = myResources.getDimension(R.dimen.cal_day_icon_horizontal_spacing);
			float iconBottomMargin = myResources.getDimension(R.dimen.cal_day_icon_bottom_margin);
			float iconVerticalSpace = myResources.getDimension(R.dimen.cal_day_icon_vertical_spacing);
			
			float topIconTopMargin = myResources.getDimension(R.dimen.cal_top_icon_top_margin);
			float topIconLeftMargin = myResources.getDimension(R.dimen.cal_top_icon_left_margin);
			float topIconHSpace = myResources.getDimension(R.dimen.cal_top_icon_h_spacing);
			
			float birthdayLeftMargin = myResources.getDimension(R.dimen.cal_birthday_left_margin);
			float birthdayTopMargin = myResources.getDimension(R.dimen.cal_birthday_top_margin);			
			
			Bitmap bm;
			if (mIsBirthday){
				bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_cal_baby)).getBitmap();	
				canvas.drawBitmap(bm, birthdayLeftMargin, birthdayTopMargin, null);
			}
			
			// Every slot is positioned using the heart icon's height, so all nine icons are laid
			// out as if they were that tall.
			float iconHeight = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_cal_day_icon_001_heart)).getBitmap().getHeight();
			
			if (mVisibleIconPositions != null){			
				for (int i = 0; i < 3; i++){
					for (int j = 0; j < 3; j++){
						if (mVisibleIconPositions[i*3 + j]){
							bm = ((BitmapDrawable) getResources().getDrawable(iconConstants[i*3 + j])).getBitmap();	
							// Row 2 sits lowest and each row above is one vertical spacing higher;
							// with height 100, bottom margin 4, icon height 10 and spacing 12, the
							// tops of rows 2, 1 and 0 are at 86, 74 and 62.
							canvas.drawBitmap(bm, iconLeftMargin + iconHorizontalSpace*j, this.getMeasuredHeight() - (iconBottomMargin + iconHeight + iconVerticalSpace*(2-i)), null);
						}
					}
				}
			}

			if (mHasNotes) {
				bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_note)).getBitmap();	
				canvas.drawBitmap(bm, topIconLeftMargin, topIconTopMargin, null);
			}

			if (mHasDoctorAppointment) {
				bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_doc_appointment)).getBitmap();	
				canvas.drawBitmap(bm, topIconLeftMargin + topIconHSpace, topIconTopMargin, null);
			}

			// drawText takes a baseline, so adding the text size to the top margin puts the top of
			// the digits near dateTopMargin.
			canvas.drawText(mDayOfMonth, this.getMeasuredWidth()
					- (dateRightMargin + size), dateTopMargin + scaledPx,
					datePaint);

		} else {
			canvas.drawText(mDayOfMonth, this.getMeasuredWidth()
					- (dateRightMargin + size), dateTopMargin + scaledPx,
					datePaintDisabled);
		}
		// The bottom and right edges are drawn at size minus 1, since the last visible pixel
		// column and row are at width-1 and height-1.
		canvas.drawLine(0, 0, 0, this.getMeasuredHeight(), borderPaint);
		canvas.drawLine(0, this.getMeasuredHeight() - 1, this.getMeasuredWidth(), this.getMeasuredHeight() - 1, borderPaint);
		canvas.drawLine(this.getMeasuredWidth() - 1, this.getMeasuredHeight(), this.getMeasuredWidth() - 1, 0, borderPaint);
		canvas.drawLine(this.getMeasuredWidth(), 0, 0, 0, borderPaint);
	}

	public void setDayElements(MTCalendarDayItem dayItem) {
		mIsDayEnabled = dayItem.isEnabled;
		mDayOfMonth = dayItem.dayOfMonth;
		// Returning early leaves the previous icon and bar fields in place; onDraw never reads
		// them for a disabled day, and the next enabled item overwrites every one of them.
		if (!dayItem.isEnabled) {
			postInvalidate();
			return;
		}

		mIsTopBarRequired = dayItem.isTopBarRequired;
		mTopBarColor = dayItem.topBarColor;
		
		mHasNotes = dayItem.hasNotes;
		mHasDoctorAppointment = dayItem.hasDoctorAppointment;
		
		mIsBirthday = dayItem.isBirthday;
		mVisibleIconPositions = dayItem.visibleIconPositions;

		// TopBarImage is only set when dayItem carries the topbar image resource
		if (dayItem.topBarImage == R.drawable.cal_topbar_1) {
			mTopBarImage = ((BitmapDrawable) getResources().getDrawable(R.drawable.cal_topbar_1)).getBitmap();	
			// The image takes the place of the colored bar
			mIsTopBarRequired = false;
		} else {
			mTopBarImage = null;
		}

		// postInvalidate schedules the redraw and may be called from a thread other than the UI
		// thread.
		postInvalidate();
	}
}
