/*
 * Walks every row of the drawer's Settings list on the w400dp-h1400dp configuration and checks
 * what each row opens. Rows that open fragments go through open, which presses the row, runs
 * AppScreens.frames(home, 680) and backs out again. Rows that start another screen are read from
 * AppScreens.nextStarted, or from started, which drains every intent queued since the last look.
 * The invite row adds the contacts permission round: after one denial nothing opens, and after a
 * grant ContactsActivity starts.
 */
package org.renbenex.iamexpecting.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.activity.ContactsActivity;
import org.renbenex.iamexpecting.appwidget.WidgetsHelpFragment;
import org.renbenex.medtracker.activity.fragment.MTAboutFragment;
import org.renbenex.medtracker.activity.fragment.MTNativeDeviceFragment;
import org.renbenex.medtracker.activity.fragment.MTOtherAppsFragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen of the drawer: each row and button opens its screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SettingsTest {

    @Test
    public void eachSettingsRowOpensItsScreen() {
        Activity home = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(home, "Settings"));
        assertTrue(AppScreens.shown(home) instanceof SettingsFragment);
        // content returns the texts of the content frame in view order, so this pins both the rows
        // and their order.
        assertEquals(Arrays.asList("My Account", "Health Profile", "Connect Apps & Devices", "About", "Other Apps",
                "Widgets", "Invite your loved ones", "Share I Am Expecting"), content(home));

        assertTrue(open(home, "Health Profile") instanceof ApplicationSettingsFragment);
        assertTrue(open(home, "Connect Apps & Devices") instanceof MTNativeDeviceFragment);
        assertTrue(open(home, "About") instanceof MTAboutFragment);
        assertTrue(open(home, "Other Apps") instanceof MTOtherAppsFragment);
        assertTrue(open(home, "Widgets") instanceof WidgetsHelpFragment);
        // open does not back out of the Widgets screen, so content now reads the widgets help,
        // whose second text is the instructions.
        assertTrue(content(home).get(1).startsWith("To add a widget"));
        // Backing out by hand returns to settings before the account row is pressed.
        home.onBackPressed();
        AppScreens.frames(home, 680);

        // Without an account of her own the user is offered sign-up, from settings.
        assertTrue(AppScreens.press(home, "My Account"));
        AppScreens.frames(home, 680);
        Intent signUp = AppScreens.nextStarted();
        // The sign-up screen is matched by its action string, because this intent is checked by
        // action rather than by class.
        assertEquals("org.renbenex.iamexpecting.signup", signUp.getAction());

        // Sharing offers the app's e-mail to whichever app the user picks.
        assertTrue(AppScreens.tap(home, "Share I Am Expecting"));
        // Sharing starts a chooser, and only its inner EXTRA_INTENT is checked here.
        Intent share = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("I'm Expecting"));

        // Inviting needs the contacts: asked first, the invite screen opens once they are granted.
        assertTrue(AppScreens.tap(home, "Invite your loved ones"));
        // The recorded request holds the permissions and the request code, and
        // onRequestPermissionsResult needs both below.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // Denied on the platform's permission screen, whose answer comes back as that screen's result
        // (so the activity may ask again).
        shadowOf(home).receiveResult(AppScreens.nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        // started drains the queue, so whatever the denial queued is consumed here, and
        // ContactsActivity must not be among it.
        assertFalse(started().contains(ContactsActivity.class.getName()));
        assertTrue(AppScreens.tap(home, "Invite your loved ones"));
        request = shadowOf(home).getLastRequestedPermission();
        // The grant is made on the application so that the permission reads as granted, matching
        // the result passed to the callback next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(started().contains(ContactsActivity.class.getName()));
    }

    /** Taps the settings row, returns the screen it opened and goes back to settings. */
    private static Object open(Activity home, String row) {
        // The row's label is the failure message, so a row that cannot be pressed names itself.
        assertTrue(row, AppScreens.press(home, row));
        AppScreens.frames(home, 680);
        Object shown = AppScreens.shown(home);
        // WidgetsHelpFragment is left on screen so the caller can read its help text. Every other
        // screen is backed out of, which returns to settings for the next row.
        if (!(shown instanceof WidgetsHelpFragment)) {
            home.onBackPressed();
            AppScreens.frames(home, 680);
        }
        return shown;
    }

    /** What the app started since the last look: actions, or class names. */
    private static java.util.List<String> started() {
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent next = AppScreens.nextStarted(); next != null; next = AppScreens.nextStarted()) {
            // Explicit intents are listed by class name and implicit ones by action, so both kinds
            // can be matched with one contains check.
            started.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return started;
    }

    /**
     * Texts of the fragment container, whose id comes from the medtracker R class.
     */
    private static java.util.List<String> content(Activity home) {
        return AppScreens.texts(home.findViewById(org.renbenex.medtracker.R.id.content_frame));
    }
}
