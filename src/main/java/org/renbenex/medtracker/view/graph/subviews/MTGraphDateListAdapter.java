package org.renbenex.medtracker.view.graph.subviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import it.sephiroth.android.library.widget.AbsHListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.datelistview.DateListAdapter;
import org.renbenex.medtracker.view.datelistview.MTHorizontalDateListView;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;
import org.renbenex.medtracker.view.graph.interfaces.PixelRatioChangeListener;
import org.renbenex.medtracker.view.graph.subviews.date.MTGraphDateView;
import org.renbenex.medtracker.view.graph.subviews.date.data.MTBarGraphViewInterface;
import org.renbenex.medtracker.view.graph.subviews.line.MTGraphLineView;
import org.renbenex.medtracker.view.horizontallistview.widget.MTHlistView;

/**
 * Adapter for loading graph data in the date list view.
 */
public class MTGraphDateListAdapter extends DateListAdapter implements MTHlistView.OnMeasureListener, PixelRatioChangeListener {
	/** Format to put the date in. */
	private SimpleDateFormat formatter = MTViewUtil.getSimpleDateFormat("d/M");
	/** Adapter containing graph data. */
	private MTGraphAdapter mAdapter;
	/** Data view. */
	private MTHorizontalDateListView mDataView;
	/** Context. */
	private Context mContext;
	/** Left and Right listeners for ratio. */
	public MTGraphRatioListener mLeftListener, mRightListener;
	/** Reset to false when notified that data is changed. */
	private boolean finishedLayingColumns;
	/** View that does the line graph. */
	private MTGraphLineView mLineView;
	/** List of listeners watching ratio change. */
	private List<PixelRatioChangeListener> mPixelRatioChangeListeners;
	/** Theme color. */
	private int mColor;
	/** View that displays information about the graphs. */
	private MTGraphLegendView mLegendView;

