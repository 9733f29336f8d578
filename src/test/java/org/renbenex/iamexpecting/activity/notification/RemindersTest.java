/*
 * Checks the reminders end to end. The reminders screen's switches set AlarmManager alarms whose
 * PendingIntents carry a notification_id extra. Firing one starts an invisible activity that posts
 * the notification and finishes. Sending the notification's content intent starts a landing
 * activity that cancels the notification, finishes and starts the screen the reminder is about.
 * fireAndTap walks this chain for one id, and alarm finds an alarm by that id. The tests also
 * check that switched-off reminders and ended pregnancies post nothing, and that a boot broadcast
 * sets the switched-on alarms again.
 */
package org.renbenex.iamexpecting.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.BabyInfoActivity;
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.activity.SplashActivity;
import org.renbenex.iamexpecting.fragment.settings.NotificationSettingsFragment;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Reminders (ids 1001-1005): the switches of the reminders screen set alarms at their times; an
 * alarm opens its invisible activity, which posts the notification; the notification's tap opens
 * its landing activity, which opens the screen the reminder is about.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class RemindersTest {

    /**
     * One hour in milliseconds, used to build trigger times from midnight.
     */
    private static final long HOUR = 3600L * 1000L;

    /**
     * Set by fireAndTap to the notification it found, so the test can read its text afterwards.
     */
    private static Notification lastPosted;

    @Test
    public void switchesScheduleRemindersWhichPostAndLandOnTheirScreens() throws Exception {
        Activity home = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(home, "Notifications"));
        assertTrue(AppScreens.shown(home) instanceof NotificationSettingsFragment);
        // Each tap on a label switches that reminder on.
        for (String label : new String[] {"Symptoms (8 pm)", "Prenatal vitamins (noon)", "Medications (3 pm)", "Baby kicks (3 pm)"}) {
            AppScreens.tap(home, label);
        }
        long midnight = DateUtil.getTodayMidnightInMilliseconds();
        // The weekly switch is on by default: the new week is announced at 11:00 today.
        assertEquals(midnight + 11 * HOUR, alarm(1001).triggerAtTime);
        // Each trigger time is today's midnight plus the reminder's hour: 20 for symptoms (1002),
        // 12 for vitamins (1003), and 15 for medications (1004) and baby kicks (1005).
        assertEquals(midnight + 20 * HOUR, alarm(1002).triggerAtTime);
        assertEquals(midnight + 12 * HOUR, alarm(1003).triggerAtTime);
        assertEquals(midnight + 15 * HOUR, alarm(1004).triggerAtTime);
        assertEquals(midnight + 15 * HOUR, alarm(1005).triggerAtTime);

        // Days since the pregnancy began, counted between local midnights. The message's week is
        // daysPassed / 7, so 160 days gives week 22.
        Calendar pregnancyDate = DateUtil.getLocalMidnight(Calculator.calculatePregnancyDate(MTPreferenceUtil.getDueDate()));
        int daysPassed = (int) DateUtil.getDifferenceInDays(pregnancyDate, DateUtil.getTodayMidnightInLocal());
        Intent landed = fireAndTap(1001, "A new pregnancy week");
        assertEquals("You are now in week " + daysPassed / 7 + ". See what is new this week!",
                shadowOf(lastPosted).getContentText());
        // The weekly reminder lands on the main screen's week_by_week tab.
        assertEquals(IAEMainActivity.class.getName(), landed.getComponent().getClassName());
        assertEquals("week_by_week", landed.getStringExtra("display_tab"));
        landed = fireAndTap(1002, "Symptoms");
        assertEquals("org.renbenex.iamexpecting.section_input", landed.getAction());
        assertEquals("Symptoms", landed.getStringExtra("section"));
        // The vitamin and medication reminders land on the splash.
        assertEquals(SplashActivity.class.getName(), fireAndTap(1003, "Prenatal vitamins").getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), fireAndTap(1004, "Medications").getComponent().getClassName());
        landed = fireAndTap(1005, "Baby kicks");
        assertEquals(BabyInfoActivity.class.getName(), landed.getComponent().getClassName());
        // Baby kicks opens baby info for today's local midnight.
        assertEquals(DateUtil.getTodayMidnightInLocal().getTimeInMillis(), landed.getLongExtra("date", 0));

        // Each one shown reschedules itself: the daily ones for tomorrow, the weekly one for 11:00
        // on the day the next pregnancy week starts.
        long tomorrow = midnight + 24 * HOUR;
        // Showing each daily reminder moved its alarm 24 hours on, to the same hour tomorrow.
        assertEquals(tomorrow + 20 * HOUR, alarm(1002).triggerAtTime);
        assertEquals(tomorrow + 12 * HOUR, alarm(1003).triggerAtTime);
        assertEquals(tomorrow + 15 * HOUR, alarm(1004).triggerAtTime);
        assertEquals(tomorrow + 15 * HOUR, alarm(1005).triggerAtTime);
        // weekStart is the same Calendar object as pregnancyDate, so add changes both. The next
        // week starts (daysPassed / 7 + 1) × 7 days after the pregnancy began, so 160 days passed
        // gives day 161.
        Calendar weekStart = pregnancyDate;
        weekStart.add(Calendar.DAY_OF_MONTH, (daysPassed / 7 + 1) * 7);
        assertEquals(weekStart.getTimeInMillis() + 11 * HOUR, alarm(1001).triggerAtTime);
    }

    @Test
    public void remindersShowOnlyWhileSwitchedOnAndThePregnancyIsDue() throws Exception {
        Activity home = AppScreens.home(120).get();
        AppScreens.drawer(home, "Notifications");
        // Two taps switch symptoms on and then off, but the alarm set by the first tap stays.
        AppScreens.tap(home, "Symptoms (8 pm)");
        AppScreens.tap(home, "Symptoms (8 pm)");
        assertFalse(NotificationUtil.isNotifySymptoms());
        // Switched off, the alarm still set goes off but leaves no notification.
        shadowOf(alarms()).fireAlarm(alarm(1002));
        // The invisible activity still starts but posts nothing.
        AppScreens.start(AppScreens.nextStarted());
        assertNull(shadowOf(notifications()).getNotification(1002));

        // A pregnancy that ended (the birth recorded) shows no reminder, and the reminders
        // screen turns every switch off for good.
        PreferenceUtil.setPregnancyStatus(PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH);
        // With the birth recorded, the weekly alarm still fires but posts nothing.
        shadowOf(alarms()).fireAlarm(alarm(1001));
        AppScreens.start(AppScreens.nextStarted());
        assertNull(shadowOf(notifications()).getNotification(1001));
        // Going back and opening Notifications again rebuilds the reminders screen under the ended
        // status.
        home.onBackPressed();
        AppScreens.frames(home, 680);
        AppScreens.drawer(home, "Notifications");
        for (int id : new int[] {R.id.switch_pregnancy_week, R.id.switch_symptoms, R.id.switch_prenatal_vitamins,
                R.id.switch_medications, R.id.switch_baby_kicks}) {
            CompoundButton reminderSwitch = (CompoundButton) home.findViewById(id);
            // Each switch must be both off and disabled.
            assertFalse(reminderSwitch.isChecked() || reminderSwitch.isEnabled());
        }
    }

    @Test
    public void afterARestartTheSwitchedOnRemindersAreSetAgain() {
        Activity home = AppScreens.home(120).get();
        AppScreens.drawer(home, "Notifications");
        AppScreens.tap(home, "Medications (3 pm)");
        // The restart drops every alarm.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Cancelling every PendingIntent empties the alarm list, as a restart would.
            alarms().cancel(alarm.operation);
        }
        // After the boot broadcast and a short wait, runServices runs IAENotificationService. It
        // sets alarms only for the switches that are on: weekly, which is on by default, and
        // medications.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppScreens.waitFor(() -> false, 100);
        AppScreens.runServices(IAENotificationService.class);
        long midnight = DateUtil.getTodayMidnightInMilliseconds();
        assertEquals(midnight + 11 * HOUR, alarm(1001).triggerAtTime);
        assertEquals(midnight + 15 * HOUR, alarm(1004).triggerAtTime);
        assertNull(alarm(1002));
        assertNull(alarm(1003));
        assertNull(alarm(1005));
    }

    /** Fires the reminder's alarm, checks its notification and taps it; returns what the landing opened. */
    private static Intent fireAndTap(int id, String title) throws Exception {
        ScheduledAlarm alarm = alarm(id);
        shadowOf(alarms()).fireAlarm(alarm);
        // The alarm starts the invisible activity, which posts the notification and finishes at
        // once.
        Activity trampoline = AppScreens.start(AppScreens.nextStarted());
        assertTrue(trampoline.isFinishing());
        Notification notification = shadowOf(notifications()).getNotification(id);
        assertNotNull("notification " + id, notification);
        lastPosted = notification;
        assertEquals(title, shadowOf(notification).getContentTitle());
        // Sending the content intent starts the landing activity.
        notification.contentIntent.send();
        Activity landing = AppScreens.start(AppScreens.nextStarted());
        assertTrue(landing.isFinishing());
        // The landing cancels the notification before it finishes.
        assertNull(shadowOf(notifications()).getNotification(id));
        // The intent the landing started is the screen the reminder is about.
        return AppScreens.nextStarted();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm set for the reminder id, or null. */
    private static ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // An alarm without the extra reads as 0, which matches no reminder id; the first match
            // found is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification_id", 0) == id) {
                return alarm;
            }
        }
        return null;
    }
}
