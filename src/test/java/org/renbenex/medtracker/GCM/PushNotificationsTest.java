/*
 * Checks push notifications end to end against AppScreens.server(). A user is added to its store
 * and logged in through MTAccountManager, and the GCM registration service is run so the token
 * reaches the server. Pushes are delivered as GCM does, as ordered broadcasts, and
 * GcmMessageHandler is then run. The tests check the NotificationManager's notifications, the list
 * behind the drawer's bell, the unread icon, the MTGCMNotificationManager count and the forum
 * switch on both the device and the server. Asynchronous work is awaited with AppScreens.waitFor
 * and a limit in milliseconds.
 */
package org.renbenex.medtracker.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.renbenex.medtracker.service.MTRegisterGCMIntentService;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Push notifications: the device registers after the log-in and the server gets its token; a
 * forum push is shown, opens its page, and is listed under the drawer's bell until read.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlayServicesDevice.class)
public class PushNotificationsTest {

    @Test
    public void afterLogInPushesAreShownAndListedUnderTheBell() throws Exception {
        // The device's storage has room (the host reports none), so the list of pushes can be kept.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // addUser returns the new user's id, which is later used to read the server's tokens and
        // settings for her.
        String userId = AppScreens.server().store().addUser("ann", "ann@example.com", "secret12");
        Activity home = AppScreens.home(120).get();
        logIn("ann", "secret12");
        AppScreens.runServices(MTRegisterGCMIntentService.class);
        // The token comes from GoogleCloudMessaging for the product number. The app's stored id
        // and the server's list must both equal it.
        String token = GoogleCloudMessaging.getInstance(home).register(MTValues.getProductNumber());
        assertTrue(AppScreens.waitFor(() -> token.equals(MTPreferenceUtil.getGCMRegId()), 5000));
        // Exactly one token is expected on the server for this user.
        assertEquals(Collections.singletonList(token), AppScreens.server().store().getNotificationTokens(userId));

        // created_at is in seconds, so the current time in ms is divided by 1000.
        push("Bea replied to your post", System.currentTimeMillis() / 1000);
        // The push is the first notification posted.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Bea replied to your post", shadowOf(shown).getContentText());
        // Its tap opens home on the post's page.
        shown.contentIntent.send();
        // Sending the content intent queues an activity, which is then taken from the queue and
        // started.
        Activity landed = AppScreens.start(AppScreens.nextStarted());
        AppScreens.frames(landed, 680);
        assertTrue(AppScreens.shown(landed) instanceof MTWebViewFragment);

        // The bell in the drawer's header lists it, unread until opened.
        AppScreens.openDrawer(home);
        // Pressing the drawer header's label opens the notification list.
        assertTrue(AppScreens.press(home, "I Am Expecting"));
        AppScreens.frames(home, 680);
        assertTrue(AppScreens.shown(home) instanceof MTGCMNotificationFragment);
        assertTrue(AppScreens.waitFor(() -> AppScreens.find(home.getWindow().getDecorView(), "Bea replied to your post") != null, 5000));
        // The unread icon is VISIBLE while the push is unread. After its page has been opened it
        // becomes INVISIBLE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_unread_icn).getVisibility());
        assertTrue(AppScreens.press(home, "Bea replied to your post"));
        AppScreens.frames(home, 680);
        assertTrue(AppScreens.shown(home) instanceof MTWebViewFragment);
        // Back leaves the page before the drawer is opened again.
        home.onBackPressed();
        AppScreens.frames(home, 680);
        AppScreens.openDrawer(home);
        AppScreens.press(home, "I Am Expecting");
        assertTrue(AppScreens.waitFor(() -> AppScreens.find(home.getWindow().getDecorView(), "Bea replied to your post") != null, 5000));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.notification_unread_icn).getVisibility());
    }

    @Test
    public void theForumSwitchAsksToSignUpThenTellsTheServer() {
        String userId = AppScreens.server().store().addUser("cora", "cora@example.com", "secret12");
        Activity home = AppScreens.home(120).get();
        AppScreens.drawer(home, "Notifications");
        CompoundButton forum = (CompoundButton) home.findViewById(R.id.switch_notification);
        // Without an account the switch starts unchecked.
        assertFalse(forum.isChecked());
        // Without an account the switch leads to sign-up.
        forum.performClick();
        // The click starts sign-up instead of changing the setting. Its trigger extra must be 1,
        // while 0 is the value read when the extra is absent.
        Intent signUp = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.signup", signUp.getAction());
        assertEquals(1, signUp.getIntExtra("trigger", 0));

        // Logged in, the switch shows the stored setting (the log-in's own updates, which run side by
        // side, have set it), and a tap tells the server the other one.
        logIn("cora", "secret12");
        AppScreens.runServices(MTRegisterGCMIntentService.class);
        // The stored value reads -1 until the log-in's updates have written it. After that, 1
        // means on and 0 means off.
        assertTrue(AppScreens.waitFor(() -> MTPreferenceUtil.getIsNotificationEnabled("forum_post") != -1, 5000));
        AppScreens.settle(home);
        // Leaving and reopening Notifications rebuilds the screen, so the switch reads the stored
        // value.
        home.onBackPressed();
        AppScreens.frames(home, 680);
        AppScreens.drawer(home, "Notifications");
        CompoundButton loggedIn = (CompoundButton) home.findViewById(R.id.switch_notification);
        // Either stored state passes, and the test flips whichever it finds.
        boolean on = MTPreferenceUtil.getIsNotificationEnabled("forum_post") == 1;
        assertEquals(on, loggedIn.isChecked());
        loggedIn.performClick();
        // For example, if on is true, the stored value must become 0 and the server must hold
        // false.
        assertTrue(AppScreens.waitFor(() -> MTPreferenceUtil.getIsNotificationEnabled("forum_post") == (on ? 0 : 1), 5000));
        // Both sides are compared as strings, so the check holds whatever type the store returns
        // for the setting.
        assertEquals(String.valueOf(!on), String.valueOf(AppScreens.server().store().getNotificationSettings(userId).get("forum_post")));
    }

    @Test
    public void onlyForumPushesOfTheLast30DaysAreListed() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        Activity home = AppScreens.home(120).get();
        // One push is 40 days old and one is 2 days old, both with created_at in seconds.
        push("Older post", System.currentTimeMillis() / 1000 - 40L * 24 * 3600);
        push("Recent post", System.currentTimeMillis() / 1000 - 2L * 24 * 3600);
        // This message has an mp_message and no mh, so it is shown but not counted or listed.
        Intent mixpanel = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("org.renbenex.iamexpecting")
                .putExtra("mp_message", "We miss you");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(mixpanel, null);
        // A condition that is never true makes waitFor just let 100 ms pass before the handler
        // runs.
        AppScreens.waitFor(() -> false, 100);
        AppScreens.runServices(GcmMessageHandler.class);
        // All three are shown, only the recent forum push is counted and listed.
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            shown.add(shadowOf(notification).getContentText().toString());
        }
        // The list is sorted because the order of the notifications is not part of the check.
        java.util.Collections.sort(shown);
        assertEquals(Arrays.asList("Older post", "Recent post", "We miss you"), shown);
        assertEquals(1, MTGCMNotificationManager.getInstance().getNotificationCount());
        AppScreens.openDrawer(home);
        AppScreens.press(home, "I Am Expecting");
        assertTrue(AppScreens.waitFor(() -> AppScreens.find(home.getWindow().getDecorView(), "Recent post") != null, 5000));
        assertEquals(null, AppScreens.find(home.getWindow().getDecorView(), "Older post"));
        // The list shows the age of the recent push relative to now: created two days back, it
        // reads "2 days ago".
        assertEquals("2 days ago", ((android.widget.TextView) home.findViewById(R.id.notification_time)).getText().toString());
        // Opening the list resets the count.
        assertEquals(0, MTGCMNotificationManager.getInstance().getNotificationCount());
    }

    /** What a device does with a push from GCM: the receiver hands it to the message handler. */
    private static void push(String alert, long createdAt) {
        // The alert is the notification's text. The mh extra is JSON naming an internal Forum link
        // with created_at in seconds and the page's url.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("org.renbenex.iamexpecting")
                .putExtra("alert", alert)
                .putExtra("mh", "{\"type\":\"internal_link\",\"name\":\"Forum\",\"id\":\"77\",\"created_at\":" + createdAt
                        + ",\"parameters\":{\"url\":\"https://auth-host.example/forums/show/262\"}}");
        // GCM delivers its messages as ordered broadcasts.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
        AppScreens.waitFor(() -> false, 100);
        // Running GcmMessageHandler processes what the receiver handed on, so the notification
        // exists when push returns.
        AppScreens.runServices(GcmMessageHandler.class);
    }

    /**
     * Logs in through the account manager and waits up to 10 s for its callback. A failed log-in
     * fails the test with the callback's error as the message.
     */
    private static void logIn(String login, String password) {
        // A one-element array lets the lambda set the flag, since locals captured by a lambda must
        // be effectively final.
        final boolean[] done = {false};
        MTAccountManager.getInstance().loginWithUsernamePassword(login, password, (success, error) -> {
            assertTrue(error, success);
            done[0] = true;
        });
        assertTrue(AppScreens.waitFor(() -> done[0], 10000));
    }

    /**
     * The application's NotificationManager, whose shadow lists every notification posted.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
