/*
 * Callback receiving a list of parsed user device statuses.
 */
package org.renbenex.medtracker.device;

import java.util.List;

public interface MTNativeDeviceUserStatusListListener {
	void onNativeDeviceUserStatusListReceived(List<MTNativeDeviceUserStatus> nativeDeviceUserStatusList);
}
