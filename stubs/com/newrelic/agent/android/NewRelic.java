/*
 * Stand-in for the New Relic Android agent (performance reporting only; no served version holds every
 * member this app calls). Starting it and switching features do nothing.
 */
package com.newrelic.agent.android;

import android.content.Context;

/**
 * Every call does nothing, whereas the agent starts monitoring in start().
 */
public final class NewRelic {

    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public NewRelic withLoggingEnabled(boolean enabled) {
        return this;
    }

    public NewRelic withLogLevel(int level) {
        return this;
    }

    public void start(Context context) {
    }

    public static void enableFeature(FeatureFlag flag) {
    }

    public static void disableFeature(FeatureFlag flag) {
    }
}
