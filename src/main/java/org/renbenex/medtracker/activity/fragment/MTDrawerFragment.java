/*
 * Base class for navigation-drawer fragments. Subclasses supply a header view and the menu
 * sections, and this class places them in the drawer's MTListView. The header is added in
 * onActivityCreated while the adapter is briefly detached. The items are rebuilt whenever the
 * drawer opens or notifyDataSetChanged is called, and a tap on the branding logo is passed to
 * MTAuthRouter.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.MTListView;

public abstract class MTDrawerFragment extends MTFragment implements MTDrawerContainerStrategy.MTDrawerListener {
	
	protected MTListView list;
	
	
	public MTDrawerFragment () {
		
	}
	
	/**
	 * Single source for every refresh below. It currently returns the subclass's sections
	 * unchanged.
	 */
	protected List<MTListView.MTMenuSectionItem> getAllMenuSections() {
		List<MTListView.MTMenuSectionItem> sections = getMenuSections();
		
		return sections;
	}
	
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_drawer;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		list = (MTListView) findViewById(R.id.lv_menu_drawer);
		list.setDivider(null);
		
		// The adapter is removed before addHeaderView and put back afterwards. Older Android
		// ListView versions throw if a header is added while an adapter is set.
		MTListView.MTListAdapter old_adapter = (MTListView.MTListAdapter) list.getAdapter();
		
		list.setAdapter(null);
		
		addListHeader();
		
		list.setAdapter(old_adapter);
		
		list.setListItems(getAllMenuSections());
		
		findViewById(R.id.iv_nav_branding_logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTDebug.log("CLICK ON LOGO!!!!");
				MTAuthRouter.onBrandLogoClick(getActivity());
			}
		});
	}
	

	public abstract View getListHeader();
	
	public void addListHeader() {
		View header_view = getListHeader();
		// A null header from the subclass means the drawer has no header.
		if (header_view != null) {
			list.addHeaderView(header_view);
		}
	}
	
	private void onBrandLogoClick() {
		MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();
		MTAuthRouter.fireLauncherActivity(getActivity(), brand.getAppURL());
	}

	public abstract List<MTListView.MTMenuSectionItem> getMenuSections ();
	
	@Override
	public void didOpen() {
		// Each open sends a "Menu" screen view and rebuilds the items, so changes made since the
		// last open appear.
		MTEasyTracker.sendScreenView("Menu");
		list.setListItems(getAllMenuSections());
	}
	
	@Override
	public void didClose() {

	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	/**
	 * Requires onActivityCreated to have run, since list is assigned there.
	 */
	public void notifyDataSetChanged () {
		list.setListItems(getAllMenuSections());
	}
}
