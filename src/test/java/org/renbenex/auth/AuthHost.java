package org.renbenex.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the account and sync tests do as the host and the user, beyond AppScreens: run the services
 * the app starts (as the platform would), reach home from the launcher, tap list rows, type into
 * fields, read the shown toast and dialog.
 */
public final class AuthHost {

    private AuthHost() {
    }

    /** A due date and finished set-up: the launcher then routes to home. */
    public static void setUpDone() {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        PreferenceUtil.setSetupDone(true);
    }

    /**
     * Launches the app (set-up done) and returns the home activity, with the started services run.
     * The host counts as an emulator (as the app tells one apart), so the app does not prompt for
     * the Play services it lacks.
     */
    public static Activity startHome() {
        ShadowBuild.setFingerprint("generic/robolectric");
        Activity splash = AppScreens.start(AppScreens.launcher());
        Intent home = AppScreens.settle(splash);
        runServices();
        Activity activity = AppScreens.start(home);
        AppScreens.settle(activity);
        return activity;
    }

    /**
     * Runs every service the app has started, and those they start, as the platform would; an
     * IntentService's work runs on its own thread and is waited for.
     */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                waitForWorker(service);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitForWorker(Service service) throws ReflectiveOperationException {
        if (!(service instanceof android.app.IntentService)) {
            return;
        }
        Field field = android.app.IntentService.class.getDeclaredField("mServiceLooper");
        field.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        new Handler((Looper) field.get(service)).post(done::countDown);
        try {
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new IllegalStateException("service did not finish: " + service);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity the intent names, leaving the app's intent as it was sent (see returnResult). */
    public static Activity open(Intent intent) {
        return AppScreens.start(new Intent(intent));
    }

    /** Hands the finished activity's result back to the activity that started it (the platform's part). */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view labelled label, or the list row holding it; false if there is none. */
    public static boolean click(Activity activity, String label) {
        View view = AppScreens.find(activity.getWindow().getDecorView(), label);
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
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

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the last toast shown (the app's own toasts carry it in their view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        TextView message = view == null ? null : (TextView) view.findViewById(R.id.tv_message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The message of the app's question or notice on screen (an alert with buttons), or null. */
    public static String dialogMessage() {
        AlertDialog dialog = shownAlert();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps the button of the alert on screen (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    public static void dialogButton(int which) {
        shownAlert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }
}
