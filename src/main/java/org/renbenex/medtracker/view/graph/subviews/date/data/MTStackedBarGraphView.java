/*
 * Stacked bar group: bars pile vertically, so the scale maximum is the total of all values.
 */
package org.renbenex.medtracker.view.graph.subviews.date.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MTStackedBarGraphView extends MTAbsBarGraphView 
{
	public MTStackedBarGraphView(Context context)
	{
		super(context);
	}


	public MTStackedBarGraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}


	@Override
	protected int getLayoutOrientation() 
	{
		return LinearLayout.VERTICAL;
	}


	@Override
	public float getMaxBarValue() 
	{
		float maxValue = 0;
		for (MTBarValue barValue : getBarValues())
		{
			// E.g. values 2 and 4 give 6, the full stack height; an empty list gives 0.
			maxValue += barValue.mValue;
		}
		return maxValue;
	}

}
