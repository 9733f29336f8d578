/*
 * Drives the step services through Robolectric shadows. A shadow step-counter sensor is
 * registered, alarms the app scheduled are found in the shadow alarm manager, and each alarm's
 * service is started as the alarm would start it. Sensor events are then pushed to whatever
 * listener that service registered. Stored results are read back through DBQuery.queryDeviceSteps
 * for today. stepCounter must run before the app looks for a sensor, and a service must be fired
 * before a reading can reach a listener.
 */
package org.renbenex.medtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.WeightJobs;
import org.renbenex.iamexpecting.setup.IESetupActivity;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTStepCounterOptionFragment;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Step counting: the step counter switched on in set-up, the 15-minute alarm's service reading
 * the phone's step sensor (the host's sensor manager), each day's steps stored as "Total Steps"
 * and shown on home and the steps chart, and the midnight record.
 */
@RunWith(AppTestRunner.class)
public class MTStepCountingServicesTest {

    /**
     * One instance is used to add the sensor, stamp the events and remove it, so all three refer
     * to the sensor the app found.
     */
    private static final Sensor COUNTER = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The phone has a step counter. */
    private static void stepCounter() {
        shadowOf(sensors()).addSensor(COUNTER);
    }

    /** The service an alarm the app set starts (class name), as the alarm fires. */
    private static Service fire(String service) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Takes the first scheduled alarm whose saved intent names the class, so it depends on the
        // app having scheduled that alarm already.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intents name no component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service)) {
                try {
                    Class<? extends Service> type = Class.forName(service).asSubclass(Service.class);
                    // Runs onCreate and then onStartCommand with flags 0 and start id 1, as a
                    // system start would, and returns the live service for its shadow to be
                    // inspected.
                    return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Null when no alarm targets the service; callers that use the result would then fail.
        return null;
    }

    /** The 15-minute alarm fires and the phone's counter reads the total. */
    private static Service reading(float total) {
        Service service = fire(MTStepCountingServices.class.getName());
        // A step counter reports the cumulative count since the phone started, so the single value
        // is that total. The event reaches only listeners registered at this moment.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(COUNTER).setValues(new float[] {total}).setTimestamp(1).build());
        // The condition is never true, so the call is only a 200 ms pause that lets the service's
        // work finish.
        AppScreens.waitFor(() -> false, 200);
        return service;
    }

    /** The counter's total as the service hands it on. */
    private static void record(float total) {
        // Calls recordStep directly, skipping the alarm and the sensor, so the storage rules can
        // be tested without a running service.
        MTSensorUtil.recordStep(total, new Date());
        AppScreens.waitFor(() -> false, 200);
    }

    /**
     * Null when there is no device record for today.
     */
    private static Float todaysSteps() {
        MTHealthData steps = DBQuery.queryDeviceSteps(new Date());
        return steps == null ? null : steps.getValueAsFloat();
    }

