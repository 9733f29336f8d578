/*
 * Serves a configure.json before the app starts, then checks its rate threshold in two ways. The
 * UI test reaches home, visits a few screens and expects the rate prompt, which relies on the
 * served threshold of 1. The direct test feeds replies to handleConfigJson and reads the stored
 * thresholds back. It sets both thresholds in preferences first, so its assertions do not depend
 * on what the start stored.
 */
package org.renbenex.medtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.FrameworkHost;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The admin configuration (configure.json) the start downloads, in force where the app reads it.
 */
@RunWith(AppTestRunner.class)
public class MTAdminControlManagerTest {

    @BeforeClass
    public static void serve() {
        // Set up in @BeforeClass, so the document is in place before any test starts the app and
        // it downloads.
        FrameworkHost.serveBeforeStart();
        // ask for a rating from the first launch on, where the app's own default waits for ten
        AppScreens.server().store().putDocument("/resources/mobile-apps/ie/configure.json",
                "{\"status_code\":0,\"data\":{\"prompt_to_rate_count_threshold\":1,\"analytics\":{},\"ab_testing\":{}}}");
    }

    /** The showing dialog with this text, or null. */
    private static Dialog shown(String text) {
        // Robolectric lists every dialog shown during the test, dismissed ones included, hence the
        // isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppScreens.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        // Null lets the caller treat a dialog that may or may not appear as absent.
        return null;
    }

    @Test
    public void theServersRateThresholdBringsTheRatePromptOnTheFirstLaunch() {
        ActivityController<? extends Activity> home = FrameworkHost.reachHome();
        // The test expects the rate prompt once it is back on Home after visiting these screens.
        FrameworkHost.openFromMenu(home.get(), "Calendar");
        FrameworkHost.openFromMenu(home.get(), "Progress Charts");
        FrameworkHost.openFromMenu(home.get(), "Home");
        // prompts show one at a time: the charts screen's own first-visit prompt may come first
        Dialog first = shown("Try it");
        // If that prompt is up it is answered with Later, and time is passed so a prompt waiting
        // behind it can show.
        if (first != null && AppScreens.press(first.getWindow().getDecorView(), "Later")) {
            FrameworkHost.pass(1500);
        }

        Dialog prompt = shown("Love I Am Expecting?");
        assertNotNull(prompt);
        List<String> texts = AppScreens.texts(prompt.getWindow().getDecorView());
        // Title and message first, then the three buttons in this order.
        assertEquals(Arrays.asList("Love I Am Expecting?", "Please rate it in Google Play. It only takes a moment and helps us a lot.",
                "Rate", "Remind Me Later", "No, thanks"), texts);
        assertTrue(AppScreens.press(prompt.getWindow().getDecorView(), "Remind Me Later"));
        FrameworkHost.pass(1000);
        // After Remind Me Later and a second of time, the prompt is closed.
        assertFalse(prompt.isShowing());
    }

    /** A reply whose status is not 0, or a threshold of 0, leaves the rate thresholds as they were. */
    @Test
    public void onlyAGoodReplyChangesTheThresholds() throws Exception {
        MTAdminControlManager admin = MTAdminControlManager.getInstance();
        // Two different values let the test see that one good reply sets both thresholds to the
        // same number.
        MTPreferenceUtil.setInitialRatePromptThresHold(4);
        MTPreferenceUtil.setRatePromptThresHold(8);

        // Status 3 is rejected even though it carries a valid threshold of 7.
        admin.handleConfigJson(new JSONObject("{\"status_code\":3,\"data\":{\"prompt_to_rate_count_threshold\":7}}"));
        // A good status with threshold 0 is rejected too.
        admin.handleConfigJson(new JSONObject("{\"status_code\":0,\"data\":{\"prompt_to_rate_count_threshold\":0}}"));
        assertEquals(4, MTPreferenceUtil.getInitialRatePromptThresHold());
        assertEquals(8, MTPreferenceUtil.getRatePromptThresHold());

        // Status 0 with threshold 7 sets both the initial and the current threshold to 7.
        admin.handleConfigJson(new JSONObject("{\"status_code\":0,\"data\":{\"prompt_to_rate_count_threshold\":7}}"));
        assertEquals(7, MTPreferenceUtil.getInitialRatePromptThresHold());
        assertEquals(7, MTPreferenceUtil.getRatePromptThresHold());
    }
}
