/*
 * Holds the process-wide native device state. getDeviceList fetches the server's device catalogue,
 * then fetches the user's device list, and mergeUserAndServerDeviceStatus copies each user status
 * onto its matching model. The merge also rebuilds deviceIDMapping, which links model ids to user
 * device ids for later lookups. isConnected reads a status string as CONNECTED, DISCONNECTED or
 * ERROR.
 */
package org.renbenex.medtracker.device;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTNativeDeviceManager {
	
	public enum MTNativeDeviceConnectedStatus {
		CONNECTED, DISCONNECTED, ERROR;
	}
	
	private static MTNativeDeviceManager instance;
	private MTNativeDeviceModel connectingDevice;
	
	/**
	 * Maps a model's device id to the user's device id. It is rebuilt on every merge that receives
	 * a user list and is read through getUserDeviceIDBaseOnModelID.
	 */
	private HashMap<Integer, Integer> deviceIDMapping = new HashMap<Integer, Integer>();

	private MTNativeDeviceManager() {
	}
	
	public static synchronized MTNativeDeviceManager getInstance() {
		if (instance == null) {
			instance = new MTNativeDeviceManager();
		}
		
		return instance;
	}
	
	/**
	 * The second request is sent only after the first returns non-null, so a failed catalogue
	 * fetch reports null and skips the user list. A failed user list still reports the models,
	 * without any status merged in.
	 */
	public void getDeviceList(final MTNativeDeviceListListener listener) {
		MTDataLoader.getInstance().getJSONData(MTC.url.getServerDeviceListUrl(), 0, 0L, new MTDataLoader.MTDataListener<JSONObject>() {
			
			@Override	
			public void onNewDataReceived(String url, JSONObject json) {
				if (json == null) {
					listener.onDevicesReceive(null);
				} else {
					final List<MTNativeDeviceModel> modelList = MTNativeDeviceContentBuilder.getInstance().getDeviceListFromJSON(json);
					MTDataLoader.getInstance().getJSONData(MTC.url.getUserDeviceListUrl(), 0, 0L, new MTDataLoader.MTDataListener<JSONObject>() {
						
						@Override
						public void onNewDataReceived(String url, JSONObject json) {
							List<MTNativeDeviceUserStatus> userDeviceList = null;
							if (json != null) {
								userDeviceList = MTNativeDeviceContentBuilder.getInstance().getUserStatusList(json);
							}
							mergeUserAndServerDeviceStatus(userDeviceList, modelList);
							listener.onDevicesReceive(modelList);
						}
					});
				}
			}
		});
	}
	
	/**
	 * A null userList leaves the states and the mapping untouched. Otherwise the mapping is
	 * cleared first. A model matches on id or on a case-insensitive manufacturer-to-name
	 * comparison, and models already CONNECTED are left alone. For example, if two entries match
	 * one model with "subscribed" and then "error", the first makes the model CONNECTED and the
	 * second is skipped.
	 */
	public void mergeUserAndServerDeviceStatus(List<MTNativeDeviceUserStatus> userList, List<MTNativeDeviceModel> serverList) {
		if (userList != null) {
			deviceIDMapping.clear();
			for (MTNativeDeviceUserStatus userDevice : userList) {
				if (userDevice == null || userDevice.getDisabled() == true)
					continue;
				
				int deviceID = userDevice.getDeviceID();
				for (MTNativeDeviceModel model : serverList) {
					if (deviceID == model.getDeviceID() || userDevice.getManufacturer().equalsIgnoreCase(model.getName())) {
						MTDebug.log("Device id matched " + userDevice.getManufacturer() + " " + deviceID + " " + model.getDeviceID() + "  " + userDevice.getStatus());
						if (isConnected(model) != MTNativeDeviceConnectedStatus.CONNECTED) {
							model.setState(userDevice.getStatus());
							deviceIDMapping.put(model.getDeviceID(), userDevice.getUserDeviceID());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns -1 when the model has no mapped user device.
	 */
	public int getUserDeviceIDBaseOnModelID(int deviceID) {
		Integer userDeviceID = deviceIDMapping.get(deviceID);
		if (userDeviceID == null) {
			userDeviceID = -1;
		}
		MTDebug.log("User ID: " + userDeviceID + " from: " + deviceID);
		return userDeviceID;
	}
	
	public void removeUserDeviceID(int deviceID) {
		deviceIDMapping.remove(deviceID);
	}

	public MTNativeDeviceConnectedStatus isConnected(MTNativeDeviceModel model) {
		return isConnected(model.getState());
	}
	
	/**
	 * Only the first space-separated word counts, compared without regard to case. For example,
	 * "subscribed 2" gives CONNECTED and "unsubscribed" gives ERROR. A null status means
	 * DISCONNECTED.
	 */
	public MTNativeDeviceConnectedStatus isConnected(String status) {
		if (status == null) {
			return MTNativeDeviceConnectedStatus.DISCONNECTED;
		}
		
		String firstWord = status.split(" ")[0];
		if (firstWord.equalsIgnoreCase("subscribed") || firstWord.equalsIgnoreCase("subscribed_duplicate") || firstWord.equalsIgnoreCase("not_supported")) {
			return MTNativeDeviceConnectedStatus.CONNECTED;
		}
		return MTNativeDeviceConnectedStatus.ERROR;
	}
	
	public MTNativeDeviceModel getConnectingDevice() {
		return connectingDevice;
	}
	
	/**
	 * Only stored here. This class never reads it back except through the getter.
	 */
	public void setConnectingDevice(MTNativeDeviceModel model) {
		connectingDevice = model;
	}

	/**
	 * Returns true when any listed model sharing the preselected model's id is CONNECTED, and
	 * false for null inputs.
	 */
	public boolean isDeviceAlreadyConnected(
			List<MTNativeDeviceModel> listModel, MTNativeDeviceModel preSelectedModel) {
		if (listModel == null || preSelectedModel == null)
			return false;
		for (MTNativeDeviceModel model : listModel) {
			if (model.getDeviceID() == preSelectedModel.getDeviceID()) {
				if (isConnected(model.getState()) == MTNativeDeviceConnectedStatus.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
}
