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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.util.PreferenceUtil;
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
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the screen the intent names and lets it settle. */
    public static Activity open(Intent intent) {
        Activity activity = AppScreens.start(intent);
        AppScreens.settle(activity);
        return activity;
    }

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
