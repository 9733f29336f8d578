/*
 * Feeds the graph a fixed demonstration of the range chart: a range band on series 0 and a white
 * line on series 1, with no titles or legend. Each value is keyed by how many days a date lies
 * before the moment the adapter was created. Only offsets 1 and 7 have data, and every other date
 * returns null.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartWeightRangeSampleAdapter extends MTGraphAdapter {

    /**
     * Reference instant captured at construction. Every lookup measures days back from it.
     */
    private Date firstDate = new Date();
    @Override
    public int getNumberofGraphs() {
	return 2;
    }

    @Override
    public int getColorOfGraph(int index) {
	int color = -1;
	switch (index) {
	case 0 :
	    color = MTValues.getColor(R.color.chart_range_color);	
	    break;
	case 1 :
	    color = MTValues.getColor(R.color.white);
	}
	return color;
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int index) {
	return (index == 1) ? MTGraphView.MTGraphType.MTLineGraph : MTGraphView.MTGraphType.MTLineRangeGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
	Float value = null;
	if (index == 1) {
	    int diff = (int)MTDateUtil.getDifferenceInDays(date, firstDate);
	    // Same-day and later dates are skipped. A date one day back gets the point 118, and a date
	    // a week back gets 115.
	    if (diff != 0 && date.before(firstDate)) {
		switch (diff) {
		case 1 :
		    value = 118.0f;
		    break;
		case 7 :
		    value = 115.0f;
		    break;
		}
	    }
	}
	return value;
    }

    @Override
    public Float getMinimumValueForGraph(int index, Date date) {

	if (index != 1) {
	    // For series 0, a date one day back yields the band 115 to 121, and a week back yields 112
	    // to 118. Series 1 has no band.
	    int diff = (int)MTDateUtil.getDifferenceInDays(date, firstDate);
	    if (diff != 0 && date.before(firstDate)) {
		switch (diff) {
		case 1 :
		    return 115.0f;
		case 7 :
		    return 112.0f;
		}
	    }
	}
	return null;
    }

    @Override
    public Float getMaximumValueForGraph(int index, Date date) {

	if (index != 1) {
	    int diff = (int)MTDateUtil.getDifferenceInDays(date, firstDate);
	    if (diff != 0 && date.before(firstDate)) {
		switch (diff) {
		case 1 :
		    return 121.0f;
		case 7 :
		    return 118.0f;
		}
	    }
	}
	return null;
    }

    @Override
    public String getTitleForGraph(int index) {

	return null;
    }

    @Override
    public boolean isOnLeftAxis(int index) {

	return true;
    }

    @Override
    public boolean isEmpty() {

	return false;

    }

    @Override
    public boolean graphShouldDisplayLegend() {
	return false;
    }

    @Override
    public boolean graphHasAltMinimumValue(int index) {
	return true;
    }
}
