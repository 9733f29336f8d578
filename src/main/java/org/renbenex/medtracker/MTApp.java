/*
 * Keeps process-wide state that lifecycle callbacks update: the instance, the last resumed base
 * activity, a count of started activities and a flag for configuration changes. The instance is
 * set before the parent's onCreate, because start-up code reads the context through getContext.
 * The count and flag together decide when appDidEnterForeground fires, so a rotation does not
 * count as a new app open. Low-memory events are passed on to the registered listeners.
 */
package org.renbenex.medtracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.CookieHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renbenex.auth.MTAuthApplication;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.network.MTNetworkObserverService;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.survey.MTSurveyManager;
import org.renbenex.medtracker.timeout.MTAuthTimeOutManager;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;

/**
 * The application: holds the application context, the resumed activity and whether any activity
 * is started, and makes the framework's start-up calls. The splash does the rest of the start
 * (encryption migration, forced upgrade, routing).
 */
public class MTApp extends MTAuthApplication {

	public interface MTLowMemoryListener {
		void onLowMemory();
	}

	private static MTApp instance;

	private static MTBaseActivity currentActivity;

	/**
	 * Copy-on-write, so a listener added while onLowMemory is looping does not break the loop; the
	 * loop sees the list as it was when it began.
	 */
	private static List<MTLowMemoryListener> lowMemoryListeners = new CopyOnWriteArrayList<MTLowMemoryListener>();

	/**
	 * Activities between onStart and onStop; the app is in the foreground while this is above 0.
	 */
	private int mStartedActivities = 0;

	/**
	 * Set when the last activity stopped only to be recreated (a rotation, say): no app open.
	 */
	private boolean mIsChangingConfigurations = false;

	public static MTApp getInstance() {
		return instance;
	}

	/**
	 * The same object as getInstance, typed as Context; null until attachBaseContext has run.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * The last resumed MTBaseActivity, kept until it is destroyed; null when there is none.
	 */
	public static MTBaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public static void addListener(MTLowMemoryListener listener) {
		lowMemoryListeners.add(listener);
	}

	/**
	 * The argument is ignored; the answer comes only from the started-activity count.
	 */
	public boolean isForeground(Context context) {
		return mStartedActivities > 0;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Content providers are created before onCreate and may already ask for the context.
		instance = this;
	}

	@Override
	public void onCreate() {
		// Set before super, which already reads the package name through getContext().
		instance = this;
		super.onCreate();

		// Data definitions, auth manager and server URL: before any data use.
		MTInitializer.initialize();

		// One cookie store for the WebView log-in and the app's own requests, before the first request.
		CookieHandler.setDefault(new MTCookieManager());

		MTInternalEventManager.getInstance().initialProvider();

		MTNotificationListManager.initNotificationFromPreference();

		startService(new Intent(this, MTNetworkObserverService.class));

		// GCM is updated only when the notification feature flag is on.
		if (MTFeatureFlagsManager.getInstance().getFlagForNotification()) {
			MTGCMNotificationManager.getInstance().updateGCM();
		}

		MTAdminControlManager.getInstance().getServerConfigInBackground();

		MTSurveyManager.getSharedManager().registerForSurveyDownload();

		// Registered before the lifecycle callbacks, so the first foreground event already reaches
		// the launch-stat listener.
		MTAppOpenManager.getInstance().registerAppOpenListener(MTLaunchStatManager.getInstance());

		// Lifecycle callbacks run on the main thread, so the counter and flag are updated without
		// locking.
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				mStartedActivities++;
				// On a fresh launch the count goes from 0 to 1 with the flag false, so the call
				// fires. On rotation the old activity stops (count 1 to 0, flag set true) and the
				// new one starts (count 0 to 1), and the flag suppresses the call.
				if (mStartedActivities == 1 && !mIsChangingConfigurations) {
					appDidEnterForeground();
				}
				// Cleared on every start, so a later real return from the background is counted.
				mIsChangingConfigurations = false;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				if (activity instanceof MTBaseActivity) {
					// Other activities are ignored, so the previous base activity stays current.
					currentActivity = (MTBaseActivity) activity;
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				mStartedActivities--;
				// Only the last stopped activity's flag matters; the next start reads it.
				mIsChangingConfigurations = activity.isChangingConfigurations();
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Cleared only when it is the tracked activity, so destroying an older activity
				// keeps the newer reference.
				if (activity == currentActivity) {
					currentActivity = null;
				}
			}
		});
	}

	/**
	 * Background to foreground: app-open listeners (launch stats first) and the session timeout.
	 */
	protected void appDidEnterForeground() {
		MTDebug.breadCrumb("App entered foreground");
		MTAppOpenManager.getInstance().notifyListeners();
		MTAuthTimeOutManager.getInstance().userEnterIntoApp();
		MTAuthTimeOutManager.getInstance().initTimeOut();
	}

	@Override
	public void onLowMemory() {
		// The framework's handling runs first, then each listener in the order it was added.
		super.onLowMemory();
		for (MTLowMemoryListener listener : lowMemoryListeners) {
			listener.onLowMemory();
		}
	}
}
