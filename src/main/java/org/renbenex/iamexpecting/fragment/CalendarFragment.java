/*
 * Shows one month as a calendar grid and lets the user page between months with buttons or swipes.
 * monthFirstDay holds the first day of the month on screen. It is restored from saved state or
 * defaults to the current month. LoadDayItemsTask fetches that month's day items off the UI
 * thread, then loadMonth draws them and makes each day cell open that day's details. Month changes
 * and loads are skipped while loadingData is true, so only one load runs at a time. A legend popup
 * lists nine icon labels read from preferences.
 */
package org.renbenex.iamexpecting.fragment;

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

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.LegendActivity;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.exception.MTRuntimeException;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTCalendarLayout;
import org.renbenex.medtracker.view.MTCalendarSwipeListener;

public class CalendarFragment extends MTFragment implements OnClickListener {
    MTCalendarLayout cdl;
    TextView mMonthText;
    ProgressBar mProgressBar;
    KeyValueDayDataDAO iaeDAO;
    /**
     * Changed in place by the month steppers and read directly by LoadDayItemsTask, so it always
     * holds the month being loaded or shown.
     */
    Calendar monthFirstDay;
    /**
     * Set true in onPreExecute on the UI thread before the background work starts, and cleared
     * when the task finishes or is cancelled.
     */
    private boolean loadingData = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.calendar_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // getLong returns 0 when "date" was never saved, and only positive times are used.
            long savedInstanceTime = savedInstanceState.getLong("date");
            if (savedInstanceTime > 0)
                monthFirstDay = DateUtil.getLocalMidnight(savedInstanceTime);
        }
        // Covers first creation and any saved time that was not positive.
        if (monthFirstDay == null || monthFirstDay.getTimeInMillis() <= 0) {
            monthFirstDay = DateUtil.getCurrentMonthStartDayMidnightInLocal();
        }
        cdl = (MTCalendarLayout) findViewById(R.id.cal_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
        cdl.setOnClickListener(this);
        mMonthText = (TextView) findViewById(R.id.tv_month);

        findViewById(R.id.ll_decrement).setOnClickListener(this);
        findViewById(R.id.ll_increment).setOnClickListener(this);
        findViewById(R.id.btn_decrement).setOnClickListener(this);
        findViewById(R.id.btn_increment).setOnClickListener(this);
        final View legendButton = findViewById(R.id.btn_legend);
        if (legendButton != null) {
            legendButton.setOnClickListener(this);
        }

        cdl.setCalendarSwipeListener(mCalendarSwipeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads again each time the fragment starts, unless a load is still running.
        if (!loadingData) {
            new LoadDayItemsTask().execute(monthFirstDay.getTimeInMillis());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the shown month lets recreation, such as after rotation, return to the same month
        // instead of the current one.
        outState.putLong("date", monthFirstDay.getTimeInMillis());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Each layout wrapper and its button do the same thing; other views, including the
        // calendar layout, are ignored.
        switch (v.getId()) {
            case R.id.ll_decrement:
            case R.id.btn_decrement:
                decrementMonth();
                break;
            case R.id.ll_increment:
            case R.id.btn_increment:
                incrementMonth();
                break;
            case R.id.btn_legend:
                displayLegendPopup();
                break;
            default:
                break;
        }
    }

    /**
     * On both axes a negative direction moves forward a month, and any other value, including 0,
     * moves back.
     */
    MTCalendarSwipeListener mCalendarSwipeListener = new MTCalendarSwipeListener() {

        @Override
        public void onSwipeY(int direction) {
            if (direction < 0) {
                incrementMonth();
            } else {
                decrementMonth();
            }

        }

        @Override
        public void onSwipeX(int direction) {
            if (direction < 0) {
                incrementMonth();
            } else {
                decrementMonth();
            }
        }
    };

    /**
     * Sets the header text, passes the items to the calendar layout, then attaches a click
     * listener to each day cell. A null calendar returns before anything changes.
     */
    public void loadMonth(Calendar calendar, ArrayList<MTCalendarDayItem> dayItems) {

        if (calendar == null)
            return;
        // Set month in header
        String month = DateUtil.formatDateToLocal(calendar.getTime(), "MMMM yyyy").toUpperCase();
        mMonthText.setText(month);

        // Set dayItems in the Calendar object
        final MTCalendarLayout cdl = (MTCalendarLayout) findViewById(R.id.cal_layout);
        // Looks the layout up again and returns if the fragment's view no longer has it.
        if (cdl == null)
            return;

        try {
            cdl.setDayItems(calendar, dayItems);
        } catch (MTRuntimeException e) {
            // Adds the month being shown to the message so the failing month can be identified.
            throw new MTRuntimeException("CalendarFragment " + monthFirstDay.getTime() + "\n " + e.getMessage());
        }

        // Row 0 of the grid container gets no listeners. Rows 1 to 6, each with up to 7 cells, do.
        // Missing rows or cells are skipped.
        ViewGroup v = (ViewGroup) cdl.getChildAt(0);

        for (int i = 1; i < 7; i++) {
            ViewGroup rowLayout = (ViewGroup) v.getChildAt(i);
            if (rowLayout == null)
                continue;

            for (int k = 0; k < 7; k++) {
                final View dayView = rowLayout.getChildAt(k);
                if (dayView == null)
                    continue;
                dayView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A cell's tag is its day of month, possibly with "current" in it; for
                        // example "current15" becomes 15. A tag that is not a number after this
                        // makes parseInt throw.
                        String dayString = v.getTag().toString().replace("current", "");
                        // Takes the shown month at local midnight and sets the tapped day, so the
                        // details open for that date.
                        Calendar calInLocal = DateUtil.getLocalMidnight(calendar);
                        calInLocal.set(Calendar.DATE, Integer.parseInt(dayString));

                        // The result callback is empty, so nothing happens when the details screen
                        // returns.
                        MTNavigation.showDayDetails((MTBaseActivity) getActivity(), calInLocal.getTime(), new MTBaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Reads the month from monthFirstDay rather than from the value passed to execute, so the
     * field must already hold the target month.
     */
    private class LoadDayItemsTask extends AsyncTask<Long, Integer, Void> {

        /**
         * Starts empty and is replaced by the loaded list in doInBackground.
         */
        ArrayList<MTCalendarDayItem> _dayItems = new ArrayList<MTCalendarDayItem>();

        @Override
        protected Void doInBackground(Long... params) {
            _dayItems = IAEDataUtil.getDayItemsForMonth(monthFirstDay.getTimeInMillis());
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
            loadingData = false;
            // The flag is cleared first, so a load that finishes after the fragment is detached
            // still allows later loads; only the UI update is skipped.
            if (getActivity() != null) {
                loadMonth(monthFirstDay, _dayItems);
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingData = true;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    private void incrementMonth() {
        if (!loadingData) {
            // Calendar.add rolls the year over, so December plus one month gives January of the
            // next year.
            monthFirstDay.add(Calendar.MONTH, 1);
            new LoadDayItemsTask().execute(monthFirstDay.getTimeInMillis());
        }
    }

    private void decrementMonth() {
        if (!loadingData) {
            // Going back from January gives December of the previous year.
            monthFirstDay.add(Calendar.MONTH, -1);
            new LoadDayItemsTask().execute(monthFirstDay.getTimeInMillis());
        }
    }

    private void displayLegendPopup() {
        // The legend layout is inflated without a parent, and its size comes from the dimensions
        // set on the PopupWindow.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.legend, null);
        populateLegendLabels(view);

        final View calendarGridView = findViewById(R.id.cal_layout);

        // Determine the dimensions of this popup window
        final int popupWindowWidth = (int) getResources().getDimension(R.dimen.legend_popup_width);
        final int popupWindowHeight = (int) getResources().getDimension(R.dimen.legend_popup_height);
        final int popupBottomOffset = (int) getResources().getDimension(R.dimen.legend_popup_bottom_offset);
        // The popup is focusable, so it takes input while it is open.
        final PopupWindow pw = new PopupWindow(view, popupWindowWidth, popupWindowHeight, true);

        // Centers the popup horizontally on the grid; for example, a 720-pixel grid and a
        // 600-pixel popup give an offset of 60.
        int xOffset = (calendarGridView.getWidth() - popupWindowWidth) / 2;
        // showAsDropDown places the popup below the anchor, and the negative offset moves it up so
        // its bottom edge sits popupBottomOffset above the grid's bottom. With height 400 and
        // offset 20, the y offset is -420.
        pw.showAsDropDown(calendarGridView, xOffset, -popupWindowHeight - popupBottomOffset);

        final Button popupCloseButton = (Button) view.findViewById(R.id.popup_close_button);
        popupCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        final Button editButton = (Button) view.findViewById(R.id.legend_edit_button);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LegendActivity.class);
                startActivity(intent);
                // The popup is closed after LegendActivity is started, so returning shows the
                // calendar without it.
                pw.dismiss();
            }
        });

    }

    /**
     * Preference indices 0 to 8 fill icon1 to icon9 in order.
     */
    private void populateLegendLabels(View view) {
        final TextView icon1 = (TextView) view.findViewById(R.id.icon1_text);
        String icon1Text = PreferenceUtil.getCalendarIconProperty(0);
        icon1.setText(icon1Text);

        final TextView icon2 = (TextView) view.findViewById(R.id.icon2_text);
        final String icon2Text = PreferenceUtil.getCalendarIconProperty(1);
        icon2.setText(icon2Text);

        final TextView icon3 = (TextView) view.findViewById(R.id.icon3_text);
        final String icon3Text = PreferenceUtil.getCalendarIconProperty(2);
        icon3.setText(icon3Text);

        final TextView icon4 = (TextView) view.findViewById(R.id.icon4_text);
        final String icon4Text = PreferenceUtil.getCalendarIconProperty(3);
        icon4.setText(icon4Text);

        final TextView icon5 = (TextView) view.findViewById(R.id.icon5_text);
        final String icon5Text = PreferenceUtil.getCalendarIconProperty(4);
        icon5.setText(icon5Text);

        final TextView icon6 = (TextView) view.findViewById(R.id.icon6_text);
        final String icon6Text = PreferenceUtil.getCalendarIconProperty(5);
        icon6.setText(icon6Text);

        final TextView icon7 = (TextView) view.findViewById(R.id.icon7_text);
        final String icon7Text = PreferenceUtil.getCalendarIconProperty(6);
        icon7.setText(icon7Text);


        final TextView icon8 = (TextView) view.findViewById(R.id.icon8_text);
        final String icon8Text = PreferenceUtil.getCalendarIconProperty(7);
        icon8.setText(icon8Text);


        final TextView icon9 = (TextView) view.findViewById(R.id.icon9_text);
        final String icon9Text = PreferenceUtil.getCalendarIconProperty(8);
        icon9.setText(icon9Text);

    }

}
