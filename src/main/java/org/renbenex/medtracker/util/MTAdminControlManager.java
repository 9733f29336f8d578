/*
 * Holds server-driven settings: analytics thresholds, rate-prompt thresholds, a tip-suppression
 * threshold and A/B feature buckets. On creation, the singleton restores the last configuration
 * JSON from preferences. getServerConfigInBackground fetches a fresh copy, and handleConfigJson
 * applies its rate-prompt threshold before replacing and persisting configureJSON. Getters fall
 * back to constant defaults whenever configureJSON or a key is missing. Rate-prompt state lives in
 * preferences as a current threshold and an initial step.
 */
package org.renbenex.medtracker.util;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTAdminControlManager {

    private static MTAdminControlManager instance = null;

    private static final Object mutex = new Object();

    protected static int RATE_PROMPT_DEFAULT = 10;
    protected static int ABTESTING_THREADHOLD = 100;
    protected static int DONT_SHOW_TIP_THREADHOLD = 5;
    private static final int DEFAULT_ANALYTICS_THRESHOLD = 5;
    private static final String ANALYTICS_KEY_ENDING = "_engagedCohort_thresholdValue";

    private final String FULL_CONFIGURE_JSON_KEY = "full_configure_json_key";
    private final String DONT_SHOW_TIP_KEY = "dont_show_tip_threadhold";
    String abTestingPrefix = "ab_testing_preference_";

    private static final String ANALYTICS_JSON_KEY = "ANALYATICS_JSON_KEY";

    protected JSONObject configureJSON = null;

    protected MTAdminControlManager() {
        String fullConfigureJSONString = MTPreferenceUtil.getStringForKey(FULL_CONFIGURE_JSON_KEY);

        if (fullConfigureJSONString != null) {
            try {
                // If the stored string does not parse, configureJSON stays null and every getter
                // returns its default.
                configureJSON = JSONObjectInstrumentation.init(fullConfigureJSONString);
            } catch (JSONException e) {

            }
        }
    }

    public static MTAdminControlManager getInstance() {
        synchronized (mutex) {

            if (instance == null) {
                instance = new MTAdminControlManager();
            }

            return instance;
        }
    }

    public int getAnalyticsThreshold(String analytics_type) {
        int value = DEFAULT_ANALYTICS_THRESHOLD;
        if(configureJSON != null) {
            JSONObject analyticsJSON = configureJSON.optJSONObject("analytics");
            if(analyticsJSON != null) {
                // For example, the type "share" reads "share_engagedCohort_thresholdValue" from
                // the "analytics" object.
                String key = analytics_type + ANALYTICS_KEY_ENDING;
                value = analyticsJSON.optInt(key,DEFAULT_ANALYTICS_THRESHOLD);
            }
        }
        return value;
    }

    public int getRatePromptThreshold() {
        // Both -1 and 0 count as unset; in that case the current threshold and the initial step
        // are both reset to RATE_PROMPT_DEFAULT.
        if( MTPreferenceUtil.getRatePromptThresHold() == -1 ||  MTPreferenceUtil.getRatePromptThresHold() == 0) {

            MTPreferenceUtil.setRatePromptThresHold(RATE_PROMPT_DEFAULT);
            MTPreferenceUtil.setInitialRatePromptThresHold(RATE_PROMPT_DEFAULT);

        }
        return  MTPreferenceUtil.getRatePromptThresHold();
    }

    public void setNextPromptThreshold() {
        int next = MTPreferenceUtil.getRatePromptThresHold();
        // Advances in steps of the initial threshold until the threshold reaches the usage count:
        // with threshold 10, step 10 and usage 25, it goes 20, then 30.
        while( next < MTPreferenceUtil.getUsageCount()) {
            next += MTPreferenceUtil.getInitialRatePromptThresHold();
        }
        MTPreferenceUtil.setRatePromptThresHold(next);
    }

    public void getServerConfigInBackground() {
        // cached for one day
        MTDataLoader.getInstance().getJSONData(MTC.url.getServerConfigUrl(), 0, MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {
            @Override
            public void onNewDataReceived(String url, JSONObject json) {
                MTDebug.log("server url is " + MTC.url.getServerConfigUrl());
                handleConfigJson(json);

                // Registered after the configuration is applied, so the receiver starts with any
                // threshold sent by the server.
                MTRatePromptManager.getInstance().registerRatePromptBroadcastReceiver();
            }
        });
    }



    protected void handleConfigJson(JSONObject json) {
        if (json != null) {
            // A missing status_code reads as -1 and ends in the "not available" log.
            int status = json.optInt("status_code", -1);
            if (status == 0) {
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    handlePromptToRate(dataJson);
                    updateConfigureJSON(dataJson);
                }
                // Status 0 returns here even when "data" is absent, so the log line is skipped.
                return;
            }
        }
        MTDebug.log("Config json is not available");
    }

    public boolean isFeatureOn(String name) {
        // Each feature's bucket is drawn once and persisted, so a device stays in the same A/B
        // group across launches.
        int stored_value = MTPreferenceUtil.getIntForKey(abTestingPrefix + name, -1);

        if(stored_value == -1) {
            stored_value = MTMathUtil.randomNumber(0, 100);
            MTPreferenceUtil.setIntForKey(stored_value, abTestingPrefix + name);
        }

        int distribution = ABTESTING_THREADHOLD;
        if(configureJSON != null) {
            JSONObject abTestingJSON = configureJSON.optJSONObject("ab_testing");
            if(abTestingJSON != null) {
                distribution = abTestingJSON.optInt(name, ABTESTING_THREADHOLD);
            }
        }

        // With a server distribution of 30, a stored bucket of 25 turns the feature on and a
        // bucket of 40 turns it off.
        return (stored_value <= distribution);
    }


    public int getDontShowTipThreadhold() {
        return configureJSON == null ? DONT_SHOW_TIP_THREADHOLD : configureJSON.optInt(DONT_SHOW_TIP_KEY, DONT_SHOW_TIP_THREADHOLD);
    }



    protected void handlePromptToRate(JSONObject dataJSON) {
        int initialThresHoldFromBackend = dataJSON.optInt("prompt_to_rate_count_threshold", -1);
        // A server value other than -1 or 0 overwrites both preferences, so it discards any
        // threshold already advanced by setNextPromptThreshold.
        if( initialThresHoldFromBackend != -1 && initialThresHoldFromBackend != 0) {
            MTPreferenceUtil.setInitialRatePromptThresHold(initialThresHoldFromBackend);
            MTPreferenceUtil.setRatePromptThresHold(initialThresHoldFromBackend);
        }
    }

    protected void updateConfigureJSON(JSONObject dataJSON) {

        configureJSON = dataJSON;
        // The configuration is persisted so that the constructor restores it on the next launch,
        // before a new fetch completes.
        MTPreferenceUtil.setStringForKey( dataJSON instanceof JSONObject? JSONObjectInstrumentation.toString(dataJSON) : dataJSON.toString(), FULL_CONFIGURE_JSON_KEY);
    }
}
