/*
 * Checks how the Health Profile settings end a pregnancy: recording a miscarriage, resetting it,
 * cancelling, and hiding both buttons once the baby has arrived. It also covers the
 * cross-promotion screen shown afterwards. Each test opens the profile through healthProfile and
 * answers the confirm dialog through answer. It then asserts the preferences, the database record,
 * a widget hosted under WidgetHostShadow and the intents started. Robolectric only records started
 * intents, so the tests build each next activity themselves from the recorded intent and feed its
 * result back by hand.
 */
package org.renbenex.iamexpecting.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.CrossPromoMiscarriageActivity;
import org.renbenex.iamexpecting.activity.DueDateActivity;
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.activity.notification.NotificationUtil;
import org.renbenex.iamexpecting.appwidget.WidgetHostShadow;
import org.renbenex.iamexpecting.appwidget.WidgetProvider_2_1;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class ApplicationSettingsFragmentTest {

    /**
     * Health Profile → "Record a miscarriage" → Yes: the reminders go off, the pregnancy is
     * cleared and marked a miscarriage, the widget asks for a due date, the event is recorded; the
     * "we are sorry" screen offers the cycle tracker (its store page), and home then offers a new
     * pregnancy.
     */
    @Test
    public void miscarriageIsRecordedAndHomeOffersANewPregnancy() {
        IAEMainActivity main = AppScreens.home(120).get();
        // The widget is created before the miscarriage so that its face can be read afterwards,
        // showing it fell back to asking for a due date.
        int widget = shadowOf(AppWidgetManager.getInstance(main)).createWidget(WidgetProvider_2_1.class, R.layout.widget_2_1);
        // Three reminders are switched on first so the check after Yes proves the miscarriage
        // turned them off; medications and prenatal vitamins are checked too.
        NotificationUtil.setNotifyWeekly(true);
        NotificationUtil.setNotifySymptoms(true);
        NotificationUtil.setNotifyBabyKicks(true);
        healthProfile(main);
        assertTrue(AppScreens.tap(main, "Record a miscarriage"));
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(NotificationUtil.isNotifyWeekly() || NotificationUtil.isNotifySymptoms() || NotificationUtil.isNotifyBabyKicks()
                || NotificationUtil.isNotifyMedications() || NotificationUtil.isNotifyPrenatalVitamins());
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.MISCARRIAGE, PreferenceUtil.getPregnancyStatus());
        assertNull(MTPreferenceUtil.getDueDate());
        View face = shadowOf(AppWidgetManager.getInstance(main)).getViewFor(widget);
        assertEquals("Set due date", ((TextView) face.findViewById(R.id.tv_week)).getText().toString());
        // Waits up to 10 s for the Miscarriage row before it is read.
        assertTrue(AppScreens.waitFor(() -> DBQuery.queryLatest("Miscarriage") != null, 10000));
        MTHealthData record = DBQuery.queryLatest("Miscarriage");
        assertEquals(Boolean.TRUE, record.getValue());
        // Both sides are cut to local midnight, so only the record's day matters, not its time.
        assertEquals(DateUtil.getTodayMidnightInLocal().getTime(), DateUtil.getLocalMidnight(record.getDateTimeAsCalendar()).getTime());

        Intent promo = AppScreens.nextStarted();
        // Robolectric does not launch the started activity, so the sorry screen is built from the
        // recorded intent.
        Activity sorry = Robolectric.buildActivity(CrossPromoMiscarriageActivity.class, promo).setup().get();
        assertTrue(AppScreens.tap(sorry, "Yes"));
        assertTrue(AppScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download").performClick());
        Intent store = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No cycle tracker is installed in this test, so Download opens its market page;
        // cancelArrivedAndPromoRules covers the installed case.
        assertEquals(Uri.parse("market://details?id=org.renbenex.mc"), store.getData());
        assertTrue(sorry.isFinishing());

        // The sorry screen's result code is handed back to home as the system would hand it. After
        // settling, home's texts must include the new-pregnancy card, and the whole text list
        // serves as the failure message.
        shadowOf(main).receiveResult(promo, shadowOf(sorry).getResultCode(), null);
        AppScreens.settle(main);
        List<String> texts = AppScreens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Expecting again?"));
    }

    /**
     * Health Profile → "Reset pregnancy" → Yes clears the pregnancy, week 38's ticked to-do too;
     * home's "Expecting again?" card opens the due date screen, where a date 200 days ahead starts
     * the new pregnancy at week 11.
     */
    @Test
    public void resetPregnancyThenANewDueDateFromTheHomeCard() {
        ActivityController<IAEMainActivity> home = AppScreens.home(120);
        IAEMainActivity main = home.get();
        // A last period date and a ticked week-38 to-do item are set first so the reset can be
        // seen clearing both, to year -1 and checked 0.
        PreferenceUtil.setLastPeriodDate(2026, Calendar.JULY, 1);
        PreferenceUtil.setToDoItemChecked(38, 1);
        healthProfile(main);
        assertTrue(AppScreens.tap(main, "Reset pregnancy"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.RESET, PreferenceUtil.getPregnancyStatus());
        assertNull(MTPreferenceUtil.getDueDate());
        assertEquals(-1, PreferenceUtil.getLastPeriodYear());
        assertEquals(0, PreferenceUtil.getToDoItemChecked(38));

        AppScreens.settle(main);
        assertTrue(AppScreens.tap(main, "Expecting again?"));
        Intent next = AppScreens.nextStarted();
        assertEquals(DueDateActivity.class.getName(), next.getComponent().getClassName());
        // Home is paused and stopped while the due date screen is in front, then restarted below,
        // so it comes back through the lifecycle with the new due date.
        home.pause().stop();
        Activity due = Robolectric.buildActivity(DueDateActivity.class, next).setup().get();
        assertTrue(AppScreens.tap(due, "Due date"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = DateUtil.getTodayMidnightInLocal();
        // The picker opens on today, which is checked by day of month.
        assertEquals(date.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        date.add(Calendar.DATE, 200);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the finish and status
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(due.isFinishing());
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.DUE, PreferenceUtil.getPregnancyStatus());

        home.restart().start().resume();
        AppScreens.settle(main);
        List<String> texts = AppScreens.texts(main.getWindow().getDecorView());
        // A due date 200 days ahead, out of a 280-day term, leaves 80 days gone: eleven whole
        // weeks and three days, shown as week 11.
        assertEquals("11", texts.get(texts.indexOf("Week") + 1));
        assertEquals("200", texts.get(texts.indexOf("Days to go") + 1));
        assertFalse(texts.contains("Expecting again?"));
    }

    /**
     * Cancel records nothing; once the baby has arrived the two buttons are not offered; on the
     * sorry screen "No" just closes it, and an installed cycle tracker is opened, not its store.
     */
    @Test
    public void cancelArrivedAndPromoRules() {
        IAEMainActivity main = AppScreens.home(120).get();
        healthProfile(main);
        assertTrue(AppScreens.tap(main, "Record a miscarriage"));
        // Cancel keeps the status DUE and leaves the due date set.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.DUE, PreferenceUtil.getPregnancyStatus());
        assertNotNull(MTPreferenceUtil.getDueDate());

        // Once an arrival date is set, reopening the profile must show both buttons INVISIBLE
        // rather than GONE.
        PreferenceUtil.setArrivalDate(2026, Calendar.DECEMBER, 1);
        healthProfile(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.reset_pregnancy_btn).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.miscarriage_btn).getVisibility());

        // Built without an intent here; No finishes the screen and starts nothing, so nextStarted
        // returns null.
        Activity sorry = Robolectric.buildActivity(CrossPromoMiscarriageActivity.class).setup().get();
        assertTrue(AppScreens.tap(sorry, "No"));
        assertTrue(sorry.isFinishing());
        assertNull(AppScreens.nextStarted());

        // A launcher activity is registered for the tracker's package in the shadow package
        // manager, which makes the app count as installed, so Download now starts that component
        // instead of the market page.
        ComponentName tracker = new ComponentName("org.renbenex.mc", "org.renbenex.mc.Start");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(tracker);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(tracker, launcher);
        sorry = Robolectric.buildActivity(CrossPromoMiscarriageActivity.class).setup().get();
        assertTrue(AppScreens.tap(sorry, "Yes"));
        assertTrue(AppScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download").performClick());
        assertEquals(tracker, AppScreens.nextStarted().getComponent());
    }

    /**
     * Opens Settings from the drawer and then its Health Profile item; a missing item fails at the
     * tapItem assertion.
     */
    private static void healthProfile(IAEMainActivity main) {
        assertTrue(AppScreens.drawer(main, "Settings"));
        AppScreens.settle(main);
        assertTrue(AppScreens.tapItem(main, "Health Profile"));
        AppScreens.settle(main);
    }

    /**
     * Clicks the given button of the latest dialog, which must be an AlertDialog or the cast
     * throws. It then idles the main looper so the work the click posted has run before the caller
     * asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
