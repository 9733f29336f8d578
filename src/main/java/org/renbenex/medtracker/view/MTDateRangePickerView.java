/*
 * Keeps one center day and derives from it a date range whose length is set by the range type,
 * with the range running half a length on each side of that day. The decrement and increment
 * buttons move the center by one whole range, and the date button jumps back to today. Each change
 * rewrites the button label and passes the range's start, end and type to the listener. Subclasses
 * supply the layout and call updateZoomLevel to switch the range type. The range type and center
 * are set up in init before any click or label update can run.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

@SuppressLint("SimpleDateFormat")
public abstract class MTDateRangePickerView extends MTRelativeLayout {
    // UI Elements that need to keep references to
    private View mDecrementBtn;
    private View mIncrementBtn;
    private Button mDateBtn;

    // The main date model that you keep track of
    private Calendar date;

    // The type of the date range - example weekly, monthly
    protected DateRangeType mRangeType;

    // A text value for the currently displayed date
    private String textOfDate = "";

    // A handler to know when the date / date range changed
    private MTDateRangePickerListener listener;

    // A simple interface for notifying about date range change
    public static interface MTDateRangePickerListener {
        public void onDateChanged(Calendar from, Calendar to, boolean isZoomChanged, DateRangeType newType);
    }

    // Supported date range types
    public enum DateRangeType {
        WEEKLY,
        MONTHLY,
        QUARTLY
    }

    /*
      Standard constructors
     */
    public MTDateRangePickerView (Context context) {
        super(context);
        init();
    }

    public MTDateRangePickerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /*
      Initialization and constructor common logic
     */
    private void init() {
        // In the layout editor no state is set and no listeners are attached. Otherwise the three
        // buttons are looked up by id, so the layout must already contain them when the
        // constructor reaches this point.
        if (!isInEditMode()){
            mRangeType = DateRangeType.WEEKLY;
            date = MTDateUtil.getTodayMidnightInLocal();
            mDecrementBtn = findViewById(R.id.btn_decrement_date);
            mIncrementBtn = findViewById(R.id.btn_increment_date);
            mDateBtn = (Button) findViewById(R.id.btn_date);

            initInteractions();
            updateUI();
        }
    }

    /*
      Internal Usage methods
     */
    private void initInteractions() {
        mDateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setToday();
            }
        });
        mDecrementBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementDate();
            }
        });
        mIncrementBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementDate();
            }
        });
    }

    /**
     * Compares the newly formatted range with textOfDate and calls setText only when they differ.
     */
    private void updateUI() {
        String toDisplay = getFormattedDate(date);
        if(!textOfDate.equals(toDisplay)){
            mDateBtn.setText(toDisplay);
            textOfDate = toDisplay;
        }
    }

    /**
     * Treats day as the first day of the range by moving the center forward half a range. WEEKLY,
     * for example, puts the center at day+3, so the range covers day to day+6. Only the label is
     * refreshed here; the listener is not called.
     */
    public void setStartDate(Date day){
        Calendar startDay = MTDateUtil.getLocalMidnight(day);
        startDay.add(Calendar.DATE, (getShiftDays()/2));
        date = MTDateUtil.getLocalMidnight(startDay);
        updateUI();
    }

    /**
     * Changes the range length around the unchanged center day, sends a ChartZoomSelect analytics
     * event, then notifies with isZoomChanged true. This method accepts any type, including the
     * current one.
     */
    public void updateZoomLevel(DateRangeType type){
        mRangeType = type;
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("ui_action", "ChartZoomSelect", type.toString()));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CHART_ZOOM_SELECT, eventData);
        notifyListener(true);
    }

    /*
      Day manipulation methods
     */
    protected void setToday(){
        date = MTDateUtil.getTodayMidnightInLocal();
        notifyListener(false);
    }

    /**
     * Moves the center in place by one full range length, so the new range follows straight after
     * the old one. WEEKLY moves a range of day-3..day+3 to day+4..day+10.
     */
    protected void incrementDate(){
        int daysToShift = getShiftDays();
        date.add(Calendar.DATE, daysToShift);
        notifyListener(false);
    }

    protected void decrementDate(){
        int daysToShift = getShiftDays();
        date.add(Calendar.DATE, -daysToShift);
        notifyListener(false);
    }

    /**
     * Range length in days: 7 for WEEKLY, 30 for MONTHLY and 90 for QUARTLY.
     */
    private int getShiftDays(){
        int daysToShift;
        switch (mRangeType){
            case WEEKLY:{
                daysToShift = 7;
                break;
            }
            case MONTHLY:{
                daysToShift = 30;
                break;
            }
            case QUARTLY:{
                daysToShift = 90;
                break;
            }
            default:{
                daysToShift = 7;
                break;
            }
        }
        return daysToShift;
    }

    /**
     * Refreshes the label even when no listener is set. The expression -daysToShift/2 truncates
     * toward zero, so both ends lie the same distance from the center: WEEKLY gives -3..+3 (7
     * days), MONTHLY -15..+15 (31 days) and QUARTLY -45..+45 (91 days).
     */
    private void notifyListener(boolean isZoomChanged){
        updateUI();
        if(listener != null){
            int daysToShift = getShiftDays();
            Calendar startDay = MTDateUtil.getLocalMidnight(date);
            startDay.add(Calendar.DATE, -daysToShift/2);
            Calendar endDay = MTDateUtil.getLocalMidnight(date);
            endDay.add(Calendar.DATE, daysToShift/2);
            listener.onDateChanged(startDay, endDay, isZoomChanged, mRangeType);
        }
    }

    public void setListener(MTDateRangePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the same range that notifyListener sends, taken from the center field. The start is
     * formatted with the "MMM d" pattern and the end through MTViewUtil's formatter with the SHORT
     * style.
     */
    @SuppressLint("SimpleDateFormat")
    private String getFormattedDate(Calendar date){
        int daysToShift = getShiftDays();
        Calendar startDay = MTDateUtil.getLocalMidnight(this.date);
        startDay.add(Calendar.DATE, -daysToShift/2);
        Calendar endDay = MTDateUtil.getLocalMidnight(this.date);
        endDay.add(Calendar.DATE, daysToShift/2);
        SimpleDateFormat startDateFormat = MTViewUtil.getSimpleDateFormat("MMM d");
        DateFormat endDateFormat =  MTViewUtil.getDateFormatter(SimpleDateFormat.SHORT);
        return startDateFormat.format(startDay.getTime()) + " - " + endDateFormat.format(endDay.getTime());
    }

}
