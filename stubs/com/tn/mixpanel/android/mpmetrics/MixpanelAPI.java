/*
 * Stand-in for the TN ad wrapper's relocated copy of Mixpanel (com.tn.mixpanel, served by no
 * registry): hands each call on to the real Mixpanel (mixpanel-android,
 * com.mixpanel.android.mpmetrics.MixpanelAPI), which has the same methods.
 */
package com.tn.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

/**
 * Each getInstance call gives a new wrapper object, so two calls return wrappers that are not
 * identical, even for the same context and token.
 */
public class MixpanelAPI {

    private final com.mixpanel.android.mpmetrics.MixpanelAPI mMixpanel;

    private MixpanelAPI(com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel) {
        mMixpanel = mixpanel;
    }

    /**
     * The real Mixpanel keeps one instance per context and token; this wraps it.
     */
    public static MixpanelAPI getInstance(Context context, String token) {
        return new MixpanelAPI(com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(context, token));
    }

    public void track(String eventName, JSONObject properties) {
        mMixpanel.track(eventName, properties);
    }

    public void registerSuperProperties(JSONObject superProperties) {
        mMixpanel.registerSuperProperties(superProperties);
    }

    public void clearSuperProperties() {
        mMixpanel.clearSuperProperties();
    }
}
