/*
 * Home dashboard: after the base class builds the view, the dashboard finds the sticky-header list
 * and attaches a DashboardGridAdapter built from the main activity and the module_dashboard row
 * layout. The layout to inflate is reported through getLayoutResourceId.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.DashboardGridAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DashboardFragment extends MainFragment{

    private StickyListHeadersListView mList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Needs the root view returned by super, because the list is looked up inside it.
        setUpDashboard(v);
        
        return v;
    }
    
    private void setUpDashboard(View v){ 
        mList = (StickyListHeadersListView) v.findViewById(R.id.gv_dashboard);
        DashboardGridAdapter adapter = new DashboardGridAdapter(getMainActivity(), R.layout.module_dashboard);
        mList.setAdapter(adapter);
        
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_home;
    }
    
}
