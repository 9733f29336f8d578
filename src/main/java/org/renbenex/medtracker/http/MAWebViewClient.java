/*
 * Web view client whose post-authentication step reloads the page's original URL instead of going
 * back one history entry as the base class does.
 */
package org.renbenex.medtracker.http;

import android.app.Activity;
import android.widget.TextView;

public class MAWebViewClient extends MTWebViewClient {

	public MAWebViewClient(Activity activity, TextView debugTextView, MTWebViewLoadingStatusListener loadingListener) {
		super(activity, debugTextView, loadingListener);
	}

	@Override
	protected void reloadPostAuth() {
		mWebView.loadUrl(mWebView.getOriginalUrl());
	}
}
