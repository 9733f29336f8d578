/*
 * Runs onboarding (IESetupActivity, started by the onboard action) and the older SetUpActivity
 * (opened by WidgetRedirectActivity). Each test checks what the steps store in PreferenceUtil and
 * MTPreferenceUtil: the due date, last period, arrival date, set-up done and pregnancy status.
 * Dates are always picked relative to today through pickDate, which drives the shown
 * DatePickerDialog and returns that day at midnight for comparison. Each test starts with the
 * cached account cleared. Most call firstStart so the app's start-up work has run before set-up
 * opens.
 */
package org.renbenex.iamexpecting.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.DueDateCalculatorActivity;
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.activity.SetUpActivity;
import org.renbenex.iamexpecting.appwidget.WidgetRedirectActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Onboarding (action onboard, IESetupActivity) and the older set-up screen the widget still opens. */
@RunWith(AppTestRunner.class)
public class IESetupActivityTest {

    /** Each test is a new install: no account left cached from the test before. */
    @Before
    public void newInstall() {
        // getInstance returns one shared manager, so the reset must happen before every test
        // rather than once.
        MTAccountManager.getInstance().resetCachedAccount();
    }

    /**
     * A fresh install: Get Started opens set-up; a past due date is refused and Done stays off; a
     * date within nine months is kept; Done marks set-up done and the splash goes home.
     */
    @Test
    public void freshInstallSetsDueDateAndGoesHome() {
        // The launcher intent starts the splash, and settling it shows the welcome with Get
        // Started.
        Activity splash = AppScreens.start(AppScreens.launcher());
        AppScreens.settle(splash);
        assertTrue(AppScreens.tap(splash, "Get Started"));
        // settle returns the intent the splash started: the onboarding request whose result the
        // splash receives at the end.
        Intent onboard = AppScreens.settle(splash);
        // A copy of the request is started, and the original onboard is handed back to the splash
        // with the result below.
        Activity setup = AppScreens.start(new Intent(onboard));
        AppScreens.settle(setup);
        assertTrue(setup instanceof IESetupActivity);

        // Three days in the past is refused: a toast explains, no due date is stored, and Done
        // cannot be tapped.
        pickDate(setup, "Enter due date", -3);
        assertEquals("Please pick a due date within the next 9 months.", toast());
        assertNull(MTPreferenceUtil.getDueDate());
        assertFalse(AppScreens.tap(setup, "Done"));

        // 100 days ahead is within nine months, so it is stored and shown in the MMMM dd, yyyy
        // format.
        Calendar due = pickDate(setup, "Enter due date", 100);
        // Both sides are midnight of the same day, because pickDate drops the time of day.
        assertEquals(due.getTime(), MTPreferenceUtil.getDueDate().getTime());
        assertTrue(AppScreens.texts(setup.getWindow().getDecorView()).contains(
                new SimpleDateFormat("MMMM dd, yyyy").format(due.getTime())));
        assertTrue(AppScreens.tap(setup, "Done"));
        assertTrue(setup.isFinishing());
        // Done finishes set-up with RESULT_OK, and the splash is given that code to move on.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(PreferenceUtil.isSetupDone());

        // The platform's return is played by hand: the splash receives the onboarding result and
        // then routes home.
        shadowOf(splash).receiveResult(onboard, Activity.RESULT_OK, null);
        Intent home = AppScreens.settle(splash);
        Activity main = AppScreens.start(new Intent(home));
        AppScreens.settle(main);
        assertTrue(main instanceof IAEMainActivity);
        List<String> texts = AppScreens.texts(main.getWindow().getDecorView());
        // The due date was picked 100 days ahead, so home shows 100 under Days to go.
        assertTrue(texts.toString(), texts.contains("Days to go") && texts.contains("100"));
    }

