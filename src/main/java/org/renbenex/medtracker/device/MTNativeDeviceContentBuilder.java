/*
 * Turns server JSON into device models and user device statuses. getDeviceListFromJSON reads the
 * "data.devices" array and builds each entry with getDeviceFromJSON. getUserStatusList reads the
 * "data" array and builds each entry with getUserStatusFromJSON, which may add null entries to the
 * list. MTNativeDeviceManager consumes both lists and merges them.
 */
package org.renbenex.medtracker.device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTNativeDeviceContentBuilder {
	private static MTNativeDeviceContentBuilder instance;

	private MTNativeDeviceContentBuilder() {
	}
	
	/**
	 * Creates the single instance lazily, under the class lock.
	 */
	public static synchronized MTNativeDeviceContentBuilder getInstance() {
		if (instance == null) {
			instance = new MTNativeDeviceContentBuilder();
		}
		return instance;
	}
	
	public MTNativeDeviceModel getDeviceFromJSON(JSONObject json) {
		if (json == null)
			return null;
		
		MTNativeDeviceModel model;
		String name = "Unknown";
		String icon = "";
		int deviceID = -1;
		// Keys are read in the order icon, name, device_id, and the first missing key stops
		// reading. For example, if "name" is absent, the icon is kept, the name stays "Unknown"
		// and the id stays -1.
		try {
			icon = json.getString("icon");
			name = json.getString("name");
			deviceID = json.getInt("device_id");
		} catch (JSONException e) {
		}
		
		// The model's fourth argument, its state, starts as null, which
		// MTNativeDeviceManager.isConnected treats as DISCONNECTED.
		model = new MTNativeDeviceModel(deviceID, icon, name, null);
		return model;
	}
	
	public List<MTNativeDeviceModel> getDeviceListFromJSON(JSONObject json) {
		if (json == null)
			return null;
		
		List<MTNativeDeviceModel> list = new ArrayList<MTNativeDeviceModel>();
		
		try {
			// If any step fails, including partway through the loop, the models parsed so far are
			// returned.
			JSONArray arrayList = json.getJSONObject("data").getJSONArray("devices");
			for (int i = 0; i < arrayList.length(); i++) {
				JSONObject obj = arrayList.getJSONObject(i);
				MTNativeDeviceModel model = getDeviceFromJSON(obj);
				list.add(model);
			}
		} catch (JSONException ex) {
			MTDebug.log("Unable to parse user status single json " + ex.getMessage());
		}
		return list;
	}
	
	public MTNativeDeviceUserStatus getUserStatusFromJSON(JSONObject json) {
		MTNativeDeviceUserStatus status;
		try {
			int deviceID = json.getInt("device_id");
			int userDeviceID = json.getInt("id");
			boolean disabled = json.getBoolean("disabled");
			String manufacturer = json.getString("manufacturer");
			JSONArray subscriptions = json.getJSONArray("subscriptions");
			// Only the first subscription's status is kept.
			String subscriptionStatus = subscriptions.getJSONObject(0).getString("status");
			status = new MTNativeDeviceUserStatus(deviceID, userDeviceID, manufacturer, subscriptionStatus, disabled);
		} catch (JSONException ex) {
			MTDebug.log("Unable to parse user status full json " + ex.getMessage());
			// A failed entry yields null, and getUserStatusList still adds it to its list, where
			// mergeUserAndServerDeviceStatus skips it.
			status = null;
		}
		
		return status;
	}
	
	public List<MTNativeDeviceUserStatus> getUserStatusList(JSONObject json) {
		if (json == null)
			return null;
		
		List<MTNativeDeviceUserStatus> list = new ArrayList<MTNativeDeviceUserStatus>();
		
		try {
			JSONArray arrayList = json.getJSONArray("data");
			for (int i = 0; i < arrayList.length(); i++) {
				JSONObject obj = arrayList.getJSONObject(i);
				MTNativeDeviceUserStatus userStatus = getUserStatusFromJSON(obj);
				list.add(userStatus);
			}
		} catch (JSONException ex) {
		}
		// Returns an empty list when "data" is missing, and a partial list if reading stops
		// partway through the array.
		return list;
	}
}
