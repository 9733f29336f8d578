/*
 * Can only be built in code through the data-definition constructor. Both attribute constructors
 * throw right after super, so inflating it from a layout fails.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;

/**
 *
 *	List view for the items of a Tracker.
 * 
 */
public class MTTrackerItemsListView extends ListView{

	
	/**
   * Construction of this component not currently supported
   */
	public MTTrackerItemsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		throw new RuntimeException("Construction of this component not currently supported");
	}
	
	/**
   * Construction of this component not currently supported
   */
	public MTTrackerItemsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new RuntimeException("Construction of this component not currently supported");
	}
	
	public MTTrackerItemsListView(Context context, List<MHDataDef> dataDefinitions) {
		super(context);
		// Layout parameters that fill both directions are set up front, using the AbsListView type
		// that a list parent expects of its children.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		
		setDivider(getResources().getDrawable(R.drawable.edit_legend_divider));
		// One-pixel separator drawn with the edit_legend_divider drawable.
		setDividerHeight(1);
	}
}
