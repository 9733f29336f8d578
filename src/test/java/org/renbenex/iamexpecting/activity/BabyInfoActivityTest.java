/*
 * Tests the baby-info screen for one day: how the baby-kicks alarm and its notification reach it,
 * and how each row's dialog saves, refuses or clears a value in the store. enter plays one row's
 * dialog from start to end and then waits, so each assertion that follows sees the saved result.
 * Both tests begin from WeightJobs.home, so the store starts empty.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.WeightJobs;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * Baby measurements for a day (kicks, weight, BPD, head, abdomen, femur), reached from the
 * baby-kicks reminder, within the data definitions' min and max.
 */
@RunWith(AppTestRunner.class)
public class BabyInfoActivityTest {

    /** The user enters a value for the row in its dialog and saves it. */
    private static void enter(Activity babyInfo, String row, String value) {
        assertTrue(AppScreens.press(babyInfo, row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_value)).setText(value);
        assertTrue(AppScreens.press(dialog.getWindow().getDecorView(), "Save"));
        // The condition never holds, so this always waits the full 300 and lets the save's queued
        // work run. The false result is ignored.
        AppScreens.waitFor(() -> false, 300);
    }

    private static List<String> shown(Activity activity) {
        return AppScreens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void kicksReminderOpensTodaysBabyInfoAndSavesTheKicks() {
        WeightJobs.home();
        // the reminder's switch in the settings does this
        NotificationUtil.setNotifyBabyKicks(true);
        NotificationUtil.setBabyKicksNotification();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent alarm = null;
        // Keeps the last scheduled alarm whose action ends in .BabyKicksNotification. If there is
        // none, alarm stays null.
        for (ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (intent.getAction() != null && intent.getAction().endsWith(".BabyKicksNotification")) {
                alarm = intent;
            }
        }
        // The alarm's activity finishes at once, after posting the reminder that is read below.
        assertTrue(AppScreens.start(alarm).isFinishing());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(1005);
        assertEquals("Baby kicks", reminder.extras.getString(Notification.EXTRA_TITLE));
        // Opening the notification's content intent starts a further activity. Its intent carries
        // the day as milliseconds at local midnight.
        AppScreens.start(shadowOf(reminder.contentIntent).getSavedIntent());
        Intent started = AppScreens.nextStarted();
        assertEquals(WeightJobs.day(0).getTime(), started.getLongExtra("date", 0));

        Activity babyInfo = WeightJobs.open(started);
        assertTrue(shown(babyInfo).containsAll(List.of("Baby kicks", "Baby's weight", "BPD", "Head size",
                "Abdominal size", "Baby's femur")));
        enter(babyInfo, "Baby kicks", "12");
        // Right after entry the value shows with a decimal, as 12.0. Once the day is reopened, the
        // stored kicks show as a whole 12.
        assertTrue(shown(babyInfo).contains("12.0 kicks"));
        assertEquals(12f, DBQuery.query("Baby kicks", WeightJobs.day(0)).getValueAsFloat(), 0);
        assertTrue(AppScreens.tap(babyInfo, "Save"));
        assertTrue(babyInfo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(babyInfo).getResultCode());
        assertTrue(shadowOf(babyInfo).getResultIntent().getBooleanExtra("data_changed", false));

        // the day's screen shows the stored kicks again
        assertTrue(shown(WeightJobs.open(started)).contains("12 kicks"));
    }

    @Test
    public void valuesOutsideTheDefinitionsAreRefusedAndZeroClearsTheEntry() {
        WeightJobs.home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyInfoActivity.class)
                .putExtra("date", WeightJobs.day(0).getTime());
        // Opened directly with today's date, not through the reminder.
        Activity babyInfo = WeightJobs.open(intent);

        enter(babyInfo, "BPD", "25");
        // BPD allows 0.0 to 20.0, so 25 is refused with a toast and nothing is stored.
        assertEquals("Only values between 0.0 - 20.0 are allowed for BPD", AppScreens.toast());
        assertNull(DBQuery.query("BPD", WeightJobs.day(0)));

        enter(babyInfo, "Baby's femur", "20");
        // The femur's 20 and the weight's 400 are accepted. Head size 50.5, just over its 50.0
        // maximum, is refused next.
        enter(babyInfo, "Baby's weight", "400");
        enter(babyInfo, "Head size", "50.5");
        assertEquals("Only values between 0.0 - 50.0 are allowed for Head size", AppScreens.toast());
        List<String> shown = shown(babyInfo);
        // Accepted values show with one decimal and their unit.
        assertTrue(shown.toString(), shown.contains("20.0 cm") && shown.contains("400.0 oz"));
        assertEquals(20f, DBQuery.query("Baby's femur", WeightJobs.day(0)).getValueAsFloat(), 0);
        assertNull(DBQuery.query("Head size", WeightJobs.day(0)));

        // the femur's dialog opens with its value; zero clears it
        assertTrue(AppScreens.press(babyInfo, "Baby's femur"));
        assertEquals("20", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_value)).getText().toString());
        // Closed without saving, so the value is still 20 when zero is entered.
        ShadowDialog.getLatestDialog().dismiss();
        enter(babyInfo, "Baby's femur", "0");
        assertEquals(View.GONE, babyInfo.findViewById(R.id.tv_description_femur).getVisibility());
        MTHealthData femur = DBQuery.query("Baby's femur", WeightJobs.day(0));
        // Clearing may remove the row or keep it marked as deleted; either counts as cleared.
        assertTrue(femur == null || femur.isDeleted());
        // Reopening reads the store again: the weight is still there and the femur line stays
        // hidden.
        Activity again = WeightJobs.open(intent);
        assertTrue(shown(again).toString(), shown(again).contains("400.0 oz"));
        assertEquals(View.GONE, again.findViewById(R.id.tv_description_femur).getVisibility());
    }
}
