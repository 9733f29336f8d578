/*
 * Shows one month of day items in a calendar grid and lets the user move between months and open a
 * single day. monthFirstDay holds the displayed month: onActivityCreated restores it from the
 * saved "date" value or sets it to the current month's first day, and the click and swipe handlers
 * then change it in place. Each change starts a LoadDayItemsTask, which builds the month's items
 * off the main thread and hands them to loadMonth, which fills the grid and attaches a click
 * listener to each day. The loadingData flag is set while a task runs, and month changes are
 * ignored until it clears.
 */
package org.renbenex.medtracker.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTBaseActivity.ActivityResultCallback;
import org.renbenex.medtracker.exception.MTRuntimeException;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil.MTCalendarDayItemTopBarDecorator;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTCalendarLayout;
import org.renbenex.medtracker.view.MTCalendarSwipeListener;

public class MTCalendarFragment extends MTFragment implements OnClickListener, MTCalendarDayItemTopBarDecorator {

    TextView mMonthText;
    ProgressBar mProgressBar;
    Calendar monthFirstDay;
    MTCalendarLayout cdl;

    /**
     * Set in a task's onPreExecute and cleared in onPostExecute or onCancelled. incrementMonth,
     * decrementMonth and onStart do nothing while it is set, so monthFirstDay is not moved under a
     * running load.
     */
    private boolean loadingData = false;

    /**
     * Holds the view returned by addActionItem so that onDestroy can remove it from the activity
     * header.
     */
    private View mIconsBtn;

	/**
	 * On both axes a negative direction moves one month forward and any other value moves one
	 * month back.
	 */
	MTCalendarSwipeListener mCalendarSwipeListener = new MTCalendarSwipeListener() {
		@Override
		public void onSwipeX(int direction) {

			if (direction < 0)
				incrementMonth();
			else 
				decrementMonth();
		}
		@Override
		public void onSwipeY(int direction) {

			if (direction < 0)
				incrementMonth();
			else
				decrementMonth();
		}
	};


	@Override
	public int getLayoutResourceId() {
		return R.layout.calendar_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// getLong gives 0 when the key is absent, and the check below treats 0 as no saved
			// month.
			long savedInstanceTime = savedInstanceState.getLong("date");
			if (savedInstanceTime > 0) {
				monthFirstDay = MTDateUtil.getLocalMidnight(savedInstanceTime);
			}
		}

		// Falls back to the current month's first day at local midnight when nothing usable was
		// restored, so later callbacks have a month to read.
		if (monthFirstDay == null || monthFirstDay.getTimeInMillis() <= 0){
			monthFirstDay = MTDateUtil.getCurrentMonthStartDayMidnightInLocal();
		}

		cdl = (MTCalendarLayout) findViewById(R.id.cal_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);

        cdl.setOnClickListener(this);

		mMonthText = (TextView)findViewById(R.id.tv_month);

		// The wrapper layouts and the buttons inside them both route to onClick, so a tap on
		// either one changes the month.
		findViewById(R.id.ll_decrement).setOnClickListener(this);
		findViewById(R.id.ll_increment).setOnClickListener(this);
		
		findViewById(R.id.btn_decrement).setOnClickListener(this);
		findViewById(R.id.btn_increment).setOnClickListener(this);
		
		cdl.setCalendarSwipeListener(mCalendarSwipeListener);


