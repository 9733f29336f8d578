/*
 * Static steps used by the account and sync tests. One step brings the app from the launcher to
 * its home activity with the started services run in between. The others find the topmost alert
 * that has a visible positive button, read its message, or tap one of its buttons. All of them
 * work through Robolectric shadows on the main looper.
 */
package org.renbenex.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.renbenex.iamexpecting.AppScreens;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account and sync tests do as the host and the user, beyond AppScreens: reach home from
 * the launcher with the started services run, read and answer the dialog shown.
 */
public final class AuthHost {

    /**
     * Not instantiable; everything here is static.
     */
    private AuthHost() {
    }

    /**
     * Launches the app (set-up done) and returns the home activity, with the started services run.
     * The host counts as an emulator (as the app tells one apart), so the app does not prompt for
     * the Play services it lacks.
     */
    public static Activity startHome() {
        // Set before the launcher starts, so the app reads the emulator-style fingerprint from its
        // very first check.
        ShadowBuild.setFingerprint("generic/robolectric");
        Activity splash = AppScreens.start(AppScreens.launcher());
        // The splash settles into the intent for home; the services are run before home is
        // started, so home opens with their work done.
        Intent home = AppScreens.settle(splash);
        AppScreens.runServices();
        Activity activity = AppScreens.start(home);
        AppScreens.settle(activity);
        return activity;
    }

    /** The message of the app's question or notice on screen (an alert with buttons), or null. */
    public static String dialogMessage() {
        AlertDialog dialog = shownAlert();
        // The message is turned into a String; a null message comes back as the text "null", not
        // as null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps the button of the alert on screen (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    public static void dialogButton(int which) {
        // Needs an alert on screen: with none, shownAlert returns null and this call throws.
        shownAlert().getButton(which).performClick();
        // Runs the main looper until idle, so work posted by the click has finished before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the most recently shown dialog back, so the newest matching alert wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Only a dialog that is still showing and has a visible positive button counts; alerts
            // without one are passed over.
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }
}
