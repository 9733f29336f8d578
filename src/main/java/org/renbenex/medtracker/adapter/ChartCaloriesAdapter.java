/*
 * Supplies two bar series for a given date, both read from the shared MTChartDataHelper singleton
 * under category strings taken from resources. Index 0 reads calories consumed and any other index
 * reads calories burned. Colors and legend titles follow the same 0-versus-other split: white and
 * Consumed for the first series, green and Burned for the second. Both series sit on the left
 * axis, set no custom bounds, and isEmpty always reports that data is present.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartCaloriesAdapter extends MTGraphAdapter {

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
        return MTGraphView.MTGraphType.MTBarGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        float value;
        // Any index other than 0, not only 1, falls through to the burned category.
        if (index == 0) {
            value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_CALORIES_CONSUMED));
        } else {
            value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_CALORIES_BURNED));
        }
        // A fetched -1 is reported as 0, so such a day returns a zero value instead of a negative
        // one.
        if (value == -1) {
            value = 0;
        }

        return value;
    }

    @Override
    public Float getMinimumValueForGraph(int graphIndex, Date date) {
        // Returning null sets no minimum or maximum for either series.
        return null;
    }

    @Override
    public Float getMaximumValueForGraph(int graphIndex, Date date) {
        return null;
    }

    @Override
    public String getTitleForGraph(int index) {
        if (index == 0) {
            return MTValues.getString(R.string.Android_Category__Consumed);
        } else {
            return MTValues.getString(R.string.Android_Category__Burned);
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
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so the chart is treated as having data even when neither category has
        // entries.
        return false;
    }

}
