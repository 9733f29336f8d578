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
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import healthserver.HealthServer;

/**
 * The host's part, as a device would do it: starts the server stand-in, launches the manifest's
 * launcher activity, follows each activity the app starts, and prints each screen's class and its
 * visible texts (a PNG of each goes to target/screens). Run: see README.md.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A fresh install (no due date, no account): the user taps "Get Started" and set-up opens. Once
     * set-up has stored a due date and marked itself done, the next start goes to the home screen.
     */
    @Test
    public void start() throws Exception {
        run("fresh install", "Get Started");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        run("due date set");
    }

    private void run(String name, String... taps) throws Exception {
        HealthServer.start(new File("target/stub-server"));
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            org.renbenex.medtracker.MTInitializer.setDebug(true);
        }
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        int tap = 0;
        for (int step = 1; next != null && step <= 8; step++) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                System.out.println("[" + name + "] nothing answers " + next);
                return;
            }
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = settle(activity);
            show(name, step, activity);
            if (next == null && tap < taps.length && click(activity.getWindow().getDecorView(), taps[tap])) {
                System.out.println("[" + name + "] the user taps \"" + taps[tap++] + "\"");
                next = settle(activity);
            }
        }
    }

    /**
     * Lets the main looper and the app's background work run until the app starts an activity, or
     * its screen has stayed the same for two seconds (at most 30 seconds).
     */
    private static Intent settle(Activity activity) throws InterruptedException {
        String last = null;
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            String now = texts.toString();
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (!texts.isEmpty() && System.currentTimeMillis() - stableSince > 2000) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static boolean click(View view, String label) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(String name, int step, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[" + name + "] screen " + step + ": " + activity.getClass().getName() + " " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + "-" + step + "-"
                    + activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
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
}
