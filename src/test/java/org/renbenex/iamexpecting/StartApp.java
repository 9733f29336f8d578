package org.renbenex.iamexpecting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTInitializer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the program, with Robolectric as the host: starts the server stand-in, launches the
 * manifest's launcher activity as a device would, follows each activity the app starts, and prints
 * each screen's class and its visible texts (a PNG of each goes to target/screens). See README.md.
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
        AppScreens.server();
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
            MTInitializer.setDebug(true);
        }
        run("fresh install", "Get Started");

        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
        run("due date set");
    }

    private static void run(String name, String... taps) throws Exception {
        Intent next = AppScreens.launcher();
        int tap = 0;
        for (int step = 1; next != null && step <= 8; step++) {
            Activity activity = AppScreens.start(next);
            if (activity == null) {
                System.out.println("[" + name + "] nothing answers " + next);
                return;
            }
            next = AppScreens.settle(activity);
            show(name, step, activity);
            if (next == null && tap < taps.length && AppScreens.tap(activity, taps[tap])) {
                System.out.println("[" + name + "] the user taps \"" + taps[tap++] + "\"");
                next = AppScreens.settle(activity);
            }
        }
    }

    private static void show(String name, int step, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("[" + name + "] screen " + step + ": " + activity.getClass().getName() + " "
                + AppScreens.texts(root));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            String file = name.replace(' ', '-') + "-" + step + "-" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
