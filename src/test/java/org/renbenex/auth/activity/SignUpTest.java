package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.AuthHost;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

import healthserver.HealthStore;

/**
 * Sign-up, reached from the settings' My Account of the anonymous user the app made at its start.
 */
@RunWith(AppTestRunner.class)
public class SignUpTest {

    /**
     * Empty fields are refused on screen, a taken nickname by the username check (whose status 0
     * means taken), a bad e-mail address with the server's message, and a new nickname creates the
     * account: the app is logged in as the server's
     * new user, and the anonymous user's data moved to it.
     */
    @Test
    public void signUpFromMyAccount() {
        HealthStore store = AppScreens.server().store();
        store.addUser("mary", "mary@example.com", "secret1");
        AppScreens.setUpDone(120);
        Activity home = AuthHost.startHome();
        String anonymousId = MTAccountManager.getInstance().getUserId();
        assertTrue(store.isAnonymous(anonymousId));
        // One vital under the anonymous user on the server, counted under the new user at the end.
        store.addVital(anonymousId, "Weight", "2026-01-05", 150.0);

        IAENavigation.showSettings((MTBaseActivity) home);
        AppScreens.settle(home);
        assertTrue(AppScreens.press(home, "My Account"));
        Activity signUp = AppScreens.start(AppScreens.settle(home));
        assertTrue(signUp instanceof MTAuthRenbeNexSignUpActivity);

        // Cleared here so the empty-field check below proves those presses sent no request at all.
        store.clearRequests();
        AppScreens.press(signUp, "Sign Up");
        assertEquals("Please enter the required fields.", AppScreens.toast());
        AppScreens.type(signUp, R.id.signup_nickname, "anna");
        AppScreens.type(signUp, R.id.signup_email, "anna@example.com");
        AppScreens.press(signUp, "Sign Up");
        // Still refused, because the password field is empty.
        assertEquals("Please enter the required fields.", AppScreens.toast());
        assertTrue(store.getRequests().isEmpty());

        // The nickname differs from the stored one only in case and still counts as taken; the
        // e-mail typed before stays in its field.
        AppScreens.type(signUp, R.id.signup_nickname, "Mary");
        AppScreens.type(signUp, R.id.signup_pw, "pass1");
        AppScreens.press(signUp, "Sign Up");
        assertTrue(AppScreens.waitFor(() -> AuthHost.dialogMessage() != null, 10000));
        assertTrue(AuthHost.dialogMessage().startsWith("This username is already taken."));
        // No sign-up request was sent, so the refusal came from the username check alone.
        assertFalse(store.getRequests().toString().contains("signup.json"));
        AuthHost.dialogButton(DialogInterface.BUTTON_POSITIVE);

        AppScreens.type(signUp, R.id.signup_nickname, "anna");
        // A free nickname now, with an e-mail the server rejects; the password typed earlier
        // stays.
        AppScreens.type(signUp, R.id.signup_email, "anna-at-example.com");
        AppScreens.press(signUp, "Sign Up");
        assertTrue(AppScreens.waitFor(() -> AuthHost.dialogMessage() != null, 10000));
        assertEquals("This e-mail address is not valid.", AuthHost.dialogMessage());
        AuthHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The rejected sign-up leaves the app on its anonymous user.
        assertTrue(store.isAnonymous(MTAccountManager.getInstance().getUserId()));

        // Only the e-mail changes; nickname and password stay from the last try.
        AppScreens.type(signUp, R.id.signup_email, "anna@example.com");
        AppScreens.press(signUp, "Sign Up");
        assertTrue(AppScreens.waitFor(signUp::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        String annaId = store.userIdFor("anna@example.com");
        assertNotNull(annaId);
        MTUser user = MTAccountManager.getInstance().getAccount().getUser();
        assertEquals(annaId, user.getId());
        assertFalse(user.isAnonymous());
        assertTrue(MTAccountManager.getInstance().isLoggedIn());
        assertTrue(store.hasSession(annaId));
        // The anonymous user's one vital now belongs to the new user.
        assertEquals(1, store.getVitals(annaId).size());
    }
}
