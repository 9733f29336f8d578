/*
 * Wraps Google Analytics behind static helpers: one lazily built Tracker is shared by every event
 * and screen-view send, while activity start and stop go straight to the GoogleAnalytics
 * singleton. Every sendEvent overload, and sendError, fills in defaults and ends in the
 * four-argument form. That form sends nothing during unit tests and otherwise mirrors each hit to
 * a debug toast and the debug analytics tracker.
 */
package org.renbenex.medtracker.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.util.MTUnitTest;
import org.renbenex.medtracker.util.MTValues;

public class MTEasyTracker {

    protected static Tracker mTracker = null;
    private static final Object tracker_mutex = new Object();

    /**
     * Checking and creating under tracker_mutex means concurrent first calls build a single
     * Tracker. Later calls just return it with its flags already set.
     */
    protected static Tracker getTracker() {
        synchronized (tracker_mutex) {
            if (mTracker == null) {
                GoogleAnalytics analytics = getAnalytics(MTApp.getContext());
                mTracker = analytics.newTracker(MTValues.getString(R.string.ga_trackingId));
                mTracker.enableAdvertisingIdCollection(true);
                mTracker.enableExceptionReporting(true);
                mTracker.enableAutoActivityTracking(true); // Avoid manually activities reporting

            }
        }
        return mTracker;
    }

    /**
     * Runs on every activity start and stop, so auto activity reports and the dispatch period are
     * reapplied each time. The period is in seconds, so queued hits go out about every two
     * seconds.
     */
    protected static GoogleAnalytics getAnalytics(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.enableAutoActivityReports(MTApp.getInstance());
        analytics.setLocalDispatchPeriod(2);
        return analytics;
    }

    public static void activityStart(Activity activity) {
        // The result is ignored: this only makes sure the shared tracker, with auto activity
        // tracking on, exists before the start is reported.
        getTracker();
        getAnalytics(activity).reportActivityStart(activity);
    
        if (MTDebug.showGAEventsAsToasts()) {
            String eventString = "ActivityView: " + activity.getClass().getName();
            MTDebug.toast(eventString);
        }
    }

    public static void activityStop(Activity activity) {
        getAnalytics(activity).reportActivityStop(activity);
    }

    /**
     * The one string is used as both category and label, with action "event"; for example,
     * sendEvent("Share") sends Share / event / Share / 0.
     */
    public static void sendEvent(String ga_event) {
        MTEasyTracker.sendEvent(ga_event, "event", ga_event);
    }

    /**
     * Fixed category "Error"; for example, sendError("Network", "timeout") sends Error / Network /
     * timeout / 0, toasted as "Error:Network:timeout:0".
     */
    public static void sendError(String errorType, String errorValue) {
        MTEasyTracker.sendEvent("Error", errorType, errorValue);
    }

    public static void sendEvent(String category, String action) {
        MTEasyTracker.sendEvent(category, action, "event");
    }

    public static void sendEvent(String category, String action, String label) {
        MTEasyTracker.sendEvent(category, action, label, 0);
    }

    public static void sendEvent(String category, String action, String label, long value) {
        // During unit tests nothing is sent, toasted or recorded, so every overload and sendError
        // is silent there.
        if (!MTUnitTest.getIsUnitTest()) {

            MTEasyTracker.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build()
            );

            // Debug - put GA events into a toast.
            if (MTDebug.showGAEventsAsToasts()) {
                String eventString = category + ":" + action + ":" + label + ":" + value;
                MTDebug.toast(eventString);
            }

            MTDebugAnalyticsTracker.getInstance().trackGAEvent(category, action, label, value);
        }
    }

    public static void sendScreenView(String screen_title) {
        Tracker t = getTracker();
        // The screen name stays set on the shared tracker, so later hits from it carry this name
        // until another screen view replaces it. This path has no unit-test check.
        t.setScreenName(screen_title);
        t.send(new HitBuilders.AppViewBuilder().build());

        // Debug - put GA events into a toast.
        if (MTDebug.showGAEventsAsToasts()) {
            String screenString = "Screen View: " + screen_title;
            MTDebug.toast(screenString);
        }
    }
}
