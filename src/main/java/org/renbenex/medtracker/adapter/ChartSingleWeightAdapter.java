/*
 * Plots a single line of weight values per date from the MTChartDataHelper singleton, with no
 * legend or title. A fetched -1 is returned as null rather than a number, where the bar adapters
 * turn it into 0. graphHasAltMinimumValue returns true for this series, and isEmpty asks the
 * helper whether the weight category holds data.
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
public class ChartSingleWeightAdapter extends MTGraphAdapter {

    @Override
    public int getNumberofGraphs() {
        return 1;
    }

    @Override
    public int getColorOfGraph(int index) {
        return MTValues.getColor(R.color.app_color);
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex) {
        return MTGraphView.MTGraphType.MTLineGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        // Despite the name, this holds the fetched weight for the one date, unchanged.
        float totalGraphValue = MTChartDataHelper.getInstance().fetchChartData(date,
                MTValues.getString(R.string.Android_Category_WEIGHT));

        // Null instead of 0, so a date fetched as -1 is not reported as a weight of 0.
        if (totalGraphValue == -1) {
            return null;
        } else {
            return totalGraphValue;
        }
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
        return null;
    }

    @Override
    public boolean graphShouldDisplayLegend() {
        return false;
    }

    @Override
    public boolean graphHasAltMinimumValue(int graphIndex) {
        // Returns true for the only series, as the two-series weight adapter does for both of its
        // series.
        return true;
    }

    @Override
    public boolean isOnLeftAxis(int graphIndex) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Delegates to the helper for the weight category only.
        return MTChartDataHelper.getInstance().isChartDataEmpty(MTValues.getString(R.string.Android_Category_WEIGHT));
    }

}
