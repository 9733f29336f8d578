/*
 * Combines daily steps and averaged glucose in one two-series chart: index 0 is a bar series of
 * steps on the left axis, and index 1 is a line series of glucose on the other axis. Both values
 * come from the MTChartDataHelper singleton. Steps are used as fetched, while glucose is divided
 * by the entry count from the inherited getTotalItemNumber. Colors, types, titles and axis side
 * are all chosen by the same 0-versus-other test, and the chart counts as empty only when both
 * categories are empty.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartGlucoseStepAdapter extends MTGraphAdapter {

    @Override
    public int getNumberofGraphs() {
        return 2;
    }

    @Override
    public int getColorOfGraph(int index) {
        if (index == 0) {
            return MTValues.getColor(R.color.app_color);
        } else {
            return MTValues.getColor(R.color.chart_graph_color);
        }
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex) {
        if (graphIndex == 0) {
            return MTGraphView.MTGraphType.MTBarGraph;
        } else {
            return MTGraphView.MTGraphType.MTLineGraph;
        }
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        Float graphvalue = 0.0f;
        // Counted on every call, although only the glucose branch uses it.
        int numGraphEntries = getTotalItemNumber("Blood glucose", date);
        float value;
        float totalGraphValue;
        if (index == 0) {
            // The first branch picks the category and the second decides how the value is
            // processed, both keyed on index 0.
            value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_STEPS));
        } else {
            value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_GLUCOSE));
        }
        if (index == 0) {
            // A fetched -1 for steps is reported as 0.
            if (value == -1) {
                value = 0;
            }
            graphvalue = value;
        } else {
            // Zero entries give 0 instead of dividing by zero; otherwise a fetched 240 over 2
            // entries gives 120, and a fetched -1 gives 0.
            if (numGraphEntries == 0) {
                totalGraphValue = 0.0f;
            } else {
                if (value != -1) {
                    totalGraphValue = value / numGraphEntries;
                } else {
                    totalGraphValue = 0.0f;
                }
            }
            graphvalue = totalGraphValue;
        }
        return graphvalue;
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
            return MTValues.getString(R.string.Android_Category__Steps);
        } else {
            return MTValues.getString(R.string.Android_Category__Blood_Sugar);
        }
    }

    @Override
    public boolean graphShouldDisplayLegend() {
        return true;
    }

    @Override
    public boolean graphHasAltMinimumValue(int graphIndex) {
        return false;
    }

    @Override
    public boolean isOnLeftAxis(int graphIndex) {
        // Only the steps series is on the left axis, so the step and glucose series do not share
        // one axis.
        return graphIndex == 0;
    }

    @Override
    public boolean isEmpty() {
        // Both categories must be empty; if either has data, isEmpty returns false.
        return (MTChartDataHelper.getInstance().isChartDataEmpty(MTValues.getString(R.string.Android_Category_GLUCOSE)) &&
                MTChartDataHelper.getInstance().isChartDataEmpty(MTValues.getString(R.string.Android_Category_STEPS)));
    }

}
