/*
 * Receives an incoming intent carrying a URI, routes to a screen and then closes itself. onCreate
 * checks that the intent and its data URI exist. openDeepLink then logs the URI and its path and
 * picks the destination from the URI text: a URI containing "device_id" starts the home screen
 * through MTAuthRouter, and any other URI starts the splash screen. The activity finishes in every
 * case, including when validation fails and nothing is launched.
 */
package org.renbenex.medtracker.activity.url;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;

public class MTHandleURIActivity extends MTBaseActivity {

    @Override
    public int getBaseLayout() {
        return R.layout.activity_app_color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent incomingIntent = getIntent();
        if (validateIncomingIntent(incomingIntent)) {
            openDeepLink(incomingIntent.getData());
        }
        // Called unconditionally, so the activity never stays open whether or not a route was
        // fired.
        finish();
    }

    /**
     * Validates the incoming intent.
     *
     * @param incomingIntent incoming intent.
     * @return returns true if the intent and its data uri are present.
     */
    protected boolean validateIncomingIntent(Intent incomingIntent) {
        return !(incomingIntent == null || incomingIntent.getData() == null);
    }

    /**
     * Opens deep link.
     *
     * @param incomingUri incoming uri.
     */
    protected void openDeepLink(Uri incomingUri) {
        MTDebug.log("Incoming Intent URI: " + incomingUri);
        final String intentPath = incomingUri.getPath();
        MTDebug.log("Intent path: " + intentPath);

        // An empty path is only logged and does not change which screen opens below.
        if (TextUtils.isEmpty(intentPath)) {
            MTDebug.log("-> Home");
        }

        if (incomingUri.toString().contains("device_id")) {
            MTAuthRouter.fireHomeIntent(this);
        } else {
            MTAuthRouter.fireSplashIntent(this);
        }
    }

}
