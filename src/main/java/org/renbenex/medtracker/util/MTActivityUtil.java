/*
 * Reads a string from an activity's intent extras, falling back to the saved-state bundle when the
 * intent has none; the encrypted variant passes the result to MTSecurityManager for decryption.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.os.Bundle;

import org.renbenex.medtracker.security.MTSecurityManager;

public class MTActivityUtil {

    public static String readEncryptedStringFromBundle(String key, Bundle savedInstanceState, Activity activity) {
        String unencrypted = readStringFromBundle(key, savedInstanceState, activity);
        return MTSecurityManager.getInstance().decrypt(unencrypted);
    }

    public static String readStringFromBundle(String key, Bundle savedInstanceState, Activity activity) {
        Bundle extras = activity.getIntent().getExtras();

        // fallback to the savedInstanceState (to allow for restoring activity state from the savedInstanceState if there are no parameters)
        if (extras == null) {
            // The fallback applies only when the intent has no extras at all; extras that exist
            // but lack the key give null without checking the saved state.
            extras = savedInstanceState;
        }

        return readStringFromBundle(key, extras);
    }

    private static String readStringFromBundle(String key, Bundle bundle) {
        return bundle == null ? null : bundle.getString(key);
    }
}
