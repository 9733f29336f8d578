/*
 * Takes the network away before home is reached and checks that neither the log-in nor the usage
 * report goes out. It then brings a Wi-Fi network back with a connectivity broadcast and waits for
 * the log-in. runServices runs the queued services after each step.
 */
package org.renbenex.medtracker.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.FrameworkHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network observer the application starts: the account logs in only once the network is up
 * and the app has started, and again when the network comes back.
 */
@RunWith(AppTestRunner.class)
public class MTNetworkObserverServiceTest {

    @BeforeClass
    public static void serve() {
        // Runs once, before any test.
        FrameworkHost.serveBeforeStart();
    }

    private static boolean loggedIn() {
        // The anonymous account request reaching the server counts as the log-in.
        return AppScreens.server().store().getRequests().toString().contains("/account/anonymous/create.json");
    }

    @Test
    public void withoutANetworkTheLogInWaitsForTheNetworkToComeBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FrameworkHost.reachHome();
        AppScreens.runServices();
        // The condition never holds, so this only waits 1.5 seconds for anything that would have
        // gone out.
        AppScreens.waitFor(() -> false, 1500);
        assertFalse(loggedIn());
        // nor is a usage report sent without a network
        assertTrue(AppScreens.server().store().getAnalyticsPosts().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity change reaches the observer only through this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the receiver a moment before the services it asked for are run.
        AppScreens.waitFor(() -> false, 200);
        AppScreens.runServices();
        assertTrue(AppScreens.waitFor(MTNetworkObserverServiceTest::loggedIn, 10000));
    }
}
