/*
 * Checks the splash's forced-upgrade flow end to end, and the version rules it rests on. Each UI
 * test first puts an upgrade document on the test server and clears the loader's cache for the
 * upgrade URL, so the splash started next fetches it. It then takes the dialog Robolectric last
 * showed, reads its texts and presses a button. With a minimum above this build, only Upgrade is
 * offered, and it opens the store page and finishes the splash. When this build is blacklisted,
 * Ignore also shows and leads on to Get Started. versionRules calls the parsing and comparison
 * helpers directly.
 */
package org.renbenex.medtracker.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.FrameworkHost;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The forced-upgrade check of the splash, against the versions the server stand-in serves (this
 * build is version 1.0).
 */
@RunWith(AppTestRunner.class)
public class MTForcedUpgradeManagerTest {

    @BeforeClass
    public static void serve() {
        FrameworkHost.serveBeforeStart();
    }

    /** Serves the upgrade document and lets the next check fetch it (the loader keeps it a day). */
    private static void serveUpgrade(String minimum, String blacklist) {
        AppScreens.server().store().setUpgrade(minimum, blacklist);
        // Clearing the kept reply lets each test see its own minimum and blacklist rather than
        // whatever was served first in the run.
        MTDataLoader.getInstance().resetCacheForURL(MTC.url.getUpgradeURL());
    }

    private static View decor(AlertDialog dialog) {
        // The decor view holds the whole dialog, so texts and press reach title, message and
        // buttons together.
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void belowTheMinimumVersionOnlyTheUpgradeIsOffered() {
        serveUpgrade("2.0", "");
        Activity splash = AppScreens.start(AppScreens.launcher());
        assertNull(AppScreens.settle(splash));
        // The splash stays behind the dialog and never shows Get Started.
        assertFalse(AppScreens.texts(splash.getWindow().getDecorView()).contains("Get Started"));

        // Robolectric keeps the most recently created AlertDialog; it is the upgrade dialog here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Minimum 2.0 is above 1.0 and nothing is blacklisted, so Upgrade is the only button.
        assertEquals(Arrays.asList("Update needed", "Please update the app to keep using it.", "Upgrade"),
                AppScreens.texts(decor(dialog)));

        assertTrue(AppScreens.press(decor(dialog), "Upgrade"));
        // Lets the app's posted work after the press run before the started intent is read.
        FrameworkHost.pass(1000);
        Intent store = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.renbenex.iamexpecting", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aBlacklistedVersionMayIgnoreTheUpgradeAndGoOn() {
        // 1.0 is not below minimum 0.9, but "1.0" is in the blacklist once the space after the
        // comma is trimmed, so the dialog shows with Ignore as well.
        serveUpgrade("0.9", "0.9.5, 1.0");
        Activity splash = AppScreens.start(AppScreens.launcher());
        assertNull(AppScreens.settle(splash));
        assertFalse(AppScreens.texts(splash.getWindow().getDecorView()).contains("Get Started"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("Update needed", "Please update the app to keep using it.", "Ignore", "Upgrade"),
                AppScreens.texts(decor(dialog)));

        assertTrue(AppScreens.press(decor(dialog), "Ignore"));
        FrameworkHost.pass(1000);
        AppScreens.settle(splash);
        assertTrue(AppScreens.texts(splash.getWindow().getDecorView()).contains("Get Started"));
        // Ignore keeps the same splash alive and lets it go on, unlike Upgrade.
        assertFalse(splash.isFinishing());
    }

    /** Versions compare part by part as numbers, only as far as the shorter one goes. */
    @Test
    public void versionRules() throws Exception {
        // Parts compare as numbers: 9 < 10 at the second part, where a text comparison would put
        // "9" after "10".
        assertTrue(MTForcedUpgradeUtil.isBelowMinimum("1.9.0", "1.10.0"));
        // Only the first part is compared, since "2" has one part: 1 < 2.
        assertTrue(MTForcedUpgradeUtil.isBelowMinimum("1.0", "2"));
        // 10 > 9 at the second part, so the third part of the minimum is never reached.
        assertFalse(MTForcedUpgradeUtil.isBelowMinimum("1.10", "1.9.9"));
        // Two parts are compared and both are equal; the minimum's third part is ignored, so 1.0
        // is not below 1.0.1.
        assertFalse(MTForcedUpgradeUtil.isBelowMinimum("1.0", "1.0.1"));
        // An empty minimum never puts a version below it.
        assertFalse(MTForcedUpgradeUtil.isBelowMinimum("1.0", ""));
        // a part that is not a number ends the comparison; the parts before it still count
        assertFalse(MTForcedUpgradeUtil.isBelowMinimum("1.0-beta", "1.0.1"));
        // "0-rc" is not a number, so only 1 against 1 counts, and equal is not below.
        assertFalse(MTForcedUpgradeUtil.isBelowMinimum("1.0.1", "1.0-rc"));
        // The first part 1 < 2 decides before "0-beta" is reached.
        assertTrue(MTForcedUpgradeUtil.isBelowMinimum("1.0-beta", "2.0"));

        MTForcedUpgradeBuilder.MTForcedUpgradeTuple served = new MTForcedUpgradeBuilder()
                .buildForcedUpgradeVersions(new JSONObject("{\"min_version\":\"\",\"buggy_blacklist\":\"1.1, 1.2 ,1.0.1\"}"));
        // An empty min_version is read as "0.0.0".
        assertEquals("0.0.0", served.getMinimumVersion());
        // The blacklist is split on commas with each entry trimmed, so " 1.2 " becomes "1.2".
        assertEquals(Arrays.asList("1.1", "1.2", "1.0.1"), served.getBlackListVersions());
        // Entries match whole: "1.0" is not listed, though "1.0.1" begins with it.
        assertFalse(MTForcedUpgradeUtil.isBlacklist("1.0", served.getBlackListVersions()));
        assertTrue(MTForcedUpgradeUtil.isBlacklist("1.2", served.getBlackListVersions()));
    }
}
