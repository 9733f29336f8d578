/*
 * Provides a single line series of glucose values per date, with no legend or title. For each date
 * it fetches the glucose value from the MTChartDataHelper singleton. It then divides that value by
 * the item count the inherited getTotalItemNumber reports for "Blood glucose" on the same date,
 * giving a per-entry average. isEmpty asks the helper whether the glucose category holds any data.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartGlucoseAdapter extends MTGraphAdapter {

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
        float value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_GLUCOSE));
        // The category is passed here as a fixed literal, whereas the fetch above uses a resource
        // string.
        int numGraphEntries = getTotalItemNumber("Blood glucose", date);
        float totalGraphValue;
        // Guards the division: with zero entries the result is 0 rather than infinity or NaN.
        if (numGraphEntries == 0) {
            totalGraphValue = 0.0f;
        } else {
            if (value != -1) {
                // For example, a fetched 300 over 3 entries returns 100, and a fetched -1 returns
                // 0 whatever the count.
                totalGraphValue = value / numGraphEntries;
            } else {
                totalGraphValue = 0.0f;
            }
        }
        return totalGraphValue;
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
        // No title is given, in line with the legend being turned off below.
        return null;
    }

    @Override
    public boolean graphShouldDisplayLegend() {
        return false;
    }

    @Override
    public boolean graphHasAltMinimumValue(int graphIndex) {
        return false;
    }

    @Override
    public boolean isOnLeftAxis(int graphIndex) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return MTChartDataHelper.getInstance().isChartDataEmpty(MTValues.getString(R.string.Android_Category_GLUCOSE));
    }

}