        // This local variable shadows the field. The field is assigned whatever addActionItem
        // returns.
        TextView mIconsBtn = MTBaseActivity.getDecoratedTextView(getActivity());
        mIconsBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                displayLegendPopup();
            }
        });

        mIconsBtn.setText("Icons");
        mIconsBtn.setTextColor(getResources().getColor(R.color.app_header_light));

        this.mIconsBtn = ((MTBaseActivity)getActivity()).addActionItem(mIconsBtn);


    }

    @Override
    public void onDestroy() {

        // The field stays null if onActivityCreated never reached the header step. Otherwise the
        // header item added there is removed so it does not outlive the fragment.
        if (mIconsBtn != null){
            MTBaseActivity baseActivity = (MTBaseActivity) getActivity();
            baseActivity.removeHeaderViewFromActivity(mIconsBtn);
        }
        super.onDestroy();
    }

    @Override
	public void onStart() {
		super.onStart();

        // Each start reloads the displayed month unless a load is already running, which avoids a
        // second task in parallel.
        if (!loadingData){
            new LoadDayItemsTask(this).execute(monthFirstDay.getTimeInMillis());
        }

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Saved as epoch milliseconds under "date". onActivityCreated reads the same key back and
		// converts it to local midnight.
		outState.putLong("date",  monthFirstDay.getTimeInMillis());
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		// Each direction's two ids share one case, so the wrapper and its button act the same. Any
		// other view, such as the calendar layout itself, falls through to the default case and
		// does nothing.
		switch(v.getId()) {
			case R.id.btn_decrement:
			case R.id.ll_decrement:
				decrementMonth();
				break;
			case R.id.ll_increment:
			case R.id.btn_increment:
				incrementMonth();
				break;
			default:
                break;
		}
	}

	/**
	 * Called from LoadDayItemsTask.onPostExecute with monthFirstDay and the fetched items. A null
	 * calendar leaves the screen unchanged.
	 */
	public void loadMonth(Calendar calendar, ArrayList<MTCalendarDayItem> dayItems) {

		if (calendar != null) {

			// The pattern gives the full month name and a four-digit year, and the result is
			// upper-cased for the header.
			String month = MTDateUtil.formatDateToLocal(calendar.getTime(), "MMMM yyyy").toUpperCase();
			mMonthText.setText(month);

			// Looks the layout up again rather than using the cdl field. A null result skips the
			// whole grid update, but the month text above is still set.
			MTCalendarLayout cdl = (MTCalendarLayout) findViewById(R.id.cal_layout);

			if (cdl != null) {

                try {
                    // A failure while filling the grid is rethrown with the displayed month's date
                    // added in front of the message, so the error shows which month failed.
                    cdl.setDayItems(calendar, dayItems);
                } catch (MTRuntimeException ex) {
                    String message = "MTCalendarFragment " + monthFirstDay.getTime() + "\n " + ex.getMessage();
                    throw new MTRuntimeException(message);
                }

                // loop through and find all rows with views
			    ViewGroup v = (ViewGroup)cdl.getChildAt(0);
			    // The grid's first child holds the rows. Index 0 is skipped, so rows 1 to 6 are
			    // treated as weeks with up to seven day views each, and the null checks skip any
			    // missing row or cell.
			    for (int i = 1; i < 7; i++) {
			        final ViewGroup rowLayout = (ViewGroup)v.getChildAt(i);
			        if(rowLayout != null){
        			    // put click listener in each day where possible
        			    for(int k = 0; k < 7; k++) {
        			        View dayView = rowLayout.getChildAt(k);
        			        if (dayView != null) {
	        			        dayView.setOnClickListener(new OnClickListener() {
	        			            @Override
	                                public void onClick(View v) {

	        	                        // get day of month that day view represents
	        	                        String dayString = v.getTag().toString().replace("current", "");

                                        // The tag with "current" removed is parsed as the day of
                                        // month; for example, a tag "current15" gives 15. That day
                                        // is set on a local-midnight copy of the displayed month,
                                        // so the original calendar is left unchanged.
                                        Calendar calInLocal = MTDateUtil.getLocalMidnight(calendar);


	                                    // open day view for really the day that was touched, result callback to reload month
                                        calInLocal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayString));

	                                    // Opens the chosen day's details. Whatever result comes
	                                    // back, reloadMonth fetches the month again so that
	                                    // changes made there show in the grid.
	                                    MTNavigation.showDayDetails((MTBaseActivity) getActivity(), calInLocal.getTime(),
	                                            new ActivityResultCallback() {
											@Override
											public void onResult(int resultCode, Intent data) {								
												reloadMonth();
											}
										});

	                                }
	                            });
        			        }
        			    }
			        }
			    }
			}

		}
	}

    /**
     * Changes monthFirstDay in place. Calendar.add carries into the year, so a December month plus
     * one becomes January of the next year.
     */
    private void incrementMonth() {
        if (!loadingData){
            monthFirstDay.add(Calendar.MONTH, 1);
            reloadMonth();
        }
    }

    private void decrementMonth() {
        if (!loadingData){
            monthFirstDay.add(Calendar.MONTH, -1);
            reloadMonth();
        }
    }

    /**
     * Does not check loadingData itself. The month-changing callers check it before calling.
     */
    private void reloadMonth() {
        new LoadDayItemsTask(this).execute(monthFirstDay.getTimeInMillis());
    }

    private void displayLegendPopup() {

        // inflate layout view
        LayoutInflater li =  (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The legend view is inflated without a parent because the PopupWindow below becomes its
        // container.
        View view =  li.inflate(R.layout.legend_layout, null);
        populateLegendLabels(view);

        View calendarGridView = findViewById(R.id.cal_layout);

        // The popup's size and bottom gap come from dimension resources, converted to whole
        // pixels.
        int popupWindowWidth = (int)getResources().getDimension(R.dimen.legend_popup_width);
        int popupWindowHeight = (int)getResources().getDimension(R.dimen.legend_popup_height);
        int popupBottomOffset = (int)getResources().getDimension(R.dimen.legend_popup_bottom_offset);

        // create the popup window
        final PopupWindow pw = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);

        // Centres the popup across the grid. For example, a grid 1000 wide and a popup 600 wide
        // give an xOffset of 200. The negative y offset lifts the popup above the grid's bottom
        // edge by its own height plus popupBottomOffset.
        int xOffset = (calendarGridView.getWidth() - popupWindowWidth) / 2 ;
        pw.showAsDropDown(calendarGridView, xOffset, (-1 * popupWindowHeight) - popupBottomOffset);

        Button popupCloseButton = (Button) view.findViewById(R.id.popup_close_button);
        popupCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        // The edit button opens the legend screen and then closes the popup.
        Button editButton = (Button) view.findViewById(R.id.legend_edit_button);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MTNavigation.showLegend(getActivity());
                pw.dismiss();
            }
        });

    }

    /**
     * Fills the nine legend labels in order, so label n shows calendar icon property n-1, from 0
     * to 8.
     */
    private void populateLegendLabels(View view) {

        TextView icon1 = (TextView) view.findViewById(R.id.icon1_text);
        icon1.setText(MTPreferenceUtil.getCalendarIconProperty(0));

        TextView icon2 = (TextView) view.findViewById(R.id.icon2_text);
        icon2.setText(MTPreferenceUtil.getCalendarIconProperty(1));

        TextView icon3 = (TextView) view.findViewById(R.id.icon3_text);
        icon3.setText(MTPreferenceUtil.getCalendarIconProperty(2));

        TextView icon4 = (TextView) view.findViewById(R.id.icon4_text);
        icon4.setText(MTPreferenceUtil.getCalendarIconProperty(3));

        TextView icon5 = (TextView) view.findViewById(R.id.icon5_text);
        icon5.setText(MTPreferenceUtil.getCalendarIconProperty(4));

        TextView icon6 = (TextView) view.findViewById(R.id.icon6_text);
        icon6.setText(MTPreferenceUtil.getCalendarIconProperty(5));

        TextView icon7 = (TextView) view.findViewById(R.id.icon7_text);
        icon7.setText(MTPreferenceUtil.getCalendarIconProperty(6));

        TextView icon8 = (TextView) view.findViewById(R.id.icon8_text);
        icon8.setText(MTPreferenceUtil.getCalendarIconProperty(7));

        TextView icon9 = (TextView) view.findViewById(R.id.icon9_text);
        icon9.setText(MTPreferenceUtil.getCalendarIconProperty(8));

    }



    /**
     * doInBackground builds the month's items from monthFirstDay using the given decorator. The
     * main-thread callbacks show and hide the progress bar and set and clear loadingData.
     */
    private class LoadDayItemsTask extends AsyncTask<Long, Integer, Void> {

        ArrayList<MTCalendarDayItem> _dayItems = new ArrayList<MTCalendarDayItem>();
        private MTCalendarDayItemTopBarDecorator mDecorator;

        private LoadDayItemsTask(MTCalendarDayItemTopBarDecorator decorator){
            this.mDecorator = decorator;
        }

        @Override
        protected Void doInBackground(Long... params) {

            _dayItems = MTHealthDataUtil.getDayItemsForMonth(monthFirstDay.getTimeInMillis(),mDecorator);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            mProgressBar.setVisibility(View.GONE);
            loadingData = false;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Cleared even when the fragment is detached, so a finished load always releases the
            // flag. The views are updated only while getActivity() is non-null.
            loadingData = false;

            if (getActivity() != null){
                loadMonth(monthFirstDay, _dayItems);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the flag is already set when the
            // next click or swipe is handled.
            loadingData = true;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Left empty, so using this fragment as the decorator adds nothing to each day item.
     */
    @Override
    public void updateMTCalendarDayItemWithTopBar(Calendar day,
            Map<String, MTHealthData> dayData, MTCalendarDayItem dayItem) {
        //Empty implementation
    }
}
