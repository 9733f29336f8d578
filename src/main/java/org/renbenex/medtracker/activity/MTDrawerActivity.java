/*
 * A base activity that hosts a start-edge drawer whose content is a menu fragment the subclass
 * supplies. onCreate places that fragment in the drawer container and attaches an
 * ActionBarDrawerToggle. The toggle's callbacks swap the action bar title between the app name and
 * the screen title, pass open and close events to the fragment, and slide the drawer button. The
 * drawer's width is applied lazily on its first open. A back press goes first to the current
 * fragment, then to app navigation, and only then to the default handling.
 */
package org.renbenex.medtracker.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTDrawerFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public abstract class MTDrawerActivity extends MTBaseActivity {

	public static interface MTDrawerListener {
		public void didOpen();
		public void didClose();
	}

	private MTDrawerFragment menu;
	private String mDrawerTitle = "TODO";
	private String mTitle = "TODO";

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mDrawerView;

	/**
	 * The x that the last slide animation ended at. The next animation starts from it, and it
	 * starts at 0.
	 */
	private float leftValue;
	private ObjectAnimator mAnimator;

	/**
	 * Keeps the width from being applied again on every open once it has been set.
	 */
	private boolean alreadySetNewWidth = false;

	/**
	 * Does nothing until onCreate has found the drawer container. getDrawerWidth is passed through
	 * the density-dependent pixel helper before it is set as the layout width.
	 */
	protected void setNewDrawerWidth() {
		if (mDrawerView != null) {
			DrawerLayout.LayoutParams lParams = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
			lParams.width = MTViewUtil.getDensityDependentPixels(getDrawerWidth());

			mDrawerView.setLayoutParams(lParams);
			mDrawerView.requestLayout();

			alreadySetNewWidth = true;
		}
	}

	/**
	 * The drawer width before density conversion; subclasses may override it.
	 */
	protected int getDrawerWidth() {
		return 240;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer);

		getDrawerButton().setVisibility(View.VISIBLE);
		getPreviousButton().setVisibility(View.GONE);

		final DrawerHandleClickListener clickListener = new DrawerHandleClickListener();
		// The ab_previous view acts as the drawer handle and toggles the drawer open or closed on
		// each tap.
		findViewById(R.id.ab_previous).setOnClickListener(clickListener);

		mDrawerTitle = getResources().getText(R.string.app_name).toString();
		mTitle = mDrawerTitle;

		menu = getMenuFragment();

		final FragmentManager menufragmentManager = getSupportFragmentManager();
		menufragmentManager.beginTransaction().replace(R.id.content_menu, menu).commit();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerView = findViewById(R.id.content_menu);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setHomeButtonEnabled(false);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			// The last settled state. onDrawerStateChanged uses it to tell which way the drawer is
			// heading once it starts settling.
			private boolean isClosed = true;

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				if (menu != null) {
					menu.didClose();
				}
				isClosed = true;
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				if (menu != null) {
					menu.didOpen();
				}
				isClosed = false;

				// The width is set on the first open rather than in onCreate; the flag keeps later
				// opens from redoing it.
				if (!alreadySetNewWidth) {
					setNewDrawerWidth();
				}
			}

			public void onDrawerStateChanged(int newState) {
				// Only the settling phase moves the button, so dragging by hand leaves it in
				// place. A drawer that was closed is opening, and the button slides left; one that
				// was open slides the button back.
				if (newState == DrawerLayout.STATE_SETTLING) {
					if (isClosed) {
						moveDrawerButtonLeft();
					} else {
						moveDrawerButtonRight();
					}
				}
			}
		};

		// The toggle's own indicator is off, so the drawer button view stands in for it.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Restore the saved title
		MTDebug.log("SavedState: " + savedInstanceState);
		if (savedInstanceState != null) {
			final String title = savedInstanceState.getString("title");
			if (title != null) {
				setTitle(title);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mDrawerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mDrawerView);
	}

	public void setTitle(String title) {
		MTDebug.log("Set Title: " + title);
		mTitle = title;
		getSupportActionBar().setTitle(title);

		super.setTitle(title);
	}

	@Override
	public void onBackPressed() {
		// A fragment that consumes the back press returns true and stops the chain.
		if (currentFragment != null && currentFragment.goBack()) {
			return;
		}

		if (MTNavigation.navigateBack(this)) {
			return;
		}
		super.onBackPressed();
	}

	/*
	 * override these methods to make sure the ActionBarDrawerToggle also gets
	 * the events
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MTDebug.log("onPostCreate ");
		// Syncs the toggle's state after onCreate has finished and any saved state has been
		// restored.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MTDebug.log("onConfigurationChanged ");
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void moveDrawerButtonLeft() {
		final View view = getDrawerButton();

		float dest = 0;

		dest += view.getLeft();
		// The destination is left minus a third of the width; for example, left 48 and width 48
		// gives 48 − 16 = 32.
		dest -= (view.getWidth() / 3f);

		moveDrawerButton(view, dest);
	}

	private void moveDrawerButtonRight() {
		final View view = getDrawerButton();
		// Because the animated property is absolute x, 0 puts the button at its parent's left
		// edge.
		final float dest = 0f;

		moveDrawerButton(view, dest);
	}

	/**
	 * Slides the drawer button horizontally to the destination on Android 3.0+.
	 */
	@SuppressLint("NewApi")
	private void moveDrawerButton(View view, float destination) {
		if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			long duration = 300;

			// A request made while an animation is still running is dropped, and leftValue stays
			// where it was.
			if (mAnimator == null || !mAnimator.isRunning()) {
				mAnimator = ObjectAnimator.ofFloat(view, "x", leftValue, destination);
				mAnimator.setDuration(duration);
				mAnimator.start();

				// leftValue is updated as the animation starts, so the next slide begins from this
				// destination.
				leftValue = destination;
			}
		}
	}

	private class DrawerHandleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerView);
			if (drawerOpen) {
				mDrawerLayout.closeDrawer(mDrawerView);
			} else {
				mDrawerLayout.openDrawer(mDrawerView);
			}
		}
	}

	public abstract MTDrawerFragment getMenuFragment();
}
