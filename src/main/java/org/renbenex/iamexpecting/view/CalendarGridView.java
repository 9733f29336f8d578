/*
 * Draws a six-row, seven-column month calendar whose month comes from referenceDate, and turns
 * taps and horizontal flings into actions. Drawing is lazy: onDraw reloads per-day data from the
 * key-value DAO only when needsDataRefresh is set, then paints each square with its day number,
 * backgrounds and the icons found in that data. Each draw also fills dateMap, which onSingleTapUp
 * later reads to turn a tapped square back into a date. Data changes, icon preference changes and
 * setReferenceDate are the three ways the shown data gets rebuilt.
 */
package org.renbenex.iamexpecting.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.EditDayData;
import org.renbenex.iamexpecting.activity.LegendActivity;
import org.renbenex.iamexpecting.model.KeyValueDayData;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.model.OnDataChangedListener;
import org.renbenex.iamexpecting.model.TransientDataStore;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.util.ViewUtil;

public class CalendarGridView extends View
		implements OnDataChangedListener, SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener {

	private Paint gridTextPaint;
	private Paint linePaint;
	/**
	 * Shared drawables are re-bounded before each draw, so one instance serves every grid square.
	 */
	private GradientDrawable gridBackground;
	private GradientDrawable dimDayBackground;
	private GradientDrawable currentDayBackground;
	
	/**
	 * Chooses the month shown; reloadData also sets its day field to 1 as a side effect.
	 */
	private Calendar referenceDate;
	
	private static final int NUM_ROWS = 6;
	private static final int NUM_COLUMNS = 7;
	
	private float gridSquareWidth;
	private float gridSquareHeight;
	private float gridLeft;
	private float gridRight;
	private float gridTop;
	private float gridBottom;
	
	/**
	 * Slot n of this array is drawn for icon property n and sits at cell (n % 3, n / 3) of the
	 * small 3x3 icon area in a square.
	 */
	private Bitmap[] icons = new Bitmap[9];
	private Bitmap noteIcon = null;
	private Bitmap doctorIcon = null;
	private Bitmap teddyIcon = null;
	
	
	/**
	 * Day of month to (icon slot to true); only slots that are on are stored, so a missing entry
	 * means hidden.
	 */
	private Map<Integer, Map<Integer, Boolean>> iconDisplayMap;
	private Map<Integer, Boolean> noteIconDisplayMap;
	private Map<Integer, Boolean> doctorIconDisplayMap;
	
	private KeyValueDayDataDAO kvDAO;
	/**
	 * Starts true so the first draw loads data; set again by markViewInvalid and cleared by
	 * reloadData.
	 */
	private boolean needsDataRefresh = true;

	/** The map of integer (0 (= 1st grid square) through 41 (= 42nd grid square) to dates) **/
	private Map<Integer, Date> dateMap = new HashMap<Integer, Date>();
	
	/**
	 * Zeroed to midnight in initView so compareTo can match it exactly against grid calendars,
	 * which also sit at midnight; it is computed once per view.
	 */
	private Calendar today = new GregorianCalendar();
	
	private GestureDetector gd = null;
	/**
	 * May stay null; onFling checks it before each call.
	 */
	private OnSwipeGestureDetected onSwipeListener;

	
	public CalendarGridView(Context context) {
		super(context);
		initView();
	}
	
	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public CalendarGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * All constructors route here; it registers this view with the DAO and with the default shared
	 * preferences, so later data or icon setting changes reach it.
	 */
	private void initView() {
		this.referenceDate = new GregorianCalendar();
		gd = new GestureDetector(getContext(), this);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(getResources().getColor(R.color.calendar_grid_lines));
		linePaint.setStrokeWidth(getResources().getDimension(R.dimen.calendar_grid_stroke_width));
		linePaint.setStyle(Paint.Style.STROKE);
		
		gridTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridTextPaint.setTextAlign(Paint.Align.RIGHT);
		gridTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_daynum_text_font));
		
		gridBackground = (GradientDrawable) getResources().getDrawable(R.drawable.monthly_calendar_grid_background);
		dimDayBackground = (GradientDrawable) getResources().getDrawable(R.drawable.calendar_dim_day_background);
		currentDayBackground = (GradientDrawable) getResources().getDrawable(R.drawable.calendar_current_day_background);
		
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		
		kvDAO = KeyValueDayDataDAO.getInstance(getContext());
		kvDAO.addOnDataChangedListener(this);
		setupIcons();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * sets up a listener for a swipe (defined in onFling method) event on the grid view
	 */
	public void setOnSwipeListener(OnSwipeGestureDetected listener) {
		onSwipeListener = listener;
	}

	@Override
	public void onDataChanged() {
		// The DAO calls this when stored day data changes; the map reload is put off to the next
		// draw.
		markViewInvalid();
	}
	
	private void markViewInvalid() {
		this.needsDataRefresh = true;
		this.invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	/**
	 * Takes the full size offered in both EXACTLY and AT_MOST modes, and falls back to 300 px only
	 * when the parent sets no limit.
	 */
	private int measure(int measureSpec) {
		int result = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 300;
		} else {
			result = specSize;
		}
		
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Data must be loaded before renderGridSquares, which reads the icon maps for every
		// current-month square.
		if (needsDataRefresh) {
			reloadData();
		}
		// Recomputed each draw from the measured size; for example 700 x 600 px gives squares 100
		// px wide and 100 px high.
		setupMeasurements();

		gridBackground.setBounds(new Rect((int) gridLeft, (int) gridTop, (int) gridRight, (int) gridBottom));
		gridBackground.draw(canvas);
		
		renderGridSquares(canvas);
		
		// draw the grid lines
		for (int i = 0; i < NUM_COLUMNS + 1; ++i) {
			float xpos = i * gridSquareWidth;
			canvas.drawLine(xpos, gridTop, xpos, gridBottom, linePaint);
		}
		for (int i = 0; i < NUM_ROWS + 1; ++i) {
			float ypos = i * gridSquareHeight;
			canvas.drawLine(gridLeft, ypos, gridRight, ypos, linePaint);
		}
	}

	/**
	 * Loads the nine slot bitmaps into icons in order, plus the note, doctor and due-date icons,
	 * once per view.
	 */
	private void setupIcons() {
		BitmapDrawable symbol1Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_1);
		icons[0] = symbol1Drawable.getBitmap();
		
		BitmapDrawable symbol2Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_2);
		icons[1] = symbol2Drawable.getBitmap();
		
		BitmapDrawable symbol3Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_3);
		icons[2] = symbol3Drawable.getBitmap();
		
		BitmapDrawable symbol4Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_4);
		icons[3] = symbol4Drawable.getBitmap();
		
		BitmapDrawable symbol5Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_5);
		icons[4] = symbol5Drawable.getBitmap();
		
		BitmapDrawable symbol6Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_6);
		icons[5] = symbol6Drawable.getBitmap();
		
		BitmapDrawable symbol7Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_7);
		icons[6] = symbol7Drawable.getBitmap();
		
		BitmapDrawable symbol8Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_8);
		icons[7] = symbol8Drawable.getBitmap();
		
		BitmapDrawable symbol9Drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.tiny_symbol_9);
		icons[8] = symbol9Drawable.getBitmap();
		
		noteIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_note)).getBitmap();
		doctorIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_doc_appointment)).getBitmap();
		teddyIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_teddy)).getBitmap();
	}
	
	private void setupMeasurements() {
		gridLeft = 0;
		gridRight = getMeasuredWidth();
		
		gridTop = 0;
		gridBottom = getMeasuredHeight();
		
		gridSquareHeight = (gridBottom - gridTop) / NUM_ROWS;
		gridSquareWidth = (gridRight - gridLeft) / NUM_COLUMNS;
	}
	
	private void renderGridSquares(Canvas canvas) {
		// Starts at midnight on the 1st of the reference month, then steps back to the Sunday that
		// opens the grid.
		Calendar dayCal = new GregorianCalendar(referenceDate.get(Calendar.YEAR), referenceDate.get(Calendar.MONTH), 1);
		
		int dayOfWeekForFirstOfMonth = dayCal.get(Calendar.DAY_OF_WEEK);
		
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so column 0 is always Sunday. A month
		// starting Wednesday (4) gives offset -3; one starting Sunday would give 0 and is moved to
		// -7 so row 0 always shows a week of the prior month.
		int offset = -(dayOfWeekForFirstOfMonth) + 1;
		if (offset == 0) {
			offset = -7;
		}
		dayCal.add(Calendar.DATE, offset);

		// The same calendar is moved forward one day per square, so square i holds grid start + i
		// days.
		for (int i = 0; i < NUM_ROWS * NUM_COLUMNS; ++i) {
			populateGridSquare(canvas, i, dayCal);
			dayCal.add(Calendar.DATE, 1);
		}
	}

	private void populateGridSquare(Canvas canvas, int gridNum, Calendar dayCal) {
		// Square 9, for example, is column 2 of row 1.
		int x = gridNum % NUM_COLUMNS;
		int y = gridNum / NUM_COLUMNS;
		
		float gridSquareLeft = x * gridSquareWidth;
		float gridSquareRight = (x + 1) * gridSquareWidth;
		
		float gridSquareTop = y * gridSquareHeight;
		float gridSquareBottom = (y + 1) * gridSquareHeight;
		
		int dateNum = dayCal.get(Calendar.DATE);
		// Kept so a later tap on this square can find its date.
		dateMap.put(gridNum, dayCal.getTime());
		
		// The due-date icon goes on the day whose year, month and date all match the stored due
		// date.
		Calendar dueDate = PreferenceUtil.getDueDate(getContext());
		boolean isDueDate = false;
		if (dueDate != null &&
				dayCal.get(Calendar.YEAR) == dueDate.get(Calendar.YEAR) &&
				dayCal.get(Calendar.MONTH) == dueDate.get(Calendar.MONTH) &&
				dayCal.get(Calendar.DATE) == dueDate.get(Calendar.DATE)) {
			isDueDate = true;
		}

		/**  miscarriage and childbirth as final options **/
		String pregFinalStatus = PreferenceUtil.getPregnancyFinalStatus(getContext());
		if(pregFinalStatus.equalsIgnoreCase("due")) {
			// still due: keep the due date marker as computed above
		} else if(pregFinalStatus.equalsIgnoreCase("Miscarriage")) {
			isDueDate = false;
		} else if(pregFinalStatus.equalsIgnoreCase("childBirth")) {
			Calendar arrivalDate = PreferenceUtil.getArrivalDate(getContext());
			if(dayCal.get(Calendar.YEAR) == arrivalDate.get(Calendar.YEAR) &&
					dayCal.get(Calendar.MONTH) == arrivalDate.get(Calendar.MONTH) &&
					dayCal.get(Calendar.DATE) == arrivalDate.get(Calendar.DATE)) {
				isDueDate = true;
			}else {
				isDueDate = false;
			}
		}
		
		// The text paint is shared by all squares, so it is reset to the normal colour before dim
		// squares switch it.
		gridTextPaint.setColor(getResources().getColor(R.color.calendar_day_num_normal));
		
		boolean isInCurrentMonth = isInCurrentMonth(dayCal);
		if (!isInCurrentMonth) {
			gridTextPaint.setColor(getResources().getColor(R.color.calendar_day_num_dim));
			
			dimDayBackground.setBounds(new Rect((int) gridSquareLeft, (int) gridSquareTop, (int) gridSquareRight, (int) gridSquareBottom));
			dimDayBackground.draw(canvas);
			
		} else if (dayCal.compareTo(today) == 0){
			currentDayBackground.setBounds(new Rect((int) gridSquareLeft, (int) gridSquareTop, (int) gridSquareRight, (int) gridSquareBottom));
			currentDayBackground.draw(canvas);
		}
		
		// The last square is always the legend button. With offsets -7 to -1, square 41 is day 35
		// to 41 counted from the 1st, always past any month end, so no current-month day is
		// hidden.
		if (gridNum == 41) {
			BitmapDrawable legendIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_legend);
			legendIcon.setBounds(new Rect((int) gridSquareLeft, (int) gridSquareTop, (int) gridSquareRight, (int) gridSquareBottom));
			legendIcon.draw(canvas);
			
		} else {
			// Text is right-aligned, so its origin is the square's right edge minus padding; its
			// baseline sits one text size plus padding below the square's top.
			float textOriginX = (x + 1) * gridSquareWidth - getResources().getDimension(R.dimen.calendar_daynum_right_padding);
			float textOriginY = y * gridSquareHeight + gridTextPaint.getTextSize() + getResources().getDimension(R.dimen.calendar_daynum_top_padding);
			canvas.drawText(new StringBuilder().append(dateNum).toString(), textOriginX, textOriginY, gridTextPaint);
			
			if (isInCurrentMonth) {
				// The icon maps are keyed by day of month only, so icons and markers are drawn
				// only for current-month squares, where that number is unique.
				if (isDueDate) {
					canvas.drawBitmap(teddyIcon, gridSquareLeft + getResources().getDimension(R.dimen.calendar_teddy_icon_left_padding), gridSquareTop + getResources().getDimension(R.dimen.calendar_teddy_icon_top_padding), null);
				}
				
				// The 3x3 icon area fills the space from just below the day number to the square's
				// bottom, split into three equal columns and rows.
				float iconsTopBoundary = textOriginY + getResources().getDimension(R.dimen.calendar_daynum_bottom_padding);
				float iconCellWidth = (gridSquareRight - gridSquareLeft) / 3f;
				float iconCellHeight = (gridSquareBottom - iconsTopBoundary) / 3f;
				
				float iconBottomPadding = getResources().getDimension(R.dimen.calendar_icons_bottom_padding);
				float iconLeftPadding = getResources().getDimension(R.dimen.calendar_note_icon_left_padding);
				for (int i = 0; i < 9; ++i) {
					int xIconCellNum = i % 3;
					int yIconCellNum = i / 3;
					
					boolean isIconVisible = isIconVisible(dateNum, i);

					if (isIconVisible) {
						canvas.drawBitmap(icons[i], gridSquareLeft + xIconCellNum * iconCellWidth + iconLeftPadding, iconsTopBoundary + yIconCellNum * iconCellHeight - iconBottomPadding, null);
					}
				}
				
				if (isNoteIconVisible(dateNum)) {
					canvas.drawBitmap(noteIcon, gridSquareLeft + getResources().getDimension(R.dimen.calendar_note_icon_left_padding), gridSquareTop + getResources().getDimension(R.dimen.calendar_note_icon_top_padding), null);
				}
				
				if (isDoctorIconVisible(dateNum)) {
					// The doctor icon sits one icon column to the right of the note icon's spot,
					// at the same top padding.
					canvas.drawBitmap(doctorIcon, gridSquareLeft + iconCellWidth + iconLeftPadding - 4, gridSquareTop + getResources().getDimension(R.dimen.calendar_note_icon_top_padding), null);
				}
			}
			
		}
	}

	/**
	 * check if the person has a note
	 */
	private boolean isNoteIconVisible(int dateNum) {
		// Days with no note entry count as hidden.
		Boolean visible = noteIconDisplayMap.get(dateNum);
		return visible != null ? visible : false;
	}
	
	/**
	 * check if doctor appointment scheduled
	 */
	private boolean isDoctorIconVisible(int dateNum) {
		// Days with no appointment entry count as hidden.
		Boolean visible = doctorIconDisplayMap.get(dateNum);
		return visible != null ? visible : false;
	}

	private void reloadData() {
		// New maps replace the old ones, so icons removed from the data don't linger.
		iconDisplayMap = new HashMap<Integer, Map<Integer, Boolean>>();
		noteIconDisplayMap = new HashMap<Integer, Boolean>();
		doctorIconDisplayMap = new HashMap<Integer, Boolean>();
		
		// This is the same object as referenceDate, so setting the day here also moves
		// referenceDate to the 1st.
		Calendar dataLoadStartDate = referenceDate;
		dataLoadStartDate.set(Calendar.DATE, 1);
		
		// End is one month later minus one day; for example March 1 becomes April 1, then March
		// 31.
		GregorianCalendar dataLoadEndDate = new GregorianCalendar();
		dataLoadEndDate.setTime(dataLoadStartDate.getTime());
		dataLoadEndDate.add(Calendar.MONTH, 1);
		dataLoadEndDate.add(Calendar.DATE, -1);
		
		addKeyValueDataToIconMap(dataLoadStartDate, dataLoadEndDate);
		
		needsDataRefresh = false;
	}
	
	private void addKeyValueDataToIconMap(Calendar dataLoadStartDate,
			Calendar dataLoadEndDate) {
		List<KeyValueDayData> kvData = kvDAO.getKeyValueDayData(dataLoadStartDate.getTime(), dataLoadEndDate.getTime());
		
		// Each record is filed under its day of month, so several records on one day combine their
		// icons.
		for (KeyValueDayData keyValueDayData : kvData) {
			GregorianCalendar dayCal = new GregorianCalendar();
			dayCal.setTime(keyValueDayData.getDate());
			int dayNum = dayCal.get(Calendar.DATE);
			
			// A slot is on when its configured property name appears as a key in the symptoms,
			// treatments or events of that day.
			for (int iconNum = 0; iconNum < 9; ++iconNum) {
				String propName = PreferenceUtil.getCalendarIconProperty(getContext(), iconNum);
				if (keyValueDayData.getSymptoms().containsKey(propName) ||
						keyValueDayData.getTreatments().containsKey(propName) ||
						keyValueDayData.getEvents().containsKey(propName)) {
					activateIcon(dayNum, iconNum);
				}
			}
			
			// Empty notes don't show the note icon.
			if (keyValueDayData.getNote() != null && keyValueDayData.getNote().length() > 0) {
				noteIconDisplayMap.put(dayNum, true);
			}
			
			if(keyValueDayData.getDoctorAppointment()) {
				doctorIconDisplayMap.put(dayNum, true);
			}
		}
	}
	
	private void activateIcon(int dayNum, int iconNum) {
		// The per-day map is created lazily on the first slot turned on for that day.
		Map<Integer, Boolean> dayIconMap = iconDisplayMap.get(dayNum);
		if (dayIconMap == null) {
			dayIconMap = new HashMap<Integer, Boolean>();
			iconDisplayMap.put(dayNum, dayIconMap);
		}
		dayIconMap.put(iconNum, true);
	}

	private boolean isIconVisible(int dateNum, int iconNum) {
		Map<Integer, Boolean> iconMapForDay = iconDisplayMap.get(dateNum);
		if (iconMapForDay == null) {
			return false;
			
		} else {
			Boolean iconVisible = iconMapForDay.get(iconNum);
			return iconVisible != null ? iconVisible : false;
		}
	}
	
	/**
	 * Only the month is compared; the 42 grid days span at most three consecutive months, so
	 * neighbouring months always differ from the reference month.
	 */
	private boolean isInCurrentMonth(Calendar dayCal) {
		return referenceDate.get(Calendar.MONTH) == dayCal.get(Calendar.MONTH);
	}
	
	private boolean isInCurrentMonth(Date targetDate) {
		GregorianCalendar dayCal = new GregorianCalendar();
		dayCal.setTime(targetDate);
		return isInCurrentMonth(dayCal);
	}
	
	// Event Handling
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps this view receiving the rest of each gesture, which the detector
		// needs to see taps and flings.
		gd.onTouchEvent(event);
		return true;
	}

	/**
	 * Fills the legend labels with the current slot names and shows it as a focusable popup above
	 * the grid.
	 */
	private void displayLegendPopup() {
		View view = ViewUtil.getLayoutInflator(getContext()).inflate(R.layout.legend, null);
       
        populateLegendLabels(view);

        int popupWindowWidth = (int) getResources().getDimension(R.dimen.legend_popup_width); 
        int popupWindowHeight = (int) getResources().getDimension(R.dimen.legend_popup_height);
        int popupBottomOffset = (int) getResources().getDimension(R.dimen.legend_popup_bottom_offset);
        
        final PopupWindow pw = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);
        // Centres the popup horizontally on the grid.
        int xOffset = (getMeasuredWidth() - popupWindowWidth) / 2;
        // showAsDropDown places the popup's top at the view's bottom plus the y offset, so this
        // offset puts the popup's bottom edge bottomOffset pixels above the grid's bottom.
        pw.showAsDropDown(this, xOffset, -popupWindowHeight - popupBottomOffset);
        
        Button popupCloseButton = (Button) view.findViewById(R.id.popup_close_button);
        popupCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
        
        Button editButton = (Button) view.findViewById(R.id.legend_edit_button);
        editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the legend editor and closes the popup.
				Intent intent = new Intent(getContext(), LegendActivity.class);
				getContext().startActivity(intent);
				pw.dismiss();
			}
		});
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Icon slot names live under keys with this prefix; rebuilding the maps now makes the next
		// draw match data against the new names.
		if (key.startsWith("PREFS_ICON_")) {
			reloadData();
		}
	}
	
	/**
	 * Label n shows the property name for slot n - 1, the same names used to match day data.
	 */
	private void populateLegendLabels(View view) {
		TextView icon1 = (TextView) view.findViewById(R.id.icon1_text);
		icon1.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 0));
		
		TextView icon2 = (TextView) view.findViewById(R.id.icon2_text);
		icon2.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 1));
		
		TextView icon3 = (TextView) view.findViewById(R.id.icon3_text);
		icon3.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 2));
		
		TextView icon4 = (TextView) view.findViewById(R.id.icon4_text);
		icon4.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 3));
		
		TextView icon5 = (TextView) view.findViewById(R.id.icon5_text);
		icon5.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 4));
		
		TextView icon6 = (TextView) view.findViewById(R.id.icon6_text);
		icon6.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 5));
		
		TextView icon7 = (TextView) view.findViewById(R.id.icon7_text);
		icon7.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 6));
		
		TextView icon8 = (TextView) view.findViewById(R.id.icon8_text);
		icon8.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 7));
		
		TextView icon9 = (TextView) view.findViewById(R.id.icon9_text);
		icon9.setText(PreferenceUtil.getCalendarIconProperty(getContext(), 8));
		
	}
	
	/**
	 * The given calendar is stored, not copied, and reloadData later sets its day to 1.
	 */
	public void setReferenceDate(Calendar referenceDate) {
		this.referenceDate = referenceDate;
		markViewInvalid();
	}

	// Gesture detector implementation for onFling event - swipe through grids
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false has no effect on delivery here, since onTouchEvent always claims the
		// gesture.
		return false;
	}

	/**
	 * simple swipe implementation that accepts only fast horizontal flings, left or right
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// there is a swipe through the grids - left or right - fast enough
		if (Math.abs(velocityX) > 500) {
			if(velocityX < 0) {
				if(null != onSwipeListener) {
					onSwipeListener.onLeftSwipeDetected();	
				}
			} else {
				if(null != onSwipeListener) {
					onSwipeListener.onRightSwipeDetected();	
				}
			}
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/*  on single tap the details screen to be triggered (legend screen or day level data screen)
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Uses the square sizes from the last draw to turn tap coordinates into a column and row.
		int gridX = (int) (event.getX() / gridSquareWidth);
		int gridY = (int) (event.getY() / gridSquareHeight);
		
		// Column 6, row 5 is square 41, the legend button.
		if (gridX == 6 && gridY == 5) {
			displayLegendPopup();
		
		} else {
			// Index row * 7 + column matches the square numbering used while drawing.
			Date date = dateMap.get(gridY * 7 + gridX);
			// Only days of the shown month open the editor; the date travels as the key returned
			// by TransientDataStore under the "date" extra.
			if (isInCurrentMonth(date)) {
				Intent intent= new Intent(getContext(), EditDayData.class);
				intent.putExtra("date", TransientDataStore.storeData(date));
				getContext().startActivity(intent);
			}
		}
		return false;
	}
}
