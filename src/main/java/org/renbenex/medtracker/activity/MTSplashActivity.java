package org.renbenex.medtracker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTRenbenexLoginActivity;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.migration.MTSecuritySplashMigrator;
import org.renbenex.medtracker.service.MTAppUsageAnalyticsIntentService;
import org.renbenex.medtracker.task.MTBlockingTask;
import org.renbenex.medtracker.task.MTBlockingTaskLStatusObserver;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;

/**
 * Splash screen. While it shows, the start-up work runs: the encryption migration of stored data,
 * the app's background task, its meta data (such as a referral link), its own init and the
 * forced-upgrade check. Only then does MTRenbenexLoginActivity route to sign-in, onboarding or the
 * app.
 */
public abstract class MTSplashActivity extends MTRenbenexLoginActivity implements MTBlockingTaskLStatusObserver {
	public interface MTSplashActivityBackgroundTask {
		public void runOnBackground();
	}

	public interface MetaDataReadCompletionListener {
		public void onCompletion();
	}

	private boolean mIsInitStarted = false;
	private boolean mIsInitTaskComplete = false;

	private MTLoadingDialog mMigrationDialog;

	@Override
	public boolean showOnboardingVideo() {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		migratePreferenceUtils();

		startService(new Intent(getApplicationContext(), MTAppUsageAnalyticsIntentService.class));

		if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		// The getter records the installation time when none is stored, so only on the first launch.
		MTPreferenceUtil.getInstallationTime();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The start-up work runs once; coming back to this screen (from log-in, say) does not repeat it.
		if (mIsInitStarted) {
			return;
		}
		mIsInitStarted = true;

		// ensure domains are loaded
		MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {

			@Override
			public void onDomainsListener(List<MTDomain> domains) {
				new InitializationTask().execute();
			}
		});
	}

	private class InitializationTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected synchronized Boolean doInBackground(Void... params) {
			// Stored data moves to the current encryption before anything reads it. A task that
			// fails has told the user to restart the app, and the splash goes no further.
			List<MTBlockingTask> blockingTasks = new ArrayList<MTBlockingTask>();
			MTSecuritySplashMigrator.appendEncryptionBlockingTasks(blockingTasks);
			for (MTBlockingTask blockingTask : blockingTasks) {
				if (!blockingTask.run(MTSplashActivity.this)) {
					return false;
				}
			}

			// Subclass work runs off the main thread; a null task means there is nothing to run.
			final MTSplashActivityBackgroundTask task = getBackgroundTask();
			if (task != null) {
				task.runOnBackground();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				return;
			}
			hideMigrationDialog();

			if (isNeedReadBranchIoData()) {
				readMetaData(new MetaDataReadCompletionListener() {
					@Override
					public void onCompletion() {
						preInit();
					}
				});
			} else {
				preInit();
			}
		}
	}

	/**
	 * The app's own init, then the forced-upgrade check: below the minimum version its prompt only
	 * offers the upgrade and the callback never comes, so nothing is routed.
	 */
	private void preInit() {
		customInit();

		checkForcedUpgrade(new MHCallback() {
			@Override
			public void done() {
				mIsInitTaskComplete = true;
				initFinished();
			}
		});
	}

	/**
	 * MTRenbenexLoginActivity calls this at the end of onCreate; the routing waits until the start-up
	 * work is done.
	 */
	@Override
	protected void initFinished() {
		if (mIsInitTaskComplete) {
			super.initFinished();
		}
	}

	@Override
	protected void onDestroy() {
		hideMigrationDialog();
		super.onDestroy();
	}

	/*
	 ***********************************
	 Blocking task progress (called from the background task)
	 ***********************************
	 */

	@Override
	public void setProgressPercentage(float percentage) {
		MTDebug.log("Migration progress: " + percentage);
	}

	@Override
	public void setProgressStatusMsg(final String startMessage, final String progressMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideMigrationDialog();
				mMigrationDialog = new MTLoadingDialog(MTSplashActivity.this, startMessage + "\n" + progressMsg);
				if (!isFinishing()) {
					mMigrationDialog.show();
				}
			}
		});
	}

	@Override
	public void notifyError(final String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideMigrationDialog();
				showMessageDialog(errorMsg);
			}
		});
	}

	private void hideMigrationDialog() {
		if (mMigrationDialog != null) {
			mMigrationDialog.dismiss();
			mMigrationDialog = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Below API 16 the fullscreen window flag is used; from API 16 the system UI
			// visibility flags are used. Both are reapplied whenever the window regains focus.
			if (!MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Whether readMetaData has to run before routing.
	 */
	public boolean isNeedReadBranchIoData() {
		return false;
	}

	/**
	 * Reads the launch's meta data (a referral link, say) and calls the listener when done.
	 */
	public void readMetaData(MetaDataReadCompletionListener listener) {
		listener.onCompletion();
	}

	/**
	 * The app's own start-up work, on the main thread, after the background task and meta data.
	 */
	protected void customInit() {
	}

	public abstract void migratePreferenceUtils();

	public abstract MTSplashActivityBackgroundTask getBackgroundTask();
}
