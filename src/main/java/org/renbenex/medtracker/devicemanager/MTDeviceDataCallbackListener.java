/*
 * Receives the result of an asynchronous device data request.
 */
package org.renbenex.medtracker.devicemanager;

import java.util.List;

public interface MTDeviceDataCallbackListener {
	
	public void onDeviceDataReady(List<MTDeviceData> deviceDatas) ;
	public void onDeviceDataFail();

}
