/*
 * Defines what a container activity hands off to its navigation strategy: the base layout, the
 * main container, lifecycle and options callbacks, and control of the menu or tab selection. The
 * activity calls onCreate before onPostCreate and reads getMainContainer after onCreate.
 */
package org.renbenex.medtracker.activity.container;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.renbenex.medtracker.activity.MTBaseActivity;

public abstract class MTBaseContainerStrategy {
	public abstract int getBaseLayout();
	public abstract ViewGroup getMainContainer();
	public abstract void onCreate(MTBaseActivity activity);
	public abstract void onPostCreate(Bundle savedInstanceState);
	public abstract void onConfigurationChanged(Configuration newConfig);
	public abstract boolean onOptionsItemSelected(MenuItem item);
	public abstract void didSetFragment();
	public abstract void setTabMatchingPath(String path);
	public abstract void updateMenuColor(int color);
	public abstract void resetDefaultMenuColor();
	public abstract void showMenu();
	public abstract void dismissMenu();
	public abstract boolean isMenuOpen();
}
