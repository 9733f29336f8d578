/*
 * Plays the host platform and the user for Robolectric tests: it resolves intents to activities
 * and services through the package manager, drives the main looper, and finds views by their shown
 * text to press, tap or type into. Most helpers end by letting the app run, through waitFor,
 * settle or frames, because the app answers presses on its looper and on its own threads. Intents
 * the app starts are read off the application's started-activity queue, and each read consumes
 * one. So settle, nextStarted and fan compete for the same entries. Started services queue up
 * likewise until runServices runs them, keeping one instance per service class for each
 * application.
 */
package org.renbenex.iamexpecting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import healthserver.HealthServer;

/**
 * What the tests and the start example do as the host and the user: run the server stand-in,
 * start the activity an intent names (as the platform resolves it), let the app's main looper and
 * background work run, run the services the app started, find, tap and type into views by their
 * text, and reach the home screen as a returning user does.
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
        ActivityController<? extends Activity> controller = launch(intent);
        return controller == null ? null : controller.get();
    }

    /** The same, keeping the activity's controller (to take it through its lifecycle). */
    public static ActivityController<? extends Activity> launch(Intent intent) {
        // When no activity in the package manager answers the intent, the result is null, not an
        // exception.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return null;
        }
        try {
            // The resolved class name is loaded and must be an Activity; a name that does not load
            // fails the test as an IllegalStateException.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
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
        // The condition is checked before the deadline, so it runs at least once even with a zero
        // timeout; each round idles the main looper, then sleeps 20 ms so other threads get to
        // run.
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
                // An interrupt counts as not met, with the flag set again for the caller.
                return false;
            }
        }
    }

    /**
     * Lets the app run until it starts an activity (returned), or its main looper and its own threads
     * (requests, database work, tasks) have been quiet for a quarter of a second (null; at most 30 s).
     */
    public static Intent settle(Activity activity) {
        // Arrays, since the lambda can only capture effectively final locals but must record the
        // intent and the start of the quiet spell.
        final Intent[] started = new Intent[1];
        final long[] quietSince = {0};
        waitFor(() -> {
            // Reading the next started activity removes it from the queue, so the intent returned
            // here is not seen by a later nextStarted.
            started[0] = nextStarted();
            if (started[0] != null) {
                return true;
            }
            if (appBusy() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                // Any activity resets the quiet spell; e.g. quiet from 1000 ms, busy at 1100 ms,
                // quiet again from 1120 ms returns true only after 1370 ms.
                quietSince[0] = 0;
                return false;
            }
            if (quietSince[0] == 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 250;
        }, 30000);
        // Null when the 30 s ran out or the app went quiet without starting an activity.
        return started[0];
    }

    /** True while another thread runs, sleeps or waits in the app's code. */
    public static boolean appBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            // The caller's thread always has this class on its stack, and this class shares the
            // app's package prefix, so that thread is skipped.
            if (thread.getKey() == Thread.currentThread() || state == Thread.State.NEW) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                // Any frame of the app's packages counts, whatever the thread's state, so a thread
                // blocked or sleeping inside app code keeps the app busy.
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
        // Hidden subtrees are skipped as a whole; isShown also needs every ancestor visible and
        // the view attached.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the index of a text in the list depends only on views that
        // show something.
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
        // Two full passes: a match by text anywhere wins over a content description found earlier
        // in layout order.
        View found = find(root, label, false);
        return found != null ? found : find(root, label, true);
    }

    private static View find(View root, String label, boolean description) {
        if (!root.isShown()) {
            return null;
        }
        // contentEquals compares the label with any CharSequence, such as a Spannable text, by its
        // characters.
        if (description ? root.getContentDescription() != null && label.contentEquals(root.getContentDescription())
                : root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth first: the first match in child order is returned.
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
        // Walks up from the labelled view; a disabled view on the way stops the tap before any
        // click.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (!v.isEnabled()) {
                return false;
            }
            if (v.isClickable()) {
                return v.performClick();
            }
            // A row of an AdapterView is not clickable itself; the list's item click runs with the
            // row's position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        // Reached only when the walk found nothing clickable, or no view carried the label.
        return view != null && view.performClick();
    }

    /**
     * Lets ms of the app's time pass in frames, drawing the window each frame as the device does
     * (what moves only when drawn, such as the drawer sliding open, moves). Each frame draws at its
     * drawing time before the looper runs, so a view's animation runs in the drawing, as on a device,
     * and a replaced fragment's faded-out view leaves; Robolectric's own animation step would end the
     * fade but leave that view drawn over the new screen.
     */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        // At least one pixel each way, so a window not yet laid out still gets a bitmap to draw
        // into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        // 16 ms frames; e.g. ms 1000 gives 63 frames, t from 0 to 992, so 1008 ms of looper time
        // pass.
        for (long t = 0; t < ms; t += 16) {
            // The drawing time the view's animations read is set to the current clock before each
            // draw.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A due date this many days ahead, and set-up done: the launcher then routes to home. */
    public static void setUpDone(int dueInDays) {
        Calendar due = Calendar.getInstance();
        // DAY_OF_YEAR rolls over into the next year, e.g. 120 days from November land in March.
        due.add(Calendar.DAY_OF_YEAR, dueInDays);
        // The Calendar month, which is zero-based, is passed unchanged.
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
    }

    /**
     * Home (IAEMainActivity, as the splash starts it) with the due date this many days ahead: a first
     * start of the launcher, then a due date and a finished set-up (as StartApp), then the launcher
     * again, whose splash routes to home.
     */
    public static ActivityController<IAEMainActivity> home(int dueInDays) {
        return home(dueInDays, null);
    }

    /** The same; before (if any) runs once the due date is set, ahead of the second start. */
    public static ActivityController<IAEMainActivity> home(int dueInDays, Runnable before) {
        server();
        // The first launcher start, settled so the fresh install has done its start-up work.
        settle(start(launcher()));
        // Drains every further queued activity start, so the next settle sees only the second
        // launch's.
        while (nextStarted() != null) {
            // the fresh install's routing is not what the tests are about
        }
        setUpDone(dueInDays);
        if (before != null) {
            before.run();
        }
        // The second start, now with set-up done; settle returns the activity intent the splash
        // started.
        Intent next = settle(start(launcher()));
        if (next == null) {
            throw new IllegalStateException("the splash started nothing");
        }
        // Built with whatever intent the splash started, taken to be home's.
        ActivityController<IAEMainActivity> home = Robolectric.buildActivity(IAEMainActivity.class, next).setup();
        settle(home.get());
        return home;
    }

    /** Starts the activity the intent names, leaving the app's intent as it was sent (see result). */
    public static Activity open(Intent intent) {
        // A copy is started, so the original instance is still the one the caller passes to
        // result.
        return start(new Intent(intent));
    }

    /**
     * Hands the finished activity's result to the one that started it for a result (the platform's
     * part); what the caller starts then, or null.
     */
    public static Intent result(Activity caller, Intent started, Activity finished) {
        // The result code and data the finished activity set reach the caller's onActivityResult,
        // paired with the intent it started.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        return settle(caller);
    }

    /**
     * The application whose service instances are cached; a new application per test empties the
     * cache.
     */
    private static Application servicesOf;
    /**
     * Started services other than IntentServices, by class name, created once per application and
     * given every later start.
     */
    private static final Map<String, Service> services = new HashMap<>();

    /**
     * Starts each service the app asked for (of the given classes only, if any are given), in order,
     * as the platform does: a service is created once and then gets each start; an IntentService
     * handles each start to its end. The names of the services run.
     */
    public static List<String> runServices(Class<?>... only) {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            servicesOf = app;
            services.clear();
        }
        List<String> names = new ArrayList<>();
        Intent intent;
        // Each read takes an intent off the queue; one that does not resolve or is filtered out is
        // dropped, not kept for a later call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            String name = info == null ? null : info.serviceInfo.name;
            if (name == null || only.length > 0
                    && Arrays.stream(only).noneMatch(type -> type.getName().equals(name))) {
                continue;
            }
            names.add(name);
            try {
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(type)) {
                    // Each start gets a new IntentService that is created and handles the intent
                    // at once, on this thread.
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    if (!services.containsKey(name)) {
                        services.put(name, Robolectric.buildService(type, intent).create().get());
                    }
                    // The start id passed is the count of services run in this call so far, the
                    // current one included.
                    services.get(name).onStartCommand(intent, 0, names.size());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Whatever the service posted to the main looper runs before the next service starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names;
    }

    /**
     * Presses where label shows under root: the nearest view that has a click listener, or the row of
     * the list it sits in; false if there is none.
     */
    public static boolean press(View root, String label) {
        View view = find(root, label);
        // Unlike tap, it looks for a registered click listener, ignores the enabled state, and
        // climbs until one is found.
        while (view != null && !view.hasOnClickListeners()) {
            // A row with no listener of its own in an AdapterView is clicked through the list
            // instead.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    public static boolean press(Activity activity, String label) {
        return press(activity.getWindow().getDecorView(), label);
    }

    /**
     * Taps the row of a list on the screen (the drawer's too, which a host without drawing leaves
     * closed) whose text is label, as the list's item click does; false if no list has one.
     */
    public static boolean tapItem(Activity activity, String label) {
        return tapItem(activity.getWindow().getDecorView(), label);
    }

    /** The same, for the lists under root (a dialog's window, say). */
    public static boolean tapItem(View root, String label) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            // Every row is built by the adapter with no view to reuse, so rows the list never laid
            // out are searched too.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (holds(row, label)) {
                    // The freshly built row is given to the item click, not a row on screen.
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapItem(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the view, or a view under it that is not gone, shows the label (attached or not). */
    private static boolean holds(View view, String label) {
        // Only GONE hides here; INVISIBLE views and detached rows still count.
        if (view.getVisibility() == View.GONE) {
            return false;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** A short touch (down, then up) in the middle of the view. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Both events share the down time; the up event comes 50 ms later at the same centre
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click that the up event posts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the home screen's "+" fan and touches its item with the title: the intent that item starts. */
    public static Intent fan(Activity home, String title) {
        touch(home.findViewById(R.id.iv_add));
        // A second for the fan to open, drawn frame by frame.
        frames(home, 1000);
        View item = find(home.getWindow().getDecorView(), title);
        // Climbs from the labelled text to the fan button that holds it.
        while (!item.getClass().getSimpleName().equals("MTFanSubButton")) {
            item = (View) item.getParent();
        }
        touch(item);
        // The touched item's started activity, read off the queue.
        return nextStarted();
    }

    /** Opens the drawer with the screen's menu button (the home screen's, else the bar's). */
    public static void openDrawer(Activity activity) {
        View menu = find(activity.getWindow().getDecorView(), "Menu");
        (menu != null ? menu : activity.findViewById(org.renbenex.medtracker.R.id.ab_previous)).performClick();
        frames(activity, 1000);
    }

    /**
     * Opens the drawer and taps its item labelled label (a row the list has not laid out on a
     * short screen too), and lets the drawer close.
     */
    public static boolean drawer(Activity activity, String label) {
        openDrawer(activity);
        // press finds rows on screen; tapItem also reaches rows the list has not laid out.
        boolean tapped = press(activity, label) || tapItem(activity, label);
        // Lets the drawer close before the caller goes on.
        frames(activity, 1000);
        return tapped;
    }

    /** The user taps the field (it takes the focus) and types the text. */
    public static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // Focus comes first, so the activity's current focus is the field, as after a real tap;
        // setText then replaces any earlier text.
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** The text of the last toast shown (the app's own toasts carry it in their view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView message = toast == null || toast.getView() == null ? null
                : (TextView) toast.getView().findViewById(org.renbenex.medtracker.R.id.tv_message);
        // The app's own toast view holds its message in tv_message; a plain toast's text comes
        // from Robolectric.
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The fragment shown in the container's content frame. */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(org.renbenex.medtracker.R.id.content_frame);
    }

    /** The views of the given type under root, shown or not, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        // Unlike texts, hidden and gone views are included.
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
