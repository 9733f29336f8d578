/*
 * Checks that the Notification feature flag governs whether the Notifications screen shows the
 * Forum notifications switch. It opens the screen from the home menu with the flag on, turns the
 * flag off through the flag manager's list, reopens the screen and expects the switch gone.
 */
package org.renbenex.medtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.FrameworkHost;
import org.renbenex.medtracker.debug.MTFeatureSetting;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The feature flags, read where the app shows or starts the features they cover.
 */
@RunWith(AppTestRunner.class)
public class MTFeatureFlagsManagerTest {

    @BeforeClass
    public static void serve() {
        FrameworkHost.serveBeforeStart();
    }

    /**
     * The notification flag (on in this app's resources) decides whether the push switch shows;
     * the screen is tall enough for the whole menu.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theNotificationFlagShowsOrHidesThePushSwitch() {
        ActivityController<? extends Activity> home = FrameworkHost.reachHome();
        FrameworkHost.openFromMenu(home.get(), "Notifications");
        assertTrue(AppScreens.texts(home.get().getWindow().getDecorView()).contains("Forum notifications"));

        // The flag is taken by its place in the list; the name check that follows fails the test
        // if that order changes.
        MTFeatureSetting notification = MTFeatureFlagsManager.getInstance().getFeatureList().get(1);
        assertEquals("Notification", notification.getName());
        notification.setFlag(false);
        try {
            // Leaving for Home and coming back opens the screen again after the flag has changed.
            FrameworkHost.openFromMenu(home.get(), "Home");
            FrameworkHost.openFromMenu(home.get(), "Notifications");
            assertFalse(AppScreens.texts(home.get().getWindow().getDecorView()).contains("Forum notifications"));
        } finally {
            // The flag lives in the shared manager's instance, so it is restored in finally or it
            // would stay off for later tests in the same process.
            notification.setFlag(true);
        }
    }
}
