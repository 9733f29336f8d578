/*
 * Holds the app's feature flags in a lazily created singleton. Each flag starts from the
 * preference stored under its key, with a boolean resource as the fallback. The settings are also
 * gathered into a list for callers that walk all features. Reads and writes go through the
 * individual setting objects.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTFeatureSetting;

public class MTFeatureFlagsManager {
    private static MTFeatureFlagsManager _instance;
    private static final Object mutex = new Object();

    /**
     * Field initializers run before the constructor body, so these keys are already set when init
     * reads them.
     */
    private String mMotionProcessorPreferenceFlagName = "feature_motion_processor_flag";
    private String mGcmNotificationPreferenceFlagName = "feature_gcm_notification_flag";

    private MTFeatureSetting mMotionProcessorFlagSetting;
    private MTFeatureSetting mGcmNotificationFlagSetting;

    private List<MTFeatureSetting> mFeatureList;

    private MTFeatureFlagsManager() {
        init();
    }

    /**
     * Creation and the null check share one lock, so concurrent first calls still build only one
     * instance.
     */
    public static MTFeatureFlagsManager getInstance() {
        synchronized (mutex) {
            if (_instance == null) {
                _instance = new MTFeatureFlagsManager();
            }
            return _instance;
        }
    }

    private void init() {
        mMotionProcessorFlagSetting =
                new MTFeatureSetting(
                        "Motion Processor",
                        getMotionProcessorCurrentDefaultSetting(),
                        mMotionProcessorPreferenceFlagName);

        mGcmNotificationFlagSetting =
                new MTFeatureSetting(
                        "Notification",
                        getGcmNotificationDefaultSetting(),
                        mGcmNotificationPreferenceFlagName);

        mFeatureList = new ArrayList<MTFeatureSetting>();
        // The list holds the same objects as the two fields, so a change made through a field is
        // seen through the list and the other way round.
        mFeatureList.add(mMotionProcessorFlagSetting);
        mFeatureList.add(mGcmNotificationFlagSetting);
    }

    public boolean getFlagForNotification() {
        return mGcmNotificationFlagSetting.getFlag();
    }

    public boolean getFlagForMotionProcssor() {
        return mMotionProcessorFlagSetting.getFlag();
    }

    public void setFlagsForMotionProcessor(boolean flag) {
        mMotionProcessorFlagSetting.setFlag(flag);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<MTFeatureSetting> getFeatureList() {
        return mFeatureList;
    }

    /**
     * The resource value is used only when no preference is stored under the key.
     */
    private boolean getMotionProcessorCurrentDefaultSetting() {
        boolean app_flag = MTApp.getContext().getResources().getBoolean(R.bool.feature_motion_processor_flag);
        return MTPreferenceUtil.getBooleanForKey(mMotionProcessorPreferenceFlagName, app_flag);
    }

    private boolean getGcmNotificationDefaultSetting() {
        boolean app_flag = MTApp.getContext().getResources().getBoolean(R.bool.feature_gcm_notification_flag);
        return MTPreferenceUtil.getBooleanForKey(mGcmNotificationPreferenceFlagName, app_flag);
    }
}
