/*
 * Provides two line series on the left axis, both fetched per date from the MTChartDataHelper
 * singleton: index 0 is the recorded weight, and index 1, or any other index, is the weight goal.
 * A fetched -1 leaves that series' value null for the date rather than 0. The legend labels the
 * series Weight and Goal, in white and green. Both series report an alternate minimum, and isEmpty
 * always reports that data is present.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

/**
 * The Adapter class for providing the values to be drawn in the MTGraphView
 *
 */
public class ChartWeightAdapter extends MTGraphAdapter {

    @Override
    public int getNumberofGraphs() {
        return 2;
    }

    @Override
    public int getColorOfGraph(int index) {
        if (index == 0) {
            return MTValues.getColor(R.color.white);
        } else {
            return MTValues.getColor(R.color.green_for_chart);
        }
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex) {
        return MTGraphView.MTGraphType.MTLineGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        // Starts as null and is set only when the fetch returns something other than -1.
        Float byScaleValue = null;
        if (index == 0) {
            float value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_WEIGHT));
            if (value != -1) {
                byScaleValue = value;
            }
        } else {
            float value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_WEIGHT_GOAL));

            if (value != -1) {
                byScaleValue = value;
            }
        }
        return byScaleValue;
    }

    @Override
    public Float getMinimumValueForGraph(int graphIndex, Date date) {
        return null;
    }

    @Override
    public Float getMaximumValueForGraph(int graphIndex, Date date) {
        return null;
    }

    @Override
    public String getTitleForGraph(int index) {
        if (index == 0) {
            return MTValues.getString(R.string.Android_Category__Weight);
        } else {
            return MTValues.getString(R.string.Android_Category__Goal);
        }
    }

    @Override
    public boolean graphShouldDisplayLegend() {
        return true;
    }

    @Override
    public boolean graphHasAltMinimumValue(int graphIndex) {
        // True for both series, matching the single-weight adapter.
        return true;
    }

    @Override
    public boolean isOnLeftAxis(int graphIndex) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so the chart is treated as having data even with no weight or goal values.
        return false;
    }

}
