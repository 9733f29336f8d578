/*
 * Login screen for choosing a domain. onCreate records the current time as the last login prompt,
 * then loadDomains passes domain lists to onDomainsAvailable, which here only logs their size.
 * loginWithDomain turns a non-empty id into a domain through obtainDomain and logs in with it; an
 * empty id reloads the list instead. onCancel is overridden to only log, so a cancelled login
 * leaves this screen open instead of finishing it.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;

@SuppressWarnings("unused")
public class MTAuthDomainSelectionActivity extends MTAuthBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Login");
        setContentView(R.layout.auth_domain_selection);

        MTDebug.log("onCreate ");

        // Mark this as we have prompt user to login once
        MTPreferenceUtil.setLastLoginPromptTime(Calendar.getInstance().getTimeInMillis());

        loadDomains();
    }

    protected void loginWithDomain(String domainId) {
        // TextUtils.isEmpty treats both null and "" as missing, so either case reloads the domain
        // list instead of logging in.
        if (!TextUtils.isEmpty(domainId)) {
            MTDebug.log("DOMAIN: " + domainId);
            obtainDomain(domainId);
        } else {
            MTDebug.log("No Domain ID");
            loadDomains();
        }
    }

    protected void obtainDomain(String domainId) {
        MTAppDomainManager dm = MTAppDomainManager.getSharedManager();

        dm.getDomain(domainId, new MTAppDomainManager.DomainListener() {
            @Override
            public void onDomainListener(MTDomain domain) {
                MTDebug.log("onDomainListener ");
                // If the listener delivers a null domain, login(MTDomain) shows a message and
                // starts no login.
                MTAuthDomainSelectionActivity.this.login(domain);
            }
        });
    }

    public void loadDomains() {
        MTDebug.log("loadDomains ");

        // onDomainsAvailable runs twice: once at once with the cached list, which may be null, and
        // again when the listener delivers. An override must therefore handle repeated and null
        // input.
        List<MTDomain> domains = MTAppDomainManager.getSharedManager().getDomains();
        onDomainsAvailable(domains);

        MTAppDomainManager.getSharedManager().getDomains(new MTAppDomainManager.DomainsListener() {
            @Override
            public void onDomainsListener(List<MTDomain> domains) {
                MTAuthDomainSelectionActivity.this.onDomainsAvailable(domains);
            }
        });
    }

    public void onDomainsAvailable(List<MTDomain> domains) {
        MTDebug.log("Domains size: " + (domains == null ? 0 : domains.size()));
    }

    @Override
    public void onCancel() {
        MTDebug.log(".");
    }

}
