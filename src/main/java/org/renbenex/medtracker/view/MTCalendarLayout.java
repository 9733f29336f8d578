/*
 * Hosts a six-row, seven-column month grid inflated from a layout, fills it from a list of day
 * items, and turns touch drags into swipe callbacks. setDayItems walks 42 grid slots, inserting
 * placeholder items for previous- and next-month days into the caller's list so that list index i
 * matches slot i, tags each cell with its month and day, and passes the item to the cell.
 * setDayItem later refreshes a single current-month cell found by that tag. Touch interception
 * compares the drag distance with the system touch slop and reports a direction of -1 or 1 to
 * every registered listener.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.exception.MTRuntimeException;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.util.MTDateUtil;

public class MTCalendarLayout extends LinearLayout{
	
	private static final String MONTH_CURRENT = "current";
	private static final String MONTH_NEXT = "next";
	private static final String MONTH_PREVIOUS = "previous";

	LinearLayout mRow1, mRow2, mRow3, mRow4, mRow5, mRow6;
	
	/**
	 * Day-of-month numbers for the 42 slots; a value of 1 marks where the current month and the
	 * next month begin.
	 */
	private int[] daysForCurrentGrid;
	
	private float mInitialX, mInitialY;
	private int mTouchSlop;	

	private List<MTCalendarSwipeListener> mCalendarSwipeListeners;
	private GestureDetector mGestureDetector;

	/**
	 * Returning true from onDown makes the detector claim the gesture; otherwise onTouchEvent
	 * returns false on the down event and the rest of the gesture does not reach this view.
	 */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener(){
		public boolean onDown(MotionEvent e) {
			return true;
		};
	};
	
	public MTCalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MTCalendarLayout(Context context) {
		super(context);
		init(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		        mInitialX = event.getX();
				mInitialY = event.getY();
				// The detector is fed the down event here because once a gesture is intercepted,
				// onTouchEvent only receives the events that follow.
				mGestureDetector.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
		        final float xDiff = event.getX() - mInitialX;
		        final float yDiff = event.getY() - mInitialY;
		       
		        // Horizontal is checked first, so a diagonal drag past the slop on both axes
		        // counts as an X swipe; returning true takes the rest of the gesture from the
		        // children, so each gesture notifies only once. The int cast truncates, so with a
		        // slop of 8 a drift of 8.9px is not a swipe.
		        if ( (int)Math.abs(xDiff) > mTouchSlop) {
		        	notifyCalendarSwipeXListeners(xDiff);
		        	return true;
		        }
		        if ( (int)Math.abs(yDiff) > mTouchSlop) {
		        	notifyCalendarSwipeYListeners(yDiff);
		        	return true;
		        }
		        break;
		}
		return super.onInterceptTouchEvent(event);
	}

	private void notifyCalendarSwipeXListeners(float diff) {
		if (mCalendarSwipeListeners != null){
			// A negative difference, such as a finger moving left or up, reports -1; a zero
			// difference cannot reach here because it never exceeds the slop.
			if (diff < 0){
				for (MTCalendarSwipeListener listener: mCalendarSwipeListeners){
					listener.onSwipeX(-1);
				}						
			}else{
				for (MTCalendarSwipeListener listener: mCalendarSwipeListeners){
					listener.onSwipeX(1);
				}												
			}
		}
		
	}

	private void notifyCalendarSwipeYListeners(float diff) {
		if (mCalendarSwipeListeners != null){
			if (diff < 0){
				for (MTCalendarSwipeListener listener: mCalendarSwipeListeners){
					listener.onSwipeY(-1);
				}						
			}else{
				for (MTCalendarSwipeListener listener: mCalendarSwipeListeners){
					listener.onSwipeY(1);
				}												
			}
		}
	}
	
	/**
	 * Adds rather than replaces, so registering the same listener twice makes it receive each
	 * swipe twice.
	 */
	public void setCalendarSwipeListener(MTCalendarSwipeListener listener){
		if (mCalendarSwipeListeners == null){
			mCalendarSwipeListeners = new ArrayList<MTCalendarSwipeListener>();
		}
		mCalendarSwipeListeners.add(listener);
	}
	
	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		      Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated rows children of it, which the findViewById
		// calls below depend on.
		inflater.inflate(R.layout.cal_grid_with_weeks_header, this, true);
		
		mRow1 = (LinearLayout) findViewById(R.id.ll_cal_month_row_1);
		mRow2 = (LinearLayout) findViewById(R.id.ll_cal_month_row_2);
		mRow3 = (LinearLayout) findViewById(R.id.ll_cal_month_row_3);
		mRow4 = (LinearLayout) findViewById(R.id.ll_cal_month_row_4);
		mRow5 = (LinearLayout) findViewById(R.id.ll_cal_month_row_5);
		mRow6 = (LinearLayout) findViewById(R.id.ll_cal_month_row_6);
	}

	public void setDayItems(Calendar firstDayOfMonthInLocal, List<MTCalendarDayItem> dayItems) {
		if (dayItems != null) {
			String todayString = MHDateUtil
					.formatDateToLocal(MTDateUtil
							.getTodayMidnightInLocal().getTime(), "d");

			daysForCurrentGrid = MTDateUtil.getDaysInCurrentGrid(firstDayOfMonthInLocal);

			// Starts at -1 because the grid opens with trailing days of the previous month; each
			// slot holding 1 advances it, first to 0 and then to 1. If the month starts in slot 0,
			// that slot raises it to 0 at once and no previous-month slots exist.
			int month = -1; // 0 -> Current Month, -1 -> Previous month, 1 -> Next month
			// 8 means past the last column; it forces a row lookup on the first slot and again
			// after every seventh.
			int columnPosition = 8;
			String tagPrefix = null;
			MTCalendarDayView dayView = null;
			LinearLayout ll = mRow1;
			for (int i=0; i<42; i++) {
				if(daysForCurrentGrid[i] == 1)
					month++;
				if(month != 0){ // If not current month add dummy items for placeholder on the calendar
					MTCalendarDayItem dayItem = new MTCalendarDayItem("" + daysForCurrentGrid[i]);
					String daysForGrid = "";
					try{
						// Inserting at i changes the caller's list: placeholders placed in front
						// shift the current-month items along, and the next-month ones are
						// appended at the end. For a month that starts in slot 3 and has 30 items,
						// the items move to 3..32 and placeholders fill 33..41. If the list is
						// shorter than the month, add(i) goes past its end and throws.
						dayItems.add(i, dayItem);
					}catch (IndexOutOfBoundsException e) {
						for (int jj=0; jj<daysForCurrentGrid.length; jj++){
							if (jj == daysForCurrentGrid.length-1){
								daysForGrid = daysForGrid+ daysForCurrentGrid[jj];
							}else{
								daysForGrid = daysForGrid+ daysForCurrentGrid[jj] +", ";
							}
						}
						String dayItemsString = "";
						for (int kk = 0; kk<dayItems.size(); kk++ ){
							if (kk == dayItems.size()-1){
								dayItemsString += dayItems.get(kk).dayOfMonth;
							}else{
								dayItemsString += dayItems.get(kk).dayOfMonth+", ";
							}
						}
						throw new MTRuntimeException("MHCalendarLayout.setDayItems: " +
								"firstDayOfMonth : " + firstDayOfMonthInLocal.getTime() +
								"dayItems size is " + dayItems.size() +
								"," + "\n dayItems: ["+dayItemsString +
								"]," + "\n i is " + i +
								",\n daysForCurrentGrid size " + daysForCurrentGrid.length +
								",\n daysForCurrentGrid: [" + daysForGrid +"]. "+
								"\n## "+ e.getMessage());
					}
				}
				switch (month) {
				case -1:
					tagPrefix = MONTH_PREVIOUS;
					break;

				case 0:
					tagPrefix = MONTH_CURRENT;
					break;
					
				case 1:
					tagPrefix = MONTH_NEXT;
					break;

				default:
					break;
				}
				
				if(columnPosition == 8){
					columnPosition = 1;
					// This branch only runs when i is a multiple of 7, so i/7 is the row; for
					// example, slot 14 selects mRow3.
					int rowPosition = i/7;

					
					switch (rowPosition){
						case 0: 
							ll = mRow1; 
							break;
							
						case 1: 
							ll = mRow2;
							break;
							
						case 2: 
							ll = mRow3;
							break;
							
						case 3: 
							ll = mRow4;
							break;
							
						case 4: 
							ll = mRow5;
							break;
							
						case 5: 
							ll = mRow6;
							break;
					}
				}
				
				
				switch(columnPosition){
				case 1:
					// Every row uses the same seven cell ids, so the lookup is limited to the row
					// chosen above.
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item1);
					break;
					
				case 2: 
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item2);
					break;
					

				case 3: 
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item3);
					break;
					

				case 4: 
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item4);
					break;
					

				case 5: 
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item5);
					break;
					

				case 6: 
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item6);
					break;
					

				case 7: 
					dayView = (MTCalendarDayView) ll.findViewById(R.id.cdv_item7);
					break;
				}
				
				// Tags look like "previous30" or "current15"; setDayItem finds cells by the
				// "current" form.
				dayView.setTag(tagPrefix + daysForCurrentGrid[i]);
				if (dayItems != null && (i < dayItems.size())) {			
					// Highlighting needs three things: the slot is in the current month, the shown
					// month contains today, and the day numbers match. The "d" pattern has no
					// leading zero, so it yields "7" rather than "07".
					if(month == 0 && MTDateUtil.isLocalDateInCurrentMonth(firstDayOfMonthInLocal)
							&& todayString.equalsIgnoreCase(dayItems.get(i).dayOfMonth)){
						// this is today's date, we have
						// to highlight this
						dayView.setBackgroundResource(R.drawable.bg_cal_day_today);
					}else{
						dayView.setBackgroundResource(R.drawable.bg_cal_day);
					}
					dayView.setDayElements(dayItems.get(i));
				}					
				columnPosition++;
			}
		}
	}

	/**
	 * Updates the view of the current month's day that matches the given item.
	 */
	public void setDayItem(MTCalendarDayItem dayElements) {
		if(dayElements != null){
			// Previous- and next-month cells carry other prefixes, so only a current-month day can
			// match this lookup.
			MTCalendarDayView dayView = (MTCalendarDayView) findViewWithTag(MONTH_CURRENT + dayElements.dayOfMonth);
			// only days of the current month carry this tag
			if (dayView != null) {
				dayView.setDayElements(dayElements);
			}
		}
	}
}
