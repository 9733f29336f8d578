/*
 * Robolectric shadow of GooglePlayServicesUtil whose isGooglePlayServicesAvailable answers
 * ConnectionResult.SUCCESS for any context, in every test that lists it among its @Config shadows.
 */
package org.renbenex.medtracker.GCM;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device the push tests run on has Google Play services (the host has none installed).
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesDevice {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
