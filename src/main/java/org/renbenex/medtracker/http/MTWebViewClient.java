/*
 * Base web view client that sends URLs through analyzeURL, which handles logout, mailto,
 * logged-out, and audio or video links. It also tells listeners when pages start, finish or fail.
 * shouldOverrideUrlLoading first lets the partner manager claim a navigation, then falls back to
 * analyzeURL. onPageStarted runs analyzeURL without override and reports a page start only when
 * nothing was handled. The web view is captured in onPageStarted and later used by promptLogin's
 * callback and reloadPostAuth, so a page must have started first. Subclasses override analyzeURL
 * and reloadPostAuth.
 */
package org.renbenex.medtracker.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTPartnerManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MTWebViewClient extends WebViewClient {

	/**
	 * Keeps a second sign-up flow from launching while the first is still waiting for its result.
	 */
	protected boolean mLoginPrompted = false;

	protected Activity mActivity;

	protected WebView mWebView;

	protected TextView mURLTextView;

	protected MTWebViewClientFinishedLoadingListener mListener;

	protected MTWebViewErrorLoadingListener errorLoadingListener;

	protected MTWebViewLoadingStatusListener mLoadingListener;

	protected MTAuthBaseActivity.MTAuthenticationTrigger mTrigger;

	public MTWebViewClient(Activity activity, TextView debugTextView, MTWebViewLoadingStatusListener loadingListener) {
		// Defaults the authentication trigger to viaOther and leaves the finished-loading listener
		// null.
		this(activity, debugTextView, loadingListener, MTAuthBaseActivity.MTAuthenticationTrigger.viaOther);
	}

	public MTWebViewClient(Activity activity, TextView debugTextView, MTWebViewLoadingStatusListener loadingListener, MTWebViewClientFinishedLoadingListener listener) {
		this(activity, debugTextView, loadingListener);
		mListener = listener;
	}

	/**
	 * urlTextView must be non-null here because the touch listener is set on it directly, even
	 * though configureDebugTextView accepts null. The touch listener returns false, so touches are
	 * never consumed.
	 */
	public MTWebViewClient(Activity activity, TextView urlTextView, MTWebViewLoadingStatusListener loadingListener, MTAuthBaseActivity.MTAuthenticationTrigger trigger) {

		mActivity = activity;
		mLoadingListener = loadingListener;

		mURLTextView = urlTextView;
		mURLTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mTrigger = trigger;
	}

	@Override
	public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;

		// With no current URL, such as on a first load, the partner manager is not consulted. If
		// it claims the navigation, analyzeURL is skipped and true is returned.
		if (view.getUrl() == null || !MTPartnerManager.getInstance().shouldHandleURLOverride(view.getUrl(), url, mActivity)) {
			handled = analyzeURL(url, true);
		} else {
			handled = true;
		}

		return handled;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mWebView = view;

		configureDebugTextView(mURLTextView, url);

		// A URL analyzeURL handles, such as a mailto or .mp3 link, skips both the loading-start
		// notification and the super call.
		if (!analyzeURL(url, false)) {
			notifyPageStarted();

			super.onPageStarted(view, url, favicon);
		}
	}

	public void configureDebugTextView(TextView debugTextView, String url) {
		if (debugTextView != null) {
			String debugText = getDebugString(url);
			debugTextView.setText(debugText);
		}
	}

	public String getDebugString(String url) {
		String text = "";
		// Returns an empty string when debug info is off. Otherwise it returns the URL followed by
		// each of its cookies, each entry ending in "\n\r".
		if (MTDebug.showWebViewDebugInfo()) {
			text = url + "\n\r";

			List<MTHttpUtil.MTCookie> activeCookies = MTHttpUtil.getCookies(url);
			for (MTHttpUtil.MTCookie activeCookie : activeCookies) {
				text += activeCookie + "\n\r";
			}
		}

		return text;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		notifyPageFinished();

		if (mListener != null) {
			mListener.onWebPageFinishedLoading();
		}
	}

	public boolean analyzeURL(String url, boolean shouldOverride) {
		boolean handled = true;

		MTDebug.log("URL: " + url);

		// url must be non-null. Checks run in order and the first match wins, so a URL containing
		// "account/logout" that also ends in .mp3 only logs out.
		if (url.contains("account/logout")) {
			MTDebug.log("LOGOUT");
			logout();
		} else if (url.startsWith("mailto:")) {
			mailto(url);
		} else if (url.contains("account/logged_out")) {
			if (shouldOverride) {
				MTDebug.log("LOGGED OUT");
				promptLogin();
			}
			// Reporting this as unhandled lets the web view load the logged-out page even after a
			// login prompt has been fired.
			handled = false;
		} else if (url.endsWith(".mp3")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "audio/*");
			// Android's startActivity throws ActivityNotFoundException if no installed app accepts
			// the audio or video intent.
			mActivity.startActivity(intent);
		} else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			mActivity.startActivity(intent);
		} else {
			handled = false;
		}

		return handled;
	}

	public void mailto(String mailtoURL) {
		// handle send email
		if (mActivity != null) {
			Intent i = newEmailIntent(mActivity, mailtoURL);
			// The implicit send intent is converted into an explicit one by the router before it
			// is started.
			mActivity.startActivity(MTAuthRouter.createExplicitFromImplicitIntent(mActivity, i));
		}
	}

	protected Intent newEmailIntent(Context context, String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(url));

		// MailTo.parse supplies the recipient, body, subject and cc fields; any part missing from
		// the link comes through as null.
		MailTo mt = MailTo.parse(url);

		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
		intent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc());

		return intent;
	}

	public void logout() {
		MTDebug.log("Logging out");
		// mActivity must be an MTBaseActivity, or this cast throws ClassCastException.
		final MTBaseActivity activity = (MTBaseActivity) mActivity;
		activity.showLoadingDialog();
		MTAccountManager.getInstance().logout(new MTResponseCallback() {
			@Override
			public void onResponse(boolean result, String errorMsg) {
				activity.hideLoadingDialog();
				PackageManager pm = MTApp.getContext().getPackageManager();
				// Whatever the logout result, the app's launch intent is started and the current
				// activity is finished.
				Intent intent = pm.getLaunchIntentForPackage(MTApp.getContext().getPackageName());
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
	}

	public void promptLogin() {
		if (mLoginPrompted) {
			return;
		}

		mLoginPrompted = true;
		MTDebug.log("SIGN UP SIGN UP SIGN UP");
		MTAuthRouter.fireSignUpIntent(mActivity, getAuthTrigger(), new MTBaseActivity.ActivityResultCallback() {
			@Override
			public void onResult(int resultCode, Intent data) {
				// Clearing the flag first lets a later logged-out URL prompt again.
				mLoginPrompted = false;
				MTDebug.log("Whats that response!?!?!?!?!?!?!?!?");
				WebBackForwardList wbfl = mWebView.copyBackForwardList();
				for (int i = 0; i < wbfl.getSize(); i++) {
					WebHistoryItem item = wbfl.getItemAtIndex(i);
					MTDebug.log("History " + i + " : " + item.getUrl());
				}
				MTDebug.log("ORIGINAL: " + mWebView.getOriginalUrl());

				// Both results call reloadPostAuth, so the base class goes back one history entry
				// whether or not sign-up succeeded.
				if (resultCode == Activity.RESULT_OK) {
					MTDebug.log("RELOAD ORIGINAL / PREV URL");
					reloadPostAuth();
				} else {
					reloadPostAuth();
				}
			}
		});
	}

	protected void notifyPageStarted() {
		if (mLoadingListener != null) {
			mLoadingListener.onLoadingStarted();
		}
	}

	protected void notifyPageFinished() {
		if (mLoadingListener != null) {
			mLoadingListener.onLoadingFinished();
		}
	}

	protected void reloadPostAuth() {
		mWebView.goBack();
	}

	protected MTAuthBaseActivity.MTAuthenticationTrigger getAuthTrigger() {
		return mTrigger;
	}

	public void setErrorLoadingListener(MTWebViewErrorLoadingListener listener) {
		this.errorLoadingListener = listener;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (errorLoadingListener != null) {
			errorLoadingListener.onErrorLoading(view, errorCode, description, failingUrl);
		}
	}

	public interface MTWebViewLoadingStatusListener {
		public void onLoadingStarted();

		public void onLoadingFinished();
	}
}
