/*
 * Checks the re-auth prompt across simulated restarts. The test logs a user in, saves one weight,
 * then repeatedly invalidates the server-side secret and restarts through the private helper. The
 * first restart leads to the re-auth screen and a full log-in; a second one soon after leads
 * nowhere beyond home; one after the stored prompt time is moved back 15 days asks again.
 */
package org.renbenex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTReAuthActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;

import healthserver.HealthStore;

/**
 * Re-auth: when a named user's session cannot be restored at a start, the application's auth
 * observer asks the user to log in again, at most once per 14 days.
 */
@RunWith(AppTestRunner.class)
public class ReAuthTest {

    /**
     * Set by the test and then read by restartWithLapsedSecret, so the helper can only run after
     * the user has been added.
     */
    private HealthStore store;
    private String mary;

    /**
     * The stored secret stopped working (the password changed elsewhere): the start leads to the
     * re-auth screen, whose "Log In" logs the same user in again and keeps the local data. A second
     * failure within 14 days asks nobody; one after more than 14 days asks again.
     */
    @Test
    public void reAuthAtMostOncePer14Days() throws Exception {
        store = AppScreens.server().store();
        // Keeps the server's id for this user, compared below with the account manager's user id
        // after the log-in again.
        mary = store.addUser("mary", "mary@example.com", "secret1");
        AppScreens.setUpDone(120);
        AuthHost.startHome().finish();
        assertTrue(MTAccountManager.getInstance().loginWithUsernamePassword("mary@example.com", "secret1"));
        // One saved weight is the local data that must survive the re-auth log-in.
        new MTHealthData(new Date(), "Weight", 150.0).saveToDBOnly();

        Intent reAuthIntent = restartWithLapsedSecret();
        // The first lapse must ask for the re-auth screen.
        Activity reAuth = AppScreens.open(reAuthIntent);
        assertTrue(reAuth instanceof MTReAuthActivity);
        AppScreens.press(reAuth, "Log In");
        // Pressing Log In on the re-auth screen asks for the log-in screen, which is then filled
        // in with the same credentials.
        Intent loginIntent = AppScreens.settle(reAuth);
        Activity login = AppScreens.open(loginIntent);
        AppScreens.type(login, R.id.login_email, "mary@example.com");
        AppScreens.type(login, R.id.login_pw, "secret1");
        AppScreens.press(login, "Log In");
        // Waits up to 10000 ms for the log-in screen to finish after the server replies.
        assertTrue(AppScreens.waitFor(login::isFinishing, 10000));
        // Hands the log-in result back to the re-auth screen, which must then finish itself.
        AppScreens.result(reAuth, loginIntent, login);
        assertTrue(reAuth.isFinishing());
        assertEquals(mary, MTAccountManager.getInstance().getUserId());
        assertTrue(MTAccountManager.getInstance().isLoggedIn());
        // Exactly the one weight is left: logging the same user in again does not wipe local data.
        assertEquals(1, DBQuery.queryAll("Weight").size());

        // A second lapse right after the prompt asks for no activity beyond home.
        assertNull(restartWithLapsedSecret());
        // The L makes the product a long: 15 × 24 × 3600 × 1000 = 1,296,000,000 ms, which is 15
        // days.
        Date fifteenDaysAgo = new Date(System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
        MTPreferenceUtil.setLastReAuthPromptTime(fifteenDaysAgo);
        // With the last prompt moved more than 14 days back, the same lapse asks for the re-auth
        // screen again.
        assertTrue(restartWithLapsedSecret().getAction().endsWith(".re_auth"));
    }

    /** A start (new process: no session cookie) after mary's secret changed; the activity it asks for beyond home. */
    private Intent restartWithLapsedSecret() {
        // Changes the user's secret on the server, so the secret the app has stored no longer
        // works.
        store.resetSecret(mary);
        // Removing session cookies and the cached account copies what a new process lacks, forcing
        // the app to restore the session from storage.
        CookieManager.getInstance().removeSessionCookies(null);
        MTAccountManager.getInstance().resetCachedAccount();
        Activity splash = AppScreens.start(AppScreens.launcher());
        // Even with the lapsed secret, the splash must still lead to home.
        assertTrue(AppScreens.settle(splash).getAction().endsWith(".home"));
        AppScreens.runServices();
        // The started services run before this; the result is the next activity asked for, or null
        // when none was.
        return AppScreens.nextStarted();
    }
}
