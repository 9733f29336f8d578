/*
 * Debug screen that shows the MixPanel app-open tracking count in a single text view, read once
 * when the fragment's activity is created.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTMixPanel;

public class MTDebugMixPanelFragment extends MTFragment {

	TextView mMixPanelAppOpens;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_mixpanel;
	}
	

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMixPanelAppOpens = (TextView)findViewById(R.id.tv_debug_mixpanel_app_opens);
        refreshUI();
    }

    /**
     * Needs mMixPanelAppOpens to be looked up first. Concatenating with "" turns the count into
     * text.
     */
    protected void refreshUI(){
    	mMixPanelAppOpens.setText(MTMixPanel.getAppOpenTrackingCount()+"");
    }
    

}
