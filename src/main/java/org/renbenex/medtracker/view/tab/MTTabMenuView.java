/*
 * Builds a horizontal row of tab items, one per tab module from ModuleAPI, each taking an equal
 * share of the width. A click on an item records an analytics event and calls setModule, which
 * navigates only when the module differs from the current one. It then calls refreshMenuBar, which
 * highlights the matching item and tells every registered listener. selectedModule is the shared
 * state: it survives a detach and reattach, so restorePreSelected can highlight the same tab again
 * by ID, or the first tab when nothing was chosen. Items exist only after onAttachedToWindow, so
 * refresh calls made before that do nothing.
 */
package org.renbenex.medtracker.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.model.analytics.mixpanel.tabbar.TabBarEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTTabBarMenuItem;

public class MTTabMenuView extends LinearLayout{

	/**
	 * Kept from the constructor for creating menu items and for navigation.
	 */
	Context 							context;
	/**
	 * Null until the first attach, then rebuilt from scratch on every attach.
	 */
	List<MTTabBarMenuItem> 				menuItems;
	/**
	 * Created lazily by registerListener; a listener registered twice is notified twice.
	 */
	List<MTTabBarMenuItemClickedListener>listeners;
	/**
	 * The select methods compare this by reference, refreshMenuBar uses equals and
	 * restorePreSelected compares module IDs.
	 */
	MTModule							selectedModule 	= null;

	public interface MTTabBarMenuItemClickedListener {
		void onMenuItemClicked(MTModule module);
	}

	// ##########################################################
	// ###  Basics
	// ##########################################################
	public MTTabMenuView(Context context) {
		super(context);

		init(context);
	}

	public MTTabMenuView(Context context, AttributeSet attributeset) {
		super(context, attributeset);

		init(context);
	}

	private void init(Context context) {

		this.context = context;
	}

	// ##########################################################
	// ###  Menu Bar
	// ##########################################################

	// Changes the items in the menu bar to reflect the selected one and notifies listeners
	public void refreshMenuBar() {
		// With no items built yet, neither the selection nor the listeners are touched.
		if (menuItems != null && menuItems.size() > 0) {
			// An item is selected when its module equals selectedModule, so a null selection
			// clears every item.
			for (MTTabBarMenuItem menuItem: menuItems) 
				menuItem.setSelected(menuItem.getModule().equals(selectedModule) );
			notifyListeners();
		}
	}

	/**
	 * Updates the highlight and listeners without navigating; a distinct but equal module instance
	 * still counts as a change here.
	 */
	public void selectModuleAndRefreshMenuBar(MTModule module) {

		if(module != selectedModule) {
			selectedModule = module;

			refreshMenuBar();
		}
	}

	// Switch modules and refresh page
	public void setModule(MTModule module) {

		// Navigates only on a change and leaves highlighting to the caller. The click handler
		// refreshes afterwards, so clicking the already selected tab skips navigation but still
		// notifies listeners.
		if(module != selectedModule) {
			selectedModule = module;
			MTNavigation.navigateWithModule(context, module, true);
		}
	}

	// ##########################################################
	// ###  View Lifecycle
	// ##########################################################
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		List<MTModule> modules = ModuleAPI.getInstance().getTabModules();

		menuItems = new ArrayList<MTTabBarMenuItem>();
		// Clears the old children so that reattaching does not duplicate the tabs.
		removeAllViews();

		for (final MTModule module : modules) {

			MTTabBarMenuItem menuItem = new MTTabBarMenuItem(context, module);
			menuItems.add(menuItem);

			// Zero width with weight 1 splits the row evenly; with 4 modules each item gets a
			// quarter of the width. TableRow.LayoutParams is a LinearLayout.LayoutParams subclass,
			// so it fits this layout.
			LinearLayout.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			menuItem.setLayoutParams(params);

			addView(menuItem);
			// The order is track, navigate, then refresh the highlight and notify.
			menuItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TabBarEvent.trackEventForModuleName(module.getName());
					setModule(module);
					refreshMenuBar();
				}
			});
		}

		// The rebuilt items all start unselected until this pass marks one.
		restorePreSelected();
	}

	// Restores the selected tab after the menu items have been rebuilt
	private void restorePreSelected() {

		String moduleID = null;
		boolean firstPass = true;

		// moduleID stays null when nothing is selected; an ID never equals null, so only the
		// first-item rule can match then.
		if(selectedModule != null) moduleID  = selectedModule.getID();

		// Set the one that says selected
		for (MTTabBarMenuItem menuItem : menuItems) {

			// With selectedModule null and 3 items, item 0 is selected and items 1 and 2 are not.
			// If a module is selected but no item has its ID, every item ends up unselected. This
			// pass neither changes selectedModule nor notifies listeners.
			if( 						// Default to setting first tab as select
					(selectedModule == null && firstPass) ||  // If selected is null and we are the first. 
					menuItem.getModule().getID().equals(moduleID) 
					)
			{
				menuItem.setSelected(true);
			}
			else 					
				menuItem.setSelected(false); 

			firstPass = false;
		}
	}

	// ##########################################################
	// ###  Listeners
	// ##########################################################

	// Add your listener to this view so you can get updated when modules switch
	public void registerListener(MTTabBarMenuItemClickedListener listener) {
		if (listeners == null)
			listeners = new ArrayList<MTTabBarMenuItemClickedListener>();
		listeners.add(listener);
	}

	/**
	 * Listeners receive selectedModule as it is, which may be null.
	 */
	private void notifyListeners() {

		if (listeners != null)
			for (MTTabBarMenuItemClickedListener listener : listeners) 
				listener.onMenuItemClicked(selectedModule);
	}

}
