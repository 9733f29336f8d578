/*
 * Serves a fixed sample weight line with no data source: the values are hard-coded per day,
 * relative to the moment the adapter was constructed. firstDate is set once in the constructor.
 * Each value request measures the day distance from that date to pick a value for that day or one
 * of the six days before it, and any other date gets null. The line has no legend or title, is
 * always white, and isEmpty never reports it empty.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

/**
 * The Adapter class for providing the values to be drawn in the MTGraphView
 *
 */
public class ChartSingleWeightSampleAdapter extends MTGraphAdapter {

    /**
     * Never reassigned after construction, so the sample days stay tied to the moment the adapter
     * was created.
     */
    private Date firstDate;

    public ChartSingleWeightSampleAdapter() {
        this.firstDate = new Date();
    }

    @Override
    public int getNumberofGraphs() {
        return 1;
    }

    @Override
    public int getColorOfGraph(int index) {
        return MTValues.getColor(R.color.white);
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int graphIndex) {
        return MTGraphView.MTGraphType.MTLineGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
        // The day difference is cast to int; the cases below use it together with before() to know
        // the direction.
        int differenceInDays = (int) MTDateUtil.getDifferenceInDays(date, firstDate);
        Float value = null;

        // A zero-day difference returns 115 whichever side of firstDate the date falls on.
        if (differenceInDays == 0) {
            value = 115.0f;
        } else if (date.before(firstDate)) {
            switch (differenceInDays) {
                case 1: value = 120.0f;
                    break;
                case 2: value = 115.0f;
                    break;
                case 3: value = 135.0f;
                    break;
                case 4: value = 125.0f;
                    break;
                case 5: value = 150.0f;
                    break;
                case 6: value = 90.0f;
                    break;
        }
    }
    // Dates after firstDate, or more than six days before it, leave the value null.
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
        return true;
    }

    @Override
    public boolean isOnLeftAxis(int graphIndex) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so the sample line is treated as having data.
        return false;
    }

}
