/*
 * Supplies a single bar series of daily step counts, read from the MTChartDataHelper singleton
 * under the steps category. It has no legend or title, uses the primary app color and plots on the
 * left axis. A fetched -1 is reported as 0, and isEmpty defers to the helper for the steps
 * category.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartStepsAdapter extends MTGraphAdapter {

    @Override
    public int getNumberofGraphs() {
        return 1;
    }

    @Override
    public int getColorOfGraph(int index) {
        return MTValues.getColor(R.color.primary_app_color);
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex) {
        return MTGraphView.MTGraphType.MTBarGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        float value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_STEPS));

        // Mapped to 0 so that a fetched -1 is never returned as a negative step count.
        if (value == -1) {
            value = 0;
        }

        return value;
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
        return false;
    }

    @Override
    public boolean isOnLeftAxis(int graphIndex) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Only the steps category is checked, so the result follows whether step data exists.
        return MTChartDataHelper.getInstance().isChartDataEmpty(MTValues.getString(R.string.Android_Category_STEPS));
    }
}
