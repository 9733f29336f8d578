/*
 * Feeds the graph fixed demonstration data for two line series: series 0, in white, varies over
 * the last week, and series 1, in green, stays at 90. Values are keyed by the number of days a
 * date lies before the instant the adapter was created. Offsets 0 to 6 are filled, and any other
 * date returns null. There are no ranges, titles or legend.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartWeightSampleAdapter extends MTGraphAdapter {

    private Date firstDate = new Date();

    @Override
    public int getNumberofGraphs() {
	return 2;
    }

    @Override
    public int getColorOfGraph(int index) {
	
	return (index == 0) ? MTValues.getColor(R.color.white) : MTValues.getColor(R.color.green_for_chart); 
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int index) {
	return MTGraphView.MTGraphType.MTLineGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {
	
	Float value = null;
	int diff = (int)MTDateUtil.getDifferenceInDays(date, firstDate);
	// A zero-day offset is taken here whatever the time of day, and it gives 110 and 90.
	if (diff == 0) {
	    value = (index == 0) ? 110.0f : 90.0f;
	}
	else if (date.before(firstDate)) {
	    // Offsets 1 to 6 give series 0 the values 115, 125, 110, 135, 110 and 150. For instance, a
	    // date three days back gives 110.
	    switch (diff) {
	    case 1 :
		value = (index == 0) ? 115.0f : 90.0f;
		break;
	    case 2 :
		value = (index == 0) ? 125.0f : 90.0f;
		break;
	    case 3 :
		value = (index == 0) ? 110.0f : 90.0f;
		break;
	    case 4 :
		value = (index == 0) ? 135.0f : 90.0f;
		break;
	    case 5 :
		value = (index == 0) ? 110.0f : 90.0f;
		break;
	    case 6 :
		value = (index == 0) ? 150.0f : 90.0f;
		break;
	    }
	}
	return value;
    }

    @Override
    public Float getMinimumValueForGraph(int index, Date date) {
	return null;
    }

    @Override
    public Float getMaximumValueForGraph(int index, Date date) {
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