    @Test
    public void setUpSwitchRecordsStepsShownOnHomeAndTheStepsChart() {
        stepCounter();
        AppScreens.server();
        DBQuery.deleteAll();
        // a new process: no account cached from an earlier test method (the stored one is gone)
        MTAccountManager.getInstance().resetCachedAccount();
        Activity welcome = AppScreens.start(AppScreens.launcher());
        AppScreens.settle(welcome);
        assertTrue(AppScreens.tap(welcome, "Get Started"));
        Intent onboard = AppScreens.settle(welcome);
        Activity setup = WeightJobs.open(onboard);
        assertTrue(AppScreens.tap(setup, "Enter due date"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retried for up to five seconds because the "Done" step may not be tappable at once after
        // the date is set.
        assertTrue(AppScreens.waitFor(() -> AppScreens.tap(setup, "Done"), 5000));
        AppScreens.settle(setup);
        assertTrue(AppScreens.texts(setup.getWindow().getDecorView()).contains("Step counter"));
        // performClick runs the switch's listener, as a tap would.
        setup.findViewById(R.id.step_counter_switch).performClick();
        assertTrue(AppScreens.tap(setup, "Done"));
        assertTrue(setup.isFinishing());
        assertTrue(MTPreferenceUtil.isStepCounterEnable());
        // a fresh install ran only the second encryption migration: its flag is the one set
        assertTrue(MTPreferenceUtil.isDBEncryptionVerified2());
        assertFalse(MTPreferenceUtil.isDBEncryptionVerified());

        // the first reading is the baseline; the next one's difference is today's steps
        Service first = reading(1000);
        // Nothing is stored for the baseline reading of 1000.
        assertNull(todaysSteps());
        // The service stops itself and unregisters its listener after one reading, so each alarm
        // takes a single sample.
        assertTrue(shadowOf(first).isStoppedBySelf());
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        reading(1500);
        MTHealthData steps = DBQuery.queryDeviceSteps(new Date());
        // 1500 − 1000 = 500 steps for today.
        assertEquals(500f, steps.getValueAsFloat(), 0);
        assertEquals("Total Steps", steps.getFieldId());
        assertEquals("device", steps.getOrigin());

        // The set-up result is passed back through the earlier screens to reach home.
        Activity home = WeightJobs.follow(AppScreens.result(welcome, onboard, setup));
        List<String> shown = AppScreens.texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Steps", "500")));
        // Pressing the step figure opens the steps chart.
        assertTrue(AppScreens.press(home, "500"));
        AppScreens.settle(home);
        View chart = home.getWindow().getDecorView();
        assertTrue(AppScreens.texts(chart).contains("Daily average steps"));
        // Today's bar (day 0) holds only the 500.
        assertEquals(List.of(500f), WeightJobs.barValues(chart, WeightJobs.day(0)));
    }

    @Test
    public void midnightRecordStartsTheNextCountFromTheLastTotal() {
        stepCounter();
        WeightJobs.home();
        MTPreferenceUtil.setStepCounterEnable(true);
        // Starts the alarms directly instead of through set-up.
        MTSensorUtil.startStepSensoring(RuntimeEnvironment.getApplication());
        reading(1000);
        reading(1800);
        // 1800 − 1000 = 800.
        assertEquals(800f, todaysSteps(), 0);

        // The midnight service stores the current total as the baseline for the next day and stops
        // itself.
        Service midnight = fire(MTRecordMidnightStepCountServices.class.getName());
        assertTrue(shadowOf(midnight).isStoppedBySelf());
        assertEquals(1800f, MTSensorUtil.getLastRecordedStepsTillYesterday(), 0);
        reading(1900);
        // 1900 − 1800 = 100, and it replaces today's record instead of adding one.
        assertEquals(100f, todaysSteps(), 0);
        assertEquals(1, DBQuery.queryAll("Total Steps", new Date()).size());
    }

    /** The daily goal at midnight is judged on the day's steps, not on the counter's total. */
    @Test
    public void midnightRecordJudgesTheGoalOnTheDaysSteps() {
        stepCounter();
        WeightJobs.home();
        MTPreferenceUtil.setStepCounterEnable(true);
        MTSensorUtil.startStepSensoring(RuntimeEnvironment.getApplication());
        // the phone has not restarted for days: its counter already stands at 20000
        reading(20000);
        reading(20500);
        assertEquals(500f, todaysSteps(), 0);

        fire(MTRecordMidnightStepCountServices.class.getName());
        assertEquals(20500f, MTSensorUtil.getLastRecordedStepsTillYesterday(), 0);
        // The goal flag stays false, so the 20500 total was not taken as the day's steps.
        assertFalse(MTPreferenceUtil.getBooleanForKey("firstStepGoalMade", false));
    }

    @Test
    public void stepsAreStoredOnlyWithTheCounterOnAfterTheSecondMigration() {
        stepCounter();
        WeightJobs.home();
        // This first call sets the baseline of 1000.
        record(1000);

        // not switched on: the total moves on, nothing is stored
        record(1200);
        assertNull(todaysSteps());
        // The last total still moves to 1200 even though nothing is stored.
        assertEquals(1200f, MTSensorUtil.getLastRecordedStepsTillNow(), 0);

        // switched on, but the second migration not verified (the first one's flag does not do)
        MTPreferenceUtil.setStepCounterEnable(true);
        MTPreferenceUtil.setDBEncryptionVerified2(false);
        MTPreferenceUtil.setDBEncryptionVerified(true);
        // Not stored: the flag of the first migration does not stand in for the second one's.
        record(1300);
        assertNull(todaysSteps());

        MTPreferenceUtil.setDBEncryptionVerified2(true);
        record(1400);
        // 1400 − 1000 = 400, counted from the first reading's baseline, not from 1200 or 1300.
        assertEquals(400f, todaysSteps(), 0);

        // the counter restarted the same day: the steps already counted are kept
        record(100);
        // After the reset, the 400 already counted is kept and the 100 is added: 400 + 100 = 500,
        // still in one record.
        assertEquals(500f, todaysSteps(), 0);
        assertEquals(1, DBQuery.queryAll("Total Steps", new Date()).size());

        // without a step counter the switch reads off
        shadowOf(sensors()).removeSensor(COUNTER);
        // The enable setting was stored as true above, so this result also depends on the sensor
        // being present.
        assertFalse(MTPreferenceUtil.isStepCounterEnable());
    }

    @Test
    public void featureFlagOffLeavesTheStepCounterOutOfSetUp() {
        stepCounter();
        WeightJobs.home();
        // The activity is built but not created; its list of set-up steps is read twice, before
        // and after the flag changes.
        IESetupActivity setup = Robolectric.buildActivity(IESetupActivity.class).get();
        assertTrue(hasStepCounterStep(setup.getSetupFragments()));
        MTFeatureFlagsManager.getInstance().setFlagsForMotionProcessor(false);
        try {
            assertFalse(hasStepCounterStep(setup.getSetupFragments()));
        } finally {
            // Restored in finally so later tests in the same process see the flag on.
            MTFeatureFlagsManager.getInstance().setFlagsForMotionProcessor(true);
        }
    }

    /**
     * True if any step is the step-counter option.
     */
    private static boolean hasStepCounterStep(List<MTSetupFragment> steps) {
        for (MTSetupFragment step : steps) {
            if (step instanceof MTStepCounterOptionFragment) {
                return true;
            }
        }
        return false;
    }
}
