/*
 * Web view client for a device connection flow that replaces the base URL rules with its own,
 * acting only on override-time checks. A null URL is reported as an analytics error event and
 * swallowed. A URL containing the done path ends the flow by telling the finish listener whether
 * "error" appears anywhere in it.
 */
package org.renbenex.medtracker.http;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.device.MTNativeDeviceConnectionFinishListener;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;

public class MTNativeDeviceConnectionWebViewClient extends MTWebViewClient {

	private MTNativeDeviceConnectionFinishListener listener;
	private String device_id;
	private String mode;

	public MTNativeDeviceConnectionWebViewClient(Activity activity, TextView debugTextView, MTWebViewLoadingStatusListener loadingListener,
			MTNativeDeviceConnectionFinishListener listener) {
		super(activity, debugTextView, loadingListener);
		this.listener = listener;
	}

	public void setData(String device_id, String mode) {
		this.device_id = device_id;
		this.mode = mode;
	}

	@Override
	public boolean analyzeURL(String url, boolean shouldOverride) {
		boolean handled = false;

		// When onPageStarted calls this with shouldOverride false, it returns false, so pages load
		// and the base loading notifications fire.
		if (shouldOverride) {
			if (url == null) {
				List<Object> data = new ArrayList<Object>();
				data.add(new GoogleAnalyticsErrorEvent("MTNativeDeviceWebViewActivity", "Trying to load a null url?"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ERROR_LOAD_NULL_URL, data);
				handled = true;
			} else if (url.contains("/users/-/user_devices/api_status/done")) {
				if (listener != null) {
					// For example, ".../api_status/done?result=error" reports failure, and any
					// done URL without the substring reports success.
					if (url.contains("error")) {
						listener.onFinish(false);
					} else {
						listener.onFinish(true);
					}
				}
				// The URL counts as handled even when no listener is set, so the done page is
				// never loaded.
				handled = true;
			}
		}

		return handled;
	}
}
