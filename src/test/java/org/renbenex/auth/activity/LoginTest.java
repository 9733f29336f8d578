/*
 * Drives the log-in flow from a fresh install's welcome screen through the auth screen to the
 * log-in screen against the test server. It then checks a failed log-in, the forgotten-password
 * screen, and a successful log-in that passes its result back down the chain. A second test shows
 * that a different user logging in leaves no local data from the first.
 */
package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.AuthHost;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.robolectric.shadows.ShadowBuild;

import healthserver.HealthStore;

/**
 * Log-in from the welcome screen of a fresh install ("Have an account? Login").
 */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /** Each test starts as a new process does: no account read from storage yet. */
    @Before
    public void newProcess() {
        // Drops any account cached by an earlier test, so each test reads the account from storage
        // as a new process would.
        MTAccountManager.getInstance().resetCachedAccount();
    }

    /**
     * A wrong password shows the server's message and logs nobody in; "Forgot password?" sends a
     * reset only for a valid e-mail address; the right password logs in and the welcome goes on.
     */
    @Test
    public void logInFromWelcome() {
        HealthStore store = AppScreens.server().store();
        String mary = store.addUser("mary", "mary@example.com", "secret1");
        // The same emulator-style fingerprint AuthHost uses, set before the launcher starts.
        ShadowBuild.setFingerprint("generic/robolectric");
        Activity welcome = AppScreens.start(AppScreens.launcher());
        AppScreens.settle(welcome);
        assertTrue(AppScreens.press(welcome, "Have an account? Login"));
        // Each settle returns the intent the screen asked for, and open starts it: welcome, then
        // auth, then log-in.
        Intent authIntent = AppScreens.settle(welcome);
        Activity auth = AppScreens.open(authIntent);
        Intent loginIntent = AppScreens.settle(auth);
        Activity login = AppScreens.open(loginIntent);
        assertTrue(login instanceof MTAuthRenbeNexLoginActivity);

        AppScreens.type(login, R.id.login_email, "mary@example.com");
        AppScreens.type(login, R.id.login_pw, "wrong");
        AppScreens.press(login, "Log In");
        // Waits up to 10000 ms for the server's answer to appear as an alert.
        assertTrue(AppScreens.waitFor(() -> AuthHost.dialogMessage() != null, 10000));
        assertEquals("The password does not match this account.", AuthHost.dialogMessage());
        // After a wrong password no one is logged in.
        assertFalse(MTAccountManager.getInstance().isLoggedIn());
        // The alert must be dismissed first, or the next step would still find it on screen.
        AuthHost.dialogButton(DialogInterface.BUTTON_POSITIVE);

        AppScreens.press(login, "Forgot password?");
        Activity forgot = AppScreens.open(AppScreens.settle(login));
        // A bare user name is not an e-mail address: the screen shows a failure and the server
        // records no reset.
        AppScreens.type(forgot, R.id.forgot_pw_email, "mary");
        AppScreens.press(forgot, "Reset password");
        assertTrue(AppScreens.waitFor(() -> AuthHost.dialogMessage() != null, 10000));
        assertEquals("Failed to send a reset email to mary. Please try again.", AuthHost.dialogMessage());
        AuthHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.getPasswordResets().isEmpty());
        // The same field is retyped with the full address, and exactly one reset is recorded for
        // it.
        AppScreens.type(forgot, R.id.forgot_pw_email, "mary@example.com");
        AppScreens.press(forgot, "Reset password");
        assertTrue(AppScreens.waitFor(() -> AuthHost.dialogMessage() != null, 10000));
        assertEquals("A password reset email has been sent to mary@example.com.", AuthHost.dialogMessage());
        assertEquals(Collections.singletonList("mary@example.com"), store.getPasswordResets());
        AuthHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the success alert closes the forgotten-password screen, leaving the same
        // log-in screen on top.
        assertTrue(forgot.isFinishing());

        AppScreens.type(login, R.id.login_pw, "secret1");
        AppScreens.press(login, "Log In");
        assertTrue(AppScreens.waitFor(login::isFinishing, 10000));
        // A successful log-in finishes with RESULT_OK and the new user's id.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(mary, MTAccountManager.getInstance().getUserId());
        assertTrue(MTAccountManager.getInstance().isLoggedIn());
        AppScreens.result(auth, loginIntent, login);
        // The log-in result goes back to the auth screen, then the auth result goes to welcome,
        // whose next intent is onboarding.
        assertEquals("org.renbenex.iamexpecting.onboard", AppScreens.result(welcome, authIntent, auth).getAction());
    }

    /** Another named user's log-in wipes the former user's local data (data_wipe service). */
    @Test
    public void anotherUsersLogInWipesLocalData() throws Exception {
        HealthStore store = AppScreens.server().store();
        // Only the second user's id is kept, because the check below is that this user ends up
        // logged in.
        store.addUser("bob", "bob@example.com", "secret3");
        String carl = store.addUser("carl", "carl@example.com", "secret4");
        AppScreens.setUpDone(120);
        AuthHost.startHome();
        assertTrue(MTAccountManager.getInstance().loginWithUsernamePassword("bob@example.com", "secret3"));
        new MTHealthData(new Date(), "Weight", 150.0).saveToDBOnly();
        // The services run with the first user logged in and the weight saved; the weight is still
        // there afterwards.
        AppScreens.runServices();
        assertEquals(1, DBQuery.queryAll("Weight").size());

        assertTrue(MTAccountManager.getInstance().loginWithUsernamePassword("carl@example.com", "secret4"));
        // Running the services after the second log-in is what empties the local data; the first
        // user's weight is gone.
        AppScreens.runServices();
        assertEquals(carl, MTAccountManager.getInstance().getUserId());
        assertTrue(DBQuery.queryAll("Weight").isEmpty());
    }
}
