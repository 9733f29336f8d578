/*
 * Builds the confirmation dialog shown before a device switch turns the device off. It loads the
 * question and the yes and no texts from resources, and the dialog shows them together with the
 * device name. The user's answer is passed unchanged to the caller's listener, along with the
 * switch listener the dialog hands back for restoring.
 */
package org.renbenex.medtracker.device;

import android.content.Context;
import android.widget.CompoundButton;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTSwtichDisconnectListener;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTNativeDeviceUtil {

	/**
	 * Asks whether to turn the device off; the answer goes to the listener together with the
	 * switch's change listener.
	 */
	public static void getDeviceDisconnectDialog(Context context, MTNativeDeviceModel model,
			CompoundButton.OnCheckedChangeListener parentListener, final MTNativeDeviceDisconnectListener listener) {
		String popup_message = MTValues.getString(R.string.Devices_Are_you_sure_you_want_to_turn_it_off);
		String yes_message = MTValues.getString(R.string.General_Yes);
		String no_message = MTValues.getString(R.string.General_No);

		MTViewUtil.getSwitchDisconnectDialog(context, model.getName(), popup_message, yes_message, no_message, parentListener,
				new MTSwtichDisconnectListener() {

					@Override
					public void onConfirmation(boolean confirm, CompoundButton.OnCheckedChangeListener listenerToRestore) {
						// Only adapts one listener type to the other; no decision is made here.
						listener.onConfirmation(confirm, listenerToRestore);
					}
				});
	}
}
