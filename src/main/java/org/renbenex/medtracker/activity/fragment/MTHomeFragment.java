/*
 * Base class for home screens that reload data for a date. On each resume or date change it
 * queries health data for the subclass's field IDs. When the query reports new data, it fetches
 * device data for the same date, if enabled, and then calls updateUI. Subclasses supply the date,
 * the field list and the UI refresh, and read device data through getDeviceDatas.
 */
package org.renbenex.medtracker.activity.fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.devicemanager.MTDeviceData;
import org.renbenex.medtracker.devicemanager.MTDeviceDataCallbackListener;
import org.renbenex.medtracker.devicemanager.MTDeviceManager;
import org.renbenex.medtracker.hd.MTHealthData;

public abstract class MTHomeFragment extends MTFragment {
	
	/**
	 * Defaults to true. When false, updateUI runs straight after new health data, with no device
	 * request.
	 */
	private boolean needDeviceData = true; 
	private List<MTDeviceData> deviceDatas = new ArrayList<MTDeviceData>();
	
	public MTHomeFragment () {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		downloadDataAndNotify();
	}
	
	public void notifyDateChanged(Date new_date) {
		downloadDataAndNotify(new_date);
	}
	
	protected void downloadDataAndNotify() {
		downloadDataAndNotify(getCurrentDate());
	}
	
	public abstract Date getCurrentDate();
	
	protected void downloadDataAndNotify(final Date date) {
		
		MTQuery.getAllHealthData(getFieldIDsToDownload(), date, new MTQuery.MTHealthDataListListener() {

			@Override
			public void onHealtHData(List<MTHealthData> data, boolean new_data) {
				// When new_data is false, updateUI is not called. The health data list itself is
				// not stored here.
				if (new_data) {
						if (needDeviceData) {
							MTDeviceManager.getInstance().requestAllDeviceData(date, new MTDeviceDataCallbackListener() {
								
								@Override
								public void onDeviceDataReady(List<MTDeviceData> newDeviceDatas) {
									setDeviceDatas(newDeviceDatas);
									updateUI();
								}
								
								@Override
								public void onDeviceDataFail() {
									// On failure the UI still refreshes, using whatever device
									// data was stored before, which starts as an empty list.
									updateUI();
								}
							});
						} else {
							updateUI();
						}						
				}
			}
		});
	}
	
	public abstract List<String> getFieldIDsToDownload();

	public abstract void updateUI();

	public void setNeedDeviceData(boolean need_device_data) { this.needDeviceData = need_device_data; }
	
	public List<MTDeviceData> getDeviceDatas() {
		return deviceDatas;
	}

	public void setDeviceDatas(List<MTDeviceData> deviceDatas) {
		// Replaces the whole list; nothing is merged.
		this.deviceDatas = deviceDatas;
	}


	
	
}
