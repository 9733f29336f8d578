/*
 * Host-side helpers for framework tests. They start the server before the application exists, hand
 * results between activity controllers in platform order, let time pass in 50 ms steps while
 * drawing every window, and find windows that belong to neither an activity nor a dialog.
 * reachHome chains these: it runs the first start, closes the welcome, marks set-up done through
 * AppScreens.setUpDone and launches the splash again until it routes home.
 */
package org.renbenex.medtracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.renbenex.iamexpecting.AppScreens;
import org.robolectric.android.controller.ActivityController;

/**
 * What the framework's tests do as the host beyond AppScreens: serve before the application's
 * start (whose onCreate already downloads), keep each activity's lifecycle as the platform would,
 * advance the clock, and look at the overlay windows (banners) the app adds.
 */
public final class FrameworkHost {

    /**
     * Static helpers only, so there are no instances.
     */
    private FrameworkHost() {
    }

    /**
     * Starts the server stand-in before Robolectric creates the application (call from
     * {@code @BeforeClass}). The JDK's TLS classes are set up first, while the JDK's own EC
     * parameters are still the first ones installed.
     */
    public static void serveBeforeStart() {
        try {
            SSLContext.getDefault().createSSLEngine();
        } catch (Exception e) {
            // Any failure while setting up TLS stops the test class before the server starts.
            throw new IllegalStateException(e);
        }
        AppScreens.server();
    }

    /**
     * The platform's part when an activity started for a result by caller has finished: it goes
     * away, and caller gets its result and comes back to the front.
     */
    public static void returnTo(ActivityController<? extends Activity> caller, Intent started,
                                ActivityController<? extends Activity> finished) {
        // The result code and intent are read before the finished activity is destroyed.
        Activity done = finished.get();
        int code = shadowOf(done).getResultCode();
        Intent data = shadowOf(done).getResultIntent();
        // The finished activity is torn down first, then the caller receives the result and
        // resumes, in the platform's order.
        finished.pause().stop().destroy();
        shadowOf(caller.get()).receiveResult(started, code, data);
        caller.resume();
    }

    /**
     * Lets the given time pass, on the wall clock (the app's timers) and the main looper's clock
     * (its posted tasks and animations) alike.
     */
    public static void pass(long ms) {
        // Time passes in 50 ms slices, each idling the looper, drawing a frame and sleeping 50 ms
        // of real time. For example, pass(800) runs 16 slices. A value that is not a multiple of
        // 50 rounds up: pass(120) runs 3 slices, 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on to the next slice.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Draws each window once, as the screen would (views that scroll or slide move on in draw). */
    public static void drawFrame() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Windows not yet laid out have zero width or height and are skipped, since a bitmap
            // of that size cannot be created.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The shown root views of the windows the app added itself, beside activities and dialogs (banners). */
    public static List<View> overlays() {
        List<View> views = new ArrayList<View>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Activities and dialogs have a DecorView as their window root, so any other shown
            // root counts as an overlay.
            if (!view.getClass().getName().endsWith(".DecorView") && view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    /** The texts of all overlay windows. */
    public static List<String> overlayTexts() {
        List<String> texts = new ArrayList<String>();
        for (View view : overlays()) {
            texts.addAll(AppScreens.texts(view));
        }
        return texts;
    }

    /** The user opens the drawer with the bar's button and picks the item labelled label, on the clock. */
    public static void openFromMenu(Activity activity, String label) {
        // ab_previous opens the drawer, and 800 ms let it slide before the label is pressed.
        assertTrue(activity.findViewById(R.id.ab_previous).performClick());
        pass(800);
        assertTrue(AppScreens.press(activity.getWindow().getDecorView(), label));
        pass(800);
    }

    /** Taps label in whichever overlay window shows it. */
    public static boolean tapOverlay(String label) {
        for (View view : overlays()) {
            // The search stops at the first overlay where the press succeeds.
            if (AppScreens.press(view, label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * As StartApp, with the platform's lifecycle: the program starts (its services run), the first
     * start shows the welcome, which the user leaves; with a due date and set-up done the next
     * start routes to the home screen, and the splash goes away. Returns the home screen.
     */
    public static ActivityController<? extends Activity> reachHome() {
        // Services the application queued run before the first launch.
        AppScreens.runServices();
        ActivityController<? extends Activity> welcome = AppScreens.launch(AppScreens.launcher());
        AppScreens.settle(welcome.get());
        AppScreens.runServices();
        // The welcome is left, that is destroyed, before the second start.
        welcome.pause().stop().destroy();
        // setUpDone(120) makes the next launch route home instead of to the welcome.
        AppScreens.setUpDone(120);
        ActivityController<? extends Activity> splash = AppScreens.launch(AppScreens.launcher());
        Intent home = AppScreens.settle(splash.get());
        // Null means the splash started nothing, so the splash's texts are reported to show where
        // it stopped.
        if (home == null) {
            throw new AssertionError("the start did not route on: " + AppScreens.texts(splash.get().getWindow().getDecorView()));
        }
        // The splash is paused before home launches and stopped after, the platform's order when
        // one activity starts another.
        splash.pause();
        ActivityController<? extends Activity> controller = AppScreens.launch(home);
        splash.stop().destroy();
        AppScreens.settle(controller.get());
        return controller;
    }
}
