/*
 * Callback carrying the user's disconnect choice and the related switch listener.
 */
package org.renbenex.medtracker.device;

import android.widget.CompoundButton;

public interface MTNativeDeviceDisconnectListener {
	void onConfirmation(boolean accept, CompoundButton.OnCheckedChangeListener onCheckedChangeListener);
}
