/*
 * Side-by-side bar group: bars sit next to each other, so the scale maximum is the single largest
 * value.
 */
package org.renbenex.medtracker.view.graph.subviews.date.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MTBarGraphView extends MTAbsBarGraphView 
{
	public MTBarGraphView(Context context)
	{
		super(context);
	}


	public MTBarGraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}


	@Override
	protected int getLayoutOrientation() 
	{
		return LinearLayout.HORIZONTAL;
	}


	@Override
	public float getMaxBarValue() 
	{
		float maxValue = 0;
		for (MTBarValue barValue : getBarValues())
		{
			// Starts from 0, so an empty list or only negative values yield 0.
			maxValue = Math.max(maxValue, barValue.mValue);
		}
		return maxValue;
	}

}
