/*
 * Callback reporting whether a native device connection attempt succeeded.
 */
package org.renbenex.medtracker.device;

public interface MTNativeDeviceConnectionFinishListener {
	void onFinish(boolean success);
}
