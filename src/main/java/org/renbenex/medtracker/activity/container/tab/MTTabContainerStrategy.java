/*
 * Supplies the tab-bar layout for a base activity and connects its tab menu view to whichever
 * screen is showing. onCreate must run after that layout is inflated, because it looks up the main
 * container and the tab menu by id. Later calls such as setTabMatchingPath, updateMenuColor and
 * resetDefaultMenuColor all work through the stored tab menu view. setTabMatchingPath walks the
 * tab modules from ModuleAPI and selects the module whose path matches. The menu show and dismiss
 * hooks do nothing here.
 */
package org.renbenex.medtracker.activity.container.tab;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerStrategy;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.tab.MTTabMenuView;

public class MTTabContainerStrategy extends MTBaseContainerStrategy {
	
	private ViewGroup mMainContainer;
	private MTTabMenuView tabMenuView;
	
	@Override
	public int getBaseLayout() {
		return R.layout.activity_tabbar;
	}

	@Override
	public void onCreate(MTBaseActivity parent) {
		// Cached here and handed out by getMainContainer; it stays null until onCreate has run.
		mMainContainer = (ViewGroup) parent.findViewById(R.id.main_container);
		tabMenuView = (MTTabMenuView) parent.findViewById(R.id.tabMenu);
		
		/**
		 * We do not want to display a previous button in this bar. 
		 */
		parent.getPreviousButton().setVisibility(View.GONE);
		parent.enablePreviousAsBack(false);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/**
		 * A menu press from the tab bar is handled as a back press
		 * on the current activity.
		 */
		MTApp.getCurrentActivity().onBackPressed();
		// Returns false even after the back press, so the item is not reported as consumed.
		return false;
	}
	
	@Override
	public void didSetFragment() {}

	@Override
	public void setTabMatchingPath(String path) {
		if(path != null) {
			List<MTModule> modules = ModuleAPI.getInstance().getTabModules();

			if(modules != null && modules.size() > 0){				
				// There is no break after a match, so each module that matches is selected in turn
				// and the last one wins. For example, the path "home" selects every HOME module in
				// list order.
				for(MTModule module: modules) {
					if(module.getModuleType() == MTModule.ModuleType.INTERNAL_APP) {
						String modulePath = module.getParameters().optString("path");
						if(path.equals(modulePath)) {
							tabMenuView.selectModuleAndRefreshMenuBar(module);
						}
					}else if (module.getModuleType() == MTModule.ModuleType.HOME) {
						if ("home".equals(path)) {
							tabMenuView.selectModuleAndRefreshMenuBar(module);
						}
					}
				}
			}
		}
	}

	@Override
	public ViewGroup getMainContainer() {
		return mMainContainer;
	}

	@Override
	public void showMenu() {}

	@Override
	public void dismissMenu() {}

	@Override
	public boolean isMenuOpen() {
		// Always reports true, while showMenu and dismissMenu do nothing, so nothing changes this
		// answer.
		return true;
	}
	
	@Override
	public void updateMenuColor(int themeColor) {
		tabMenuView.setBackgroundColor(themeColor);
	}

	@Override
	public void resetDefaultMenuColor() {
    	updateMenuColor(MTValues.getColor(R.color.tabbar_background_color));
	}
}
