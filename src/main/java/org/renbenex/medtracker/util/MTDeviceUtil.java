/*
 * Returns an identifier for the device: the system ANDROID_ID when it is present, otherwise a
 * random UUID kept in its own preference file and reused on later calls. It also guesses whether
 * the app runs in an emulator from the build fingerprint.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import org.renbenex.medtracker.debug.MTDebug;

public class MTDeviceUtil {

    private static final String GENERATED_UUID = "mhu_generated_uuid";
    private static final String MHU_DEVICE_PREFERENCES = "mhu_device_util_preferences";

    public static String getDeviceId(Context context) {
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = getSavedUUID(); //For instances when ANDROID_ID is null or empty
        }
        return uuid;
    }

    public static void saveUUID(String uuid) {
        MTPreferenceUtil.setStringForKey(uuid, GENERATED_UUID, MHU_DEVICE_PREFERENCES);
    }

    /**
     * A UUID is created and saved only when none is stored, so each later call returns the same
     * value until that preference is cleared.
     */
    public static String getSavedUUID() {
        String uuid = MTPreferenceUtil.getStringForKey(GENERATED_UUID, null, MHU_DEVICE_PREFERENCES);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            saveUUID(uuid);
        }

        return uuid;
    }

    public static boolean checkRunningOnEmulator() {
        MTDebug.log("Checking fingerprint for 'generic' or 'vbox': " + Build.FINGERPRINT);

        return Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("vbox");
    }
}
