/*
 * Assembles a scrollable graph from left and right vertical axes, a horizontal date list, a line
 * view and a legend, all fed by an MTGraphAdapter. init creates the axis ratio listeners before
 * any bars adapter exists, and setAdapter builds an MTGraphDateListAdapter from every subview and
 * hands it to both listeners. As values become visible, a listener computes a pixels-per-value
 * ratio, stores it in shared static fields, and pushes the new scale to the bars adapter and its
 * axis. Scroll events move the line view and go to an optional MTGraphListener.
 */
package org.renbenex.medtracker.view.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.datelistview.MTHorizontalDateListView;
import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter;
import org.renbenex.medtracker.view.graph.subviews.MTGraphLegendView;
import org.renbenex.medtracker.view.graph.subviews.MTGraphVerticalAxisView;
import org.renbenex.medtracker.view.graph.subviews.line.MTGraphLineView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTGraphView extends MTRelativeLayout {

	private MTGraphAdapter mAdapter;
	private MTGraphDateListAdapter mBarsAdapter;

	private MTGraphVerticalAxisView mVerticalAxisViewLeft;
	private MTGraphVerticalAxisView mVerticalAxisViewRight;
	private MTHorizontalDateListView mContentListView;
	private MTGraphLineView mContentLineView;
	private MTGraphLegendView mLegendView;

	private MTAxisRatioListener mLeftAxisRatioListener;
	private MTAxisRatioListener mRightAxisRatioListener;

	private int mGraphColor;
	
	private Context mContext;
	
	private MTGraphListener mListener;

	public MTGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		
		TypedArray typedArray = getContext().obtainStyledAttributes(
				attrs, R.styleable.MTGraphView);
		mGraphColor = typedArray.getColor(R.styleable.MTGraphView_graphColor,
				MTValues.getColor(R.color.chart_color));
		typedArray.recycle();

		mVerticalAxisViewLeft = (MTGraphVerticalAxisView) findViewById(R.id.mt_graph_axis_left);
		mVerticalAxisViewRight = (MTGraphVerticalAxisView) findViewById(R.id.mt_graph_axis_right);
		mVerticalAxisViewLeft.setColor(mGraphColor);
		mVerticalAxisViewRight.setColor(mGraphColor);
		
		// mBarsAdapter is still null at this point; setAdapter supplies the real one later through
		// setBarsAdapter.
		mLeftAxisRatioListener = 
				new MTAxisRatioListener(mBarsAdapter, mVerticalAxisViewLeft);
		mRightAxisRatioListener = 
				new MTAxisRatioListener(mBarsAdapter, mVerticalAxisViewRight);

		mContentListView = (MTHorizontalDateListView) findViewById(R.id.mt_graph_bar_content);
		mContentListView.setClipChildren(false);
		Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
		mContentListView.setSelector(transparentDrawable);
		mContentLineView = (MTGraphLineView) findViewById(R.id.mt_graph_line_content);

		mLegendView = (MTGraphLegendView) findViewById(R.id.mt_graph_legend);
		
		mContentListView.setOnScrollListener(
			new MTHorizontalDateListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsHListView view, int scrollState) {
					if (scrollState == MTHorizontalDateListView.OnScrollListener.SCROLL_STATE_IDLE &&
							mListener != null) {
						mListener.graphDidStopScrolling();
					}
				}

				@Override
				public void onScroll(AbsHListView view, Date firstVisibleItem, int visibleItemCount,
						int totalScrolledPixels) {
					// The line view moves on every scroll, even without a graph listener;
					// MTHorizontalDateListView has already scaled the pixel offset by the day
					// width.
					mContentLineView.dateViewDidScroll(
							firstVisibleItem, totalScrolledPixels);
					if (mListener != null) {
						int date_range = mAdapter.getNumberOfDatesInRange();
						// The end date adds the adapter's range length to the first visible date;
						// mAdapter is the one assigned in setAdapter.
						Date endDate = MTDateUtil.addDates(firstVisibleItem, date_range);
						mListener.graphDidScrollToDateRange(firstVisibleItem, endDate);
					}
				}
			}
		);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_graph;
	}

	public void setAdapter(MTGraphAdapter adapter,
			Date beginDate) {
		mAdapter = adapter;
		int numbeOfGraphs = mAdapter.getNumberofGraphs();
		// With one graph, only its own axis is shown; INVISIBLE keeps the hidden axis's space in
		// the layout.
		if(numbeOfGraphs == 1) {
			if(mAdapter.isOnLeftAxis(0)) {
				mVerticalAxisViewLeft.setVisibility(View.VISIBLE);
				mVerticalAxisViewRight.setVisibility(View.INVISIBLE);
			} else {
				mVerticalAxisViewLeft.setVisibility(View.INVISIBLE);
				mVerticalAxisViewRight.setVisibility(View.VISIBLE);
			}
		} else if (numbeOfGraphs == 2) {
			// With two graphs, axes are only ever made visible, never hidden, so if both sit on
			// one side the other axis keeps its earlier visibility; any other graph count leaves
			// visibility untouched.
			if (mAdapter.isOnLeftAxis(0)) {
				mVerticalAxisViewLeft.setVisibility(View.VISIBLE);
			} else {
				mVerticalAxisViewRight.setVisibility(View.VISIBLE);
			}
			if (mAdapter.isOnLeftAxis(1)) {
				mVerticalAxisViewLeft.setVisibility(View.VISIBLE);
			} else {
				mVerticalAxisViewRight.setVisibility(View.VISIBLE);
			}
		}

		// Each call builds a new bars adapter from the current subviews and replaces the one both
		// ratio listeners point to.
		mBarsAdapter = new MTGraphDateListAdapter(mContext, mAdapter, mLeftAxisRatioListener,
				mRightAxisRatioListener, mContentListView, mContentLineView, mLegendView, mGraphColor);

		mLeftAxisRatioListener.setBarsAdapter(mBarsAdapter);
		mRightAxisRatioListener.setBarsAdapter(mBarsAdapter);

		mContentListView.setAdapter(mBarsAdapter, beginDate);
		
		mAdapter.notifyDataSetChanged();
	}

	public void smoothScrollToDate(Date dateToScrollTo) {
		mContentListView.scrollToDate(dateToScrollTo);
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		mContentListView.setEnabled(enable);
	}

	public void setGraphListener(MTGraphListener listener) {
		mListener = listener;
	}

	public interface MTGraphListener {
		public void graphDidScrollToDateRange(Date startDate, Date endDate);
		
		public void graphDidStopScrolling();
	}

	/**
	 * Converts values to bar heights for one axis. The ratio fields are static, so the left and
	 * right listeners of every graph view share them, while mMinValue and mMaxValue belong to each
	 * instance.
	 */
	protected static class MTAxisRatioListener
			implements MTGraphDateListAdapter.MTGraphRatioListener {

		protected MTGraphVerticalAxisView mAxisView;
		protected MTGraphDateListAdapter mBarsAdapter;
		
		/**
		 * Float.MAX_VALUE means no ratio has been chosen yet, so any finite first ratio counts as
		 * smaller and sets the scale.
		 */
		protected static float mPixelRatioLeft = Float.MAX_VALUE;
		protected static float mPixelRatioRight = Float.MAX_VALUE;
		
		protected float mMinValue = 0;
		protected float mMaxValue = 0;
		
		private static final float marginPercentage = 0.1f;
		

		public MTAxisRatioListener(MTGraphDateListAdapter barsAdapter,
				MTGraphVerticalAxisView axisView) {
			// The shared ratios are reset whenever a listener is created
			mPixelRatioLeft = Float.MAX_VALUE;
			mPixelRatioRight = Float.MAX_VALUE;
			mBarsAdapter = barsAdapter;
			mAxisView = axisView;
		}

		public void setBarsAdapter(MTGraphDateListAdapter barsAdapter) {
			mBarsAdapter = barsAdapter;
		}
		
		@Override
		public int getPixelsForValue(float value, boolean isLeft) {
			// The height is the distance above the stored minimum times the side's ratio,
			// truncated; with a ratio of 34.9 and a minimum of 0, a value of 5 maps to 174 pixels.
			float delta = value - mMinValue;
			int calculatedPixelValue;
			if(isLeft) {
				calculatedPixelValue = (int)(mPixelRatioLeft*delta);
			} else {
				calculatedPixelValue = (int)(mPixelRatioRight*delta);
			}
			
			return calculatedPixelValue;
		}

		@Override
		public int getPixelWidthForDate() {
			return mBarsAdapter.getViewWidth();
		}

		@Override
		public void resetPixelRatio(boolean isLeft) {
			if(isLeft) {
				// A ratio of 0 makes the next notify use a margin of at least 1, and it makes any
				// positive finite ratio count as more than five times the current one, which
				// forces a rescale.
				mPixelRatioLeft = 0;
			} else {
				mPixelRatioRight = 0;
			}
		}

		@Override
		public void notifyOfCurrentlyVisibleValues(
				List<Float> values, int heightOfView,
				boolean alternativeMinimum, boolean isLeft) {
			if(values == null || values.size() == 0) {
				return;
			}
			// Starting the maximum at 0 keeps 0 inside the range even when every value is
			// negative.
			float maxValue = 0;
			float minValue = Float.MAX_VALUE;
			for (Float value : values) {
				maxValue = Math.max(maxValue, value);
				minValue = Math.min(minValue, value);
			}

			if(minValue > maxValue) {
				return;
			}
			
			/*
			 * Create margin above and below
			 */
			float delta = maxValue-minValue;
			float marginMin = 0f;
			if(isLeft && mPixelRatioLeft == 0)
				marginMin = 1f;
			if(!isLeft && mPixelRatioRight == 0)
				marginMin = 1f;
			// The margin is a tenth of the visible span, and at least 1 after a reset; for values
			// 2 to 8 the span is 6 and the margin 0.6, so the maximum becomes 8.6 and, without an
			// alternative minimum, the minimum becomes 0.
			float margin = Math.max(marginMin, delta*marginPercentage);
			maxValue += margin;
			if(alternativeMinimum) {
				minValue -= margin;
			} else {
				minValue = 0;
			}

			/*
			 * Find the needed pixel ratio
			 */
			float deltaValue = maxValue-minValue;
			// Continuing the example, a view 300 pixels high gives 300 / 8.6, about 34.9 pixels
			// per unit; if every value is 0 and no reset came first, the span is 0 and the ratio
			// is infinite, which the check below rejects.
			float pixel_ratio = heightOfView / deltaValue;

			// Forced when the padded range falls outside the range this listener last applied;
			// both bounds start at 0, so the first batch with a value above 0 is forced.
			boolean forcedUpdate = maxValue > mMaxValue || minValue < mMinValue;
			
			boolean smaller_ratio_required;
			boolean bigger_ratio_required;
			if(isLeft) {
				smaller_ratio_required = (pixel_ratio < mPixelRatioLeft);
				// A stored ratio is kept while the new one lies between it and five times it; with
				// 10 stored, 8 shrinks the scale, 60 grows it, and 30 changes nothing unless the
				// range check forces an update.
				bigger_ratio_required = (pixel_ratio > mPixelRatioLeft * 5);
			} else {
				smaller_ratio_required = (pixel_ratio < mPixelRatioRight);
				bigger_ratio_required = (pixel_ratio > mPixelRatioRight * 5);
			}

			boolean is_infinity = Float.isInfinite(pixel_ratio);

			/*
			 * Resize if min or max larger than value Resize if diff greater 5
			 * times than current
			 */
			if (!is_infinity
					&& (smaller_ratio_required
							|| bigger_ratio_required
							|| forcedUpdate
							)
					) {
				/*
				 * The maximum of values is increased to allow for space
				 * above graph (display needs)
				 */
				if(isLeft) {
					mPixelRatioLeft = pixel_ratio;
				} else {
					mPixelRatioRight = pixel_ratio;
				}
				// The range is stored before the callbacks, so getPixelsForValue, which subtracts
				// mMinValue, already uses the new scale if it is called during pixelRatioChanged.
				mMinValue = minValue;
				mMaxValue = maxValue;

				mBarsAdapter.pixelRatioChanged(this);
				mAxisView.updateVerticalAxisValues(minValue, maxValue);
			}

		}
	}
	
	public static enum MTGraphType {
		MTLineGraph, MTLineRangeGraph, MTBarGraph, MTStackedBarGraph
	}
}
