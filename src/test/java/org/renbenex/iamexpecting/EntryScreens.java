package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.view.MTCalendarDayView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the data-entry tests do as the user on top of AppScreens: reach home as StartApp does, tap
 * list rows and fan buttons, open the drawer, let frames pass, and keep the home activity's
 * lifecycle (paused while another screen is on top, resumed when it closes).
 */
public final class EntryScreens {

    private EntryScreens() {
    }

    /**
     * A first start, then a due date 120 days ahead and set-up done, then the launcher again:
     * the controller of the home activity the splash starts.
     */
    public static ActivityController<? extends Activity> home() {
        AppScreens.server();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        Intent next = AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        ActivityController<? extends Activity> home = controller(next);
        AppScreens.settle(home.get());
        return home;
    }

    /** Creates, starts and resumes the activity that answers the intent, keeping its controller. */
    public static ActivityController<? extends Activity> controller(Intent intent) {
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                .activityInfo.name;
        try {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            OPENED.add(controller);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** The other screen closed: the home activity comes back to the front. */
    public static void back(ActivityController<? extends Activity> home) {
        home.pause().stop().restart().start().resume();
        AppScreens.settle(home.get());
    }

    /**
     * Taps the shown view labelled label as a finger would: the nearest clickable view around it,
     * or the row of the list it sits in.
     */
    public static boolean tap(Activity activity, String label) {
        return tap(activity.getWindow().getDecorView(), label);
    }

    /** As tap(activity, label), under the given root (a dialog's window). */
    public static boolean tap(View root, String label) {
        View view = AppScreens.find(root, label);
        if (view == null) {
            return false;
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                return v.performClick();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /** A short touch (down, then up) in the middle of the view. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A swipe across the view from right to left (dx < 0) or left to right (dx > 0). */
    public static void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Lets ms of screen time pass, drawing each frame (animations such as the drawer run on draws). */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    /** Opens the drawer with its handle (the home screen's menu button or the bar's) and picks the item. */
    public static boolean menu(Activity activity, String item) {
        View button = activity.findViewById(R.id.btn_menu);
        if (button == null || !button.isShown()) {
            button = activity.findViewById(org.renbenex.medtracker.R.id.ab_previous);
        }
        button.performClick();
        frames(activity, 1000);
        boolean tapped = tap(activity, item);
        frames(activity, 1000);
        AppScreens.settle(activity);
        return tapped;
    }

    /** Opens the home screen's "+" fan and touches its item: the intent that item starts. */
    public static Intent fan(Activity home, String item) {
        touch(home.findViewById(R.id.iv_add));
        frames(home, 1000);
        touch((View) AppScreens.find(home.getWindow().getDecorView(), item).getParent());
        return AppScreens.nextStarted();
    }

    /** Logs the symptom for today from the home screen's symptoms card and waits until it is stored. */
    public static void logToday(ActivityController<? extends Activity> home, String symptom) {
        if (!tap(home.get(), "How are you feeling today?")) {
            throw new AssertionError("no symptoms card");
        }
        Activity entry = open(AppScreens.nextStarted());
        if (!tap(entry, symptom) || !AppScreens.tap(entry, "Close")
                || !AppScreens.waitFor(() -> DBQuery.queryAll(symptom).size() == 1, 5000)) {
            throw new AssertionError(symptom + " not logged");
        }
        back(home);
    }

    /** The calendar's cell of the shown month's day. */
    public static MTCalendarDayView dayCell(Activity activity, int dayOfMonth) {
        return activity.findViewById(R.id.cal_layout).findViewWithTag("current" + dayOfMonth);
    }

    /** What a calendar cell draws: its field (the nine icons, the note and appointment marks). */
    public static Object drawn(MTCalendarDayView cell, String field) {
        try {
            Field f = MTCalendarDayView.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(cell);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The views of the given type under root, shown or not, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
