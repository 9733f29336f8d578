/*
 * Adds three SVG buttons for weekly, monthly and quarterly ranges to the base date range picker. A
 * click sends a time-frame analytics event and then asks updateZoomLevel to switch the type. A
 * repeated selection is dropped; a real change lets the base class notify the listener and then
 * redraws the icons so that only the selected one shows its "on" image. The quarterly button and
 * the row with id date_inc_dec can each be hidden by the host.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTValues;

public class MTDateRangeZoomPickerView extends MTDateRangePickerView{
    private MTSVGImageView weeklyButton;
    private MTSVGImageView monthlyButton;
    private MTSVGImageView quaterlyButton;
    private View topView;

    public MTDateRangeZoomPickerView(Context context) {
        super(context);
        init();
    }

    public MTDateRangeZoomPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Calls updateView directly, because updateZoomLevel(WEEKLY) inside init returns early when
     * WEEKLY is already selected and would leave the icons as they were.
     */
    public void reset(){
        init();
        updateView();
    }

    /**
     * Runs after the base class's own private init, which has already set the type to WEEKLY and
     * wired the date buttons.
     */
    private void init(){
        if(!isInEditMode()){
            weeklyButton = (MTSVGImageView) findViewById(R.id.chartWeeklyRadio);
            monthlyButton = (MTSVGImageView) findViewById(R.id.chartMonthlyRadio);
            quaterlyButton = (MTSVGImageView) findViewById(R.id.quaterlyRadio);
            topView = findViewById(R.id.date_inc_dec);
            initInitialConditions();
            initInteraction();
        }
    }

    private void initInitialConditions(){
        weeklyButton.setSVGColor(MTValues.getColor(R.color.zoom_picker_color));
        monthlyButton.setSVGColor(MTValues.getColor(R.color.zoom_picker_color));
        quaterlyButton.setSVGColor(MTValues.getColor(R.color.zoom_picker_color));
        // In the constructor the base init has already set WEEKLY, so this call returns early.
        // When reached from reset with another type selected, it switches back to WEEKLY and
        // notifies the listener.
        updateZoomLevel(DateRangeType.WEEKLY);
    }

    private void initInteraction(){
        weeklyButton.setOnClickListener(generateClickListener(DateRangeType.WEEKLY,
                "one week"));
        monthlyButton.setOnClickListener(generateClickListener(DateRangeType.MONTHLY,
                "one month"));
        quaterlyButton.setOnClickListener(generateClickListener(DateRangeType.QUARTLY,
                "3months"));

    }

    /**
     * Each click sends the Timeframe_box_select event with the given label, even when the type is
     * already selected; updateZoomLevel then decides whether anything changes.
     */
    private OnClickListener generateClickListener(final DateRangeType type, final String ga_tracking_identifier){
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

    public void enableQuarterly(boolean needQuarterly){
        quaterlyButton.setVisibility(needQuarterly ? View.VISIBLE : View.GONE);
    }

    public void disableTop(boolean needDisableTop){
        topView.setVisibility(needDisableTop ? View.GONE : View.VISIBLE);
    }

    /**
     * A repeat of the current type is ignored, so the listener only hears about real zoom changes.
     * Otherwise the base class sends its event and notifies, and then the icons are redrawn.
     */
    @Override
    public void updateZoomLevel(DateRangeType type){
        if(mRangeType == type){
            return;
        }
        super.updateZoomLevel(type);
        updateView();
    }

    /**
     * Only the icon that matches mRangeType gets its "on" SVG.
     */
    protected void updateView(){
        weeklyButton.setSVG(mRangeType == DateRangeType.WEEKLY ? R.raw.ic_w_on : R.raw.ic_w_off);
        monthlyButton.setSVG(mRangeType == DateRangeType.MONTHLY ? R.raw.ic_m_on : R.raw.ic_m_off);
        quaterlyButton.setSVG(mRangeType == DateRangeType.QUARTLY ? R.raw.ic_3m_on : R.raw.ic_3m_off);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_date_zoom_picker;
    }

}
