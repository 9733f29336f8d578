/*
 * Sets up the activity's navigation chrome through a strategy chosen from the launch intent: a
 * nonzero "tab_module_size" extra picks the tab strategy, and anything else picks the drawer.
 * onCreate fixes that choice before any other setup, and the strategy field is read by every later
 * delegating method. Lifecycle callbacks, options-menu selections, fragment changes and menu
 * show/dismiss requests are forwarded to it. A notification extra, when present, makes the
 * activity navigate straight to the encoded module.
 */
package org.renbenex.medtracker.activity.container;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public abstract class MTBaseContainerActivity extends
		MTBaseActivity  {

	/**
	 * Defaults to true and is cleared in onCreate when the intent carries a notification module,
	 * even if that module's JSON then fails to parse.
	 */
	protected boolean needGotoHome = true;
	protected ViewGroup mMainContainer;

	protected MTBaseContainerStrategy mStrategy;
	
	/**
	 * Fixed once in onCreate; it also decides what getActivityContainerType reports.
	 */
	boolean isTabBarNavigation = false;

	/**
	 * Valid only after onCreate has assigned mStrategy, which is why onCreate picks the strategy
	 * before calling super.onCreate.
	 */
	public int getBaseLayout() {
		return mStrategy.getBaseLayout();
		
	}
	
	public void addViewToRightActionBar(View view) {
		
		// The container is looked up on every call, and the cast requires the current layout to
		// hold a RelativeLayout with this id.
		RelativeLayout container = (RelativeLayout) findViewById(
				R.id.action_bart_top_right_container);
		container.addView(view);
	}
	
	public void updateMenuColor(final int color) {
		// Posted to the UI thread so callers on background threads can change the menu color;
		// resetDefaultMeuColor below runs on the calling thread instead.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStrategy.updateMenuColor(color);
			}
		});
	}
	
	public void resetDefaultMeuColor() {
		mStrategy.resetDefaultMenuColor();
	}

	public MTBaseContainerActivity() {
		super();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		int tabModuleSize = intent.getIntExtra("tab_module_size", 0);
		intent.getStringExtra("tab_default_module_id");

		// For example, a "tab_module_size" of 3 gives the tab strategy; a missing extra reads as 0
		// and gives the drawer strategy.
		isTabBarNavigation = tabModuleSize != 0;
		mStrategy = MTContainerStrategyFactory.getInstance().getStrategy(isTabBarNavigation);

		super.onCreate(savedInstanceState);

		// Runs after super.onCreate because the strategy finds its views with findViewById on this
		// activity.
		mStrategy.onCreate(this);

		mMainContainer = mStrategy.getMainContainer();
		
		ActionBar actionbar = getSupportActionBar();
		// Home/up is turned off here; the strategies provide their own menu controls.
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		
		MTDebug.log("SavedState: " + savedInstanceState);
		
		if (savedInstanceState != null) {
			String title = savedInstanceState.getString("title");
			if (title != null) {
				setTitle(title);
			}
		}

		try {
			// The extra is parsed as JSON into a module and opened directly; malformed JSON is
			// only logged.
			if (intent.hasExtra("extra_notification_module")) {
				needGotoHome = false;
				final MTModule module = new MTModule(new JSONObject(			
						intent.getStringExtra("extra_notification_module")));
				MTNavigation.navigateWithModule(this, module, null, true);		
			}
		} catch (JSONException e) {
			MTDebug.log(e.getClass()+": " + e.getMessage());
		} 
	}
	
	
	/**
	 * Updates the action bar title and the activity title together.
	 */
	public void setTitle(String title) {
		MTDebug.log("Set Title: " + title);
		getSupportActionBar().setTitle(title);
		super.setTitle(title);
	}
	
	@Override
	public void onBackPressed() {
		// Back handling goes in this order: a fragment whose title matches the home string,
		// ignoring case, handles back itself; otherwise the fragment's goBack gets the first
		// chance; then MTNavigation.navigateBack; and only if that returns false does the default
		// behavior run.
		if (currentFragment != null && currentFragment.getTitle() != null &&  currentFragment.getTitle().equalsIgnoreCase(MTValues.getString(R.string.Android_Category_home))) {
			currentFragment.onBackPressed();
			
		} else if (currentFragment == null || !currentFragment.goBack()) {
			if (!MTNavigation.navigateBack(this))
				super.onBackPressed();
		
		}

	}

	

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MTDebug.log("onPostCreate ");
		mStrategy.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MTDebug.log("onConfigurationChanged ");
		super.onConfigurationChanged(newConfig);
		mStrategy.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The strategy gets the first chance at the item, so the drawer toggle can consume it.
		if (mStrategy.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setFragment(MTFragment newFragment) {
		super.setFragment(newFragment);
		// Notifying after super.setFragment lets the drawer strategy close the drawer once the new
		// fragment is set.
		mStrategy.didSetFragment();
		
	}
	
	public void setTabMatchingPath(String path) {
		// Guards against calls made before onCreate has chosen a strategy.
		if (mStrategy != null) {
			mStrategy.setTabMatchingPath(path);	
		}
		
		 
	}
	
	public enum ActivityContainer {
		TAB_CONTAINER,
		DRAWER_CONTAINER
	}
	
	public void showMenu() {
		mStrategy.showMenu();
	}
	
	public void dismissMenu() {
		mStrategy.dismissMenu();
	}
	
	public boolean isMenuOpen() {
		return mStrategy.isMenuOpen();
		
	}
	
	public ActivityContainer getActivityContainerType() {
		return isTabBarNavigation ? ActivityContainer.TAB_CONTAINER : ActivityContainer.DRAWER_CONTAINER;
	}
	

	public void resetStrategyToHomeSelection() {
		// "home" is passed as the path, so the tab whose path matches it becomes selected.
		mStrategy.setTabMatchingPath("home");
	}
}
