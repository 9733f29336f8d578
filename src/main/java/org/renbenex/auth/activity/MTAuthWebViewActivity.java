/*
 * Shows one domain's login page in a web view and finishes with a result when login completes.
 * Data comes from intent extras or saved state before super.onCreate runs; the domain is taken
 * from a transient store by key or, when that yields null, looked up by id through a callback.
 * updatePageWithDomain then hands the domain to the web view client, sets the title, computes the
 * login URL, resets that domain's cookies and reloads. The client's login listener marks the
 * account as logged in and finishes with success, while back finishes with a cancelled result.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.MTWebViewActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTAuthWebViewClient;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.model.MTTransientDataStore;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTAuthWebViewActivity extends MTWebViewActivity {

    protected MTAuthBaseActivity.MTAuthenticationTrigger mTrigger;
    protected String mUrl;
    protected String mDomainId;
    protected MTDomain mDomain;
    protected MTAuthWebViewClient mClient;

    private boolean alternateLogin;
    private int buttonCounter;
    private String normalURL;


    /**
     * Answers true to the base class's cookie-sync query, while setCookies below is left empty;
     * cookies for the domain are reset in updatePageWithDomain instead.
     */
    @Override
    public boolean syncApplicationCookiesToWebkit() {
        return true;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();

        // Read before super.onCreate so mTrigger, mDomain and mUrl are set before the base class
        // setup runs.
        final boolean initializationError = readBundledData(savedInstanceState, extras);

        super.onCreate(savedInstanceState);

        // The prompt time is stored on every creation, including one that is about to be cancelled
        // for missing data.
        MTPreferenceUtil.setLastLoginPromptTime(Calendar.getInstance().getTimeInMillis());

        if (initializationError) {
            finishWithCancelledResult();
        }

        getPreviousButton().setVisibility(View.GONE);

        // A domain from the transient store is used at once; otherwise it is looked up by
        // mDomainId and the page is updated when the callback delivers it.
        if (mDomain != null) {
            updatePageWithDomain(mDomain);

        } else {
            MTAppDomainManager.getSharedManager().getDomain(mDomainId, new MTAppDomainManager.DomainListener() {
                @Override
                public void onDomainListener(MTDomain domain) {
                    updatePageWithDomain(domain);
                }
            });
        }

        if (MTValues.getIsMasterApp() && !TextUtils.isEmpty(MTValues.getDomainId())) {
            enablePreviousAsBack(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the screen with a cancelled result rather than moving back within the web
        // page.
        finishWithCancelledResult();
    }

    @Override
    public void setCookies() {
        // Do Nothing
    }

    @Override
    public MTWebViewClient getWebViewClient() {
        // The client is kept in mClient so updatePageWithDomain can later give it the domain; it
        // is built with mDomain as it stands at this moment, which may still be null.
        mClient = new MTAuthWebViewClient(this, mURLTextView, mDomain, new MTWebViewClient.MTWebViewLoadingStatusListener() {
            @Override
            public void onLoadingStarted() {
                MTAuthWebViewActivity.this.postShowProgressLoader();
            }

            @Override
            public void onLoadingFinished() {
                MTAuthWebViewActivity.this.postHideProgressLoader();
            }
        }, new MTAuthWebViewClient.MTAuthWebViewClientLoginListener() {
            @Override
            public void didLogin() {
                // The logged-in flag is set before finishing, and the analytics event carries the
                // trigger's secondary property and the "renbenex" label.
                MTAccountManager.getInstance().setHasLoggedIn(true);
                MTAuthWebViewActivity.this.finishWithSuccessResult();
                List<Object> data = new ArrayList<Object>();
                data.add(new GoogleAnalyticsEvent("Login", MTAuthBaseActivity.getGASecondaryProperty(mTrigger), "renbenex"));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WEB_LOGIN, data);
            }
        });
        return mClient;
    }


    public void updatePageWithDomain(MTDomain domain) {
        // A null domain is ignored and the page stays as it is.
        if (domain != null) {
            mDomain = domain;
            mClient.setDomain(domain);

            // Without an app domain id the domain's name is the title; with one, the app's login
            // title is used.
            if(TextUtils.isEmpty(MTValues.getDomainId()))
                setTitle(domain.getName());
            else
                setTitle(MTValues.getAppLoginTitle());

            mUrl = MTC.url.getLoginUrl(domain);

            MTDebug.log("url to load is " + mUrl);
            // The domain's cookies are reset before refreshURL loads the new login URL.
            MTCookieManager.resetCookies(domain);

            refreshURL();
        }
    }

    /**
     * Returns true only when there is neither saved state nor intent extras. Intent extras take
     * precedence, since they are kept when the activity is recreated.
     */
    protected boolean readBundledData(Bundle savedInstanceState, Bundle extras) {

        MTDebug.log(".");
        boolean error = false;
        // Check the intent extras first; they are kept when the activity is recreated

        Bundle bundle;

        if (extras != null) {
            bundle = extras;
        } else if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            return true;
        }
        // A "domain_id" entry in the bundle takes precedence; without one the app's domain id is
        // used.
        mDomainId = bundle.containsKey("domain_id") ? bundle.getString("domain_id") : MTValues.getDomainId();

        mTrigger = MTAuthBaseActivity.MTAuthenticationTrigger.of(bundle.getInt("trigger", -1));

        // "domain_key" names an entry in MTTransientDataStore that holds the MTDomain object; when
        // it yields null, onCreate falls back to the lookup by id.
        String domainKey = bundle.getString("domain_key");

        mTrigger = MTAuthBaseActivity.MTAuthenticationTrigger.of(bundle.getInt("trigger"));

        mDomain = (MTDomain) MTTransientDataStore.retrieveData(domainKey);

        mUrl = MTC.url.getLoginUrl(mDomain);

        MTDebug.log("mDomainId " + mDomainId);
        return error;
    }
}