    /**
     * Come by referral (the due date came with the link): the welcome step shows the week; with a
     * step counter and the flag on, the step-counter step follows, and its switch turns counting on.
     */
    @Test
    public void referralWelcomesThenOffersStepCounter() {
        // The step counter is added before the app starts, so the sensor is present when set-up
        // decides its steps.
        stepCounter();
        firstStart();
        // With the due date 60 days ahead, the welcome is expected to show week 31.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 60);
        MTPreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        // The referral flag together with a stored due date makes onboarding open on the welcome
        // step instead of the date step.
        PreferenceUtil.setIsFromBranchIo(true);

        // The onboard action starts set-up directly, without going through the splash.
        Activity setup = AppScreens.start(new Intent("org.renbenex.iamexpecting.onboard"));
        AppScreens.settle(setup);
        List<String> texts = AppScreens.texts(setup.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("31") && texts.contains("Learn about week 31"));
        assertTrue(AppScreens.tap(setup, "Learn about week 31"));
        AppScreens.settle(setup);
        assertTrue(AppScreens.texts(setup.getWindow().getDecorView()).contains("Step counter"));
        // Clicking the switch is what makes isStepSensorEverEnabled true below.
        setup.findViewById(R.id.step_counter_switch).performClick();
        assertTrue(AppScreens.tap(setup, "Done"));
        assertTrue(PreferenceUtil.isSetupDone());
        assertTrue(MTPreferenceUtil.isStepSensorEverEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    /** The step-counter step needs the feature flag as well as the sensor. */
    @Test
    public void noStepCounterStepWhenFlagIsOff() {
        stepCounter();
        firstStart();
        // The flag is turned back on at the end, since getInstance returns a manager that later
        // tests share.
        MTFeatureFlagsManager.getInstance().setFlagsForMotionProcessor(false);
        Activity setup = AppScreens.start(new Intent("org.renbenex.iamexpecting.onboard"));
        AppScreens.settle(setup);
        // With no step-counter step, Done straight after the date finishes set-up.
        pickDate(setup, "Enter due date", 30);
        assertTrue(AppScreens.tap(setup, "Done"));
        assertTrue(setup.isFinishing());
        assertTrue(PreferenceUtil.isSetupDone());
        MTFeatureFlagsManager.getInstance().setFlagsForMotionProcessor(true);
    }

    /** Calculate due date: the calculator keeps the last period, and set-up takes the date worked out from it. */
    @Test
    public void calculatedDueDateIsTaken() {
        firstStart();
        Activity setup = AppScreens.start(new Intent("org.renbenex.iamexpecting.onboard"));
        AppScreens.settle(setup);
        assertTrue(AppScreens.tap(setup, "Calculate due date"));
        // The calculator itself is not run: its outcome is played by storing a last period and
        // returning RESULT_OK.
        Intent calculate = shadowOf(setup).getNextStartedActivity();
        assertEquals(DueDateCalculatorActivity.class.getName(), calculate.getComponent().getClassName());

        // The last period is 70 days ago and the expected due date 210 days ahead, 280 days after
        // that period in all.
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.add(Calendar.DAY_OF_YEAR, -70);
        PreferenceUtil.setLastPeriodDate(lastPeriod.get(Calendar.YEAR), lastPeriod.get(Calendar.MONTH),
                lastPeriod.get(Calendar.DAY_OF_MONTH));
        // The result carries no data, so set-up must take the last period from the preferences
        // stored just above.
        shadowOf(setup).receiveResult(calculate, Activity.RESULT_OK, null);

        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 210);
        // The expected date is built from year, month and day only, so the stored due date must be
        // at midnight.
        assertEquals(new GregorianCalendar(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH),
                expected.get(Calendar.DAY_OF_MONTH)).getTime(), MTPreferenceUtil.getDueDate().getTime());
        assertTrue(AppScreens.tap(setup, "Done"));
    }

