package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
     * Lets the app run until it starts an activity (returned), or the activity's visible texts have
     * stayed the same for two seconds (null; at most 30 seconds).
     */
    public static Intent settle(Activity activity) {
        final Intent[] started = new Intent[1];
        final String[] last = {null};
        final long[] stableSince = {System.currentTimeMillis()};
        waitFor(() -> {
            started[0] = nextStarted();
            if (started[0] != null) {
                return true;
            }
            List<String> texts = texts(activity.getWindow().getDecorView());
            String now = texts.toString();
            if (!now.equals(last[0])) {
                last[0] = now;
                stableSince[0] = System.currentTimeMillis();
                return false;
            }
            return !texts.isEmpty() && System.currentTimeMillis() - stableSince[0] > 2000;
        }, 30000);
        return started[0];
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

    /** The shown view under root whose text is label, or null. */
    public static View find(View root, String label) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view labelled label (the user's part); false if there is none. */
    public static boolean tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        return view != null && view.performClick();
    }
}
