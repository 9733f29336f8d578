/*
 * Runs a login web page: page loads show and hide the progress view, and navigation to a URL
 * containing "account/logged_in" is intercepted. There, account status is parsed from the URL,
 * then the account for mDomain is fetched. A result notifies the login listener, while a null
 * result calls setCookies and reloads the page. Other URLs go to the superclass.
 */
package org.renbenex.medtracker.http;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.renbenex.auth.MTMedtronicAccountManager;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MedtronicAuthWebViewClient extends MTAuthWebViewClient {

	public MedtronicAuthWebViewClient( MTBaseActivity activity, final View progressView, TextView urlTextView, MTDomain domain, MTAuthWebViewClientLoginListener listener) {
		// The anonymous loading listener ties the progress view to page loads: VISIBLE when
		// loading starts, GONE when it finishes.
		super( activity, urlTextView, domain, new MTWebViewClient.MTWebViewLoadingStatusListener() {
				@Override
				public void onLoadingStarted() {
					progressView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFinished() {
					progressView.setVisibility(View.GONE);
				}
			}, listener);
	}

	/**
	 * Each status name is checked as a plain substring, in turn, so when several match, the last
	 * matching one wins; a URL matching both current_study and new_user ends as new_user. Without
	 * "/logged_in?status=", nothing changes.
	 */
	private void analyzeURL( String urlString ) {
		//TODO: find all the URL query parameters instead of assuming the network will return the same string every time
		if( urlString.contains("/logged_in?status=")) {
			
			if( urlString.contains( MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.current_study.getName()) ) {
				MTMedtronicAccountManager.getSharedManager().setMedtronicAccountStatus(MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.current_study);
			}
			if( urlString.contains( MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.not_in_study.getName())) {
				MTMedtronicAccountManager.getSharedManager().setMedtronicAccountStatus(MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.not_in_study);
			}
			if( urlString.contains( MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.new_study.getName())) {
				MTMedtronicAccountManager.getSharedManager().setMedtronicAccountStatus(MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.new_study);
			}
			if( urlString.contains( MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.new_user.getName())) {
				MTMedtronicAccountManager.getSharedManager().setMedtronicAccountStatus(MTMedtronicAccountManager.MEDTRONIC_ACCOUNT_STATUS.new_user);
			}
		}
	}

	@Override 
	public synchronized boolean shouldOverrideUrlLoading( final WebView view, String url) {
		boolean handled = false;
		if( url.contains("account/logged_in")) {
			analyzeURL(url);
			// The account arrives through a callback, so this method returns before the login
			// outcome is known.
			MTAccountManager.getInstance().getAccount(mDomain, new MTAccountManager.MTAccountInfoResponse() {
				
				@Override
				public void onAccountResponse(MTAccount mtAccount) {
					if( mtAccount == null ) {
						MTDebug.log("MTAccount result is null");
						MTHttpUtil.setCookies(mDomain);
						view.reload();
					}
					else {
						mListener.didLogin();
					}
				}
			});
			// Returning true tells the WebView not to load this URL itself, so the logged_in page
			// is never displayed.
			handled = true;
		} else {
			handled = super.shouldOverrideUrlLoading( view, url);
		}

		return handled;
	}

	@Override
	public void onPageFinished( WebView view, String url) {

		// History is cleared after every finished page whose URL lacks "start", so the back button
		// cannot return to those pages.
		if (!url.contains("start")) {
			view.clearHistory();
		}

		super.onPageFinished( view, url);
	}
}
