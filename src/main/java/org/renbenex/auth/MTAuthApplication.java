/*
 * Watches the auth content URI for the life of the app and reacts to each change by either
 * prompting re-authentication or starting the init service. onCreate builds one
 * MTAuthContentObserver around the application context and registers it. Every onChange first asks
 * MTAccountManager whether the auth state is invalid. It then checks the last prompt time kept
 * through MTPreferenceUtil, so re-auth prompts come only when more than 14 days, as MTDateUtil
 * counts them, separate them, and each prompt stores its own time. attachBaseContext swallows any
 * exception from the superclass call.
 */
package org.renbenex.auth;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import java.util.Date;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.auth.service.MTInitIntentService;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTAuthApplication extends MultiDexApplication {

    private ContentObserver mAuthObserver;

    @Override
    public void onCreate() {
        super.onCreate();

        mAuthObserver = new MTAuthContentObserver(this);

        // Passing true also delivers changes to any URI below the auth URI, not only to the URI
        // itself.
        getContentResolver().registerContentObserver(
                MTC.uri.getAuthURI(), true, mAuthObserver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(base);
        } catch (Exception e) {
            // The exception is never rethrown; it is only logged when the VM name does not begin
            // with "Java", as on the Android runtime.
            if (!System.getProperty("java.vm.name").startsWith("Java")) {
                Log.i("EXCEPTION", "Unthrown exception: " + e.getMessage());
            }
        }
    }

    public static class MTAuthContentObserver extends ContentObserver {

        protected Context mAppContext;

        public MTAuthContentObserver(Context appContext) {
            // A Handler made with no looper argument binds to the calling thread's looper; since
            // onCreate builds the observer, onChange is posted to the main thread.
            super(new Handler());
            mAppContext = appContext;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (invalidatedNonAnonymousAuth()) {
                Date lastPromptedReAuth = getLastPromptedReAuth();
                Date now = new Date();
                if (timeForReAuth(lastPromptedReAuth, now)) {
                    reAuth();
                }
            } else {
                init();
            }
        }

        public boolean invalidatedNonAnonymousAuth() {
            MTAccount account = MTAccountManager.getInstance().getAccount();
            boolean isLoggedIn = MTAccountManager.getInstance().isLoggedIn();

            return invalidatedAuth(account, isLoggedIn);
        }

        public void reAuth() {
            MTAuthRouter.fireReAuthenticationIntent(mAppContext);
            // The prompt time is saved after firing, so further changes in the next 14 days do not
            // prompt again.
            setLastPromptedReAuth(new Date());
        }

        public void init() {
            MTInitIntentService.init(mAppContext);
        }

        public boolean invalidatedAuth(MTAccount account, boolean isLoggedIn) {
            // Invalid when there is no account, no user, or a non-anonymous user who is not logged
            // in; an anonymous user without login counts as valid and goes to init.
            return account == null
                    || account.getUser() == null
                    || (!account.getUser().isAnonymous() && !isLoggedIn);
        }

        public boolean timeForReAuth(Date lastDate, Date currentDate) {
            // A missing last date always allows a prompt; with a gap of 15 days this returns true,
            // with 14 it returns false, and abs lets a stored date in the future count the same
            // way.
            return lastDate == null
                    || Math.abs(MTDateUtil.getDifferenceInDays(lastDate, currentDate)) > 14;
        }

        public Date getLastPromptedReAuth() {
            return MTPreferenceUtil.getLastReAuthPromptTime();
        }

        public void setLastPromptedReAuth(Date now) {
            MTPreferenceUtil.setLastReAuthPromptTime(now);
        }
    }
}
