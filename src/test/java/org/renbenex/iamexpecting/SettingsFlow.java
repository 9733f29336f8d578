package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.Calendar;

import org.renbenex.iamexpecting.util.PreferenceUtil;

/**
 * The user's way through the settings jobs: reaching home from the launcher (after a first start,
 * with a due date and set-up done, as StartApp does), opening the drawer, tapping list rows.
 */
public final class SettingsFlow {

    private SettingsFlow() {
    }

    /** Starts the app from the launcher and returns the home screen (IAEMainActivity). */
    public static Activity home() {
        AppScreens.server();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        Intent next = AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        Activity home = AppScreens.start(next);
        AppScreens.settle(home);
        return home;
    }

    /** Lets the main looper run while the screen draws its frames (drawer slides, list layout). */
    public static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Opens the drawer with the screen's menu button and taps the drawer row labelled label. */
    public static boolean drawer(Activity activity, String label) {
        openDrawer(activity);
        boolean tapped = row(activity, label);
        frames(activity);
        return tapped;
    }

    /** Opens the drawer with the screen's menu button. */
    public static void openDrawer(Activity activity) {
        View menu = AppScreens.find(activity.getWindow().getDecorView(), "Menu");
        (menu != null ? menu : activity.findViewById(org.renbenex.medtracker.R.id.ab_previous)).performClick();
        frames(activity);
    }

    /** Runs the services of the given classes the app started (as the system would), in order. */
    public static void runServices(Class<?>... types) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            for (Class<?> type : types) {
                if (type.getName().equals(started.getComponent().getClassName())) {
                    if (android.app.IntentService.class.isAssignableFrom(type)) {
                        org.robolectric.Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), started)
                                .create().handleIntent();
                    } else {
                        org.robolectric.Robolectric.buildService(type.asSubclass(android.app.Service.class), started)
                                .create().startCommand(0, 1);
                    }
                }
            }
        }
    }

    /** Taps the shown list row holding the text label (as a finger on the row does). */
    public static boolean row(Activity activity, String label) {
        View view = AppScreens.find(activity.getWindow().getDecorView(), label);
        while (view != null && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        boolean clicked = list.performItemClick(view, position, list.getItemIdAtPosition(position));
        frames(activity);
        return clicked;
    }

    /** Presses the shown view labelled label, or the row around it that answers the press. */
    public static boolean press(Activity activity, String label) {
        View view = AppScreens.find(activity.getWindow().getDecorView(), label);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    /** The fragment shown in the container's content frame. */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(org.renbenex.medtracker.R.id.content_frame);
    }
}
