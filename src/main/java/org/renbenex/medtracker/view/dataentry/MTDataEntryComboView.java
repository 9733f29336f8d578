/*
 * Data entry view that places two other data entry views in the left and right containers of its
 * layout. It does no data work of its own: listener setup, population, refresh and click handling
 * are all empty, so each child handles its own data.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Combo view. It combines two data entry views.
 * Only support two-in-one.
 *
 */
public class MTDataEntryComboView extends MTDataEntryView {

	private MTDataEntryView leftView;
	private MTDataEntryView rightView;
	private RelativeLayout leftContainer;
	private RelativeLayout rightContainer;

	public MTDataEntryComboView(Context context, MTDataEntryView leftView,
			MTDataEntryView rightView) {
		super(context);
		this.leftView = leftView;
		this.rightView = rightView;		
        // The containers must already be found when this runs after super(context); otherwise
        // addView would be called on null.
        assignLeftAndRightView();
	}
	
	@Override
	public void setUpUIResources() {
		leftContainer = (RelativeLayout)findViewById(R.id.combo_leftview_container);
		rightContainer  = (RelativeLayout)findViewById(R.id.combo_rightview_container);		
	}

	private void assignLeftAndRightView(){
		// Each child fills its container's width and wraps its height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftContainer.addView(leftView,params);
		rightContainer.addView(rightView,params);
	}
	

	@Override
	public void setUpListener() {

	}

	@Override
	public void populateData(MTHealthData data) {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_combo_view;
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void onClick(View v) {
		
	}

}
