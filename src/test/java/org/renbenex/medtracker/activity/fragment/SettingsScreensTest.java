/*
 * Goes through the settings and drawer entries of home and checks where each one leads: the page
 * the in-app WebView last loaded, the intents the app started, the server's problem reports and
 * the dialogs shown. Every test begins at home through AppScreens.home(120), and settingsRow adds
 * the Settings drawer entry and a row press. The private helpers only read state afterwards: page
 * reads the WebView, showing looks through the shown dialogs, and started drains the queue of
 * started intents, so each check sees what happened since its last look.
 */
package org.renbenex.medtracker.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.fragment.settings.SettingsFragment;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.MTNativeDeviceSwitchView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The framework's screens this app reaches from settings and the drawer: About with its terms
 * and privacy pages, Other Apps, Connect Apps & Devices, App Support, the rate prompt and the
 * sponsor section.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SettingsScreensTest {

    @Test
    public void aboutOpensTheTermsAndThePrivacyPolicyInTheAppsBrowser() {
        Activity home = settingsRow("About");
        assertTrue(AppScreens.tap(home, "Terms & Conditions"));
        // Lets the screen run on before the loaded page is read. The same wait follows every press
        // below.
        AppScreens.frames(home, 680);
        assertEquals("http://platform.vendor.example/legal/terms_of_use/mobile", page(home));
        // Back returns to About, where Privacy Policy is the next row.
        home.onBackPressed();
        AppScreens.frames(home, 680);
        assertTrue(AppScreens.tap(home, "Privacy Policy"));
        AppScreens.frames(home, 680);
        assertEquals("http://platform.vendor.example/legal/privacy_policy/mobile", page(home));
    }

    @Test
    public void otherAppsOpensAnAppNotInstalledAtTheStoreAndCloses() {
        Activity home = settingsRow("Other Apps");
        assertTrue(AppScreens.press(home, "Diet diary: log your meals, exercise and weight"));
        AppScreens.frames(home, 680);
        // The app isn't installed, so its entry opens its store page and settings stays on screen.
        assertTrue(started().contains("market://details?id=org.renbenex.mydiet"));
        assertTrue(AppScreens.shown(home) instanceof SettingsFragment);
    }

    @Test
    public void devicesListsTheServersDevicesAndConnectingOneSignsUpThenOpensItsConnectPage() {
        Activity home = settingsRow("Connect Apps & Devices");
        // The device list comes from the server, so the row appears only once that answer is in.
        assertTrue(AppScreens.waitFor(() -> AppScreens.find(home.getWindow().getDecorView(), "Body Scale") != null, 5000));
        View row = AppScreens.find(home.getWindow().getDecorView(), "Body Scale");
        // The view found is the label. Its ancestors are climbed up to the row that owns the
        // switch.
        while (!(row instanceof MTNativeDeviceSwitchView)) {
            row = (View) row.getParent();
        }
        // Turning a device on without an account asks for sign-up first.
        row.findViewById(R.id.native_device_switch).performClick();
        Intent signUp = AppScreens.nextStarted();
        assertEquals("org.renbenex.iamexpecting.signup", signUp.getAction());
        assertEquals(2, signUp.getIntExtra("trigger", 0));
        // Signing up there goes on to connect: the device's connect page opens in a custom tab (no browser
        // here offers the custom tabs service, so its bind fails as on a phone without one).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        Activity signUpScreen = AppScreens.open(signUp);
        AppScreens.type(signUpScreen, R.id.signup_nickname, "anna");
        AppScreens.type(signUpScreen, R.id.signup_email, "anna@example.com");
        AppScreens.type(signUpScreen, R.id.signup_pw, "pass1");
        AppScreens.press(signUpScreen, "Sign Up");
        // The sign-up screen finishes once the server has accepted the sign-up.
        assertTrue(AppScreens.waitFor(signUpScreen::isFinishing, 10000));
        // Hands the sign-up result back to home and returns the custom tab intent that home starts
        // from it.
        Intent tab = AppScreens.result(home, signUp, signUpScreen);
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The connect address on whatever host the server runs, with a nonempty seamless
        // parameter.
        assertTrue(tab.getDataString().matches("https://[^/]+/account/login_and_connect_device\\?seamless=.+"));
    }

    @Test
    public void appSupportSendsTheProblemReportAndPutsItsIdIntoTheSupportEmail() {
        Activity home = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(home, "App Support"));
        // Opening App Support first uploads one problem report.
        assertTrue(AppScreens.waitFor(() -> AppScreens.server().store().getProblemReportCount() == 1, 10000));
        // A one-element array, so the lambda can store the intent it polls for.
        Intent[] email = new Intent[1];
        assertTrue(AppScreens.waitFor(() -> (email[0] = AppScreens.nextStarted()) != null, 5000));
        assertEquals(Intent.ACTION_SEND, email[0].getAction());
        assertEquals("support@renbenex.example", email[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The server's report id, 1 for the first report, ends up in the email text.
        assertTrue(email[0].getStringExtra(Intent.EXTRA_TEXT).contains("Message to Developer: Problem Report: 1"));
        // The report carries the health database and the app's data (account, preferences, device).
        assertEquals(Arrays.asList("mt_healthdata.sqlite", "custom_data.json"),
                AppScreens.server().store().getProblemReportFiles().get(0));
    }

    @Test
    public void theSponsorsSectionOfTheDrawerOpensItsPage() {
        Activity home = AppScreens.home(120).get();
        // The Resources entry opens the sponsor page in the in-app WebView.
        assertTrue(AppScreens.drawer(home, "Resources"));
        assertEquals("https://platform.healthapi.example/resources/mobile-apps/ie/pages/resources.html", page(home));
    }

    @Test
    public void theRatePromptOpensTheStoreAndNoThanksStopsItForGood() {
        Activity home = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(home, "Love This App?"));
        // The prompt opens asynchronously, so the test polls for it.
        assertTrue(AppScreens.waitFor(() -> showing() != null, 3000));
        Dialog prompt = showing();
        assertTrue(AppScreens.texts(prompt.getWindow().getDecorView()).contains("Love I Am Expecting?"));
        AppScreens.find(prompt.getWindow().getDecorView(), "Rate").performClick();
        assertTrue(started().contains("market://details?id=org.renbenex.iamexpecting"));
        // Rate also dismisses the prompt.
        assertFalse(prompt.isShowing());
        // After Rate, the drawer entry still opens the prompt again. "No, thanks" is what sets the
        // hide preference.
        AppScreens.drawer(home, "Love This App?");
        assertTrue(AppScreens.waitFor(() -> showing() != null, 3000));
        AppScreens.find(showing().getWindow().getDecorView(), "No, thanks").performClick();
        assertTrue(MTPreferenceUtil.getRatePromptHide());
    }

    /** Home, then Settings from the drawer, then the row of that label. */
    private static Activity settingsRow(String label) {
        // Same wait as in the tests, so the row's screen has come up before the caller reads it.
        Activity home = AppScreens.home(120).get();
        AppScreens.drawer(home, "Settings");
        AppScreens.press(home, label);
        AppScreens.frames(home, 680);
        return home;
    }

    /** The address the shown in-app browser loaded. */
    private static String page(Activity home) {
        // The in-app browser sits in home's own layout under R.id.webview.
        WebView web = (WebView) home.findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The dialog on screen, or null. */
    private static Dialog showing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only a dialog still showing counts. If
            // several are showing, the first one wins.
            if (dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The data or action of each activity the app started since the last look. */
    private static List<String> started() {
        List<String> started = new ArrayList<>();
        // Drains the queue until nextStarted returns null, so a second call sees only later
        // starts.
        for (Intent next = AppScreens.nextStarted(); next != null; next = AppScreens.nextStarted()) {
            // Prefers the data URI. Without one it takes the action, and String.valueOf turns a
            // missing action into "null".
            started.add(next.getData() != null ? next.getData().toString() : String.valueOf(next.getAction()));
        }
        return started;
    }
}
