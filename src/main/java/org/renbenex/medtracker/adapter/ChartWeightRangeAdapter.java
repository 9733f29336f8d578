/*
 * Supplies a two-series weight chart: series 0 is a shaded band for the recommended weight range,
 * and series 1 is the user's recorded weights, both on the left axis with a legend. Recorded
 * weights and range offsets come from the MTChartDataHelper singleton, which uses -1 to mean no
 * data for a date. Each range offset is added to the pre-weight in the unit the user prefers. When
 * kilograms are chosen, the pre-weight is converted once with LB_TO_KG. The pre-weight and height
 * given at construction feed every range lookup.
 */
package org.renbenex.medtracker.adapter;

import java.util.Date;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;

public class ChartWeightRangeAdapter extends MTGraphAdapter {

    private float mPreWeight = 0;
    /**
     * Pre-weight in the display unit. In kilogram mode it is computed only while it is still 0, so
     * later calls reuse the cached value.
     */
    private float mPreWeightDisplay = 0;
    private float mHeight = 0;

    public ChartWeightRangeAdapter(float preWeight, float height) {

	mHeight = height;
	mPreWeight = preWeight;
    }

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
	    color = MTValues.getColor(R.color.app_color);
	}
	return color;
    }

    @Override
    public MTGraphView.MTGraphType getTypeOfGraph(int index) {
	return (index == 0) ? MTGraphView.MTGraphType.MTLineRangeGraph : MTGraphView.MTGraphType.MTLineGraph;
    }

    @Override
    public Float getValueForGraph(int index, Date date) {

	float weight = MTChartDataHelper.getInstance().fetchChartData(date, MTValues.getString(R.string.Android_Category_WEIGHT));
	// The weight is looked up for either index, but only the line series receives it. A value of
	// -1 means there is no entry for that date and becomes null.
	return (index == 1 && weight != -1) ? weight : null;
    }

    @Override
    public Float getMinimumValueForGraph(int index, Date date) {
	if (index == 1)
	    return null;
	// pounds to kilograms
	if (MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.KG) {
	    if (mPreWeightDisplay == 0)
		mPreWeightDisplay = mPreWeight * MTC.units.LB_TO_KG;
	} else
	    mPreWeightDisplay = mPreWeight; 

	float minValue = MTChartDataHelper.getInstance().getWeightRangeMin(date, mPreWeight, mHeight, MTPreferenceUtil.getPregnancyDate());
	// An offset of -1 means there is no range for the date, and it yields 0 rather than null. For
	// example, a display pre-weight of 60 and an offset of 1.5 give a lower bound of 61.5.
	return (minValue != -1) ? mPreWeightDisplay +  minValue : 0;
    }

    @Override
    public Float getMaximumValueForGraph(int index, Date date) {
	if (index == 1)
	    return null;
	// pounds to kilograms
	if (MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.KG) {
	    if (mPreWeightDisplay == 0)
		mPreWeightDisplay = mPreWeight * MTC.units.LB_TO_KG;
	} else
	    mPreWeightDisplay = mPreWeight; 

	// The raw pre-weight and height are passed here, not the converted value. Only the returned
	// offset is added to the display pre-weight.
	float maxValue = MTChartDataHelper.getInstance().getWeightRangeMax(date, mPreWeight, mHeight, MTPreferenceUtil.getPregnancyDate());
	return (maxValue != -1) ? mPreWeightDisplay + maxValue : 0;
    }


    @Override
    public String getTitleForGraph(int index) {

	String weightRange = "";

	switch (index) {
	case 0 :
	    weightRange = "Normal Weight Range";
	    break;
	case 1 :
	    weightRange = "My Weight";
	    break;
	}	
	return weightRange;
    }

    @Override
    public boolean isOnLeftAxis(int index) {

	return true;
    }

    @Override
    public boolean isEmpty() {

	// The chart counts as empty only when there are no weight entries and no pre-weight was given.
	return (MTChartDataHelper.getInstance().isChartDataEmpty(MTValues.getString(R.string.Android_Category_WEIGHT)) && mPreWeight == 0)? true : false;

    }

    @Override
    public boolean graphShouldDisplayLegend() {
	return true;
    }

    @Override
    public boolean graphHasAltMinimumValue(int index) {
	return true;
    }
}
