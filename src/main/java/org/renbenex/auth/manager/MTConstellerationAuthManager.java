/*
 * Decides which login screen to show for the constelleration flow and reacts to the
 * constelleration login button. Entry decisions reduce the current account's user and the incoming
 * user to id strings, then report success when both are present and equal, otherwise
 * constelleration or standard login according to shouldPresentConstellerationLogin. That check and
 * the domain-selection check read the installed constelleration apps from MTAppDomainManager, and
 * pressing the button records in preferences that the user has made the constelleration choice.
 */
package org.renbenex.auth.manager;

import java.util.List;

import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTConstellerationAuthManager {

    /**
     * Exactly one of these is called per entry decision.
     */
    public interface MTConstellerationAuthEntryResponse {

        public void onPresentConstelleration();

        public void onPresentStandardLogin();

        public void onConstellerationLoginSuccees();

    }

    /**
     * At most one of these is called per button press; none is called when both the incoming user
     * and the domain are null.
     */
    public interface MTConstellerationAuthLoginButtonResponse {

        public void onDomainUserExistsOnFile(MTConstellerationUser loginedUser);

        public void onNoDomainUserFoundOnFile();

        public void onProceedWithConstellerationUser(MTConstellerationUser inComingUser);

    }

    protected static final Object mutex = new Object();
    protected static MTConstellerationAuthManager _singleton = null;

    /**
     * Lazily created singleton; the lock makes creation happen once under concurrent calls.
     */
    public static MTConstellerationAuthManager getInstance() {

        synchronized (mutex) {
            if (_singleton == null) {
                _singleton = new MTConstellerationAuthManager();
            }
            return _singleton;
        }
    }

    /*
    *   Determine Which path to take upon user entering the auth flow
    * */

    public void determineConstellerationLoginEntry(MTConstellerationUser mIncomingUser, MTConstellerationAuthEntryResponse entryResponse) {

        // Both ids are read from the accounts' user objects; when logged out or with no incoming
        // user, the matching id is passed as null.
        if (isLoggedIn()) {

            // determine if there is a mismatch between current logged in user and incoming constelleration user

            if (mIncomingUser != null) {
                determineConstellerationLoginEntry(MTAccountManager.getInstance().getAccount().getUser().getId(), mIncomingUser.getAccount().getUser().getId(), entryResponse);
            } else {
                determineConstellerationLoginEntry(MTAccountManager.getInstance().getAccount().getUser().getId(), null, entryResponse);
            }

        } else {

            if (mIncomingUser != null) {
                determineConstellerationLoginEntry(null, mIncomingUser.getAccount().getUser().getId(), entryResponse);
            } else {
                determineConstellerationLoginEntry(null, null, entryResponse);
            }
        }
    }

    /*
	    Determine which login to show:
	    - logged in user matches the incoming user -> login succeeded
	    - otherwise constelleration login or standard login
	 */

    public void determineConstellerationLoginEntry(String loginedId, String inComingId, MTConstellerationAuthEntryResponse entryResponse) {

        // A null on either side never counts as a match; for example a logged-in id 7 and an
        // incoming id 7 succeed, while incoming id 7 with no login goes on to the constelleration
        // check.
        if (loginedId != null && inComingId != null && inComingId.equals(loginedId)) {
            entryResponse.onConstellerationLoginSuccees();
        } else if (shouldPresentConstellerationLogin(inComingId)) {
            entryResponse.onPresentConstelleration();
        } else {
            entryResponse.onPresentStandardLogin();
        }

    }

    private void markAuthConstellerationDecisionMade() {
        MTPreferenceUtil.setUserPickedConstellerationLogin(true);
    }

    public void determineConstellerationLoginButtonClicked(MTConstellerationUser mIncomingAccount, MTDomain incomingDomain, MTConstellerationAuthLoginButtonResponse buttonResponse) {

        // The choice is recorded before any branch, so later calls to
        // shouldPresentConstellerationLogin without an incoming id return false even when no
        // callback fires.
        markAuthConstellerationDecisionMade();

        if (mIncomingAccount != null) {
            buttonResponse.onProceedWithConstellerationUser(mIncomingAccount);
        } else if (incomingDomain != null) {
            MTConstellerationUser mLoginedUser = MTAppDomainManager.getSharedManager().getUserBaseOnDomain(incomingDomain);

            if (mLoginedUser != null) {
                buttonResponse.onDomainUserExistsOnFile(mLoginedUser);
            } else {
                buttonResponse.onNoDomainUserFoundOnFile();
            }
        }
    }

    /**
     * Expects the account manager to always hold an account; being logged in means that account
     * has a user.
     */
    public boolean isLoggedIn() {
        return MTAccountManager.getInstance().getAccount().getUser() != null;
    }

    public boolean shouldPresentConstellerationLogin() {
        return shouldPresentConstellerationLogin(null);
    }

    public boolean shouldPresentConstellerationLogin(String incomingId) {

        boolean shouldPresent = false;

        // Standard login is forced for the master app, for apps flagged by
        // getIsMedtronicAppByAppName, when no constelleration app is installed, or while the app
        // list is empty or not yet loaded.
        if (MTValues.getIsMasterApp() || MTValues.getIsMedtronicAppByAppName(MTValues.getAppName()) // Master or Medtronic Apps
                || MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp().size() == 0 // No Connected apps Available
                || MTAppDomainManager.getSharedManager().getAllApps() == null || MTAppDomainManager.getSharedManager().getAllApps().size() == 0) { // Don't have apps list yet

            // standard login
        } else {

            // Otherwise an incoming id always shows the constelleration login, and without one it
            // is shown only until the user has made the choice once.
            if (incomingId != null) {
                shouldPresent = true;
            } else { // no incoming id, so see if they have already made the constelleration choice
                if (MTPreferenceUtil.hasUserPickedConstellerationLogin()) {
                    // choice already made
                } else {
                    // have not picked constelleration option prior
                    shouldPresent = true;
                }
            }
        }

        return shouldPresent;
    }

    public boolean shouldPresentDomainSelection(MTConstellerationUser mIncomingAccount) {
        boolean shouldPresent = false;

        List<MTAppInfo> listApps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();

        // Selection is shown only with no incoming account and an app count other than exactly
        // one, so an empty list also shows it.
        if (mIncomingAccount != null) { // proceed with incoming account - no domain selection
            MTDebug.log("Constelleration: has incoming account so no domain selection");
        } else if (listApps == null || listApps.size() == 1) {
            // don't show domain selection
        } else {
            shouldPresent = true;
        }
        return shouldPresent;
    }

    public boolean shouldPresentDomainSelection() {
        return shouldPresentDomainSelection(null);
    }

}
