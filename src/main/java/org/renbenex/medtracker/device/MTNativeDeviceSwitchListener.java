/*
 * Callback reporting a device model whose switch was turned on or off.
 */
package org.renbenex.medtracker.device;

public interface MTNativeDeviceSwitchListener {
	void onSwitched(MTNativeDeviceModel model, boolean enable);
}
