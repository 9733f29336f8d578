/*
 * Stand-in for Crashlytics (crash reporting only; no registry serves it). Custom keys are accepted
 * and go nowhere.
 */
package com.crashlytics.android;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
    }
}
