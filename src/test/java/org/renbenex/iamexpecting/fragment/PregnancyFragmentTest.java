package org.renbenex.iamexpecting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.BabyBirthInfoEntryActivity;
import org.renbenex.iamexpecting.activity.DueDateActivity;
import org.renbenex.iamexpecting.activity.InitialWeightActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTWebViewFragment;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Home (PregnancyFragment): the header, the day picker, the day's cards, the "+" button and the prompts. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PregnancyFragmentTest {

    @Before
    public void newInstall() {
        // Clears the account cached in the MTAccountManager singleton so each test begins without
        // one.
        MTAccountManager.getInstance().resetCachedAccount();
    }

    /**
     * 120 days before the due date: week 22, the 2nd trimester; each day of the week shows the
     * cards its row of the table picks, filled from the server's content for the week; the to-do
     * tick is kept.
     */
    @Test
    public void homeShowsTheDayAndTheWeeksCards() throws JSONException {
        MTBaseActivity main = AppScreens.home(120).get();
        List<String> texts = texts(main);
        // Each number follows its label in the text list, so indexOf plus one reads the value
        // under the label.
        assertEquals("22", texts.get(texts.indexOf("Week") + 1));
        assertEquals("120", texts.get(texts.indexOf("Days to go") + 1));
        assertTrue(texts.contains("You are in the 2nd trimester"));
        assertTrue(texts.contains("How are you feeling today?"));
        assertTrue(texts.contains(served(22, "tip_1", "text")));

        // Next moves one day ahead: 119 days to go is 161 days passed, and 161 / 7 = 23, so week
        // 23.
        next(main);
        texts = texts(main);
        assertEquals("23", texts.get(texts.indexOf("Week") + 1));
        assertEquals("119", texts.get(texts.indexOf("Days to go") + 1));
        // Days ahead show different cards: day 1 brings this_week_1 and video_1, day 2 brings
        // this_week_2 and video_2, and day 3 the top symptom and article.
        assertTrue(texts.contains(served(23, "this_week_1", "text")));
        assertTrue(texts.contains(served(23, "video_1", "title")));
        next(main);
        assertTrue(texts(main).contains(served(23, "this_week_2", "text")));
        assertTrue(texts(main).contains(served(23, "video_2", "title")));
        next(main);
        assertTrue(texts(main).contains("Top symptom this week"));
        assertTrue(texts(main).contains(served(23, "article_1", "title")));
        next(main);
        next(main);
        next(main);
        // Three more steps reach day 6, which shows the symptom recap and the to-do card.
        assertTrue(texts(main).contains("Symptom recap"));
        String todo = served(23, "todo_1", "text");
        assertTrue(AppScreens.tap(main, todo));
        // The tick is stored per week: the first tap sets week 23's value to 1, and the second
        // sets it back to 0.
        assertEquals(1, PreferenceUtil.getToDoItemChecked(23));
        assertTrue(AppScreens.tap(main, todo));
        assertEquals(0, PreferenceUtil.getToDoItemChecked(23));

        // Text index 2 is the picker's date label; tapping it returns to today, week 22.
        assertTrue(AppScreens.tap(main, texts(main).get(2)));
        AppScreens.settle(main);
        assertTrue(texts(main).get(2).startsWith("Today"));
        assertEquals("22", texts(main).get(texts(main).indexOf("Week") + 1));
    }

    /** The cards open their screens: add symptom, weight, a top symptom, learn more, and the "+" button's weight. */
    @Test
    public void cardsOpenTheirScreens() throws JSONException {
        MTBaseActivity main = AppScreens.home(120).get();
        assertTrue(AppScreens.tap(main, "How are you feeling today?"));
        Intent symptoms = AppScreens.nextStarted();
        // The symptom card starts the section input screen by action rather than by class.
        assertEquals("org.renbenex.iamexpecting.section_input", symptoms.getAction());
        assertTrue(AppScreens.tap(main, "Set your current weight"));
        assertEquals(InitialWeightActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());

        // The + button opens a fan; touching the Weight label's parent, the item itself, starts
        // the weight entry screen.
        touch(main.findViewById(R.id.iv_add));
        touch((View) AppScreens.find(main.getWindow().getDecorView(), "Weight").getParent());
        assertEquals(InitialWeightActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());

        next(main);
        // The link names the week of the day shown, 23, and opens week by week on that week.
        assertTrue(AppScreens.tap(main, "Learn more about week 23"));
        AppScreens.settle(main);
        assertTrue(main.currentFragment instanceof IAEWeeklyFragment);
        assertTrue(texts(main).contains("Week 23"));
        assertTrue(texts(main).contains(served(23, "article_1", "title")));
        main.onBackPressed();
        AppScreens.settle(main);

        next(main);
        next(main);
        next(main);
        // The first top symptom's name is the text right after the card's heading.
        String symptom = texts(main).get(texts(main).indexOf("Top symptom this week") + 1);
        assertTrue(AppScreens.tap(main, symptom));
        AppScreens.settle(main);
        assertTrue(main.currentFragment instanceof MTWebViewFragment);
    }

    /**
     * From week 36 the home asks whether the baby has arrived; a date sets the birth, and the home
     * turns to the baby's weeks with the announcement card. After a miscarriage it offers a new
     * pregnancy and the diet app.
     */
    @Test
    public void cardsFollowThePregnancyStatus() {
        // 20 days ahead leaves 260 days passed, and 260 / 7 rounds down to week 37, so the arrival
        // question shows.
        MTBaseActivity main = AppScreens.home(20).get();
        assertTrue(AppScreens.tap(main, "Has your baby arrived?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the question opens a date picker; idling the main looper lets it show before
        // it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(main);
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH, PreferenceUtil.getPregnancyStatus());
        assertEquals(MTDateUtil.getTodayMidnightInLocal().getTime(), PreferenceUtil.getArrivalDate().getTime());
        next(main);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Baby's age") && texts.contains("Announce your baby"));
        assertFalse(texts.contains("Has your baby arrived?"));
        assertTrue(AppScreens.tap(main, "Announce your baby"));
        assertEquals(BabyBirthInfoEntryActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());

        // The status is set straight in preferences, with no dialog, and then read after a picker
        // step.
        PreferenceUtil.setPregnancyStatus(PreferenceUtil.PREG_FINAL_STATUS.MISCARRIAGE);
        next(main);
        texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Expecting again?") && texts.contains("Eat well for two"));
        assertFalse(texts.contains("Announce your baby"));
        assertTrue(AppScreens.tap(main, "Expecting again?"));
        assertEquals(DueDateActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());
    }

    /** Used often enough, the home brings its prompts one visit at a time: chart, invite, then post-partum. */
    @Test
    public void promptsComeOneVisitAtATime() {
        // A usage count of 7 is stored before the home starts, and the charts prompt shows on the
        // first visit.
        MTBaseActivity main = AppScreens.home(20, () -> MTPreferenceUtil.setUsageCount(7)).get();
        assertTrue(dialogTexts().contains("New: progress charts"));
        // Try it opens the charts fragment; going back returns to home for the next visit.
        tapIn(ShadowDialog.getLatestDialog(), "Try it");
        AppScreens.settle(main);
        assertTrue(main.currentFragment instanceof IAEChartsFragment);
        main.onBackPressed();

        // Each visit brings at most one prompt, in order: invite, then post-partum, then none.
        visitAgain(main);
        assertTrue(dialogTexts().contains("Share the journey"));
        ShadowDialog.getLatestDialog().dismiss();
        visitAgain(main);
        assertTrue(dialogTexts().contains("After your baby arrives"));
        ShadowDialog.getLatestDialog().dismiss();
        visitAgain(main);
        // The latest dialog is still the dismissed one, so it not showing means no new prompt
        // opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With a step counter the home offers to turn it on, and the weight card shows the day's weight
     * and steps; 13 lb over the pre-pregnancy weight is in week 22's normal range for its BMI.
     */
    @Test
    public void stepCounterPromptAndTodaysWeightAndSteps() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers a step counter in the shadow SensorManager before the home starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        MTBaseActivity main = AppScreens.home(120, () -> {
            // Usage count 2 is stored before start; at this count the step prompt is the one that
            // shows.
            MTPreferenceUtil.setUsageCount(2);
            Date today = MTDateUtil.getTodayMidnightInLocal().getTime();
            PreferenceUtil.setHeightInInches(66);
            PreferenceUtil.setPrePregWeightInLb(145);
            // 158 lb is 13 over 145; BMI 703 × 145 / 66² ≈ 23.4, and 13 lb falls inside week 22's
            // normal range.
            new MTHealthData(today, "Weight", "158").saveToDBOnly();
            new MTHealthData(today, "Total Steps", "4321").saveToDBOnly();
        }).get();
        assertTrue(dialogTexts().contains("Count your steps"));
        tapIn(ShadowDialog.getLatestDialog(), "Turn on");
        assertTrue(MTPreferenceUtil.isStepSensorEverEnabled());
        // The steps reach the card later than the start, so the test waits up to 5000 ms for 4321.
        AppScreens.waitFor(() -> texts(main).contains("4321"), 5000);
        assertTrue(texts(main).toString(), texts(main).contains("158.0 lb - Normal range") && texts(main).contains("4321"));
    }

    private static List<String> texts(MTBaseActivity main) {
        return AppScreens.texts(main.getWindow().getDecorView());
    }

    /** The day picker's next day. */
    private static void next(MTBaseActivity main) {
        assertTrue(AppScreens.tap(main, "Next"));
        AppScreens.settle(main);
    }

    /** What the server stand-in serves for the week's card. */
    private static String served(int week, String card, String key) throws JSONException {
        String body = AppScreens.server().store().getDocument("/resources/mobile-apps/ie/pregnancy_data/week_" + week);
        return new JSONObject(body).getJSONObject(card).getString(key);
    }

    /** A short press, as the fan button and its items read it. */
    private static void touch(View view) {
        // Down and up come 10 ms apart at (5, 5) inside the view; both share the same down time,
        // which makes them one gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails on a closed dialog, so an earlier prompt is never read as a new one.
        assertTrue(dialog.isShowing());
        return AppScreens.texts(dialog.getWindow().getDecorView());
    }

    private static void tapIn(Dialog dialog, String label) {
        // performClick returns true only when a click listener ran, so the assert also checks the
        // label is wired.
        assertTrue(AppScreens.find(dialog.getWindow().getDecorView(), label).performClick());
    }

    /** The user leaves the app and comes back to home. */
    private static void visitAgain(MTBaseActivity main) {
        // Runs the lifecycle in the order the platform uses when the user returns, so onRestart,
        // onStart and onResume all run before settling.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppScreens.settle(main);
    }
}
