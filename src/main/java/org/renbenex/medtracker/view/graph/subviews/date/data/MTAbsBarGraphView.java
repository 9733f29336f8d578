package org.renbenex.medtracker.view.graph.subviews.date.data;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter.MTGraphRatioListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Base for the bars of one date. Subclasses choose the orientation and how the maximum is
 * computed.
 */
public abstract class MTAbsBarGraphView extends MTRelativeLayout implements MTBarGraphViewInterface  
{
	// Subviews
	private LinearLayout mBarsContainer;
	
	// Data
	private boolean isLeft;
	private List<MTBarValue> mValues;
	private Date mDate;

	private Context mContext;

	public MTAbsBarGraphView(Context context) 
	{
		super(context);
		init(context);
	}

	public MTAbsBarGraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	
	private void init(Context c)
	{
		mContext = c;
		/* Transparent background */
		setBackgroundColor(Color.TRANSPARENT);
		
		mBarsContainer = (LinearLayout) findViewById(R.id.mt_graph_bars_container);
		/* 3 dips from left and right */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = MTViewUtil.getDensityDependentPixels(3); 
		params.setMargins(margin, 0, margin, 0);
		params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mBarsContainer.setLayoutParams(params);
		
		/* Stacked bars are vertical, side-by-side bars horizontal */
		mBarsContainer.setOrientation(getLayoutOrientation());
	}
	
	/* Subclass needs to specify whether or not this should be laid out in a stacked way or side by side way */
	protected abstract int getLayoutOrientation();

	@Override
	public int getLayoutResourceId() 
	{
		return R.layout.merge_graph_bars_view;
	}
	
	@Override
	public void setBarValues(Date date, List<MTBarValue> values, MTGraphRatioListener listener, boolean isLeft) 
	{

		/* Reset all */
		for (int i = 0; i < mBarsContainer.getChildCount(); i++) mBarsContainer.getChildAt(i).setVisibility(View.GONE);
		// Every old child is hidden first, so bars left over from a longer earlier list stay GONE.
		// Views are reused and never removed.
		this.mDate = date;
		this.isLeft = isLeft;
		this.mValues = values;
		
		for(int i = 0; i < mValues.size(); i++)
		{
			MTBarValue mtBarValue = mValues.get(i);
			// A pixel height of zero or less counts as an empty bar.
			int height = listener.getPixelsForValue(mtBarValue.mValue, isLeft);
			boolean zero_value = height <= 0;
			View barView = getViewForIndex(i);
			
			/* Edit size */
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			// In the horizontal container, weight 1 gives every bar an equal share of the width.
			lParams.weight = 1;
			lParams.gravity = Gravity.BOTTOM;
			barView.setLayoutParams(lParams);
			/* Edit color */
			int color = (zero_value) ? Color.TRANSPARENT : mtBarValue.mColor;
			barView.setBackgroundColor(color);
			/* Edit visibility (hide only if height is 0 and we are vertical) */
			boolean visible = (getLayoutOrientation() == LinearLayout.HORIZONTAL || !zero_value);
			barView.setVisibility(visible ? View.VISIBLE : View.GONE);
			
			/* Update layout if this isn't 0-height */
			
			if (!zero_value) mBarsContainer.updateViewLayout(barView, lParams);
			
		}
		
		mBarsContainer.requestLayout();
		mBarsContainer.invalidate();
	}
	
	@Override
	public List<MTBarValue> getBarValues() { return mValues; }
	
	@Override
	public int getBarContainerHeight()
	{
		return MTViewUtil.height(this);
	}
	
	public void updateHeights(MTGraphRatioListener listener) 
	{
		// Needs an earlier setBarValues call. It reuses the stored date, values and side and only
		// recomputes pixel heights.
		this.setBarValues(mDate, mValues, listener, isLeft);
	}
	

	/* View for specific index (adds view if no view exists for index) */
	private View getViewForIndex(int index)
	{
		// getChildAt returns null past the last child. Since indexes are visited in order, the new
		// view lands at this index.
		View v = mBarsContainer.getChildAt(index);
		if (v == null) 
		{
			v = new View(mContext);
			mBarsContainer.addView(v);
		}
		return v;
	}
	

}
