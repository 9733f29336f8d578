/*
 * Starts the application twice on the way to home and checks what those starts leave behind: the
 * open counters, the preference flags for the encryption and account steps, the debug analytics
 * events, and the usage reports and log-in request the test server receives. The server-side
 * checks only hold after the queued services have run. The last step sends home to the background
 * and back to show that a return from the background counts as one more open.
 */
package org.renbenex.medtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.android.controller.ActivityController;

/**
 * What each start of the program sets going besides the screens: the app open and its launch
 * statistics, the encryption of stored data, the usage report, the analytics events through the
 * internal event provider, and the network observer that logs the account in.
 */
@RunWith(AppTestRunner.class)
public class MTLaunchStatManagerTest {

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void serve() {
        FrameworkHost.serveBeforeStart();
    }

    /** The analytics events recorded so far ("category action label value"). */
    private static List<String> analyticsEvents() {
        List<String> events = new ArrayList<String>();
        // Iterates over a copy of the tracker's list, so events recorded in the meantime don't
        // disturb the loop.
        for (MTDebugAnalyticsTracker.MTDebugEvent event : new ArrayList<MTDebugAnalyticsTracker.MTDebugEvent>(
                MTDebugAnalyticsTracker.getInstance().getGoogleAnalyticsEvents())) {
            events.add(event.getFullDetails());
        }
        return events;
    }

    @Test
    public void eachStartCountsAnOpenAndSetsTheFrameworkGoing() {
        // two starts: the welcome the user leaves, then home
        ActivityController<? extends Activity> home = FrameworkHost.reachHome();
        // The welcome screen and home each count as one start, which gives 2 for both the lifetime
        // and this month.
        assertEquals(2, MTLaunchStatManager.getInstance().getLifeTimeAppOpenCount());
        assertEquals(2, MTLaunchStatManager.getInstance().getMonthAppOpenCount());

        assertTrue(MTPreferenceUtil.isDBEncryptionVerified2());
        assertTrue(MTPreferenceUtil.isAccountMirgated2());
        assertTrue(analyticsEvents().containsAll(Arrays.asList(
                "MotionSensorSupportedDevice event No 0",
                "Encryption_Migration_Attempt_v2 Pass Log2 0",
                "Encryption_Migration_Attempt_v2 Pass Migration2 0",
                "Encryption_Migration_Attempt_v2 Pass Account2 0",
                "Encryption_Migration_Attempt_v2 Pass Verification2 0")));

        // the services the starts asked for: a usage report per start, and the log-in once the
        // network observer has seen the network and the app has started
        AppScreens.runServices();
        // Polls for up to 10 seconds until both usage reports and the anonymous account request
        // have reached the server.
        assertTrue(AppScreens.waitFor(() -> AppScreens.server().store().getAnalyticsPosts().size() == 2
                && AppScreens.server().store().getRequests().toString().contains("/account/anonymous/create.json"), 10000));
        List<Map<String, Object>> reports = AppScreens.server().store().getAnalyticsPosts();
        // Only the first report carries first_use, as the string "true". The second leaves it out
        // and reports usage "2", the open count at that start.
        assertEquals("true", reports.get(0).get("first_use"));
        assertNull(reports.get(1).get("first_use"));
        assertEquals("2", reports.get(1).get("usage"));
        assertEquals("Android", reports.get(1).get("source"));

        // to the background and back: one more open
        home.pause().stop();
        // A restart from stopped counts as a start, so the lifetime counter and the stored usage
        // count both move from 2 to 3.
        home.restart().resume();
        assertEquals(3, MTLaunchStatManager.getInstance().getLifeTimeAppOpenCount());
        assertEquals(3, MTPreferenceUtil.getUsageCount());
    }
}
