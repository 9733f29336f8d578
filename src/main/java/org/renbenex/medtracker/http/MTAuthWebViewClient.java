/*
 * Web view client for login pages. It logs the cookies for each analyzed URL and intercepts the
 * logged-in URL to confirm the account before telling its listener. If the account lookup for the
 * current domain returns null, it sets that domain's cookies and reloads the view; otherwise it
 * calls didLogin. Every other URL follows the base class rules.
 */
package org.renbenex.medtracker.http;

import android.webkit.WebView;
import android.widget.TextView;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MTAuthWebViewClient extends MTWebViewClient {

	protected MTAuthWebViewClientLoginListener mListener;

	protected MTDomain mDomain;

	public MTAuthWebViewClient(MTBaseActivity activity, TextView debugTextView, MTDomain domain, MTWebViewLoadingStatusListener loadingListener, MTAuthWebViewClientLoginListener listener) {
		super(activity, debugTextView, loadingListener);
		this.mDomain = domain;
		this.mListener = listener;
	}

	/**
	 * The lookup callback reads mDomain when it runs, so a domain set here before the response
	 * arrives is the one used for cookies.
	 */
	public void setDomain(MTDomain domain) {
		mDomain = domain;
	}

	@Override
	public boolean analyzeURL(String url, boolean shouldOverride) {

		MTHttpUtil.printCookies(url);

		return super.analyzeURL(url, shouldOverride);
	}

	@Override
	public synchronized boolean shouldOverrideUrlLoading(final WebView view, String url) {
		boolean handled = false;

		// This is a substring match, so any URL containing the path counts. Returning true stops
		// the web view from loading it while the account lookup completes asynchronously.
		if (url.contains("account/logged_in")) {
			MTDebug.log("LOGGED IN");
			MTAccountManager.getInstance().getAccount(mDomain, new MTAccountManager.MTAccountInfoResponse() {
				@Override
				public void onAccountResponse(MTAccount account) {
					if (account == null) {
						MTDebug.log("MTAccount result is null");
						MTHttpUtil.setCookies(mDomain);
						view.reload();
					} else {
						mListener.didLogin();
					}
				}
			});

			handled = true;
		} else {
			handled = super.shouldOverrideUrlLoading(view, url);
		}

		return handled;
	}

	public interface MTAuthWebViewClientLoginListener {
		public void didLogin();
	}
}
