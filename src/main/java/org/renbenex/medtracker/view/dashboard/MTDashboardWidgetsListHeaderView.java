/*
 * A header view for the dashboard widget list. It supplies module_header_dashboard as its layout,
 * and both constructors run the same init.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.brand.MTBrandImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDashboardWidgetsListHeaderView extends MTRelativeLayout {

	@Override
	public int getLayoutResourceId() {
		return R.layout.module_header_dashboard;
	}
	
	public MTDashboardWidgetsListHeaderView(Context context) {
		super(context);
		init(context);
	}
	
	public MTDashboardWidgetsListHeaderView(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
	
	protected MTBrandImageView mUrlImageView;
	
	private void init(Context context){
		MTValues.getIsTablet();
	}
	
}
