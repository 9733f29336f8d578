/*
 * Hosts a web view that connects, reconnects or deletes the device named by the "device_id" extra,
 * with the action chosen by the "mode" extra. mode, device_id and mWebViewClient are only assigned
 * in getWebViewClient, so handleUrl in onCreate works only if that method has already run during
 * super.onCreate. Connect and Reconnect post to the device connection URL, forced to https,
 * through the web view. Delete sends an HTTP DELETE in the background. Either finish listener maps
 * success to a success result and failure to a cancelled result.
 */
package org.renbenex.medtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceConnectionFinishListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.http.MTNativeDeviceConnectionWebViewClient;
import org.renbenex.medtracker.http.MTWebViewClient;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;

public class MTNativeDeviceWebViewActivity extends MTWebViewActivity {

	String device_name;
	String device_id;
	String mode;
	MTNativeDeviceConnectionWebViewClient mWebViewClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		device_name = intent.getStringExtra("device_name");
		// The title comes straight from the "device_name" extra, which may be absent.
		setTitle(device_name);
		handleUrl(new MTNativeDeviceConnectionFinishListener() {
			@Override
			public void onFinish(boolean success) {
				if (success) {
					finishWithSuccessResult();
				} else {
					finishWithCancelledResult();
				}
			}
		});
	}

	@Override
	public boolean syncApplicationCookiesToWebkit() {
		return false;
	}

	@Override
	public WebViewClient getWebViewClient() {

		Intent intent = getIntent();

		// The client reports completion through the same success-or-cancelled mapping that
		// onCreate passes to handleUrl.
		mWebViewClient = new MTNativeDeviceConnectionWebViewClient(this, mURLTextView, new MTWebViewClient.MTWebViewLoadingStatusListener() {
			@Override
			public void onLoadingStarted() {
				postShowProgressLoader();
			}

			@Override
			public void onLoadingFinished() {
				postHideProgressLoader();
			}
		}, new MTNativeDeviceConnectionFinishListener() {
			@Override
			public void onFinish(boolean success) {
				if (success) {
					finishWithSuccessResult();
				} else {
					finishWithCancelledResult();
				}
			}
		});

		// These fields are read later by handleUrl, so they must be set before it runs.
		device_id = intent.getStringExtra("device_id");
		mode = intent.getStringExtra("mode");

		mWebViewClient.setData(device_id, mode);

		return mWebViewClient;
	}

	@Override
	public String getUrl() {
		// Pages here are loaded by handleUrl through postUrl, not from this URL.
		return "";
	}

	/**
	 * A mode matching none of "Delete", "Reconnect" or "Connect" (case-insensitive) loads nothing
	 * and leaves the activity open with no result.
	 */
	private void handleUrl(final MTNativeDeviceConnectionFinishListener listener) {

		String url = MTC.url.getDeviceConnectionUrl_Old();

		if ("Delete".equalsIgnoreCase(mode)) {
			// device_id must be a decimal integer, or Integer.valueOf throws
			// NumberFormatException. It is mapped to a user device id, and -1 means no match was
			// found.
			int user_device_id = MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(Integer.valueOf(device_id));
			// With a user device id of 57, the path becomes base +
			// "/57?api_mode=1&manufacturer=1". It is built before the -1 check but only used after
			// it.
			String urlDeleting = url + "/" + String.valueOf(user_device_id) + "?api_mode=1&manufacturer=1";
			MTDebug.log("Device ID: " + device_id + " UserDeviceID: " + user_device_id);
			if (user_device_id == -1) {
				MTEasyTracker.sendError("MTNativeDeviceConnectionWebViewClient", "disconnected device has no assoicated id");
				if (listener != null) {
					listener.onFinish(false);
				}
				return;
			}

			final String deletionUrl = urlDeleting;

			// fires the DELETE request in the background
			MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<String>() {
				@Override
				public String runOnBackground() {
					String response = "";
					MHHttpConnection connection = new MHHttpConnection();

					try {
						response = connection.doRequest(deletionUrl, "DELETE", null, null, null);
					} catch (MHHapiException e) {
						e.printStackTrace();
						// null, unlike the empty-string default, marks a request that threw, and
						// runOnPostExecute reports it as failure.
						response = null;
					}

					return response;
				}

				@Override
				public void runOnPostExecute(String result) {
					if (listener != null) {
						// Success requires a response whose body lacks the word "error".
						if (result == null || result.contains("error")) {
							listener.onFinish(false);
						} else {
							listener.onFinish(true);
						}
					}
				}
			}).execute();

		} else if ("Reconnect".equalsIgnoreCase(mode)) {

			// The startsWith check stops an https URL from becoming "httpss". replaceFirst turns a
			// leading "http" into "https".
			if (!url.startsWith("https")) {
				url = url.replaceFirst("http", "https");
			}

			int user_device_id = MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(Integer.valueOf(device_id));
			// Reconnecting needs the user device id in the path, so a missing mapping fails at
			// once without loading any page.
			if (user_device_id == -1) {
				MTEasyTracker.sendError("MTNativeDeviceConnectionWebViewClient", "disconnected device has no assoicated id");
				if (listener != null) {
					listener.onFinish(false);
				}
				return;
			}
			// With a user device id of 57, the path becomes base + "/57/reconnect?api_mode=1",
			// posted with an empty body.
			String urlReconnecting = url + "/" + String.valueOf(user_device_id) + "/reconnect?api_mode=1";
			mWebView.setWebViewClient(mWebViewClient);
			mWebView.postUrl(urlReconnecting, EncodingUtils.getBytes("", "BASE64"));

		} else if ("Connect".equalsIgnoreCase(mode)) {

			if (!url.startsWith("https")) {
				url = url.replaceFirst("http", "https");
			}
			// Connect needs no user device id; the model id travels in the form-style body
			// "device_id=" plus the id.
			String urlConnecting = url + "?api_mode=1";
			String params = "device_id=" + device_id;
			mWebView.setWebViewClient(mWebViewClient);
			mWebView.postUrl(urlConnecting, EncodingUtils.getBytes(params, "BASE64"));
		}

	}
}
