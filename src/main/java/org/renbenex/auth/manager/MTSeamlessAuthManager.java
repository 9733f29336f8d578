/*
 * Decides what to do when an account arrives from outside by comparing it with the account
 * currently held by MTAccountManager. The decision is reported through exactly one callback on the
 * given MTSeamlessAuthBehavior: login, replace-user check, or ignore. The overloads narrow step by
 * step: from an account to its user id, then to the user id plus the stored account, and the last
 * overload holds all the rules. The protected helpers for the network check, id extraction and
 * anonymous test can be overridden by a subclass to change the inputs without touching the rules.
 */
package org.renbenex.auth.manager;

import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTConnectionUtil;

/**
 * This class will help determine the user auth matrix.
 * This class will help determine the correct action to perform when we want to handle the matrix.
 */
public class MTSeamlessAuthManager {


    public interface MTSeamlessAuthBehavior {

        /**
         * For incoming user without saving the current data
         */
        void performLogin();

        /**
         * For incoming user we will bring a dialog asking the user if they want to keep their data
         */
        void performReplaceUserCheck();

        /**
         * Take no action
         */
        void performIgnore();
    }

    protected static final Object mutex = new Object();
    protected static MTSeamlessAuthManager _singleton = null;

    /**
     * get the singleton
     */
    public static MTSeamlessAuthManager getInstance() {
        synchronized (mutex) {
            if (_singleton == null)
                _singleton = new MTSeamlessAuthManager();
            return _singleton;
        }
    }


    /**
     * This method will determine what should be done in the auth matrix
     */
    public void determineMatrixBasedAuthBehavior(MTAccount incomingAccount, MTSeamlessAuthBehavior actionPerformer) {
        // A null account or a null user is ignored rather than treated as a login.
        if (incomingAccount == null || incomingAccount.getUser() == null) {
            MTDebug.log("Incoming account is null");
            actionPerformer.performIgnore();
        } else {
            determineMatrixBasedAuthBehavior(incomingAccount.getUser().getId(), actionPerformer);
        }
    }

    /**
     * Compares the incoming user ID against the current account.
     */
    public void determineMatrixBasedAuthBehavior(String incomingUserId, MTSeamlessAuthBehavior actionPerformer) {
        // The current account is fetched on every call, so the decision reflects whatever account
        // is saved at that moment.
        MTAccount existingAccount = MTAccountManager.getInstance().getAccount();
        determineMatrixBasedAuthBehavior(incomingUserId, existingAccount, actionPerformer);
    }

    /**
     * Performs the automatic behavior of the auth matrix.
     */
    public void determineMatrixBasedAuthBehavior(String incomingUserId, MTAccount existingAccount, MTSeamlessAuthBehavior actionPerformer) {
        //ignore if there is no user id or no internet
        if (incomingUserId == null || !isInternetAvailable()) {
            // isInternetAvailable is called again here only for the log, so the logged value comes
            // from a second check.
            MTDebug.log("Incoming user ID: " + incomingUserId + " Internet Availability: " + isInternetAvailable());
            actionPerformer.performIgnore();
            return;
        }

        // With no usable current account, any incoming user is logged in directly and no prompt is
        // shown.
        if (existingAccount == null || existingAccount.getUser() == null || existingAccount.getUser().getId() == null) {
            MTDebug.log("Login");
            // accounts is not there or id or user is null
            actionPerformer.performLogin();
            return;
        }

        // Example: with an existing id "42", an incoming "42" gives performIgnore; an incoming "7"
        // gives performLogin if the existing user is anonymous, or performReplaceUserCheck if that
        // user is registered.
        String existingUserId = getUserIdFromExistingAccount(existingAccount);

        // same user
        if (incomingUserId.equals(existingUserId)) {
            MTDebug.log("Same user");
            actionPerformer.performIgnore();
            return;
        }

        // different user replacing an anonymous account
        if (isAccountAnonymous(existingAccount))
        {
            MTDebug.log("Login");
            actionPerformer.performLogin();
            return;
        }

        // different user replacing a registered account
        MTDebug.log("replace user");
        actionPerformer.performReplaceUserCheck();
    }

    /**
     * Protected so a subclass can substitute its own connectivity check.
     */
    protected boolean isInternetAvailable() {
        return MTConnectionUtil.isConnected();
    }

    /**
     * Returns the raw user id of the account
     */
    protected String getUserIdFromExistingAccount(MTAccount account) {
        // Returns "random" only when the id is null; the caller has already ruled that out, so
        // here it returns the real id. The account passed in is expected to have a user set.
        return (account != null && account.getUser().getId() != null) ? account.getUser().getId() : "random";
    }


    /**
     * determine if the account is anonymous or not
     */
    protected boolean isAccountAnonymous(MTAccount account) {
        // A null account counts as anonymous; a non-null account is expected to have a user.
        return account == null || account.getUser().isAnonymous();
    }

}
