/*
 * Feeds a stacked bar chart with exercise series per date, pulled from the MTChartDataHelper
 * singleton. The number of series comes from the helper's exercise count, while colors, values and
 * titles are each chosen by index 0 to 5. Indices 0 to 4 map to fixed exercise categories, and
 * index 5 maps to an "other" category. Titles come from the helper's ranked exercise list, so
 * index i is labelled with the i-th ranked name, except index 5, which reads Others whenever that
 * list is non-empty.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

/**
 * The Adapter class for providing the values to be drawn in the MTGraphView
 *
 */
public class ChartExercisesAdapter extends MTGraphAdapter {

    @Override
    public int getNumberofGraphs() {
        // The count is taken from the helper and not capped here, while colors, values and titles
        // only cover indices 0 to 5.
        return MTChartDataHelper.getInstance().getExerciseCount();
    }

    @Override
    public int getColorOfGraph(int index) {
        // Colors are fixed by position, so series 0 is always green and series 5 purple whatever
        // exercise they hold.
        switch (index) {
            case 0: return  MTValues.getColor(R.color.green_for_chart);
            case 1:  return MTValues.getColor(R.color.white);
            case 2: return MTValues.getColor(R.color.blue_for_chart);
            case 3: return MTValues.getColor(R.color.red_for_chart);
            case 4: return MTValues.getColor(R.color.yellow_for_chart);
            case 5: return MTValues.getColor(R.color.purple_for_chart);
        }
        // Indices outside 0 to 5 get -1 as the color value.
        return -1;
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex) {
        return MTGraphView.MTGraphType.MTStackedBarGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        // Starts at 0, so indices outside 0 to 5 skip every case and return 0.
        Float value = 0.0f;
        switch (index) {
            case 0:
                // Index 0 goes through a primitive temporary before boxing, while the other cases
                // assign the fetched float straight into the Float.
                float value1 = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_EXERCISE0));
                // In each case a fetched -1 is reported as 0, so no negative segment is returned.
                if (value1 == -1) {
                    value1 = 0.0f;
                }
                value = value1;
                break;
            case 1:
                value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_EXERCISE1));
                if (value == -1) {
                    value = 0.0f;
                }
                break;
            case 2:
                value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_EXERCISE2));
                if (value == -1) {
                    value = 0.0f;
                }
                break;
            case 3:
                value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_EXERCISE3));
                if (value == -1) {
                    value = 0.0f;
                }
                break;
            case 4:
                value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_EXERCISE4));
                if (value == -1) {
                    value = 0.0f;
                }
                break;
            case 5:
                // Index 5 reads the EXERCISE_OTHER category, separate from the categories used for
                // indices 0 to 4.
                value = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_EXERCISE_OTHER));
                if (value == -1) {
                    value = 0.0f;
                }
                break;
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
        String exercise  = null;
        // The ranked list is fetched again on every title request, and its order decides which
        // name each series index gets.
        List<String> exerciseList = MTChartDataHelper.getInstance().fetchRankedExercises();
        // A null or empty list skips the loop and yields null for every index, including 5.
        if (exerciseList != null && exerciseList.size() != 0) {
            for (int i = 0 ; i < exerciseList.size(); i++) {
                // Checked inside the loop, so index 5 gets Others on the first pass even when the
                // list holds fewer than six names.
                if (index == 5) {
                    return MTValues.getString(R.string.Android_Category__Others);
                }
               // With a list of three names, index 2 returns the third name, while index 3 or 4
               // runs past the end of the loop and yields null.
               if (index == i) {
                   return exerciseList.get(i);
               }
            }
        }
        return exercise;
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
        // Always false, so the chart is treated as having data even with no exercise entries.
        return false;
    }

}
