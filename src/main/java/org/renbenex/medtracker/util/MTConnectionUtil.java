/*
 * Answers whether network requests can be made now, passing the app's context to the shared
 * network check.
 */
package org.renbenex.medtracker.util;

import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.medtracker.MTApp;

public class MTConnectionUtil {

    /**
     * True when a network is up and requests may be made (not roaming).
     */
    public static boolean isConnected() {
        return MHNetworkUtil.canMakeRequests(MTApp.getContext());
    }
}
