/*
 * Tracks two kinds of one-shot feature flags. Per-session flags are kept in memory and reset to
 * false each time the app opens, while daily flags are kept as a stored last-launch timestamp. The
 * singleton registers itself as an app-open listener when it is created, so resets only begin once
 * getInstance has been called.
 */
package org.renbenex.medtracker.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.renbenex.medtracker.MTAppOpenManager;

public class MTFeatureSessionManager implements MTAppOpenManager.MTAppOpenListener {
    private static MTFeatureSessionManager instance = null;
    private Map<String, Boolean> featureKeysForViewSession = new HashMap<String, Boolean>();

    MTFeatureSessionManager() {
        MTAppOpenManager.getInstance().registerAppOpenListener(this);
    }

    public static synchronized MTFeatureSessionManager getInstance() {
        if (instance == null) {
            instance = new MTFeatureSessionManager();
        }
        return instance;
    }

    @Override
    public void didAppOpen() {
        // Only the values of existing keys are replaced, which does not change the map's
        // structure, so putting during the iteration is allowed.
        Iterator<Map.Entry<String, Boolean>> iterator = featureKeysForViewSession.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry pair = iterator.next();
            setKeyForFeature(pair.getKey().toString(), false);
        }
    }

    public void registerFeatureForViewSession(String key) {
        // Registering a key again does not clear a flag that is already set.
        if (!featureKeysForViewSession.containsKey(key)) {
            setKeyForFeature(key, false);
        }
    }

    public void setKeyForFeature(String featureKey, boolean flag) {
        featureKeysForViewSession.put(featureKey, flag);
    }

    public boolean getFlagForFeature(String featureKey) {
        // Unknown keys read as false.
        return featureKeysForViewSession.containsKey(featureKey) ? featureKeysForViewSession.get(featureKey) : false;
    }

    public boolean getFlagForDailyFeature(String featureKey) {
        long lastLaunchDateTimeStamp = MTPreferenceUtil.getLastLaunchForDailyFeature(featureKey);
        // True when getDifferenceInDays between now and the stored time is 0. That count comes
        // from elapsed milliseconds, not from calendar days.
        return (MTDateUtil.getDifferenceInDays(new Date().getTime(), lastLaunchDateTimeStamp) < 1);
    }

    public void setDailyFeatureTriggered(String mFeatureName) {
        MTPreferenceUtil.setLastLaunchForDailyFeature(mFeatureName, new Date().getTime());
    }
}
