package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import healthserver.HealthServer;

/**
 * What the tests and the start example do as the host and the user: run the server stand-in,
 * start the activity an intent names (as the platform resolves it), let the app's main looper and
 * background work run, find and tap views by their text.
 */
public final class AppScreens {

    private AppScreens() {
    }

    /** The server stand-in of this JVM (started on first use). */
    public static HealthServer server() {
        try {
            return HealthServer.start(new File("target/stub-server"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher intent of the manifest. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts (create, start, resume, visible) the activity that answers the intent, or null if none does. */
    public static Activity start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper and waits for background work until the condition holds (at most the timeout). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Lets the app run until it starts an activity (returned), or its main looper and its own threads
     * (requests, database work, tasks) have been quiet for a quarter of a second (null; at most 30 s).
     */
    public static Intent settle(Activity activity) {
        final Intent[] started = new Intent[1];
        final long[] quietSince = {0};
        waitFor(() -> {
            started[0] = nextStarted();
            if (started[0] != null) {
                return true;
            }
            if (appBusy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince[0] = 0;
                return false;
            }
            if (quietSince[0] == 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 250;
        }, 30000);
        return started[0];
    }

    /** True while another thread runs, sleeps or waits in the app's code. */
    public static boolean appBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || state == Thread.State.NEW) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("org.renbenex.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the shown TextViews (and buttons) under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view under root whose text (else, for an icon, content description) is label, or null. */
    public static View find(View root, String label) {
        View found = find(root, label, false);
        return found != null ? found : find(root, label, true);
    }

    private static View find(View root, String label, boolean description) {
        if (!root.isShown()) {
            return null;
        }
        if (description ? root.getContentDescription() != null && label.contentEquals(root.getContentDescription())
                : root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label, description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the shown view labelled label (the user's part), as a finger does: the view or its
     * nearest clickable ancestor, or the list row it sits in; false if there is none or it is
     * disabled.
     */
    public static boolean tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (!v.isEnabled()) {
                return false;
            }
            if (v.isClickable()) {
                return v.performClick();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return view != null && view.performClick();
    }

    /**
     * Lets ms of the app's time pass in frames, drawing the window each frame as the device does
     * (what moves only when drawn, such as the drawer sliding open, moves).
     */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
