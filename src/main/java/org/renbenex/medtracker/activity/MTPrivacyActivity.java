/*
 * Shows the bundled privacy policy from the raw resource given by getFileId, under the privacy
 * policy title, without copying app cookies into the web view.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * Displays a local copy of the privacy policy
 */
public class MTPrivacyActivity extends MTLocalWebviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MTValues.getString(R.string.Settings_Privacy_Policy));
	}

	@Override
	public int getFileId() {
		return R.raw.privacy;
	}

	@Override
	public boolean syncApplicationCookiesToWebkit() {
		return false;
	}

	/**
	 * null, since the content comes from the raw resource and not from a remote address.
	 */
	@Override
	public String getUrl() {
		return null;
	}
}
