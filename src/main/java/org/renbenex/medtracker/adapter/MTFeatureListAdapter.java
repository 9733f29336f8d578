/*
 * Lists every feature flag from the MTFeatureFlagsManager singleton as a name-and-switch row, and
 * flipping a switch writes straight back into that flag's setting. Count and items are read from
 * the manager's list on each call, so rows follow whatever that list holds at the time.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import org.renbenex.medtracker.debug.MTFeatureSetting;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.view.MTNameAndSwitchView;

public class MTFeatureListAdapter extends BaseAdapter {
	private Context context;

	public MTFeatureListAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		return MTFeatureFlagsManager.getInstance().getFeatureList().size();
	}

	@Override
	public Object getItem(int position) {
		return MTFeatureFlagsManager.getInstance().getFeatureList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the constant 0 for every row.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new MTNameAndSwitchView(context);

		final MTFeatureSetting setting = (MTFeatureSetting) getItem(position);

		((MTNameAndSwitchView) convertView).setName(setting.getName());
		// Removes any click handler the row had, including one left on a recycled view.
		convertView.setOnClickListener(null);

		((MTNameAndSwitchView) convertView).setSwitchSetting(setting.getFlag());
		((MTNameAndSwitchView) convertView)
				.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Changes the flag in place on the shared setting object; the list itself
						// is not re-read here.
						setting.setFlag(isChecked);
					}
				});

		return convertView;

	}
}
