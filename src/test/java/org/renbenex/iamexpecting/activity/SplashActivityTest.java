/*
 * Checks the launcher's start-up work. SplashActivity migrates an old install once, cancels the
 * reminder notification it was opened from, and registers an observer that reschedules reminders
 * when the pregnancy status changes. oldInstall writes the old preferences file, an old database
 * with one KeyValueDayData row, and a note in the current store under IaeNotes. values reads back
 * every stored value of a field. The migration finishes after the splash returns, so the tests
 * wait for the two PregnancyNotes rows before checking any rows.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.iamexpecting.activity.notification.PregnancyWeekNotification;
import org.renbenex.iamexpecting.activity.notification.PrenatalsNotification;
import org.renbenex.iamexpecting.activity.notification.SymptomsNotification;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The launcher's start-up work (SplashActivity on the login routing). */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    /**
     * Local midnight of a fixed day. The old row and the old note use it as their date, and the
     * migrated rows must keep it.
     */
    private static final long OLD_ROW_DAY = new GregorianCalendar(2014, 5, 10).getTimeInMillis();

    /**
     * An update from the old version, opened from a reminder: its preferences, units, due date and
     * day rows move over, the reminder goes away, and the start goes on (Branch has no key and
     * reports an error) to the welcome screen.
     */
    @Test
    public void updateFromOldVersionMigratesAndGoesOn() {
        Context context = oldInstall();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 1002 so the test can see that the notification_id extra on the launch
        // intent cancels it.
        notifications.notify(1002, new Notification());

        Activity splash = AppScreens.start(AppScreens.launcher().putExtra("notification_id", 1002));
        AppScreens.settle(splash);

        // The start ends on the welcome screen.
        assertTrue(AppScreens.texts(splash.getWindow().getDecorView()).contains("Get Started"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        List<String> icons = new ArrayList<String>();
        for (int i = 0; i < 9; i++) {
            icons.add(PreferenceUtil.getCalendarIconProperty(i));
        }
        // Start-up fills all nine icon slots in this order.
        assertEquals(Arrays.asList("Back pain", "Fatigue", "Constipation", "Cramps", "Urination", "Bloating",
                "Breast tenderness", "Mood swings", "Nausea"), icons);
        // Units and due date are taken from the old preferences' weight_units, length_units and
        // dueDate keys.
        assertEquals(MTUnits.Weight.KG, MTPreferenceUtil.getWeightUnits());
        assertEquals("cm", MTPreferenceUtil.getHeightUnits());
        assertEquals(new GregorianCalendar(2027, 2, 4).getTime(), MTPreferenceUtil.getDueDate().getTime());
        // At least the old usage_count of 7, since this start may add to it.
        assertTrue(MTPreferenceUtil.getUsageCount() >= 7);

        // Both notes appearing marks the migration as done; the wait is bounded at 5000 ms.
        AppScreens.waitFor(() -> values("PregnancyNotes").size() == 2, 5000);
        // Each true entry in the old symptoms text becomes a row with the value true; nausea=false
        // gives no row.
        assertEquals(Arrays.asList("true"), values("Fatigue"));
        assertEquals(Arrays.asList("true"), values("Back pain"));
        assertTrue(values("Nausea").isEmpty());
        // Iron under treatments, ultrasound under events and the doctor_appointment column become
        // Iron, Ultrasound and Doctor visit.
        assertEquals(Arrays.asList("true"), values("Iron"));
        assertEquals(Arrays.asList("true"), values("Ultrasound"));
        assertEquals(Arrays.asList("true"), values("Doctor visit"));
        assertEquals(1, values("Weight").size());
        assertEquals(150f, Float.parseFloat(values("Weight").get(0)), 0.01f);
        // From baby_info only the non-empty kicks value is kept; the empty bpd gives no BPD row.
        assertEquals(Arrays.asList("10"), values("Baby kicks"));
        assertTrue(values("BPD").isEmpty());
        // Both the old row's note and the IaeNotes row end up under PregnancyNotes, and IaeNotes
        // is left empty.
        assertTrue(values("PregnancyNotes").containsAll(Arrays.asList("Old row note", "A note of the old version")));
        assertTrue(values("IaeNotes").isEmpty());
        // Migrated rows keep the old row's day.
        assertEquals(new Date(OLD_ROW_DAY), DBQuery.queryAll("Fatigue").get(0).getDate());
    }

    /** The start-up work is done once: a second start neither migrates again nor resets the user's icons. */
    @Test
    public void secondStartRedoesNothing() {
        // The first start migrates, and then the user changes icon 0.
        oldInstall();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        AppScreens.waitFor(() -> values("PregnancyNotes").size() == 2, 5000);
        PreferenceUtil.setCalendarIconProperty(0, "Headache");

        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        // The condition never holds, so waitFor waits its full 1000 ms and gives the second
        // start's background work time to run.
        AppScreens.waitFor(() -> false, 1000);

        // The icon is unchanged, there is no second Fatigue row and no third note, so the second
        // start redid neither step.
        assertEquals("Headache", PreferenceUtil.getCalendarIconProperty(0));
        assertEquals(1, values("Fatigue").size());
        assertEquals(2, values("PregnancyNotes").size());
        assertEquals(MTUnits.Weight.KG, MTPreferenceUtil.getWeightUnits());
    }

    /**
     * The observer the splash registers reschedules the reminders that are on whenever the
     * pregnancy status changes, and takes them away when the pregnancy has ended.
     */
    @Test
    public void pregnancyStatusChangeReschedulesReminders() {
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.setNotifySymptoms(true);
        // Switching the symptoms reminder on schedules nothing by itself.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 100);
        // Setting a due date 100 days ahead reaches the observer, which schedules each reminder
        // that is switched on.
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));

        List<String> scheduled = new ArrayList<String>();
        // Alarms are told apart by their saved intent's action, which is the reminder class's
        // name.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(scheduled.contains(PregnancyWeekNotification.class.getName()));
        assertTrue(scheduled.contains(SymptomsNotification.class.getName()));
        // The prenatal reminder is not on, so no alarm is set for it.
        assertFalse(scheduled.contains(PrenatalsNotification.class.getName()));

        notifications.notify(1001, new Notification());
        notifications.notify(1002, new Notification());
        // Ending the pregnancy as a miscarriage clears the posted reminders.
        PreferenceUtil.setPregnancyStatus(PreferenceUtil.PREG_FINAL_STATUS.MISCARRIAGE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Old preferences, an old database with one day row, and a note under the old field id. */
    private static Context oldInstall() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the old preferences exist before the splash starts; mode
        // 0 is private.
        context.getSharedPreferences("i_am_expecting_preferences", 0).edit().putString("weight_units", "kg")
                .putString("length_units", "cm").putInt("dueDateYear", 2027).putInt("dueDateMonth", 2)
                .putInt("dueDateDay", 4).putLong("usage_count", 7).commit();
        // The old database file holds the old day table: one row per day, with one text column per
        // category.
        SQLiteDatabase db = context.openOrCreateDatabase("renbenex_i_am_expecting.db", 0, null);
        db.execSQL("CREATE TABLE KeyValueDayData (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, date INTEGER NOT NULL,"
                + " symptoms TEXT, treatments TEXT, events TEXT, weight TEXT, doctor_appointment TEXT, baby_info TEXT,"
                + " note TEXT, last_update_timestamp INTEGER NOT NULL)");
        ContentValues row = new ContentValues();
        row.put("date", OLD_ROW_DAY);
        // key=value lines, with nausea=false and an unknown key beside two true entries.
        row.put("symptoms", "fatigue=true\nnausea=false\nback_pain=true\nnot_a_symptom=true\n");
        row.put("treatments", "iron=true\n");
        row.put("events", "ultrasound=true\n");
        row.put("weight", "150");
        row.put("doctor_appointment", "true");
        // JSON in which only kicks is filled.
        row.put("baby_info", "{\"kicks\":\"10\",\"weight\":\"\",\"bpd\":\"\",\"head_size\":\"\",\"abdominal_size\":\"\",\"femur\":\"\"}");
        row.put("note", "Old row note");
        // The column is NOT NULL, so it is given a value one hour after the day.
        row.put("last_update_timestamp", OLD_ROW_DAY + 3600000L);
        db.insert("KeyValueDayData", null, row);
        db.close();
        // Saved straight to the current store under the old note field id.
        new MTHealthData(new Date(OLD_ROW_DAY), "IaeNotes", "A note of the old version").saveToDBOnly();
        return context;
    }

    private static List<String> values(String field) {
        List<String> values = new ArrayList<String>();
        // Every row of the field, in query order, as its string value.
        for (MTHealthData data : DBQuery.queryAll(field)) {
            values.add(data.getValueAsStringValue());
        }
        return values;
    }
}
