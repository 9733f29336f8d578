/*
 * Sends a one-shot usage report for the app. Each handled intent checks that requests can be made,
 * collects app, device and usage fields into a string map, and POSTs it to the analytics URL with
 * the signed-in account's request headers. When the request call returns, it bumps the Mixpanel
 * app-open count and marks the first run as tracked, so the first_use flag keeps going out until
 * one report gets through.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTAppUsageAnalyticsIntentService extends IntentService {

	public MTAppUsageAnalyticsIntentService() {
		super("MTAppUsageAnalyticsIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		MTDebug.log(".");
		sendUsageAnalytics();
	}

	private void sendUsageAnalytics() {

		try {

			// When requests can't be made, nothing is sent and no counter or flag changes, so the
			// next intent simply tries again.
			if (MHNetworkUtil.canMakeRequests(this.getApplicationContext()) == false)
				return;

			Map<String, String> params = new HashMap<String, String>();
			// first_use is added only while the preference says the first run is untracked; the
			// flag is set at the end of a pass that got past the request.
			if (MTPreferenceUtil.isFirstRunTracked() == false) {
				params.put("first_use", "true");
			}
			params.put("app", MTValues.getString(R.string.app_name));
			params.put("uid", MTPreferenceUtil.getDeviceId());
			params.put("application_version", MTValues.getVersionName());
			params.put("source", "Android");
			// Numeric values are turned into strings by concatenation; for example, SDK_INT 28
			// becomes "28".
			params.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
			params.put("manufacturer", android.os.Build.MANUFACTURER);
			params.put("model", android.os.Build.MODEL);
			params.put("product", android.os.Build.PRODUCT);
			params.put("brand", android.os.Build.BRAND);
			params.put("release", android.os.Build.VERSION.RELEASE);
			params.put("data_count", "" + DBQuery.getDataCount());
			params.put("usage", "" + MTPreferenceUtil.getUsageCount());

			MTHttpConnection connection = new MTHttpConnection();

			MTDebug.log("MTC.url.URL_USAGE_TRACKER "
					+ MTC.url.getRenbeNexAnalyticsUrl());

			String response = connection.doRequest(
					MTC.url.getRenbeNexAnalyticsUrl(), "POST", params,
					MTAccountManager.getInstance().getRequestHeaders(), null);

			handleUsageDataResponse(response);

			MTMixPanel.incrementAppOpenTrackingCount();

			if (MTPreferenceUtil.isFirstRunTracked() == false) {
				MTPreferenceUtil.markFirstRunTracked(true);
			}

		} catch (Exception e) {

			// Any exception, including a failed request, is only logged. It skips the remaining
			// lines, so the Mixpanel increment and the first-run mark happen only when doRequest
			// returns normally.
			MTDebug.log(e.getClass() + ": " + e.getMessage());

		}

	}

	private void handleUsageDataResponse(String response) {

		return;

	}

}
