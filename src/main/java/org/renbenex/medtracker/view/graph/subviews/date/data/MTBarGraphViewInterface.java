package org.renbenex.medtracker.view.graph.subviews.date.data;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter;

public interface MTBarGraphViewInterface 
{
	public void setBarValues(Date date, List<MTBarValue> values, MTGraphDateListAdapter.MTGraphRatioListener listener, boolean isLeft);
	public List<MTBarValue> getBarValues();
	
	public float getMaxBarValue();
	/* Height that we'll actually be displaying the bar in */
	public int getBarContainerHeight();
	
	/* Class representing values for a subbar */
	public class MTBarValue {
		public int mColor;
		public float mValue;
		public MTBarValue(Float value, int color)
		{
			// A null value is stored as 0, so it adds nothing to a sum and never raises a maximum.
			this.mValue = (value == null) ? 0 : value;
			this.mColor = color;
		}
	}
}
