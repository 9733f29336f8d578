/*
 * Serves as the main container screen, handling session timeout, the first navigation to home, QR
 * scanning and the results of auth and scan requests. onResume marks the main screen as seen and
 * starts the logout flow if the timeout manager asks for it. The static firstTime flag is shared
 * by all instances: it triggers navigation home once, and a logout listener sets it back so the
 * next session starts at home again. A QR scan stores its base URL in the Cache under "qr_base"
 * before launching the scanner, and the scan result is later appended to that cached value.
 */
package org.renbenex.medtracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.timeout.MTAuthTimeOutManager;
import org.renbenex.medtracker.util.Cache;
import org.renbenex.medtracker.util.MTValues;

public class MainActivity extends MTBaseContainerActivity {

    /**
     * Static, so it survives recreation of the activity and is reset only by the logout listener.
     */
    private static boolean firstTime = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marked before the logout check so the timeout manager already knows the main screen has
        // been reached.
        MTAuthTimeOutManager.getInstance().setSeenMainActivity(true);

        if (MTAuthTimeOutManager.getInstance().getShouldLogOut()) {
            MTDebug.log("TimeOut: main activity thinks that we should log out");
            MTAuthTimeOutManager.getInstance().timeOutAndDisplayLogout();
        }

    }

    public void onResumeFragments() {
        super.onResumeFragments();

        /**
         *  Check state to determine if we have to navigate to home or not.
         */
        if ((firstTime || (nextFragment == null && currentFragment == null)) && needGotoHome) {
            // A listener is added on each navigation home, so that after logout the next resume
            // navigates home again.
            MTAccountManager.getInstance().addLogOutListener(new MTAccountManager.MTAccountLogoutListener() {

                @Override
                public void didLogOutAccount() {
                    firstTime = true;
                }
            });

            MTNavigation.navigateHome(this, MTValues.getString(R.string.Android_Category_home));
            // Cleared after navigating so that later resumes with fragments present do not reset
            // the screen.
            firstTime = false;
        }
    }

    @Override
    public void QR(String nextURL) {
        // The base must be cached before scanning because the result arrives in a separate
        // callback.
        Cache.setValue("qr_base", nextURL);
        // Starts the external scanner by its action string; the result comes back under
        // SCAN_BARCODE.
        Intent i = new Intent("com.google.zxing.client.android.SCAN");
        startActivityForResult(i, MTC.requestCode.SCAN_BARCODE);
    }

    /**
     * Handles the results of the auth and QR scan requests.
     */
    protected void onActivityResult_(int requestCode, int resultCode, final Intent intent) {
        switch (requestCode) {
            // Request code 100 is the auth request: success opens the dashboard and any other
            // result closes this activity.
            case 100:
                MTDebug.log("AUTH REQUEST: " + resultCode);

                if (resultCode == Activity.RESULT_OK) {
                    MTNavigation.showDashboard(this);
                } else {
                    this.finish();
                }
                break;

            case MTC.requestCode.SCAN_BARCODE:
                // Cancelled scans fall through to break with no message; the toast covers only a
                // successful result with missing contents or format.
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

                    MTDebug.log("CONTENTS: " + contents);
                    MTDebug.log("FORMAT:   " + format);

                    // Handle successful scan
                    if (contents != null && format != null) {
                        // The scanned contents are appended to the cached base URL.
                        final String qrBaseURL = Cache.getValue("qr_base") + contents;
                        // Posting defers navigation to a later turn of the message loop instead of
                        // running it inside the result callback.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                MTNavigation.navigateInternalURL(MainActivity.this, qrBaseURL, "QR");
                            }
                        });
                    } else {
                        Toast.makeText(this, "No QR Code Found", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            default:
                break;
        }
    }
}
