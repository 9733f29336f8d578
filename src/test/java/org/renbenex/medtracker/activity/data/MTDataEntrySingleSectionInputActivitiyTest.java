/*
 * Drives section entry screens from the home card, the "+" button, the symptoms reminder and day
 * details' "See all", then reads back what was stored. Values are checked through DBQuery, and
 * once through the provider's raw column to show that the stored value is encrypted and decrypts
 * to the entered one. Each entry screen closes itself through Close before its lifecycle is driven
 * to destroyed. Store writes finish in the background, so every read polls with waitFor.
 */
package org.renbenex.medtracker.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.EntryScreens;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.iamexpecting.activity.notification.SymptomsNotification;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * One section's entry screen (action section_input): Symptoms from the home card and the symptoms
 * reminder, Baby Info from the home screen's "+" button.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MTDataEntrySingleSectionInputActivitiyTest {

    /**
     * Runs after every test so that screens left open don't carry into the next one.
     */
    @After
    public void closeScreens() {
        EntryScreens.closeAll();
    }

    /** The stored (encrypted) value column of the field's rows. */
    private static String storedValue(String field) {
        // The health data table behind the provider registered under the app's health data
        // authority.
        Uri uri = Uri.parse("content://" + MTValues.getHealthDataAuthority() + "/mt_healthdata");
        // Only rows not marked deleted count. Exactly one is expected, so a duplicate record of
        // the field fails here.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {"value"}, "field_id = ? AND deleted == 0", new String[] {field}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The raw column as stored, before any decryption.
            return cursor.getString(0);
        }
    }

    /** The screen closes as the platform closes it: paused, stopped and its window taken down. */
    private static void close(ActivityController<? extends Activity> screen) {
        // The screen must already have finished itself through Close before the platform's
        // teardown is replayed.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void symptomsFromTheHomeCardAndBabyInfoFromThePlusButton() {
        ActivityController<? extends Activity> main = EntryScreens.home();
        Activity home = main.get();
        assertTrue(AppScreens.press(home, "How are you feeling today?"));
        ActivityController<? extends Activity> symptoms = EntryScreens.controller(AppScreens.nextStarted());
        AppScreens.settle(symptoms.get());
        assertTrue(AppScreens.press(symptoms.get(), "Fatigue"));
        assertTrue(AppScreens.tap(symptoms.get(), "Close"));
        close(symptoms);
        // Each setter of a new record stores it in the background, so the value may come in last.
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Fatigue").size() == 1
                && DBQuery.queryAll("Fatigue").get(0).getValueAsBoolean(), 5000));
        MTHealthData fatigue = DBQuery.queryAll("Fatigue").get(0);
        // A symptom entered from the home card is dated to today's local midnight.
        assertEquals(DateUtil.getTodayMidnightInLocal().getTime(), fatigue.getDate());
        // The store holds the value encrypted.
        assertNotEquals("true", storedValue("Fatigue"));
        assertEquals("true", MTSecurityManager.getInstance().decrypt(storedValue("Fatigue")));
        // Back to home, where the Baby Info entry is launched next.
        EntryScreens.back(main);

        Intent babyInfo = AppScreens.fan(home, "Baby Info");
        // The section extra picks which section the entry screen shows.
        assertEquals("Baby Info", babyInfo.getStringExtra("section"));
        ActivityController<? extends Activity> baby = EntryScreens.controller(babyInfo);
        AppScreens.settle(baby.get());
        List<EditText> fields = AppScreens.views(baby.get().getWindow().getDecorView(), EditText.class);
        // Baby Info has seven text fields. The first is Baby kicks, so typing 12 there stores 12
        // under that field.
        assertEquals(7, fields.size());
        fields.get(0).setText("12");
        assertTrue(AppScreens.tap(baby.get(), "Close"));
        close(baby);
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Baby kicks").size() == 1
                && DBQuery.queryAll("Baby kicks").get(0).getValueAsInt() == 12, 5000));
    }

    /** The symptoms reminder's notification opens symptom entry for today. */
    @Test
    public void symptomsReminderOpensSymptomEntry() {
        EntryScreens.home();
        // The user has the symptoms reminder on (it is off by default), and its alarm goes off.
        NotificationUtil.setNotifySymptoms(true);
        // The reminder activity, set up with the current time as its notification time, posts the
        // symptoms notification that is read under id 1002.
        Robolectric.buildActivity(SymptomsNotification.class,
                new Intent().putExtra("notification_time", System.currentTimeMillis())).setup();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(1002);
        // The intent inside the notification's pending intent. Starting it leads on to the entry
        // screen that nextStarted catches.
        Intent landing = shadowOf(reminder.contentIntent).getSavedIntent();
        AppScreens.start(landing);
        Intent entry = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.section_input", entry.getAction());
        assertEquals("Symptoms", entry.getStringExtra("section"));
        // The date extra is today's local midnight in milliseconds. The 0 is only the default for
        // a missing extra.
        assertEquals(DateUtil.getTodayMidnightInLocal().getTimeInMillis(), entry.getLongExtra("date", 0));
        assertTrue(AppScreens.texts(EntryScreens.open(entry).getWindow().getDecorView()).contains("Fatigue"));
        // Opening symptom entry removed the reminder.
        assertEquals(null, shadowOf(manager).getNotification(1002));
    }

    /** Day details' "See all" opens the whole section; a single-select field stores the choice's id, and "None" deletes it. */
    @Test
    public void seeAllOffersEveryFieldAndSpottingStoresTheChoiceId() {
        Activity home = EntryScreens.home().get();
        // From home's fan, "More" opens day details.
        Activity day = EntryScreens.open(AppScreens.fan(home, "More"));
        assertTrue(AppScreens.press(day, "See all"));
        Intent all = AppScreens.nextStarted();
        assertEquals("Symptoms", all.getStringExtra("section"));

        ActivityController<? extends Activity> symptoms = EntryScreens.controller(all);
        AppScreens.settle(symptoms.get());
        // Every symptom of the data definitions, one row each.
        assertEquals(37, AppScreens.views(symptoms.get().getWindow().getDecorView(), MTDataEntryView.class).size());
        Spinner spotting = AppScreens.views(symptoms.get().getWindow().getDecorView(), Spinner.class).get(0);
        // Spotting is the first spinner. Index 1 is stored by its id "light" and shown as "Light".
        spotting.setSelection(1);
        AppScreens.settle(symptoms.get());
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Spotting").size() == 1, 5000));
        assertEquals("light", DBQuery.queryAll("Spotting").get(0).getValueAsStringKey());
        assertEquals("Light", DBQuery.queryAll("Spotting").get(0).getValueAsStringValue());

        // Index 0 is "None", which deletes the record instead of storing an empty choice.
        spotting.setSelection(0);
        AppScreens.settle(symptoms.get());
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryAll("Spotting").isEmpty(), 5000));
    }
}
