/*
 * Answers connectivity questions from the active network reported by ConnectivityManager; with no
 * active network, both checks return false.
 */
package org.renbenex.hapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MHNetworkUtil {

    public static boolean hasNetwork(Context c) {

        // Check if there is a network.
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as present.
        return (networkInfo != null) && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isRoaming(Context c) {

        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return (networkInfo != null) && networkInfo.isRoaming();
    }

    /**
     * Requests are allowed only when a network is present and it is not roaming.
     */
    public static boolean canMakeRequests(Context c) {
        return hasNetwork(c) && !isRoaming(c);
    }
}
