/*
 * Handles WebView requests to show a page element full screen. onShowCustomView stores the
 * supplied view and its callback and swaps the layouts, and onHideCustomView reverses that swap.
 * mVideoView is the full-screen flag that both methods check: a second show is refused, and a hide
 * without a show does nothing.
 */
package org.renbenex.medtracker.http;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.MTWebView;

/**
 * Chrome client that plays HTML5 video full screen: the page's custom view is put into the video
 * layout while the normal (non video) layout is hidden, and both are swapped back when the video
 * leaves full screen. The host is told of each change so it can adjust its window.
 */
public class MTWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		public void toggledFullscreen(boolean fullscreen);
	}

	private View mNonVideoLayout;
	private ViewGroup mVideoLayout;
	private View mLoadingView;
	private MTWebView mWebView;

	/**
	 * Set only between a show and its hide; null means no custom view is on screen.
	 */
	private View mVideoView;
	private CustomViewCallback mVideoViewCallback;
	private ToggledFullscreenCallback mToggledFullscreenCallback;

	public MTWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, MTWebView webView) {
		mNonVideoLayout = nonVideoLayout;
		mVideoLayout = videoLayout;
		mLoadingView = loadingView;
		mWebView = webView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		mToggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		MTDebug.log("MTWebChromeClient: show full screen video for " + mWebView.getUrl());
		// A second request while a video is shown is refused, as the platform expects.
		if (mVideoView != null) {
			callback.onCustomViewHidden();
			return;
		}
		mVideoView = view;
		mVideoViewCallback = callback;

		mNonVideoLayout.setVisibility(View.INVISIBLE);
		// The loading view is optional and may be null.
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		mVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mVideoLayout.setVisibility(View.VISIBLE);

		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (mVideoView == null) {
			return;
		}
		MTDebug.log("MTWebChromeClient: leave full screen video");
		mVideoLayout.setVisibility(View.INVISIBLE);
		mVideoLayout.removeView(mVideoView);
		mNonVideoLayout.setVisibility(View.VISIBLE);

		// This tells the WebView that the custom view is gone. The fields are cleared afterwards
		// so the next show is accepted.
		if (mVideoViewCallback != null) {
			mVideoViewCallback.onCustomViewHidden();
		}
		mVideoView = null;
		mVideoViewCallback = null;

		if (mToggledFullscreenCallback != null) {
			mToggledFullscreenCallback.toggledFullscreen(false);
		}
	}
}
