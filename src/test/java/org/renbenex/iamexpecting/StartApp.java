/*
 * Runs the app from its launcher activity the way a first-time user would and records each screen
 * it reaches. start walks the chain of activities by hand: each tap or result makes the current
 * activity start the next intent, AppScreens.settle returns that intent, and AppScreens.start
 * launches it. In this way the splash leads to set-up, set-up's result brings the splash back to
 * send the user home, and home's drawer then visits every item in turn. show prints each screen
 * and, once the window has a size, saves a PNG of it.
 */
package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.MTInitializer;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the program, with Robolectric as the host: starts the server stand-in, launches the
 * manifest's launcher activity as a device would, and plays a fresh install's user: set-up, home,
 * then each screen of the drawer. Prints each screen's class and visible texts (a PNG of each goes
 * to target/screens). See README.md.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class StartApp {

    /**
     * The list ends with Home, so the walk through the drawer finishes on the home screen.
     */
    private static final String[] DRAWER = {"Week by Week", "Video Library", "Symptoms Manual", "Progress Charts",
            "Calendar", "Notifications", "Settings", "Home"};

    @Test
    public void start() throws Exception {
        AppScreens.server();
        // Turned on with -Dstart.log=true. Robolectric's log then goes to standard output and the
        // app's debug mode is switched on.
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
            MTInitializer.setDebug(true);
        }
        // A fresh install (no due date, no account) shows the welcome screen; "Get Started" opens set-up.
        Activity splash = AppScreens.start(AppScreens.launcher());
        AppScreens.settle(splash);
        show("welcome", splash);
        AppScreens.tap(splash, "Get Started");
        Intent onboard = AppScreens.settle(splash);
        // The onboard intent itself is passed to receiveResult below, so a copy of it is launched
        // here.
        Activity setup = AppScreens.start(new Intent(onboard));
        AppScreens.settle(setup);
        show("set-up", setup);

        // The user picks a due date 120 days ahead and taps Done; the splash then goes home.
        AppScreens.tap(setup, "Enter due date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the picked date reaches the set-up screen before
        // it is shown.
        shadowOf(Looper.getMainLooper()).idle();
        show("due date", setup);
        AppScreens.tap(setup, "Done");
        // The splash receives set-up's result code as if it had come back from the onboard
        // request. settle then yields the intent the splash starts next, which is home.
        shadowOf(splash).receiveResult(onboard, shadowOf(setup).getResultCode(), null);
        Activity main = AppScreens.start(new Intent(AppScreens.settle(splash)));
        AppScreens.settle(main);
        show("home", main);

        // The drawer (home's Menu button, elsewhere the bar's drawer icon) reaches each screen.
        for (String item : DRAWER) {
            // tap returns false when no "Menu" text is found, as on screens other than home, so
            // the bar's drawer icon is tried instead.
            if (!AppScreens.tap(main, "Menu")) {
                AppScreens.tap(main, "Open navigation drawer");
            }
            // The drawer item is tapped only after these frames have run, and the screen is shown
            // only after the second batch.
            AppScreens.frames(main, 1000);
            AppScreens.tap(main, item);
            AppScreens.frames(main, 1000);
            AppScreens.settle(main);
            show("drawer " + item, main);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("[" + name + "] " + activity.getClass().getName() + " " + AppScreens.texts(root));
        // A window that has not been laid out yet has zero size, and Bitmap.createBitmap rejects a
        // zero width or height. Such a screen is therefore printed but not saved.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Spaces in the name become dashes in the file name, so "drawer Week by Week" is saved
            // as drawer-Week-by-Week.png. An existing file of that name is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(dir, name.replace(' ', '-') + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