	/**
	 * Creates a new adapter for the graphs with data.
	 * @param context The context.
	 * @param adapter Associated data adapter.
	 * @param leftListener Left-hand listener if date is on the left.
	 * @param rightListener Right-hand listener if date is on the right.
	 * @param dataView Associated data view.
	 * @param lineView Line view that does the drawing.
	 * @param legendView view with information about each graph.
	 * @param color theme color.
	 */
	public MTGraphDateListAdapter(Context context, MTGraphAdapter adapter, MTGraphRatioListener leftListener, MTGraphRatioListener rightListener,  
			MTHorizontalDateListView dataView, MTGraphLineView lineView, MTGraphLegendView legendView, int color) {
		// The base class is given the date list view before any field is set, so nothing it does
		// from here can rely on this class's own fields.
		super(dataView);

		mContext = context;
		mAdapter = adapter;
		mLeftListener = leftListener;
		mRightListener = rightListener;
		mDataView = dataView;
		mLineView = lineView;
		mLegendView = legendView;
		finishedLayingColumns = false;
		mColor = color;
		
		// The line view is tied to this adapter and registered as a pixel ratio listener. Ratio
		// changes reported to this adapter are therefore passed on to the line view.
		mLineView.setAdapter(this);
		registerPixelChangeListener(mLineView);

		mDataView.setOnMeasureListener(this);
		// Any change in the graph data adapter reruns this adapter's full refresh in
		// notifyDataSetChanged.
		mAdapter.registerDataSetObserver(new DataSetObserver(){
			/* Wait for changes from data adapter.
			 * @see android.database.DataSetObserver#onChanged()
			 */
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		// Instructs the View Group to allow the children to draw outside its bounds. 
		mDataView.setClipChildren(false);

		if (mAdapter == null)
			throw new IllegalArgumentException("Adapter Cannot Be Null");
		if ((mLeftListener == null && mRightListener == null))
			throw new IllegalArgumentException("Listener cannot be null");

	}

	/* Trivial because getView is overridden.
	 * @see org.renbenex.medtracker.view.datelistview.DateListAdapter#getItem(java.util.Date)
	 */
	@Override
	public Object getItem(Date time) {
		return null;
	}

	/* Trivial because getView is overridden.
	 * @see org.renbenex.medtracker.view.datelistview.DateListAdapter#getItemId(java.util.Date)
	 */
	@Override
	public long getItemId(Date time) {
		return 0;
	}

	/* Perform the same actions on the adapter data change.
	 * @see org.renbenex.medtracker.view.datelistview.DateListAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// Order matters here. The column width and the line view are updated first. Both axis
		// ratios are reset before the base class is told of the change, so views bound after it
		// report values against a fresh ratio. The scroll listener is called last so it sees the
		// new state.
		finishedLayingColumns = false;
		updateWidth();
		mLineView.notifyDataSetChanged();
		if (mLeftListener != null)
			mLeftListener.resetPixelRatio(true);
		if (mRightListener != null)
			mRightListener.resetPixelRatio(false);
		super.notifyDataSetChanged();
		refreshLegend();
		mLineView.invalidate();
		mLegendView.invalidate();
		mDataView.invokeOnItemScrollListener();
	}

	/**
	 * Triggered on data change to refresh the UI.
	 * Updates legend view with graphs.
	 */
	private void refreshLegend() {
		// INVISIBLE rather than GONE keeps the legend's space in the layout, so the graph does not
		// shift when the legend is hidden.
		mLegendView.setVisibility(mAdapter.graphShouldDisplayLegend() ? View.VISIBLE : View.INVISIBLE);

		int numGraphs = mAdapter.getNumberofGraphs();
		List<MTGraphLegendView.MTGraphLegendValue> graphs = new ArrayList<MTGraphLegendView.MTGraphLegendValue>();
		for (int i = 0; i < numGraphs; i++) {
			int graphColor = mAdapter.getColorOfGraph(i);
			String graphName = mAdapter.getTitleForGraph(i);	
			MTGraphLegendView.MTGraphLegendValue graphValue = new MTGraphLegendView.MTGraphLegendValue(graphColor, graphName);
			graphs.add(graphValue);
		}
		mLegendView.updateUI(graphs);
	}

	/* Returns the view corresponding to a particular date.
	 * @see org.renbenex.medtracker.view.datelistview.DateListAdapter#getView(java.util.Date, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(Date time, View view, ViewGroup parent){
		// Only an existing MTGraphDateView is reused. A new one is registered for ratio changes
		// once, when it is created, so recycled views are never registered twice.
		if (view == null || !(view instanceof MTGraphDateView)) {
			view = new MTGraphDateView(mContext);
			((MTGraphDateView)view).registerPixelRatioListenerWithAdapter(this);
		}
		
		MTGraphDateView dateView = (MTGraphDateView)view;
		
		// Set View Size
		AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(getViewWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);

		String label = null;
		MTBarGraphViewInterface.MTBarValue barValue = null;
		MTGraphRatioListener barListener = null, stackBarListener = null;
		boolean isBarOnLeft = true;
		
		List<MTBarGraphViewInterface.MTBarValue> barValues = new ArrayList<MTBarGraphViewInterface.MTBarValue>();
		List<MTBarGraphViewInterface.MTBarValue> stackedBarValues = new ArrayList<MTBarGraphViewInterface.MTBarValue>();
		
		// Line and range values go to the shared line view, not to this date view. Bar and stacked
		// bar values are collected for the date view.
		for (int i = 0; i < mAdapter.getNumberofGraphs(); i++) {
			int color = mAdapter.getColorOfGraph(i);
			Float value = mAdapter.getValueForGraph(i, time);
			boolean isLeft = mAdapter.isOnLeftAxis(i);
			MTGraphView.MTGraphType graphType = mAdapter.getTypeOfGraph(i);

			if (graphType == MTGraphView.MTGraphType.MTLineGraph || graphType == MTGraphView.MTGraphType.MTLineRangeGraph) {
				// A plain line graph with no value for this date adds no point. A range graph is
				// skipped unless both bounds are present.
				if (graphType == MTGraphView.MTGraphType.MTLineGraph && value == null)
					continue;
				MTGraphLineView.MTGraphLineValue lineValue;
				if (graphType == MTGraphView.MTGraphType.MTLineGraph)
					lineValue = new MTGraphLineView.MTGraphLineValue(time, value.floatValue());
				else {
					Float lowerBound = mAdapter.getMinimumValueForGraph(i, time);
					Float upperBound = mAdapter.getMaximumValueForGraph(i, time);
					if (lowerBound != null && upperBound != null) {
						MTDebug.log("Minimum: " + lowerBound + " Maximum: " + upperBound);
						lineValue = new MTGraphLineView.MTGraphLineValue(time, lowerBound.floatValue(), upperBound.floatValue());
					} else
						continue;
				}
				mLineView.addLineValue(lineValue, graphType == MTGraphView.MTGraphType.MTLineGraph, color, i);
				// These are overwritten for each line graph, so the line view keeps the axis and
				// index of the last line graph that added a point for this date.
				mLineView.setIsLeft(isLeft);
				mLineView.setIndex(i);
			}
			else {
				barValue = new MTBarGraphViewInterface.MTBarValue(value, color);
				// The last bar graph decides which axis listener is used. isBarOnLeft is shared by
				// plain and stacked bars, so the last bar of either kind sets it for both.
				if (graphType == MTGraphView.MTGraphType.MTBarGraph) {
					barValues.add(barValue);
					if (isLeft)
						barListener = mLeftListener;
					else
						barListener = mRightListener;
					isBarOnLeft = isLeft;
				}
				else {
					stackedBarValues.add(barValue);
					if (isLeft)
						stackBarListener = mLeftListener;
					else
						stackBarListener = mRightListener;
					isBarOnLeft = isLeft;
				}
			}
		}

		// The adapter's label wins. Without one, the date is shown as day/month, so 5 March
		// becomes "5/3".
		label = mAdapter.getLabelForDate(time);
		if (label == null)
			label = formatter.format(time);

		dateView.setDate(time);
		dateView.setLabelText(label);
		dateView.setBarGraphData(time, barValues, barListener, isBarOnLeft);
		dateView.setStackedBarGraphData(time, stackedBarValues, stackBarListener, isBarOnLeft);
		dateView.setColor(mColor);
		
		// The new view is not in the parent yet, so it is passed in explicitly and its values
		// count toward the axis scale.
		updateRatioListener(parent, dateView);

		return view;
	}

	/* Get the number of data points.
	 * @see org.renbenex.medtracker.view.datelistview.DateListAdapter#getNumberOfDatesInRange()
	 */
	@Override
	public int getNumberOfDatesInRange() {
		return mAdapter.getNumberOfDatesInRange();
	}

	/**
	 * Updates the ratio listener.
	 * @param parent Parent layout.
	 * @param newChild View that is not yet in the parent, or null.
	 */
	private void updateRatioListener(ViewGroup parent, View newChild) {
		// This gathers the largest bar value of every visible date view, plus the line values in
		// their date span. Each is filed under the left or right axis, and both axis listeners are
		// then notified.
		boolean isLeft = true;
		List<Float> leftValues = new ArrayList<Float>();
		List<Float> rightValues = new ArrayList<Float>();
		boolean leftAlternativeMinimum = false;
		boolean rightAlternativeMinimum = false;
		int barContainerHeight = 0;
		// The dates start inverted so the first date view seen sets both the earliest and the
		// latest date.
		Date minDate = MTDateUtil.getEndOfTime(), maxDate = MTDateUtil.getBeginningOfTime(); 
		
		// Index -1 stands for the new child
		int startingIndex = newChild ==  null ? 0 : -1;
		
		for (int j = startingIndex; j < parent.getChildCount(); j++) {
			// True only when every graph is on the left axis. Otherwise the line view's axis
			// decides.
			isLeft = true;
			int count = mAdapter.getNumberofGraphs();
			int barIndex = -1;
			for (int i = 0; i < count; i++) {
				isLeft &= mAdapter.isOnLeftAxis(i);
				MTGraphView.MTGraphType type = mAdapter.getTypeOfGraph(i);
				if (type != MTGraphView.MTGraphType.MTLineGraph && type != MTGraphView.MTGraphType.MTLineRangeGraph)
					barIndex = i;
			}
			if (!isLeft)
				if (mLineView.getIsLeft())
					isLeft = false;
				else
					isLeft = true;
			
			View view = j == -1 ? newChild : parent.getChildAt(j);
			if (isLeft)
				leftAlternativeMinimum = barIndex >= 0 && mAdapter.graphHasAltMinimumValue(barIndex);
			else
				rightAlternativeMinimum = barIndex >= 0 && mAdapter.graphHasAltMinimumValue(barIndex);

			MTGraphDateView dateView = null;
			if (view instanceof MTGraphDateView) {
				dateView = (MTGraphDateView)view;

				Date date = dateView.getDate();
				if (date.after(maxDate))
					maxDate = date;
				if (date.before(minDate))
					minDate = date;
				// The tallest bar container among the views is passed to both listeners.
				barContainerHeight = Math.max(barContainerHeight, dateView.getBarContainerHeight());
				Float barValue = dateView.getMaxBarValue();
				if (barValue != null) {
					if (isLeft) {
						leftValues.add(barValue);
						leftAlternativeMinimum = barIndex >= 0 && mAdapter.graphHasAltMinimumValue(barIndex);
					} 
					else {
						rightValues.add(barValue);
						rightAlternativeMinimum = barIndex >= 0 && mAdapter.graphHasAltMinimumValue(barIndex);
					}
				}
			}
		}
		
		// Line values are limited to the dates of the views scanned above and all go to the line
		// view's axis.
		List<Float> lineValues = mLineView.getAllValuesInRange(minDate, maxDate);
		if (mLineView.getIsLeft()) {
			leftValues.addAll(lineValues);
			leftAlternativeMinimum = mAdapter.graphHasAltMinimumValue(mLineView.getIndex());
		}
		else {
			rightValues.addAll(lineValues);
			rightAlternativeMinimum = mAdapter.graphHasAltMinimumValue(mLineView.getIndex());
		}
		// Both listeners are always notified, even with an empty list.
		if (mLeftListener != null)
			mLeftListener.notifyOfCurrentlyVisibleValues(leftValues, barContainerHeight, leftAlternativeMinimum, true);
		if (mRightListener != null)
			mRightListener.notifyOfCurrentlyVisibleValues(rightValues, barContainerHeight, rightAlternativeMinimum, false);
	}

	/* Does nothing when the view is measured.
	 * @see org.renbenex.medtracker.view.horizontallistview.widget.MTHlistView.OnMeasureListener#onMeasure()
	 */
	@Override
	public void onMeasure() {
	}

	/* notifies the registered listeners that the ratio has changed.
	 * @see org.renbenex.medtracker.view.graph.interfaces.PixelRatioChangeListener#pixelRatioChanged()
	 */
	@Override
	public void pixelRatioChanged(MTGraphRatioListener listener) {
		// This is a no-op until a listener has been registered. Otherwise every registered
		// listener receives the same ratio listener.
		if (mPixelRatioChangeListeners != null)
			for (PixelRatioChangeListener pixelRatioChangeListener : mPixelRatioChangeListeners)
				pixelRatioChangeListener.pixelRatioChanged(listener);			
	}

	/**
	 * Register new listener
	 * @param listener The new listener.
	 */
	public void registerPixelChangeListener(PixelRatioChangeListener listener){
		// The list is created on first registration. Duplicates are kept, so a listener registered
		// twice is notified twice.
		synchronized(this){
			if (mPixelRatioChangeListeners == null)
				mPixelRatioChangeListeners = new ArrayList<PixelRatioChangeListener>();
			mPixelRatioChangeListeners.add(listener);
		}
	}

	/**
	 * Removes listener
	 * @param listener Listener to be removed.
	 */
	public void unregisterPixelChangeListener(PixelRatioChangeListener listener){
		synchronized(this){
			// ArrayList.remove drops only the first matching entry.
			if(mPixelRatioChangeListeners != null)
				mPixelRatioChangeListeners.remove(listener);
		}
	}

	/**
	 * The interface for how the view (and any other listener
	 * for that matter) will interact with the adapter.
	 */
	public interface MTGraphRatioListener{
		/**
		 * Returns the number of pixels a date column should be.
		 * @return Width of date graph.
		 */
		public int getPixelWidthForDate();

		/**
		 * Returns the height for a value, depending on the total bar's height.
		 * @param value Value in graph.
		 * @param alternativeMinimum Alternitve min, not zero.
		 * @return Number of pixels for the value.
		 */
		public int getPixelsForValue(float value, boolean alternativeMinimum);

		/**
		 * Callback for letting watching graphs know about minimum, maximum values.
		 * @param list List of graph max values.
		 * @param barContainerHeight Bar Container Height.
		 * @param alternativeMinimum Alternative Min.
		 * @param isLeft True if the values belong to the left axis.
		 */
		public void notifyOfCurrentlyVisibleValues(List<Float> list, int barContainerHeight, boolean alternativeMinimum, boolean isLeft);

		/**
		 * Callback triggered on data adapter change.
		 * @param isLeftView If left has changed or right has.
		 */
		public void resetPixelRatio(boolean isLeftView);
	}
}
