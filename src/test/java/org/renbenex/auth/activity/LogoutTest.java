package org.renbenex.auth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.AuthHost;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;

import healthserver.HealthStore;

/**
 * The account screen of a logged-in user (settings, My Account) and its log-out.
 */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    /**
     * The screen greets the user; log-out, once confirmed, ends the session on the server, leaves
     * the app without a user, wipes the local data (data_wipe service) and restarts the app.
     */
    @Test
    public void logOutFromMyAccount() throws Exception {
        HealthStore store = AppScreens.server().store();
        String mary = store.addUser("mary", "mary@example.com", "secret1");
        AppScreens.setUpDone(120);
        // A first home start, finished at once, so the log-in below acts on an app that has
        // already started.
        AuthHost.startHome().finish();
        assertTrue(MTAccountManager.getInstance().loginWithUsernamePassword("mary@example.com", "secret1"));
        new MTHealthData(new Date(), "Weight", 150.0).saveToDBOnly();
        Activity home = AuthHost.startHome();

        IAENavigation.showSettings((MTBaseActivity) home);
        AppScreens.settle(home);
        AppScreens.press(home, "My Account");
        // settle hands back the intent home started for My Account; open starts a copy, so this
        // same instance can be given to result below.
        Intent accountIntent = AppScreens.settle(home);
        Activity account = AppScreens.open(accountIntent);
        assertTrue(account instanceof MTLogoutActivity);
        assertTrue(AppScreens.texts(account.getWindow().getDecorView()).get(0).startsWith("Hello mary!"));

        AppScreens.press(account, "Log Out");
        assertTrue(AppScreens.waitFor(() -> AuthHost.dialogMessage() != null, 5000));
        assertEquals("Are you sure you want to log out?", AuthHost.dialogMessage());
        AuthHost.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppScreens.waitFor(account::isFinishing, 10000));
        assertEquals("You are logged out.", AppScreens.toast());
        assertFalse(store.hasSession(mary));
        assertFalse(MTAccountManager.getInstance().isLoggedIn());
        assertNull(MTAccountManager.getInstance().getAccount().getUser());

        // Services the log-out started run only when they are run here, so the data checks come
        // after this.
        AppScreens.runServices();
        assertTrue(DBQuery.queryAll("Weight").isEmpty());
        assertFalse(PreferenceUtil.isSetupDone());
        // Home, given the account screen's result, must start an intent with the launcher's
        // action, that is, the app restarts.
        assertEquals(AppScreens.launcher().getAction(), AppScreens.result(home, accountIntent, account).getAction());
        assertTrue(home.isFinishing());
    }
}
