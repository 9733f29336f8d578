/*
 * Puts navigation in a side drawer whose menu fragment is built by reflection from the class
 * passed to the constructor. onCreate creates that fragment, places it into content_menu, wires
 * the drawer button and installs an ActionBarDrawerToggle subclass as the drawer listener. That
 * listener keeps isDrawerOpen and the menu's didOpen/didClose calls in step with the drawer's
 * motion. Show, dismiss and fragment-change requests open or close the drawer, and the tab-path
 * and menu-color calls are ignored here.
 */
package org.renbenex.medtracker.activity.container.drawer;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerStrategy;
import org.renbenex.medtracker.activity.fragment.MTDrawerFragment;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDrawerContainerStrategy extends MTBaseContainerStrategy {

	/**
	 * Assigned in onCreate from R.id.main_container; it is null before then.
	 */
	public ViewGroup mMainContainer;
	private MTDrawerFragment menu;
	
	protected Class<? extends MTDrawerFragment> clazz;
	
	public MTDrawerContainerStrategy(Class<? extends MTDrawerFragment> drawerClass) {
		clazz = drawerClass;
	}

	/**
	 * Calls the class's public no-argument constructor; any reflection failure, including an
	 * exception thrown by the constructor itself, is logged and null is returned.
	 */
	public MTDrawerFragment getMenuFragment() {
		MTDrawerFragment drawer = null;
		try {
			MTDebug.log("Constructing");
			Constructor<? extends MTDrawerFragment> constructor = clazz.getConstructor();
			drawer = constructor.newInstance();
		} catch (NoSuchMethodException e) {
			MTDebug.log("NoSuchMethodException: " + e.getMessage());
		} catch (InstantiationException e) {
			MTDebug.log("InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			MTDebug.log("IllegalAccessException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			MTDebug.log("IllegalArgumentException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			MTDebug.log("InvocationTargetException: " + e.getMessage());
		}
		return drawer;
	}

	private DrawerLayout mDrawerLayout;
	private View mDrawerView;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Written by the listener callbacks, both when the drawer settles and when it starts settling;
	 * isMenuOpen returns it without checking the layout.
	 */
	private boolean isDrawerOpen = false;
	private ObjectAnimator mAnimator;
	/**
	 * Starting x for the next button animation, advanced to each destination.
	 */
	private float leftValue;

	/**
	 * Does nothing in this class; onDrawerOpened calls it while alreadySetNewWidth is false.
	 */
	protected void setNewDrawerWidth() {
	}


	@Override
	public ViewGroup getMainContainer() {
		return mMainContainer;
	}
	
	private boolean alreadySetNewWidth = false;
	
	protected int getDrawerWidth() {
		return 300;
	}

	@Override
	public int getBaseLayout() {
		return R.layout.activity_drawer;
	}
	
	@Override
	public void onCreate(final MTBaseActivity activity) {

		// Button setup is wrapped so that an exception there is logged and the rest of the drawer
		// setup still runs.
		try {
			activity.getDrawerButton().setVisibility(View.VISIBLE);
			activity.getPreviousButton().setVisibility(View.GONE);

			DrawerHandleClickListener clickListener = new DrawerHandleClickListener();
			activity.findViewById(R.id.ab_previous)
					.setOnClickListener(clickListener);
			
		} catch (Exception e) {
			MTDebug.log("Exception: " + e.getMessage());
		}
		mMainContainer = (ViewGroup) activity
				.findViewById(R.id.main_container);

		// The fragment is built fresh on every onCreate and swapped into content_menu; commit
		// schedules the transaction rather than running it at once.
		menu = getMenuFragment();
		FragmentManager menufragmentManager = activity
				.getSupportFragmentManager();
		menufragmentManager.beginTransaction()
				.replace(R.id.content_menu, menu).commit();

		mDrawerLayout = (DrawerLayout) activity
				.findViewById(R.id.drawer_layout);

		mDrawerView = activity
				.findViewById(R.id.content_menu);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(activity,
				mDrawerLayout, R.drawable.ic_drawer,
				R.string.Android_Category_Open_navigation_drawer,
				R.string.Android_Category_Close_navigation_drawer) {

			 // Holds the last settled state, which onDrawerStateChanged uses when settling begins.
			 private boolean isClosed = true;
			 // Called when a drawer has settled in a completely closed
			// state.
			public void onDrawerClosed(View view) {
				isDrawerOpen = false;
				if (menu != null) {
					menu.didClose();
				}
				
				isClosed = true;
			}

			// Called when a drawer has settled in a completely open state.
			public void onDrawerOpened(View drawerView) {
				isDrawerOpen = true;
				if (menu != null) {
					menu.didOpen();
				}
				
				isClosed = false;
				
				
				if (!alreadySetNewWidth) {
					setNewDrawerWidth();
				}
				
			}
			
			public void onDrawerStateChanged (int newState) {
				switch (newState) {
				case DrawerLayout.STATE_IDLE:
					break;

				case DrawerLayout.STATE_DRAGGING:
					break;

				// Settling is judged by the state before the motion: starting from closed,
				// isDrawerOpen is set false until onDrawerOpened sets it true.
				case DrawerLayout.STATE_SETTLING:
					if (isClosed) {
						isDrawerOpen = false;
						moveDrawerButtonLeft();
					} else {
						isDrawerOpen = true;
						moveDrawerButtonRight();							
					}
					break;

				default:
					break;
				}
			}

		};

		// The toggle's icon is disabled because the ab_previous click listener opens and closes
		// the drawer; registering the toggle as listener routes drawer events to the overrides
		// above.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	

	public void openDrawer() {
		mDrawerLayout.openDrawer(mDrawerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mDrawerView);
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Brings the toggle in line with the drawer's restored open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Pass any configuration change to the drawer
		// toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only when the toggle consumed the item.
		return mDrawerToggle.onOptionsItemSelected(item);
	}
	

	private class DrawerHandleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the layout's live state rather than isDrawerOpen, so a click always flips the
			// drawer's actual position.
			boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
			if (drawerOpen) {
				mDrawerLayout.closeDrawer(mDrawerView);
			} else {
				mDrawerLayout.openDrawer(mDrawerView);
			}
		}

	}

	private void moveDrawerButtonLeft() {
	}

	private void moveDrawerButtonRight() {
	}

	private void moveDrawerButton(View view, float destination) {
		long duration = 300;
		// A call made while an animation is still running is dropped. For example, with leftValue
		// 0 and destination 200, x animates from 0 to 200 over 300 ms, and the next animation
		// starts from 200.
		if (mAnimator == null || !mAnimator.isRunning()) {
			mAnimator = ObjectAnimator.ofFloat(view, "x", leftValue, destination);
			mAnimator.setDuration(duration);
			mAnimator.start();
			leftValue = destination;
		}
	}

	public boolean getDrawerOpenStatus() {
		return isDrawerOpen;
	}
	@Override
	public void didSetFragment() {
		// Closes the drawer after each fragment change so the new content is visible.
		closeDrawer();
	}
	@Override
	public void setTabMatchingPath(String path) {
		// Ignore for drawer container strategy
	}
	@Override
	public void updateMenuColor(int color) {
		// Ignore for drawer container strategy
	}
	@Override
	public void resetDefaultMenuColor() {
		// Ignore for drawer container strategy
	}
	@Override
	public void showMenu() {
		openDrawer();
	}
	@Override
	public void dismissMenu() {
		closeDrawer();
	}
	@Override
	public boolean isMenuOpen() {
		return isDrawerOpen;
	}
	
	
	/**
	 * The same didClose/didOpen pair that the drawer listener calls on the menu fragment.
	 */
	public interface MTDrawerListener {
		public void didClose();
		public void didOpen();
	}
}
