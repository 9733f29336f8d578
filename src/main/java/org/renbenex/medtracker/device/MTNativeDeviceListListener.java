/*
 * Callback receiving the merged device list, or null when the server list request fails.
 */
package org.renbenex.medtracker.device;

import java.util.List;

public interface MTNativeDeviceListListener {
	void onDevicesReceive(List<MTNativeDeviceModel> list);
}
