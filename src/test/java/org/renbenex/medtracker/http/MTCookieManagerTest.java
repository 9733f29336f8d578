/*
 * Logs one user in through the WebView log-in flow and another over the app's own requests,
 * checking each time that the session cookie crosses between CookieManager and HttpURLConnection.
 * The test server's store creates the users and sessions. The welcome screen fires the domain
 * log-in that opens the web screen, and the test drives the WebView client straight to the
 * logged-in address.
 */
package org.renbenex.medtracker.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTAuthWebViewActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;

import healthserver.HealthStore;

/**
 * One cookie store for the WebView and the app's own (HttpURLConnection) requests.
 */
@RunWith(AppTestRunner.class)
public class MTCookieManagerTest {

    /**
     * The test domain's host with its scheme, so that cookie URLs match it.
     */
    private static final String HOST = "https://platform.healthapi.example";

    /**
     * The web log-in: the session cookie the WebView got from the log-in page goes out on the app's
     * account request, which logs the app in. Then a log-in over HttpURLConnection: the session
     * cookie the server sets there is what the WebView and the login check see.
     */
    @Test
    public void webViewAndAppRequestsShareTheSessionCookie() throws Exception {
        HealthStore store = AppScreens.server().store();
        // addUser returns the user's id, which is later compared with the account manager's.
        String mary = store.addUser("mary", "mary@example.com", "secret1");
        String anna = store.addUser("anna", "anna@example.com", "secret2");
        Activity welcome = AppScreens.start(AppScreens.launcher());
        AppScreens.settle(welcome);
        MTAuthRouter.fireDomainLoginIntent(welcome, new MTDomain("2", "Partner", "platform.healthapi.example", ""),
                MTAuthBaseActivity.MTAuthenticationTrigger.viaOther, null);
        Activity web = AppScreens.open(AppScreens.settle(welcome));
        assertTrue(web instanceof MTAuthWebViewActivity);
        WebView view = findWebView(web.getWindow().getDecorView());
        // The web screen opens at the log-in page.
        assertEquals(HOST + "/account/login", shadowOf(view).getLastLoadedUrl());

        String maryToken = store.startSession(mary);
        // Puts mary's session into the WebView's cookie store, as the log-in page would.
        CookieManager.getInstance().setCookie(HOST + "/account/login", "_renbenex_session=" + maryToken + "; Path=/");
        // Reaching the logged-in address makes the web screen finish and the app fetch the account
        // with that cookie.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, HOST + "/account/logged_in");
        assertTrue(AppScreens.waitFor(web::isFinishing, 10000));
        assertEquals(mary, MTAccountManager.getInstance().getUserId());
        assertTrue(MTAccountManager.getInstance().isLoggedIn());

        // A log-in over HttpURLConnection. The server's new session cookie replaces mary's in the
        // shared store.
        assertTrue(MTAccountManager.getInstance().loginWithUsernamePassword("anna@example.com", "secret2"));
        assertEquals(anna, MTAccountManager.getInstance().getUserId());
        String webCookies = CookieManager.getInstance().getCookie(HOST + "/forums/");
        // Accepts a session cookie anywhere in the list, for example "a=1; _renbenex_session=xyz".
        assertTrue(webCookies.matches("(.*; )?_renbenex_session=\\w+(;.*)?"));
        assertFalse(webCookies.contains(maryToken));
        assertTrue(store.hasSession(anna));
        assertTrue(MTAccountManager.getInstance().isLoggedIn());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
