/*
 * Hosts the Medtronic web login through a client that, on login, marks the account as logged in,
 * closes with success and reports an analytics event. Back presses are honoured only on pages
 * whose URL contains "start". The title's fifth character is drawn superscripted.
 */
package org.renbenex.auth.activity.medtronic;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTAuthWebViewActivity;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.http.MTAuthWebViewClient;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.http.MedtronicAuthWebViewClient;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTViewUtil;

public class MedtronicAuthWebViewActivity extends MTAuthWebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate so the base setup exists before this behaviour is changed.
		enablePreviousAsBack(false);
	}

	@Override
	public MTWebViewClient getWebViewClient() {
		// The client is stored in mClient as well as returned, so the base activity's field refers
		// to this Medtronic client.
		mClient = new MedtronicAuthWebViewClient(this, mProgressLayout,
				mURLTextView, mDomain, new MTAuthWebViewClient.MTAuthWebViewClientLoginListener() {

					@Override
					public void didLogin() {
						// The logged-in flag is set before finishWithSuccessResult, so the
						// caller's result already reflects the login.
						MTAccountManager.getInstance().setHasLoggedIn(true);

						finishWithSuccessResult();

						// Google Analytics
						List<Object> data = new ArrayList<Object>();
						data.add(new GoogleAnalyticsEvent("Login", MTAuthBaseActivity.getGASecondaryProperty(mTrigger), "renbenex"));
						MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MEDTRONIC_WEB_LOGIN, data);
					}
				});

		return mClient;
	}

	@Override
	public void onBackPressed() {
		// Presses on any page whose URL lacks "start" are ignored, keeping the user inside the
		// login flow.
		if (mWebView.getUrl().contains("start"))
			super.onBackPressed();
	}
	
	@Override
	public Spannable getSpannedTitle(CharSequence title) {
		Spannable WordtoSpan = new SpannableString(title);
		// Both spans cover index 4 to 5, the fifth character, sizing it to 17 density-dependent
		// pixels and raising it. The title needs at least five characters or setSpan throws.
		WordtoSpan.setSpan(new TextAppearanceSpan(null,0, MTViewUtil.getDensityDependentPixelsWithDensity(17), null, null), 4, 5 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		WordtoSpan.setSpan(new SuperscriptSpan(), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}
}
