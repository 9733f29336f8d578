/*
 * Shows the bundled terms and conditions resource in the local web view screen under a localized
 * title, with no remote URL and no cookie syncing.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTTermsActivity extends MTLocalWebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(MTValues.getString(R.string.Android_Category_Terms_amp_Conditions));
    }

    @Override
    public int getFileId() {
        // Raw resource holding the terms content, supplied to the base activity instead of a URL.
        return R.raw.terms;
    }

    @Override
    public boolean syncApplicationCookiesToWebkit() {
        return false;
    }

    @Override
    public String getUrl() {
        // A null URL means no remote address goes with the raw resource.
        return null;
    }
}
