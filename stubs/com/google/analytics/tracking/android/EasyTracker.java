/*
 * Stand-in for Google Analytics v2 EasyTracker (screen reporting only; the libGoogleAnalyticsServices
 * jar is served by no registry). Activity start/stop reports are accepted and go nowhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Both activity calls are empty, whereas the library tracks activities through them.
 */
public final class EasyTracker {

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
