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
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTFeatureSetting;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The admin configuration (configure.json) the start downloads, and the feature flags, in force
 * where the app reads them.
 */
@RunWith(AppTestRunner.class)
public class MTAdminControlManagerTest {

    @BeforeClass
    public static void serve() {
        FrameworkHost.serveBeforeStart();
        // ask for a rating from the first launch on, where the app's own default waits for ten
        AppScreens.server().store().putDocument("/resources/mobile-apps/ie/configure.json",
                "{\"status_code\":0,\"data\":{\"prompt_to_rate_count_threshold\":1,\"analytics\":{},\"ab_testing\":{}}}");
    }

    /** The user opens the drawer and picks the item labelled label. */
    private static void openFromMenu(Activity activity, String label) {
        assertTrue(activity.findViewById(R.id.ab_previous).performClick());
        FrameworkHost.pass(800);
        assertTrue(FrameworkHost.tapOn(activity.getWindow().getDecorView(), label));
        FrameworkHost.pass(800);
    }

    @Test
    public void theServersRateThresholdBringsTheRatePromptOnTheFirstLaunch() {
        ActivityController<? extends Activity> home = FrameworkHost.reachHome();
        openFromMenu(home.get(), "Calendar");
        openFromMenu(home.get(), "Progress Charts");
        openFromMenu(home.get(), "Home");
        // prompts show one at a time: the charts screen's own first-visit prompt may come first
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && FrameworkHost.tapOn(prompt.getWindow().getDecorView(), "Later")) {
            FrameworkHost.pass(1500);
            prompt = ShadowDialog.getLatestDialog();
        }
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        List<String> texts = AppScreens.texts(prompt.getWindow().getDecorView());
        assertEquals(Arrays.asList("Love I Am Expecting?", "Please rate it in Google Play. It only takes a moment and helps us a lot.",
                "Rate", "Remind Me Later", "No, thanks"), texts);
        assertTrue(FrameworkHost.tapOn(prompt.getWindow().getDecorView(), "Remind Me Later"));
        prompt.dismiss();
        FrameworkHost.pass(1000);
    }

    /** A reply whose status is not 0, or a threshold of 0, leaves the rate thresholds as they were. */
    @Test
    public void onlyAGoodReplyChangesTheThresholds() throws Exception {
        MTAdminControlManager admin = MTAdminControlManager.getInstance();
        MTPreferenceUtil.setInitialRatePromptThresHold(4);
        MTPreferenceUtil.setRatePromptThresHold(8);

        admin.handleConfigJson(new JSONObject("{\"status_code\":3,\"data\":{\"prompt_to_rate_count_threshold\":7}}"));
        admin.handleConfigJson(new JSONObject("{\"status_code\":0,\"data\":{\"prompt_to_rate_count_threshold\":0}}"));
        assertEquals(4, MTPreferenceUtil.getInitialRatePromptThresHold());
        assertEquals(8, MTPreferenceUtil.getRatePromptThresHold());

        admin.handleConfigJson(new JSONObject("{\"status_code\":0,\"data\":{\"prompt_to_rate_count_threshold\":7}}"));
        assertEquals(7, MTPreferenceUtil.getInitialRatePromptThresHold());
        assertEquals(7, MTPreferenceUtil.getRatePromptThresHold());
    }

    /** The notification flag (on in this app's resources) decides whether the push switch shows. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theNotificationFlagShowsOrHidesThePushSwitch() {
        ActivityController<? extends Activity> home = FrameworkHost.reachHome();
        openFromMenu(home.get(), "Notifications");
        assertTrue(AppScreens.texts(home.get().getWindow().getDecorView()).contains("Forum notifications"));

        MTFeatureSetting notification = MTFeatureFlagsManager.getInstance().getFeatureList().get(1);
        assertEquals("Notification", notification.getName());
        notification.setFlag(false);
        try {
            openFromMenu(home.get(), "Home");
            openFromMenu(home.get(), "Notifications");
            assertFalse(AppScreens.texts(home.get().getWindow().getDecorView()).contains("Forum notifications"));
        } finally {
            notification.setFlag(true);
        }
    }
}
