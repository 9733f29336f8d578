/*
 * Weekly and monthly tab picker that keeps a center day and reports a range around it through the
 * same listener interface as MTDateRangePickerView. It uses the same range lengths and half-length
 * arithmetic but has no previous, next or today controls and no date label. Tapping a tab sends a
 * time-frame analytics event. If the type actually changes, it also sends a zoom event, calls the
 * listener with isZoomChanged true, and restyles the tabs. The selected tab is drawn fully opaque
 * with its underline shown. setStartDate only moves the center, so the new range reaches the
 * listener at the next zoom change.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTDateRangePickerView.DateRangeType;
import org.renbenex.medtracker.view.MTDateRangePickerView.MTDateRangePickerListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Alternate View for a View Merge for the date zoom picker for chart
 */
public class MTDateZoomTabPickerView extends MTRelativeLayout {
    // The main date model that you keep track of
    private Calendar date;
    // A handler to know when the date / date range changed
    private MTDateRangePickerListener listener;
    /**
     * Set to WEEKLY by the forced update at the end of init.
     */
    protected DateRangeType mRangeType;
    private TextView weeklyTextView;
    private TextView monthlyTextView;

    private View weeklySelectedLine;
    private View monthlySelectedLine;

    /**
     * Each run resets the center to today. Both labels start half transparent and both underlines
     * hidden, until the forced WEEKLY update highlights the weekly tab.
     */
    private void init(){
        if(!isInEditMode()){
            date = MTDateUtil.getTodayMidnightInLocal();
            weeklyTextView = (TextView) findViewById(R.id.zoom_tab_weekly);
            monthlyTextView = (TextView) findViewById(R.id.zoom_tab_monthly);

            weeklySelectedLine = findViewById(R.id.select_line_zoom_tab_weekly);
            monthlySelectedLine = findViewById(R.id.select_line_zoom_tab_monthly);

            weeklyTextView.setText(MTValues.getString(R.string.General_WEEK));
            monthlyTextView.setText(R.string.General_MONTH);
            weeklySelectedLine.setBackgroundColor(MTValues.getColor(R.color.zoom_tab_picker_color));
            monthlySelectedLine.setBackgroundColor(MTValues.getColor(R.color.zoom_tab_picker_color));

            // INVISIBLE rather than GONE keeps each underline's space, so switching tabs does not
            // shift the layout.
            weeklySelectedLine.setVisibility(View.INVISIBLE);
            monthlySelectedLine.setVisibility(View.INVISIBLE);

            initInitialConditions();
            initInteraction();
        }
    }

    private void initInitialConditions(){
        weeklyTextView.setTextColor(MTValues.getColor(R.color.zoom_tab_picker_color));
        weeklyTextView.setAlpha(0.5f);

        monthlyTextView.setTextColor(MTValues.getColor(R.color.zoom_tab_picker_color));
        monthlyTextView.setAlpha(0.5f);
        // Forced so the weekly state is applied and announced even when mRangeType is already
        // WEEKLY, as it is when reset runs init again. At construction no listener is set yet, so
        // only the analytics event goes out.
        updateZoomLevelForced(DateRangeType.WEEKLY, true);
    }

    private void initInteraction(){
        weeklyTextView.setOnClickListener(generateClickListener(DateRangeType.WEEKLY,
                "one week"));
        monthlyTextView.setOnClickListener(generateClickListener(DateRangeType.MONTHLY,
                "one month"));

    }

    public MTDateZoomTabPickerView (Context context) {
        super(context);
        init();
    }

    public MTDateZoomTabPickerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void updateView(){
        weeklyTextView.setAlpha(mRangeType == DateRangeType.WEEKLY ?  1f : 0.5f);
        monthlyTextView.setAlpha(mRangeType == DateRangeType.MONTHLY ? 1f : 0.5f);

        weeklySelectedLine.setVisibility(mRangeType == DateRangeType.WEEKLY ? View.VISIBLE : View.INVISIBLE);
        monthlySelectedLine.setVisibility(mRangeType == DateRangeType.MONTHLY ? View.VISIBLE : View.INVISIBLE);
    }

    public void setListener(MTDateRangePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Entry point for tab clicks; passing the current type does nothing.
     */
    public void updateZoomLevel(DateRangeType type){
        updateZoomLevelForced(type,false);
    }

    /**
     * Analytics, notification and restyle happen together, and only when forced or when the type
     * differs.
     */
    private void updateZoomLevelForced(DateRangeType type,Boolean forceUpdate){
        if(forceUpdate || mRangeType != type){
            mRangeType = type;
            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("ui_action", "ChartZoomSelect", type.toString()));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CHART_ZOOM_SELECT, eventData);
            notifyListener(true);
            updateView();
        }
    }

    /**
     * Treats day as the first day of the range by moving the center forward half a range; WEEKLY
     * puts the center at day+3, giving day..day+6. Neither the listener nor the tabs are updated
     * here.
     */
    public void setStartDate(Date day){
        Calendar startDay = MTDateUtil.getLocalMidnight(day);
        startDay.add(Calendar.DATE, (getShiftDays()/2));
        date = MTDateUtil.getLocalMidnight(startDay);
    }

    /**
     * The expression -daysToShift/2 truncates toward zero, so WEEKLY sends center-3..center+3 and
     * MONTHLY sends center-15..center+15.
     */
    private void notifyListener(boolean isZoomChanged){
        if(listener != null){
            int daysToShift = getShiftDays();
            Calendar startDay = MTDateUtil.getLocalMidnight(date);
            startDay.add(Calendar.DATE, -daysToShift/2);
            Calendar endDay = MTDateUtil.getLocalMidnight(date);
            endDay.add(Calendar.DATE, daysToShift/2);
            listener.onDateChanged(startDay, endDay, isZoomChanged, mRangeType);
        }
    }

    /**
     * The tabs only offer WEEKLY and MONTHLY; the QUARTLY length of 90 is reachable only by
     * passing QUARTLY to updateZoomLevel.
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
     * Re-runs init, which puts the center back to today and forces WEEKLY with a listener
     * notification, then restyles the tabs.
     */
    public void reset(){
        init();
        updateView();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_date_zoom_tab_picker;
    }

    private OnClickListener generateClickListener(final DateRangeType type,
                                                  final String ga_tracking_identifier){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("ui_action",
                        "Timeframe_box_select",
                        ga_tracking_identifier));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_TIME_FRAME_SELECT, eventData);
                updateZoomLevel(type);
            }
        };
    }

}
