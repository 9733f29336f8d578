package org.renbenex.medtracker.view.graph.subviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;
import org.renbenex.medtracker.viewgroup.flowlayout.FlowLayout;

/**
 * View that draws a legend of graphs in a flow layout.
 */
public class MTGraphLegendView extends MTRelativeLayout {
	/** Context */
	private Context mContext;
	/** List of graph results */
	private List<MTGraphLegendValue> mGraphs;
	/** Layout that has items in mGraphs. */
	private FlowLayout mLegendContainer;

	/**
	 * Initialize the view, loading it from XML.
	 * @param context Context.
	 */
	public MTGraphLegendView(Context context) {
		super(context);

		init(context);
	}

	/**
	 * Initialize the view, loading it from XML.
	 * @param context Context.
	 * @param attrs Defined attributes.
	 */
	public MTGraphLegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	} 
	
	/**
	 * Load all of the parts from the layout.
	 * @param context Context.
	 */
	private void init(Context context) {
		mContext = context;
		mGraphs = new ArrayList<MTGraphLegendView.MTGraphLegendValue>();

		// The layout must already hold R.id.graph_legend_container when init runs. Otherwise
		// findViewById returns null and setGravity throws.
		mLegendContainer = (FlowLayout)findViewById(R.id.graph_legend_container);
		mLegendContainer.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/* Returns the R.id.
	 * @see org.renbenex.medtracker.viewgroup.MTRelativeLayout#getLayoutResourceId()
	 */
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_graph_legend;
	}

	/**
	 * Redraw the UI with different legend graphs.
	 * @param graphs New list of graph legend values.
	 */
	public void updateUI(List<MTGraphLegendValue> graphs) {
		// This keeps the caller's list itself, not a copy.
		mGraphs = graphs;

		// The legend is rebuilt from scratch on every call, with one item per value. An empty list
		// leaves the container empty.
		mLegendContainer.removeAllViews();

		// Six density-independent pixels go on each side of an item, so neighbouring items sit
		// twelve apart.
		int margin = MTViewUtil.getDensityDependentPixels(6);
		for (MTGraphLegendValue mtGraphLegendValue : graphs) {
			MTIndividualGraphLegendView mGraphLegendView = new MTIndividualGraphLegendView(mContext);
			mGraphLegendView.updateUI(mtGraphLegendValue);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			mGraphLegendView.setLayoutParams(params);
			mLegendContainer.addView(mGraphLegendView);
		}
		// A layout pass is requested because the number of children may have changed.
		requestLayout();
	}

	/**
	 * Option item for the layout.
	 */
	private class MTIndividualGraphLegendView extends MTLinearLayout {
		/** Image to display the graph color. */
		private View mGraphColor;
		/** Text for graph name. */
		private TextView mGraphName;

		/**
		 * Initialize the view, loading it from XML.
		 * @param context Context.
		 */
		public MTIndividualGraphLegendView(Context context) {
			super(context);
			init();
		}

		/**
		 * Initialize the view, loading it from XML.
		 * @param context Context.
		 * @param attrs Defined attributes.
		 */
		public MTIndividualGraphLegendView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		/**
		 * Load all of the parts from the layout.
		 */
		private void init() {
			mGraphColor = findViewById(R.id.graph_legend_color);
			mGraphName = (TextView)findViewById(R.id.graph_legend_name);
		}

		/* Returns the R.id
		 * @see org.renbenex.medtracker.viewgroup.MTLinearLayout#getLayoutResourceId()
		 */
		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_graph_individual_legend;
		}

		/**
		 * Update the UI with the newest graph.
		 * @param graph New graph data.
		 */
		private void updateUI(MTGraphLegendValue graph) {
			// The color view's background must be a GradientDrawable, or this cast throws.
			GradientDrawable drawable = (GradientDrawable)mGraphColor.getBackground().mutate();
			drawable.setColor(graph.mGraphColor);
			mGraphName.setText(graph.mGraphTitle);
		}
	}

	/**
	 * 
	 * Stores a graph color and a title.
	 */
	public static class MTGraphLegendValue {
		/** The color of the graph. */
		private int mGraphColor;
		/** Name of the graph. */
		private String mGraphTitle;

		/**
		 * Create a new option tiem.
		 * @param graphColor The color of the graph.
		 * @param graphTitle Name of the graph.
		 */
		public MTGraphLegendValue(int graphColor, String graphTitle) {
			mGraphColor = graphColor;
			mGraphTitle = graphTitle;
		}

		/* Return the value of mGraphTitle with a "Legend: " prefix.
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Legend: " + mGraphTitle;
		}
	}
}
