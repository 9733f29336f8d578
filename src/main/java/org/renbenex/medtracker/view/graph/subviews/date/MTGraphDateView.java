/*
 * Draws one date's column of a graph: a side-by-side bar group and a stacked bar group over a
 * horizontal axis line and a date label. Values come in through the passthrough setters, which
 * hand each child bar view a ratio listener that turns values into pixel heights. Once registered
 * with a list adapter, the view is told of pixel ratio changes and recomputes both groups' heights
 * with the new listener. It unregisters itself when detached. setLabelText measures the label so
 * onLayout can center it across the column.
 */
package org.renbenex.medtracker.view.graph.subviews.date;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.interfaces.PixelRatioChangeListener;
import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter;
import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter.MTGraphRatioListener;
import org.renbenex.medtracker.view.graph.subviews.date.data.MTBarGraphView;
import org.renbenex.medtracker.view.graph.subviews.date.data.MTBarGraphViewInterface.MTBarValue;
import org.renbenex.medtracker.view.graph.subviews.date.data.MTStackedBarGraphView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTGraphDateView extends MTRelativeLayout implements PixelRatioChangeListener
{
	/**
	 * Set only by registerPixelRatioListenerWithAdapter; while it is null, detaching skips
	 * unregistering.
	 */
	private MTGraphDateListAdapter mOwner;
    
    // Bars
    private MTBarGraphView mBarGraph;
    private MTStackedBarGraphView mStackedBarGraph;
    
    // Subviews
    private View mHorizontalAxis;
    private TextView mDateLbl;
    
    // Other properties
    private int textWidth;
    /**
     * Last label text, reapplied after onLayout moves the label; textWidth stays 0 until
     * setLabelText runs, which leaves the label in its default layout.
     */
    private String dateDesc;
    
    // Data
    private Date mDate;

    // Constructor
    public MTGraphDateView(Context context) 
    { 
    	super(context); 
    	init();
    }

    public MTGraphDateView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }
    
    private void init()
    {
        // These lookups expect the layout's child views to exist once super returns.
        mBarGraph = (MTBarGraphView) findViewById(R.id.graph_bar_view);
        mStackedBarGraph = (MTStackedBarGraphView) findViewById(R.id.graph_stacked_bar_view);
        mHorizontalAxis = findViewById(R.id.graph_date_haxis);
        mDateLbl = (TextView) findViewById(R.id.graph_date_label);
        
        /* Enables text to be drawn outside of its bounds - allows us to draw overextending labels */
        setClipChildren(false);
    }
    
    @Override
	public int getLayoutResourceId() 
	{
    	return R.layout.merge_graph_date_view;
    }
    
    
    public void setDate(Date date)
    {
    	this.mDate = date;
    }
    public Date getDate()
    {
    	return mDate;
    }
    
    
    // Passthrough methods
    
    public void setLabelText(String text)
    {
    	Rect bounds = new Rect();
    	// Measured with the label's own paint so the width matches the drawn font.
    	mDateLbl.getPaint().getTextBounds(text, 0, text.length(), bounds);
    	this.textWidth = bounds.width();
    	// Pads the width by 40% and truncates, e.g. 50 px of text gives a 70 px slot.
    	textWidth = (int) (textWidth * 1.4);
    	dateDesc = text;
    	mDateLbl.setText(text);
    }
    
    public void setBarGraphData(Date inDate, List<MTBarValue> values, MTGraphRatioListener listener, boolean isLeft)
    {
    	mBarGraph.setBarValues(inDate, values, listener, isLeft);
    }
    
    public void setStackedBarGraphData(Date inDate, List<MTBarValue> values, MTGraphRatioListener listener, boolean isLeft)
    {
    	mStackedBarGraph.setBarValues(inDate, values, listener, isLeft);
    }
    
    public void updateBarHeights(MTGraphRatioListener listener)
    {
    	// Both groups recompute from their stored values, so only the listener's ratio changes the
    	// result.
    	mBarGraph.updateHeights(listener);
    	mStackedBarGraph.updateHeights(listener);
    }
    
    public List<MTBarValue> getAllBarValues()
    {
    	List<MTBarValue> allValues = new ArrayList<MTBarValue>(mBarGraph.getBarValues());
    	allValues.addAll(mStackedBarGraph.getBarValues());
    	return allValues;
    }
    
    public Float getMaxBarValue()
    {
    	// Null when neither group holds a value; otherwise the larger of the tallest single bar
    	// and the stack total, e.g. bars 3 and 5 with a stack of 2 and 4 give 6.
    	return getAllBarValues().size() == 0 ? null : Math.max(mBarGraph.getMaxBarValue(), mStackedBarGraph.getMaxBarValue());
    }
    
    public int getBarContainerHeight()
    {
    	int total_height = MTViewUtil.height(this);
    	int axis_height = MTViewUtil.height(mHorizontalAxis);
    	int label_axis = MTViewUtil.height(mDateLbl);
    	// Space left for bars, e.g. 300 px total minus a 2 px axis and a 40 px label leaves 258.
    	return total_height - axis_height - label_axis;
    }
    
    public void setColor(int color)
    {
    	mDateLbl.setTextColor(color);
    	mHorizontalAxis.setBackgroundColor(color);
    }
   
    
    
    /* Tasks */
    
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
		
		// Center label once its text width is known
		if (textWidth != 0) 
		{
			int width = r - l, height = b - t;
			int mid = width / 2;
			// E.g. width 200 and textWidth 70 put the label at 65..135, spanning from its current
			// top down to the column bottom.
			int text_l = mid - (textWidth/2), text_r = text_l + textWidth;
			mDateLbl.layout(text_l, mDateLbl.getTop(), text_r, height);
			mDateLbl.setText(dateDesc);
		}
	}
    

    /* Listen to pixel changes */
    @Override
    public void onDetachedFromWindow() 
    {
    	super.onDetachedFromWindow();
    	// Removes this view from the adapter's listeners so a detached view is no longer notified.
    	if (mOwner != null) mOwner.unregisterPixelChangeListener(this);
    }
    
    public void registerPixelRatioListenerWithAdapter(MTGraphDateListAdapter adapter)
    {
    	mOwner = adapter;
    	mOwner.registerPixelChangeListener(this);
    }
    
    @Override
    public void pixelRatioChanged(MTGraphRatioListener listener) 
    {
    	// Called by the adapter this view registered with; heights are rebuilt from values already
    	// set.
    	updateBarHeights(listener);
    }


}
