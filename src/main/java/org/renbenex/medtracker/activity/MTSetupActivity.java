/*
 * Runs an onboarding flow in which subclasses pick each setup fragment through getNextFragment.
 * When that returns null, onFinishAllFragments is called and the activity finishes with a success
 * result. A stack of shown fragments backs the back button, which steps back one fragment and
 * leaves the activity only from the first. For signed-in, non-anonymous users, onCreate also
 * downloads the preference fields a subclass names, then the unit preferences, behind a loading
 * dialog.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * The boilerplate code for running a group of {@link MTSetupFragment}'s
 */
public abstract class MTSetupActivity extends MTBaseActivity implements MTSetupListener {

	/**
	 * Fragments in the order shown, with the current one on top. Created lazily on the first push
	 * and not saved, so a re-created activity starts with no history.
	 */
	private Stack<MTSetupFragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);

		// Is fragment currently loaded?
		MTSetupFragment activeFragment = (MTSetupFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A fragment restored by the fragment manager is kept; the flow only starts at the first
		// fragment when the frame is empty.
		if (activeFragment == null) {
			onFinishCurrentFragment(null);
		}

		// Runs after the first fragment has been requested, so the preference download proceeds
		// while that fragment is shown.
		initUserPrefs();
	}

	@Override
	public void onFinishCurrentFragment(MTSetupFragment currentFragment) {
		MTSetupFragment nextFragment = getNextFragment(currentFragment);
		MTDebug.log("Next Fragment: " + nextFragment);

		if (nextFragment != null) {
			showFragment(nextFragment);
		} else {
			doneWithOnboard();
		}
	}

	public void doneWithOnboard() {
		onFinishAllFragments();
		finishWithSuccessResult();
	}

	public void showFragment(MTSetupFragment fragment) {
		pushFragment(fragment);
		setFragment(fragment);

		String title = fragment.getTitle();
		if (title == null) {
			title = MTValues.getString(R.string.General_Setup);
		}
		setTitle(title);
	}

	@Override
	public void onBackPressed() {
		// With A, B and C shown, the stack is [A, B, C]; back pops C and B, then showFragment
		// pushes B again, leaving [A, B]. With only [A], popFragment returns null and the default
		// back handling runs.
		MTSetupFragment fragment = popFragment();
		if (fragment != null) {
			showFragment(fragment);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Which user (app) preference fields download from the server.
	 */
	public List<String> getAppUserPreferences() {
		// The default null skips the download entirely, so appUserPreferencesLoaded is never
		// called.
		return null;
	}

	/**
	 * Lets the activity know that the user preferences have been loaded from the server.
	 */
	public void appUserPreferencesLoaded() {
	}

	/**
	 * Initializes the download of any user preferences (e.g. units).
	 */
	public void initUserPrefs() {

		// getAccount() must not return null here; only a missing or anonymous user skips the
		// download.
		if (MTAccountManager.getInstance().getAccount().getUser() == null
				|| MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
			return;
		}

		List<String> field_names = getAppUserPreferences();
		if (field_names != null) {
			showLoadingDialog();
			// The two loads run in order: health data first, then unit preferences. The dialog is
			// hidden and appUserPreferencesLoaded is called only after both callbacks fire.
			downloadAllData(field_names, new MHCallback() {
				@Override
				public void done() {
					MTPreferenceUtil.readUnitPrefsFromServer(new MHCallback() {
						@Override
						public void done() {
							hideLoadingDialog();
							appUserPreferencesLoaded();
						}
					});
				}
			});
		}
	}

	/**
	 * Fetches all data.
	 * 
	 * @param callback
	 */
	protected void downloadAllData(List<String> field_names, final MHCallback callback) {
		// Fetch all data
		MTQuery.getAllHealthData(field_names, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(),
				new MTQuery.MTHealthDataListListener() {
					@Override
					public void onHealtHData(List<MTHealthData> data, boolean new_data) {

						// The analytics event is sent only when new data arrived, but the callback
						// runs either way. The beginning-to-end-of-time range requests data for
						// all dates.
						if (new_data) {
							List<Object> data2 = new ArrayList<Object>();
							data2.add(new GoogleAnalyticsEvent("ONBOARDING", "Data Loaded"));
							MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ONBOARDING, data2);
						}

						if (callback != null) {
							callback.done();
						}
					}
				});
	}

	// --------------
	// Stack helpers
	// --------------

	private void pushFragment(MTSetupFragment fragment) {
		if (fragments == null) {
			fragments = new Stack<MTSetupFragment>();
		}
		fragments.push(fragment);
	}

	private MTSetupFragment popFragment() {
		MTSetupFragment fragment = null;
		// At least two entries are needed: the current fragment is discarded and the one below it
		// is returned. showFragment then pushes it back on.
		if (fragments != null && fragments.size() > 1) {
			fragments.pop(); // removes current fragment
			fragment = fragments.pop(); // removes and RETURNS previous fragment
		}
		return fragment;
	}

}
