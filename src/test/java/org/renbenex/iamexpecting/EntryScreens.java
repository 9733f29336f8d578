/*
 * Drives the app's screens as a user would for the data-entry tests, on top of AppScreens. Every
 * controller that home or controller hands out goes into the shared OPENED list, and closeAll must
 * run after each test to take down the ones still alive and empty the list. logToday chains the
 * other helpers: it presses the home card, opens the entry screen that was started, logs the
 * symptom, waits for the store, and then back brings home to the front. swipe and drawn work on
 * views directly, one through synthetic touch events and the other through reflection.
 */
package org.renbenex.iamexpecting;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.view.MTCalendarDayView;
import org.robolectric.android.controller.ActivityController;

/**
 * What the data-entry tests do as the user on top of AppScreens: keep each screen's lifecycle (home
 * paused while another screen is on top, resumed when it closes; all closed at the end), swipe,
 * log a symptom, and read what a calendar cell draws.
 */
public final class EntryScreens {

    private EntryScreens() {
    }

    /** Home as AppScreens reaches it (due date 120 days ahead), closed with the others at the end. */
    public static ActivityController<? extends Activity> home() {
        ActivityController<? extends Activity> home = AppScreens.home(120);
        OPENED.add(home);
        return home;
    }

    /** Creates, starts and resumes the activity that answers the intent, keeping its controller. */
    public static ActivityController<? extends Activity> controller(Intent intent) {
        ActivityController<? extends Activity> controller = AppScreens.launch(intent);
        OPENED.add(controller);
        return controller;
    }

    /** Starts the screen the intent names and lets it settle. */
    public static Activity open(Intent intent) {
        Activity activity = controller(intent).get();
        AppScreens.settle(activity);
        return activity;
    }

    /**
     * Closes every screen opened here that is still open, as the platform would at the end of the
     * session: the app's static registries (e.g. the data-entry rows asked to save on Done) then
     * hold nothing of this test.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            // A controller whose activity is already destroyed is skipped, so each one is taken
            // down only once.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Cleared so the next test starts with no controllers left from this one.
        OPENED.clear();
    }

    /**
     * Static, so it outlives a single test. Within this class only closeAll empties it.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** The other screen closed: the home activity comes back to the front. */
    public static void back(ActivityController<? extends Activity> home) {
        // The whole cover-and-return sequence is played here at once. Pause and stop act as if
        // another screen covered home, then restart, start and resume follow as they do when the
        // screen on top closes.
        home.pause().stop().restart().start().resume();
        AppScreens.settle(home.get());
    }

    /** A swipe across the view from right to left (dx < 0) or left to right (dx > 0). */
    public static void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre and moves only sideways. For a view 400 wide and
        // dx -300, it runs from x 200 to x -100, which ends outside the view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // All three events share the same down time. The move comes 30 ms after the down and the
        // up 60 ms after it, at the same point as the move, so the whole swipe covers dx in 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Logs the symptom for today from the home screen's symptoms card and waits until it is stored. */
    public static void logToday(ActivityController<? extends Activity> home, String symptom) {
        if (!AppScreens.press(home.get(), "How are you feeling today?")) {
            throw new AssertionError("no symptoms card");
        }
        Activity entry = open(AppScreens.nextStarted());
        // These checks short-circuit, so a failed press skips both the tap and the wait. The wait
        // needs exactly one stored entry for the symptom, so a second entry for it also fails.
        if (!AppScreens.press(entry, symptom) || !AppScreens.tap(entry, "Close")
                || !AppScreens.waitFor(() -> DBQuery.queryAll(symptom).size() == 1, 5000)) {
            throw new AssertionError(symptom + " not logged");
        }
        back(home);
    }

    /** The calendar's cell of the shown month's day. */
    public static MTCalendarDayView dayCell(Activity activity, int dayOfMonth) {
        // Cells of the shown month are tagged "current" followed by the day, for example
        // "current15" for the 15th.
        return activity.findViewById(R.id.cal_layout).findViewWithTag("current" + dayOfMonth);
    }

    /** What a calendar cell draws: its field (the nine icons, the note and appointment marks). */
    public static Object drawn(MTCalendarDayView cell, String field) {
        try {
            // Reads a private field by its name. A wrong name throws NoSuchFieldException, which
            // reaches the caller wrapped in IllegalStateException.
            Field f = MTCalendarDayView.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(cell);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
