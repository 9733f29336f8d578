/*
 * Top-level debug menu. It lists the sections of an MTDebugManager through DebugAdapter, and
 * tapping a row runs that section's action with the current activity. setManager has to be called
 * before onActivityCreated, because that is when the adapter is built from mManager.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.adapter.DebugAdapter;

public class MTDebugFragment extends MTFragment {
	
	ListView debugLv;
	/**
	 * Supplied from outside through setManager; read once, when the adapter is created.
	 */
	MTDebugManager mManager;
	
	public void setManager(MTDebugManager manager){
		mManager = manager;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.debug;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		debugLv = (ListView)findViewById(R.id.debug_sections);
		DebugAdapter adapter = new DebugAdapter(getActivity(), mManager);
		debugLv.setAdapter(adapter);
        debugLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	// The cast relies on DebugAdapter returning MTDebugSection items from getItem.
            	MTDebugManager.MTDebugSection listItem = (MTDebugManager.MTDebugSection) debugLv.getItemAtPosition(position);
        		listItem.getDebugAction().onClick(getActivity());
            }
        });
	}
	
}
