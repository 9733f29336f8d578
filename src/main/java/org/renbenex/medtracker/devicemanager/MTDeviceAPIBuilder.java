/*
 * Turns a device-list JSON response into MTDeviceInfo objects. buildDevicesFromJSON checks the
 * status code and walks the "data" array, passing each element to buildDeviceFromJSON, which
 * copies the disabled flag, name, id and first subscription's external id. Parsing errors are
 * logged, not thrown, so callers always get a list.
 */
package org.renbenex.medtracker.devicemanager;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDeviceAPIBuilder {

	public MTDeviceAPIBuilder() {

	}

	/**
	 * Returns an empty list unless "status_code" is 0; a missing code defaults to -1 and also
	 * yields nothing. If a JSONException occurs partway through the array, devices built before it
	 * stay in the returned list.
	 */
	public List<MTDeviceInfo> buildDevicesFromJSON(JSONObject json) {
		ArrayList<MTDeviceInfo> devices = new ArrayList<>();
		try {
			int status = json.optInt("status_code", -1);
			if (status == 0) {
				JSONArray results = json.getJSONArray("data");
				if (results != null && results.length() > 0) {
					for (int i = 0; i < results.length(); i++) {
						JSONObject deviceItem = results.getJSONObject(i);
						MTDeviceInfo deviceInfo = buildDeviceFromJSON(deviceItem);
						devices.add(deviceInfo);
					}
				}

			}
		} catch (JSONException e) {
			MTDebug.log("Error parsing JSON Devices from: "
					+ (json instanceof JSONObject ? JSONObjectInstrumentation
					.toString(json) : json.toString()));
		}

		return devices;
	}

	/**
	 * @description Builds a MTDeviceInfo object from JSON data
	 *              some Data might be excluded because it is not relevant to
	 *              the app yet
	 */
	protected MTDeviceInfo buildDeviceFromJSON(JSONObject jsonDevice)
			throws JSONException {

		MTDeviceInfo deviceInfo = new MTDeviceInfo();
		deviceInfo.disabled = jsonDevice.optBoolean("disabled");
		deviceInfo.sourceType = jsonDevice.optString("name");
		deviceInfo.sourceId = jsonDevice.optString("id");

		// A device without a "subscriptions" array throws, which ends the loop in
		// buildDevicesFromJSON; with an empty array externalId stays null.
		JSONArray subscriptions = jsonDevice.getJSONArray("subscriptions");
		if (subscriptions != null && subscriptions.length() > 0) {
			deviceInfo.externalId = subscriptions.getJSONObject(0).optString(
					"external_id");
		}

		return deviceInfo;

	}

}
