/*
 * Callback that MTWebViewClient invokes from onPageFinished after each page finishes loading.
 */
package org.renbenex.medtracker.http;

public interface MTWebViewClientFinishedLoadingListener {
	public void onWebPageFinishedLoading();
}
