/*
 * Shows the manager's sections in a ListView. The adapter holds the manager rather than a copy of
 * its list, and asks it for the sections on every call.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.renbenex.medtracker.debug.MTDebugManager;

/**
 * One row per debug section of the manager, showing the section's title.
 */
public class DebugAdapter extends BaseAdapter {
	private Context context;
	private MTDebugManager manager;

	public DebugAdapter(Context context, MTDebugManager manager) {
		this.context = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return manager.getDebugSections().size();
	}

	@Override
	public Object getItem(int position) {
		return manager.getDebugSections().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id can refer to a different section after the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new row is inflated from the platform's one-line layout only
		// when none is offered.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);

		MTDebugManager.MTDebugSection section = (MTDebugManager.MTDebugSection) getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(section.getTitle());
		return convertView;
	}
}