    /** After a birth, the calculator starts the new pregnancy: the old arrival goes, the new last period stays, Done turns on. */
    @Test
    public void calculatedDueDateAfterABirthStartsANewPregnancy() {
        firstStart();
        // A stored arrival date marks a finished pregnancy, and the calculation must clear it.
        PreferenceUtil.setArrivalDate(2025, Calendar.MARCH, 3);
        Activity setup = AppScreens.start(new Intent("org.renbenex.iamexpecting.onboard"));
        calculateAfterABirth(setup);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 210);
        assertEquals(new GregorianCalendar(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH),
                expected.get(Calendar.DAY_OF_MONTH)).getTime(), MTPreferenceUtil.getDueDate().getTime());
        assertTrue(AppScreens.tap(setup, "Done"));
        assertTrue(setup.isFinishing());
    }

    /** The same on the older set-up screen that the widget opens; Done starts the pregnancy. */
    @Test
    public void oldSetUpCalculatedDueDateAfterABirthStartsANewPregnancy() {
        firstStart();
        PreferenceUtil.setArrivalDate(2025, Calendar.MARCH, 3);
        // With no due date set, the widget redirect starts the older SetUpActivity, which is the
        // next queued intent.
        Robolectric.buildActivity(WidgetRedirectActivity.class).setup();
        Activity setup = AppScreens.start(AppScreens.nextStarted());
        calculateAfterABirth(setup);
        assertTrue(AppScreens.tap(setup, "Done"));
        // Done on the older screen sets the pregnancy status back to DUE.
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.DUE, PreferenceUtil.getPregnancyStatus());
    }

    /** The widget with no due date opens the older set-up screen: it refuses too far a date, and Done goes home. */
    @Test
    public void widgetWithoutDueDateOpensSetUp() {
        firstStart();
        Robolectric.buildActivity(WidgetRedirectActivity.class).setup();
        Intent next = AppScreens.nextStarted();
        assertEquals(SetUpActivity.class.getName(), next.getComponent().getClassName());
        Activity setup = AppScreens.start(next);
        AppScreens.settle(setup);

        // 300 days ahead is beyond nine months and is refused. The 200 days picked next is within
        // and kept.
        pickDate(setup, "Enter due date", 300);
        assertEquals("Please pick a due date within the next 9 months.", toast());
        assertNull(MTPreferenceUtil.getDueDate());
        assertFalse(AppScreens.tap(setup, "Done"));

        Calendar due = pickDate(setup, "Enter due date", 200);
        assertEquals(due.getTime(), MTPreferenceUtil.getDueDate().getTime());
        assertTrue(AppScreens.tap(setup, "Done"));
        // The older screen starts IAEMainActivity itself on Done instead of returning a result.
        assertEquals(IAEMainActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());
        assertTrue(PreferenceUtil.isSetupDone());
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.DUE, PreferenceUtil.getPregnancyStatus());
    }

    /** The user taps the date button and picks the day daysFromToday in the date dialog. */
    private static Calendar pickDate(Activity activity, String button, int daysFromToday) {
        assertTrue(AppScreens.tap(activity, button));
        // The tap shows the date dialog, which is taken as the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        // The month comes from Calendar and is 0-based, which is also what updateDate expects. The
        // positive button then fires the date-set listener.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the listener posted, such as the toast or the stored
        // date, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only year, month and day are kept, so the result equals a stored date built the same
        // way.
        return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Takes the calculator's answer on the set-up screen: a last period 70 days ago. The previous
     * pregnancy's arrival is gone and the new last period stays.
     */
    private static void calculateAfterABirth(Activity setup) {
        AppScreens.settle(setup);
        assertTrue(AppScreens.tap(setup, "Calculate due date"));
        Intent calculate = shadowOf(setup).getNextStartedActivity();
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.add(Calendar.DAY_OF_YEAR, -70);
        PreferenceUtil.setLastPeriodDate(lastPeriod.get(Calendar.YEAR), lastPeriod.get(Calendar.MONTH),
                lastPeriod.get(Calendar.DAY_OF_MONTH));
        shadowOf(setup).receiveResult(calculate, Activity.RESULT_OK, null);

        // The calculator's result clears the previous arrival and keeps the new last period's day.
        assertNull(PreferenceUtil.getArrivalDate());
        assertEquals(lastPeriod.get(Calendar.DAY_OF_MONTH), PreferenceUtil.getLastPeriodDay());
    }

    /**
     * Message of the latest toast, read from its tv_message view, or null when no toast has been
     * shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** The first start of the installed app (its start-up work done). */
    private static void firstStart() {
        // Launching and settling the splash performs the first start. nextStarted then takes the
        // intent it queued, so later reads of the queue start empty.
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        AppScreens.nextStarted();
    }

    private static void stepCounter() {
        // Adding a TYPE_STEP_COUNTER sensor to the shadow SensorManager makes the device report a
        // step counter.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }
}
