/*
 * Singleton that fetches the user's devices and their daily health data. requestAllDeviceData
 * loads the device list through MTDataLoader, replaces deviceInfos and records whether any device
 * is connected. It then calls getDeviceDataInBackground, which queries local health data per
 * device on a background task and refills deviceDatas before calling back. Both lists are
 * CopyOnWriteArrayLists shared between that task and readers such as
 * getTotalCalorieBurnedByDevice; reset clears them and drops the device list cache entry.
 */
package org.renbenex.medtracker.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTDeviceManager {

	private static MTDeviceManager instance = null;

	private MTDeviceAPIBuilder mBuilder;

	List<MTDeviceInfo> deviceInfos;
	List<MTDeviceData> deviceDatas ;
  	
	private MTDeviceManager() {
		deviceInfos = new CopyOnWriteArrayList<>();
		deviceDatas = new CopyOnWriteArrayList<>();
		mBuilder = new MTDeviceAPIBuilder();
	}

	public static MTDeviceManager getInstance() {
		if (instance == null) {
			instance = new MTDeviceManager();
		}

		return instance;
	}

	/**
	 * @description Queries the device's health data for the given date and
	 *              builds the device data from it
	 */
	public static MTDeviceData requestDeviceData(final Date date,
			final MTDeviceInfo info) {

		// "Blood glucose" is queried too, but retrieveDeviceData has no branch for it, so it only
		// appears in deviceDataItems.
		List<String> field_names = new ArrayList<>();
		field_names.add("Total Steps");
		field_names.add("Total Distance");
		field_names.add("Active Seconds");
		field_names.add("Floors");
		field_names.add("Blood glucose");

		List<MTHealthData> deviceHealthData = DBQuery
				.queryAll(field_names, date, info.sourceId);

		MTDeviceData deviceData = getDeviceDataFromHealthData(date, info,
				deviceHealthData);

		return deviceData;
	}

	/**
	 * @description Creates the device data from health data or null if data
	 *              doesn't apply to the date
	 */
	private static MTDeviceData getDeviceDataFromHealthData(final Date date,
			final MTDeviceInfo info, List<MTHealthData> deviceHealthData) {

		MTDeviceData deviceData = new MTDeviceData();
		deviceData.deviceName = info.sourceType;

		if (deviceHealthData != null && deviceHealthData.size() > 0) {

			// Each item is appended and the whole list rescanned; lastSynced ends as the updated
			// time of the last item in query order, converted from seconds to milliseconds.
			for (MTHealthData hd : deviceHealthData) {
				long updatedTime = hd.getUpdatedAt();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(updatedTime * 1000);
				deviceData.lastSynced = calendar.getTime();
				deviceData.deviceDataItems.add(hd);
				deviceData.retrieveDeviceData();
			}

		} else { // if no data

			// Without data, a disabled device gives null. An enabled device gives an all-zero
			// MTDeviceData only when date is exactly today's local midnight; any other date gives
			// null. getDeviceDataInBackground drops null results.
			if (info.disabled) {
				// a disabled device without data returns no data

				deviceData = null;

			} else {

				// check if the date is a localmidnight, if yes, return current
				// as default value of 0
				// else if not localmidnight, it is history and return no data

				if (MTDateUtil.getLocalMidnight(new Date()).getTimeInMillis() != date
						.getTime()) {

					deviceData = null;
				}
			}
		}

		return deviceData;
	}

	/**
	 * @description Calculates the number of calories burned from miles
	 */
	public static float getCaloriesFromDistance(float miles) {
		MTQuery.Gender gender = DBQuery.getGender();
		MTHealthData weightData = DBQuery.queryLatest("Weight",
				new Date());
		float weight;
		// With no stored weight, the gender's default weight is used.
		if (weightData == null) {
			weight = MTPreferenceUtil.getDefaultWeight(gender);
		} else {
			weight = weightData.getValueAsFloat();
		}
		MTUnits.Weight selectedWeightUnits = MTPreferenceUtil.getWeightUnits();
		if (selectedWeightUnits != MTUnits.Weight.LB) {
			// From here weight is in pounds: when the unit setting is not LB, the stored value
			// is multiplied by 2.2046225. Example: 70 becomes 154.3, and 3 miles gives 154.3 * 3 *
			// 0.57 ≈ 263.9 calories.
			weight *= 2.2046225f;
		}

		float totalCaloriesBurned = weight * miles * 0.57f;

		return totalCaloriesBurned;
	}

	public List<MTDeviceInfo> getDeviceInfo() {

		return deviceInfos;
	}

	public List<MTDeviceData> getAllDeviceData() {
		return deviceDatas;
	}

	/**
	 * @description retrieves the device info and then the device data for
	 *              each device
	 */
	public synchronized void requestAllDeviceData(final Date date,
			final MTDeviceDataCallbackListener callback) {

		getDeviceInfoInBackground(new MTDeviceInfoCallbackListener() {

			@Override
			public void onDeviceInfoReady(List<MTDeviceInfo> deviceInfo) {
				
				// The data request gets the fresh deviceInfo list directly, so starting it before
				// deviceInfos is replaced does not change which devices are queried.
				getDeviceDataInBackground(date, deviceInfo, callback);
				deviceInfos.clear();
				deviceInfos.addAll(deviceInfo);
				if(deviceInfo.size() > 0)
					MTPreferenceUtil.setIsDeviceConnected(true);	
				else
					MTPreferenceUtil.setIsDeviceConnected(false);
			}

			@Override
			public void onDeviceInfoFail() {
				 
				// On failure deviceInfos keeps its previous contents.
				MTPreferenceUtil.setIsDeviceConnected(false);
				if(callback !=null){
					callback.onDeviceDataFail();
				}
			}

		});
	}

	public void getDeviceInfoInBackground(
			final MTDeviceInfoCallbackListener callback) {

		MTDataLoader.MTDataListener<JSONObject> deviceInfoCallback = new MTDataLoader.MTDataListener<JSONObject>() {

			@Override
			public void onNewDataReceived(String url, JSONObject json) {

				// A null response is reported as failure; the url argument is not used.
				if (json != null) {

					if (callback != null) {
						callback.onDeviceInfoReady(handleDeviceJson(json));
					}

				} else {

					if (callback != null) {
						callback.onDeviceInfoFail();
					}
				}
			}
		};

		// no retry, cached for one day
		MTDataLoader.getInstance().getJSONData(MTC.url.getDeviceUrl(),
				0, MTDataLoader.ONE_DAY_EXPIRES_IN, deviceInfoCallback);

	}

	public void getSingleDeviceDataInBackground(final Date date,
			final MTDeviceInfo deviceInfo,
			final MTDeviceDataCallbackListener callback) {

		// Goes through the same path as a full request, so deviceDatas is cleared and afterwards
		// holds only this device's data.
		ArrayList<MTDeviceInfo> deviceInfos = new ArrayList<>();
		deviceInfos.add(deviceInfo);
		getDeviceDataInBackground(date, deviceInfos, callback);

	}
	
	public  synchronized void getDeviceDataInBackground(final Date date,
			final List<MTDeviceInfo> deviceInfos,
			final MTDeviceDataCallbackListener callback) {

		MHAsyncTask<List<MTDeviceData>> task = new MHAsyncTask<List<MTDeviceData>>() {

			@Override
			public List<MTDeviceData> doInBackground() {
				// With null or empty deviceInfos, deviceDatas is not cleared and its previous
				// contents are returned.
				if (deviceInfos != null && deviceInfos.size() > 0) {

					deviceDatas.clear();
					// Records which devices contributed data, for the duplicate check in the
					// second pass.
					List<MTDeviceInfo> deviceInfoAdded = new CopyOnWriteArrayList<MTDeviceInfo>();
					
					//enabled devices first
					for (MTDeviceInfo info : deviceInfos) {
						if (!info.disabled) {
							MTDeviceData deviceData = requestDeviceData(date, info);
							if (deviceData != null) {
								deviceDatas.add(deviceData);
								deviceInfoAdded.add(info);
							}
							
						}
					}
					
					//then disabled devices, unless a device with
					//the same external id was already added
					for (MTDeviceInfo info : deviceInfos) {
						// A disabled device is dropped when an already added device has the same
						// externalId, ignoring case. Example: enabled A and disabled B, with
						// external ids "x1" and "X1" and both having data, keep only A's data.
						if(info.disabled){
							MTDeviceData deviceData = requestDeviceData(date, info);
							if (deviceData != null) {
								if(!isContain(deviceInfoAdded,info)){
									deviceDatas.add(deviceData);
									deviceInfoAdded.add(info);
								}
							}
						}
					}
					

				}
				// Returns the shared list itself, so the callback sees any later clear or refill.
				return deviceDatas;
			}

			@Override
			public void onPostExecute(List<MTDeviceData> result) {
				if (callback != null)
					callback.onDeviceDataReady(result);
			}

		};

		task.execute();

	}
	
	/**
	 * Compares externalId ignoring case and stops at the first match.
	 */
	private boolean isContain(List<MTDeviceInfo> deviceInfoNeeded,
			MTDeviceInfo info) {
		boolean isContain = false;
		for(MTDeviceInfo i : deviceInfoNeeded){
			if(i.externalId.equalsIgnoreCase(info.externalId)){
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	protected List<MTDeviceInfo> handleDeviceJson(JSONObject json) {

		return mBuilder.buildDevicesFromJSON(json);

	}
	
	/**
	 * Sums each device's calories; each term re-reads weight through getCaloriesFromDistance, and
	 * an empty list gives 0.
	 */
	public float getTotalCalorieBurnedByDevice(){
		float totalCalorie = 0f;
		if(deviceDatas.size()>0){
			for(MTDeviceData deviceData : deviceDatas){
				totalCalorie += deviceData.getCaloriBurned();
			}
		}
		
		return totalCalorie;
	}
	
	/**
	 * Clears both lists and asks MTDataLoader to reset its cache entry for the device URL.
	 */
	public void reset(){
		deviceInfos.clear();
		deviceDatas.clear();
		MTDataLoader.getInstance().resetCacheForURL(MTC.url.getDeviceUrl());
		
	}

	public interface CompletionListener {
		public abstract void onCompletion();
	}

	public interface MTDeviceInfoCallbackListener {
		public void onDeviceInfoReady(List<MTDeviceInfo> deviceInfo);

		public void onDeviceInfoFail();
	}

	/**
	 * MTDeviceAPIUtil uses this to choose between the connect URL and the per-device delete URL.
	 */
	public enum MTDeviceConnectionStatus {
		CONNECT("Connect"), DELETE("Delete");

		private String mName;

		MTDeviceConnectionStatus(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

	}

}
