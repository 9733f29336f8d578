/*
 * Callback that receives web view load errors from MTWebViewClient, with the error code,
 * description and failing URL.
 */
package org.renbenex.medtracker.http;

import android.webkit.WebView;

public interface MTWebViewErrorLoadingListener {
	public void onErrorLoading(WebView view, int errorCode, String description, String failingUrl);
}
