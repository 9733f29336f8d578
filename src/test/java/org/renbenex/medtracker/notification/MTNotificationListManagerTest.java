/*
 * Checks that a daily-log reminder survives a round trip through the preferences: after it is
 * added to the list manager, reloading the list as at start-up yields one entry of the same
 * subclass with id 7. The single entry also shows that the reload does not duplicate what was
 * added.
 */
package org.renbenex.medtracker.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppTestRunner;

/** The reminder list is kept in the preferences and read back at the next start. */
@RunWith(AppTestRunner.class)
public class MTNotificationListManagerTest {

    @Test
    public void aDailyLogReminderIsReadBackAtTheNextStart() {
        MTNotificationListManager.addNotification(new MTNotificationDailyLogModel(7, System.currentTimeMillis()));
        MTNotificationListManager.initNotificationFromPreference();
        List<MTNotificationModel> saved = MTNotificationListManager.getAllNotifications();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0) instanceof MTNotificationDailyLogModel);
        assertEquals(7, saved.get(0).getNotificationId());
    }
}
