/*
 * Describes one chart tab. A Builder collects display settings, a graph adapter and an optional
 * top-info provider, and build() copies them into an MTChart. On construction each chart registers
 * itself with MTChartFragment under its tab type. When the fragment later calls chartTopNeedUpdate
 * with a date range, the chart forwards the call to its provider. The provider computes a value,
 * usually an average for one data category from MTChartDataHelper, and hands a value/unit view to
 * the listener set through setChartDataListener. That listener and the provider must therefore
 * both be set before the first update.
 */
package org.renbenex.medtracker.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTChartFragment;
import org.renbenex.medtracker.activity.fragment.MTChartTopListener;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;

public class MTChart
        implements
            MTChartTopListener {

    // Builder class to build MTChart parameters
    public static class Builder {

        /**
         * Defaults used when a setter is not called: empty strings, false flags, colors 0, no
         * provider, no info-click listener and no background.
         */
        private boolean isDefault = false;
        private MTGraphAdapter graphAdapter;
        private String chartTabTitle = "";
        private String chartInfoTitle = "";
        private String chartInfoValue = "";
        private boolean chartInfoUnit = false;
        private boolean showEmptyView = false;
        private boolean needDismissDatePicker = false;
        private boolean needChartInfoIndicator = false;
        private ChartTabType chartTabType;
        private Drawable chartBackground = null;
        /**
         * Tab image used unless setTapSvg overrides it; it is read back through getTapBackground.
         */
        private int svgRes = R.raw.btn_bloodsugar;
        private int selectedColor = 0;
        private int unSelectedColor = 0;
        private MTChartTopDataProvider provider = null;
        private View.OnClickListener indicatorListener = null;

        /**
         * The tab type is required because the built chart registers with MTChartFragment under
         * it.
         */
        public Builder(ChartTabType chartTabTypeArg, boolean isDefaultArg) {
            this.chartTabType = chartTabTypeArg;
            this.isDefault = isDefaultArg;
        }

        public Builder setGraphAdapter(MTGraphAdapter graphAdapterArg) {
            this.graphAdapter = graphAdapterArg;
            return this;
        }

        public Builder setChartTabTitle(String chartTabTitleArg) {
            this.chartTabTitle = chartTabTitleArg;
            return this;
        }

        public Builder setChartInfoTitle(String chartInfoTitleArg) {
            this.chartInfoTitle = chartInfoTitleArg;
            return this;
        }

        public Builder setChartInfoValue(String chartInfoValueArg) {
            this.chartInfoValue = chartInfoValueArg;
            return this;
        }

        public Builder setChartInfoUnit(boolean chartInfoUnit) {
            this.chartInfoUnit = chartInfoUnit;
            return this;
        }

        public Builder setShowEmptyView(boolean showEmptyView) {
            this.showEmptyView = showEmptyView;
            return this;
        }

        public Builder setNeedChartInfoIndicator(boolean needInfoIndicator) {
            this.needChartInfoIndicator = needInfoIndicator;
            return this;
        }

        public Builder setChartBackground(Drawable chartBackgroundArg) {
            this.chartBackground = chartBackgroundArg;
            return this;
        }

        public Builder setTapSvg(int svgResArg) {
            this.svgRes = svgResArg;
            return this;
        }

        public Builder setSelectedColor(int colorResArg) {
            this.selectedColor = colorResArg;
            return this;
        }

        public Builder setUnselectedColor(int colorResArg) {
            this.unSelectedColor = colorResArg;
            return this;
        }

        /**
         * Provider can be set here
         */
        public Builder setTopDataProvider(MTChartTopDataProvider providerArg) {
            this.provider = providerArg;
            return this;
        }

        public Builder setOnInfoClickListener(View.OnClickListener infoListener) {
            this.indicatorListener = infoListener;
            return this;
        }

        /**
         * Each call creates a new MTChart, and that chart registers itself with MTChartFragment
         * during construction.
         */
        public MTChart build() {
            return new MTChart(this);
        }

        /**
         * set if need to dismiss date picker
         * 
         * @param dismiss
         */
        public Builder setDismissDatePicker(boolean dismiss) {
            // Read back through MTChart.getNeededDismissHeader.
            this.needDismissDatePicker = dismiss;
            return this;
        }

    }

    /**
     * the interface to define standard for top info data provider to be used
     * 
     */
    public interface MTChartTopDataProvider {

        /**
         * Calculates the top info data for the given date range and passes it
         * to chartTopDataUpdated() of the given listener.
         */
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener);

    }

    /**
     * Glucose Provider
     */
    public static class MTChartGlucoseTopDataProvider implements MTChartTopDataProvider {

        /**
         * Averages the glucose category over the range and runs the result through
         * convertValueToStandard for "Blood glucose" before building the view. It reports true, as
         * the weight providers do.
         */
        @Override
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener) {

            float glucoseValue = MTChartDataHelper.getInstance().getAverageByType(startDate,
                    endDate,
                    MTValues.getString(R.string.Android_Category_GLUCOSE));

            MTViewUtil.MTValueUnitView viewHolder = MTViewUtil.getViewForValue(MTViewUtil
                    .convertValueToStandard(glucoseValue,
                            "Blood glucose"),
                    "Blood glucose");
            dataListener.chartTopDataUpdated(viewHolder, true);
        }
    }

    /**
     * Calories burned Provider
     */
    public static class MTChartCaloriesTopDataProvider implements MTChartTopDataProvider {

        @Override
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener) {

            float caloriesBurned = MTChartDataHelper.getInstance().getAverageByType(startDate,
                    endDate,
                    MTValues.getString(R.string.Android_Category_CALORIES_BURNED));

            // Built with getViewForData and no unit label. This provider and the exercises and
            // steps providers report false.
            MTViewUtil.MTValueUnitView viewHolder = MTViewUtil.getViewForData(caloriesBurned);
            dataListener.chartTopDataUpdated(viewHolder, false);
        }
    }

    /**
     * Exercises Provider
     */
    public static class MTChartExercisesTopDataProvider implements MTChartTopDataProvider {

        @Override
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener) {

            // The category key is Android_Category_EXERCISE0, used as it stands.
            float exercises = MTChartDataHelper.getInstance().getAverageByType(startDate, endDate,
                    MTValues.getString(R.string.Android_Category_EXERCISE0));
            MTViewUtil.MTValueUnitView viewHolder = MTViewUtil.getViewForData(exercises);
            dataListener.chartTopDataUpdated(viewHolder, false);
        }
    }

    /**
     * Steps Provider
     */
    public static class MTChartStepsTopDataProvider implements MTChartTopDataProvider {
        @Override
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener) {

            float steps = MTChartDataHelper.getInstance().getAverageByType(startDate, endDate,
                    MTValues.getString(R.string.Android_Category_STEPS));

            // Same path as the calories provider: the plain average goes to getViewForData and the
            // flag is false.
            MTViewUtil.MTValueUnitView viewHolder = MTViewUtil.getViewForData(steps);
            dataListener.chartTopDataUpdated(viewHolder, false);
        }
    }

    /**
     * Weight Provider
     */
    public static class MTChartWeightTopDataProvider implements MTChartTopDataProvider {

        @Override
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener) {

            float weightValue = MTChartDataHelper.getInstance().getAverageByType(startDate,
                    endDate,
                    MTValues.getString(R.string.Android_Category_WEIGHT));

            // Unlike glucose, the weight average is passed to getViewForValue without a
            // standard-unit conversion.
            MTViewUtil.MTValueUnitView viewHolder = MTViewUtil.getViewForValue(weightValue,
                    "Weight");

            dataListener.chartTopDataUpdated(viewHolder, true);
        }
    }

    /**
     * Weight Range Provider
     */
    public static class MTChartWeightRangeTopDataProvider implements MTChartTopDataProvider {

        // value range
        MTViewUtil.MTValueUnitView weightRangeData;

        /**
         * Keeps a prebuilt view holder instead of computing anything per update.
         */
        public MTChartWeightRangeTopDataProvider(MTViewUtil.MTValueUnitView data) {
            this.weightRangeData = data;
        }

        @Override
        public void provideDataForListener(Calendar startDate, Calendar endDate,
                MTChartTopdataListener dataListener) {
            // Ignores both dates and sends the same holder with true on every update.
            dataListener.chartTopDataUpdated(weightRangeData, true);

        }
    }

    /**
     * Keys under which charts register with MTChartFragment.
     */
    public static enum ChartTabType {
        CALORIES, WEIGHT, EXERCISES, STEPS, GLUCOSE, STEPS_GLUCOSE
    }

    private boolean isDefault;
    private MTGraphAdapter graphAdapter;
    private String chartTabTitle;
    private String chartInfoTitle;
    private String chartInfoValue;
    private boolean chartInfoUnit;
    private boolean showEmptyView;
    private boolean needChartInfoIndicator;
    private boolean needDismissDatePicker;
    private ChartTabType chartTabType;
    private Drawable chartBackground;
    private int svgRes;
    private int selectedColor;
    private int unSelectedColor;
    // data callback listener
    private MTChartTopdataListener mListener;
    // the top data setter listener
    protected MTChartTopDataProvider mProvider;
    private View.OnClickListener indicatorListener;

    final DecimalFormat df = MTViewUtil.getDecimalFormatter("#.#");

    /**
     * All builder values are copied first, and registration with MTChartFragment comes last, so
     * the chart is fully set up when it becomes reachable there.
     */
    public MTChart(Builder builder) {
        this.isDefault = builder.isDefault;
        this.graphAdapter = builder.graphAdapter;
        this.chartTabTitle = builder.chartTabTitle;
        this.chartInfoTitle = builder.chartInfoTitle;
        this.chartInfoValue = builder.chartInfoValue;
        this.chartInfoUnit = builder.chartInfoUnit;
        this.showEmptyView = builder.showEmptyView;
        this.needDismissDatePicker = builder.needDismissDatePicker;
        this.needChartInfoIndicator = builder.needChartInfoIndicator;
        this.chartTabType = builder.chartTabType;
        this.chartBackground = builder.chartBackground;
        this.svgRes = builder.svgRes;
        this.selectedColor = builder.selectedColor;
        this.unSelectedColor = builder.unSelectedColor;
        this.mProvider = builder.provider;
        this.indicatorListener = builder.indicatorListener;

        // register the listener to get notified when the top data needs an update
        MTChartFragment.registerChartListener(chartTabType, this);
    }

    // It is just a Tab title
    public String getTabTitle() {
        return this.chartTabTitle;
    }

    public String getChartInfoTitle() {
        return this.chartInfoTitle;
    }

    public String getChartInfoValue() {
        return this.chartInfoValue;
    }

    public boolean getChartInfoUnit() {
        return this.chartInfoUnit;
    }

    public boolean getShowEmptyView() {
        return this.showEmptyView;
    }

    public boolean getNeedChartInfoIndicator() {
        return this.needChartInfoIndicator;
    }

    /**
     * Returns the listener for the caller to attach; it is null unless setOnInfoClickListener was
     * called.
     */
    public View.OnClickListener onInfoIconClick() {
        return indicatorListener;
    }

    public boolean getIsDefault() {
        return this.isDefault;
    }

    public MTGraphAdapter getAdapter() {
        return this.graphAdapter;
    }

    public ChartTabType getChartTabType() {
        return this.chartTabType;
    }

    public Drawable getChartBackground() {
        return this.chartBackground;
    }

    /**
     * Returns the resource set through Builder.setTapSvg, which defaults to the blood sugar button
     * image.
     */
    public int getTapBackground() {
        return this.svgRes;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public int getUnselectedColor() {
        return this.unSelectedColor;
    }

    /**
     * Returns the flag set through Builder.setDismissDatePicker.
     */
    public boolean getNeededDismissHeader() {
        return this.needDismissDatePicker;
    }

    /**
     * Must be set before chartTopNeedUpdate runs, because that method passes this listener
     * straight to the provider.
     */
    public void setChartDataListener(MTChartTopdataListener listener) {
        this.mListener = listener;
    }

    @Override
    public void chartTopNeedUpdate(Calendar mStartDate, Calendar mEndDate) {
        // Needs a provider from Builder.setTopDataProvider; the fragment's date range and the
        // current listener go through unchanged.
        mProvider.provideDataForListener(mStartDate, mEndDate, mListener);
    }

}
