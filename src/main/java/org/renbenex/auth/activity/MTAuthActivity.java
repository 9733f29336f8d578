package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTConfirmationDialog;

/**
 * This is the activity used to do the login automatically. If the default domain id and the
 * domains are available, it will directly login to the account with that domain, otherwise a
 * dialog will show up letting users retry or cancel.
 */
@SuppressWarnings("unused")
public class MTAuthActivity extends MTAuthBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Just a simple attempt to re-login
        doLogin();
    }


    // Simply trigger the login to happen
    // The default domain id could be null
    private void doLogin() {
        // Only null counts as unavailable here; an empty domain list still goes on to login.
        List<MTDomain> domains = MTAppDomainManager.getSharedManager().getDomains();
        final String domainID = MTValues.getDomainId();
        MTDebug.log("Domain ID: " + domainID + " domains: " + domains);

        // First check if the domain id and the domains are available
        if (domainID != null && domains != null) {
            // domainID is non-null on this path, so the base login's null dialog is never reached
            // from here.
            login(domainID);
        } else {
            // Show a dialog to allow user to retry
            MTConfirmationDialog.Confirm(MTAuthActivity.this,
                    null,
                    MTValues.getString(R.string.NoConnection_You_are_not_connected_to_the_internet),
                    "Retry",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Fetch the domain again, then retry the login
                            MTAppDomainManager adm = MTAppDomainManager.getSharedManager();

                            // domainID may still be null here, because this branch also runs when
                            // only the id is missing.
                            adm.getDomain(domainID, new MTAppDomainManager.DomainListener() {
                                @Override
                                public void onDomainListener(MTDomain domain) {
                                    // The fetched domain is not used directly. doLogin reads the
                                    // manager and the stored id again, so the dialog comes back
                                    // while either is still missing.
                                    doLogin();
                                }
                            });

                        }
                    },
                    MTValues.getString(R.string.General_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MTAuthActivity.this.finish();
                        }
                    });
        }
    }

}
