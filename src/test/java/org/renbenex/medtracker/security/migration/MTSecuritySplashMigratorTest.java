/*
 * Simulates an interrupted encryption migration by setting the flags of its first two steps, then
 * relaunches through the launcher. It reads the analytics events logged under the migration's
 * title to see which steps ran. A second launch, with every step flagged, must add no event.
 */
package org.renbenex.medtracker.security.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * The encryption migration the splash runs before anything reads stored data: each step is marked
 * done only when it has run, so a start after an interrupted migration goes on from the first step
 * left, and a start after a finished one runs none.
 */
@RunWith(AppTestRunner.class)
public class MTSecuritySplashMigratorTest {

    /**
     * Copies the tracker's list before iterating, so events added while it is read cannot disturb
     * the loop, and keeps each matching event's full details.
     */
    private static List<String> migrationEvents() {
        List<String> events = new ArrayList<String>();
        for (MTDebugAnalyticsTracker.MTDebugEvent event : new ArrayList<MTDebugAnalyticsTracker.MTDebugEvent>(
                MTDebugAnalyticsTracker.getInstance().getGoogleAnalyticsEvents())) {
            if (event.getTitle().equals("Encryption_Migration_Attempt_v2")) {
                events.add(event.getFullDetails());
            }
        }
        return events;
    }

    @Test
    public void aStartGoesOnFromTheFirstStepLeft() {
        // an earlier start got through the log file and the stored records, then stopped
        MTPreferenceUtil.setLogFileEncryptionMigrated2(true);
        MTPreferenceUtil.setDBEncryptionMigrated2(true);
        // Events from earlier tests in the same process stay in the tracker, so only those logged
        // after this count are compared.
        int before = migrationEvents().size();

        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        // Exactly two events are expected, account before verification, and none for the log-file
        // or record steps already flagged.
        assertEquals(Arrays.asList("Encryption_Migration_Attempt_v2 Pass Account2 0",
                "Encryption_Migration_Attempt_v2 Pass Verification2 0"), migrationEvents().subList(before, migrationEvents().size()));
        assertTrue(MTPreferenceUtil.isAccountMirgated2());
        assertTrue(MTPreferenceUtil.isDBEncryptionVerified2());

        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        // The count stays at before + 2, so the finished migration logged nothing on the second
        // start.
        assertEquals(before + 2, migrationEvents().size());
    }
}
