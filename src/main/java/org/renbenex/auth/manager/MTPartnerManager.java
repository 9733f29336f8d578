/*
 * Runs partner-specific hooks for the current domain: a logout request and a keep-alive request,
 * each looked up by the domain ID from MTValues. The private constructor fills two maps that are
 * both keyed only by the domain_id_dp string resource, so every other domain gets no action.
 * getInstance creates the singleton lazily under a lock, and app resources must already be
 * available then because the constructor reads them. shouldHandleURLOverride, for that same
 * domain, sends navigation from certain login-error and registration pages to a logout URL out to
 * an external viewer instead of the in-app flow.
 */
package org.renbenex.auth.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTValues;

/**
 * This class handles partner specific behavior, such as logout and keep-alive actions.
 */
public class MTPartnerManager {

    /**
     * Private constructor; use getInstance().
     */
    private MTPartnerManager() {
        // Both maps must exist before performLogoutAction or notifyPartnerLoginActive run, because
        // those methods look them up without a null check.
        initLogoutAction();
        initKeepActiveAction();
    }

    public interface PartnerLogOutAction {
        /**
         * whenever a user logs out of a partner app, we need to fire a particular URL to invalidate the session
         */
        void performLogoutAction();
    }

    public interface PartnerKeepActiveAction {
        /**
         * whenever we need to keep the session alive, we once in a while (or in response to any user interaction)
         * need to fire a request to the appropriate partner URL to keep keep the session alive
         */
        void performKeepActiveAction();
    }

    /**
     * Lock for the check-and-create in getInstance.
     */
    protected static final Object mutex = new Object();
    protected static MTPartnerManager _singleton = null;
    /**
     * Filled only in the constructor; a lookup for a domain with no entry returns null, which the
     * callers treat as "do nothing".
     */
    private Map<String, PartnerLogOutAction> logOutActionHashMap;
    private Map<String, PartnerKeepActiveAction> keepActiveActionHashMap;

    /**
     * initialize the logout action map. The key is the domain ID, the action is the logout action
     */
    private void initLogoutAction() {
        logOutActionHashMap = new HashMap<String, PartnerLogOutAction>();
        String dynacareDomainId = MTApp.getInstance().getResources().getString(R.string.domain_id_dp);
        logOutActionHashMap.put(dynacareDomainId, new PartnerLogOutAction() {
            @Override
            public void performLogoutAction() {
                // No listener is passed, so the logout response is neither read nor checked.
                MTDataLoader.getInstance().getStringData(MTC.url.getDynacareLogOutUrl(), 0, 0, null);
            }
        });
    }


    /**
     * for the partner domain, every time the user is active in the app (i.e. interact in any way)
     * we fire a request to specific url to let the session "stay alive"
     */
    private void initKeepActiveAction() {
        keepActiveActionHashMap = new HashMap<String, PartnerKeepActiveAction>();
        String dynacareDomainId = MTApp.getInstance().getResources().getString(R.string.domain_id_dp);
        keepActiveActionHashMap.put(dynacareDomainId, new PartnerKeepActiveAction() {
            @Override
            public void performKeepActiveAction() {
                // The listener only logs the returned body; the response changes no state.
                MTDataLoader.getInstance().getStringData(MTC.url.getDynacareKeepActiveUrl(), 0, 0, new MTDataLoader.MTDataListener<String>() {
                    @Override
                    public void onNewDataReceived(String url, String data) {
                        MTDebug.log("Data returned " + data);
                    }
                });
            }
        });
    }

    /**
     * get the singleton
     */
    public static MTPartnerManager getInstance() {
        // The null check and the construction both run inside the lock, so two threads cannot each
        // build an instance.
        synchronized (mutex) {
            if (_singleton == null)
                _singleton = new MTPartnerManager();
            return _singleton;
        }
    }

    /**
     * In the case of partner, we are given the url of the log out link that partner provides.
     * Because this is not an internal custom URL, we have to have special handling.
     * This method will essentially look at whether the url the user is going to is one of our special urls.
     * If it is, we will just start the activity manually.  If not, we will just let the logic flow as normal
     *
     * @return True if the url fits the criteria, false if it does not
     */
    public boolean shouldHandleURLOverride(String originalURL, String goingURL, Activity activity) {
        boolean partnerLogicKicksIn = false;
        MTDebug.log("Going url is " + goingURL + " and original url is  " + originalURL);
        String currentDomainId = MTValues.getDomainId();
        String dynacareDomainId = MTApp.getInstance().getResources().getString(R.string.domain_id_dp);
        // Only the domain_id_dp domain gets this handling; for any other domain the method returns
        // false and the activity is not used.
        if (currentDomainId.equals(dynacareDomainId)) {
            // a logout link reached from the login error or registration pages is opened in the browser
            if (originalURL.contains("login_wrong_username_attempt.html") || originalURL.contains("login_wrong_password_attempt.html") || originalURL.contains("user_registration.htm")) {
                // Example: when coming from user_registration.htm, a going URL ending in
                // /account/logout matches and returns true; one ending in logout.html matches
                // neither suffix and returns false.
                if (goingURL.endsWith("logout.htm") || goingURL.endsWith("logout")) {
                    MTDebug.log("url matched.  Going there");
                    // The URL goes to whatever app handles ACTION_VIEW; if no app can handle it,
                    // startActivity throws ActivityNotFoundException.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goingURL));
                    activity.startActivity(browserIntent);
                    partnerLogicKicksIn = true;
                }
            }
        }
        return partnerLogicKicksIn;
    }

    /**
     * Perform the appropriate logic needed to run certain partners
     */
    public void performLogoutAction() {
        String currentDomainId = MTValues.getDomainId();
        // The domain is read at call time, so switching domains changes which action runs; a
        // domain with no entry sends nothing.
        PartnerLogOutAction partnerLogOutAction = logOutActionHashMap.get(currentDomainId);
        if (partnerLogOutAction != null) {
            partnerLogOutAction.performLogoutAction();
        }
    }

    /**
     * For certain partners, we need to update their server to let them know that the log in session is just receiving activity
     * and should remain active
     */
    public void notifyPartnerLoginActive() {
        String currentDomainId = MTValues.getDomainId();
        // As with logout, only a domain present in the map sends a request; for all others this
        // call does nothing.
        PartnerKeepActiveAction partnerKeepActiveAction = keepActiveActionHashMap.get(currentDomainId);
        if (partnerKeepActiveAction != null) {
            partnerKeepActiveAction.performKeepActiveAction();
        }
    }
}
