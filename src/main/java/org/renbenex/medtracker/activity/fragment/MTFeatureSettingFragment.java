/*
 * Once the activity exists, it finds the list in the reused layout and fills it from a
 * feature-list adapter built with that activity. The switches' behaviour lives in that adapter.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.widget.ListView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTFeatureListAdapter;

/**
 * Debug screen listing the feature flags, each with a switch that turns the feature on or off.
 */
public class MTFeatureSettingFragment extends MTFragment {

	@Override
	public int getLayoutResourceId() {
		// Same list layout as the debug sections screen.
		return R.layout.debug;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView featureLv = (ListView) findViewById(R.id.debug_sections);
		featureLv.setAdapter(new MTFeatureListAdapter(getActivity()));
	}
}
