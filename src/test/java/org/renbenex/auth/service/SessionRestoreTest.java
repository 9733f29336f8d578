/*
 * Checks that a first start leaves the app logged in as an anonymous server user. It also checks
 * that a restart without the session cookie and the cached account logs back in with the stored
 * secret, reaches the same user without creating a new one, and keeps the local data.
 */
package org.renbenex.auth.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.AuthHost;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;

import healthserver.HealthStore;

/**
 * The account the app keeps without the user: at the first start an anonymous account on the
 * server, and at a later start the session restored with the stored secret.
 */
@RunWith(AppTestRunner.class)
public class SessionRestoreTest {

    @Test
    public void anonymousAccountAtFirstStartThenSilentRestore() {
        HealthStore store = AppScreens.server().store();
        AppScreens.setUpDone(120);
        Activity home = AuthHost.startHome();
        String id = MTAccountManager.getInstance().getUserId();
        assertTrue(store.isAnonymous(id));
        assertTrue(MTAccountManager.getInstance().isLoggedIn());
        // A local entry that must survive the restart.
        new MTHealthData(new Date(), "Weight", 150.0).saveToDBOnly();

        // The next start: a new process has no session cookie and reads the account from storage.
        home.finish();
        CookieManager.getInstance().removeSessionCookies(null);
        // Drops the in-memory account, so the next start has to read it from storage.
        MTAccountManager.getInstance().resetCachedAccount();
        assertFalse(MTAccountManager.getInstance().isLoggedIn());
        // Cleared so the request checks below see only the restart's requests.
        store.clearRequests();
        AuthHost.startHome();
        assertTrue(store.getRequests().contains("POST auth-host.example /account/login_with_secret"));
        // A second anonymous account must not be created.
        assertFalse(store.getRequests().contains("POST auth-host.example /account/anonymous/create.json"));
        assertEquals(id, MTAccountManager.getInstance().getUserId());
        assertTrue(MTAccountManager.getInstance().isLoggedIn());
        // The local entry saved before the restart is still in the database.
        assertEquals(1, DBQuery.queryAll("Weight").size());
    }
}
