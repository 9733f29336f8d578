/*
 * Shows one native device as a row with image, name, error message and a connection switch, and
 * forwards user toggles to the listener supplied by its caller. setDeviceInfo binds a model: it
 * refreshes image and name when the model changes, then sets the switch from the device manager's
 * connection state. During that update mDeviceModel is null, so the switch listener ignores the
 * programmatic change; model and listener are stored afterwards. Turning the switch off asks for
 * confirmation through a device disconnect dialog before reporting, while turning it on reports
 * immediately.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceDisconnectListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.device.MTNativeDeviceSwitchListener;
import org.renbenex.medtracker.device.MTNativeDeviceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

public class MTNativeDeviceSwitchView extends MTLinearLayout {

	private MTNativeDeviceModel mDeviceModel;

	private MTLoaderUrlImageView mDeviceImage;
	private TextView mDeviceName;
	private MTSwitch mDeviceSwitch;

	private MTNativeDeviceSwitchListener mListener;
	private TextView mDeviceErrorMessage;

	public MTNativeDeviceSwitchView(final Context context) {
		super(context);
		init();
	}

	public void init() {
		mDeviceImage = (MTLoaderUrlImageView) findViewById(R.id.native_device_image);
		mDeviceName = (TextView) findViewById(R.id.native_device_name);
		mDeviceErrorMessage = (TextView) findViewById(R.id.native_device_error_message);
		mDeviceErrorMessage.setText(MTValues.getString(R.string.Devices_Error_connecting_please_try_again));

		initSwitch();
	}
	
	protected void initSwitch() {
		mDeviceSwitch = (MTSwitch) findViewById(R.id.native_device_switch);
		mDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
			        final boolean isChecked) {
				// Copied locally so a dialog left open reports the model that was bound when the
				// switch was touched, even if the row is rebound to another device meanwhile.
				final MTNativeDeviceModel model = mDeviceModel;
				// Null while updateCheckbox runs, which makes this handler skip the checked
				// changes caused by binding.
				if (model != null) {
					MTDebug.log("Selected switch for model: " + model);
					final MTNativeDeviceSwitchListener adapterListener = mListener;
					if (!isChecked) {
						MTNativeDeviceUtil.getDeviceDisconnectDialog(getContext(), model, this,
						        new MTNativeDeviceDisconnectListener() {

							        @Override
							        public void onConfirmation(final boolean confirm,
							                final CompoundButton.OnCheckedChangeListener listener) {
								        if (confirm) {
									        adapterListener.onSwitched(model,
									                isChecked);
								        } else {
									        // Declining re-checks the switch with this listener
									        // detached so the undo does not reach the adapter
									        // listener, then restores the listener handed back.
									        mDeviceSwitch.setOnCheckedChangeListener(null);
									        mDeviceSwitch.setChecked(true);
									        mDeviceSwitch.setOnCheckedChangeListener(listener);
								        }
							        }
						        });
					} else {
						adapterListener.onSwitched(mDeviceModel, isChecked);
					}

				}

			}
		});
	}

	public void setDeviceInfo(final MTNativeDeviceModel model,
	        final MTNativeDeviceSwitchListener adapterListener) {

		// model must be non-null. Compared with a null mDeviceModel, equals is false, so the first
		// bind updates image and name; rebinding an equal model skips that but still refreshes the
		// switch.
		if (!model.equals(mDeviceModel)) {
			MTDebug.log("Previous model: " + mDeviceModel + " New model: " + model);
			updateUI(model);
		}
		// Runs before mDeviceModel is assigned, since updateCheckbox clears it; this order keeps
		// bind-time switch changes from reaching the adapter listener.
		updateCheckbox(model);
		mDeviceModel = model;
		mListener = adapterListener;

	}

	protected void updateUI(final MTNativeDeviceModel model) {

		mDeviceImage.setURL(model.getImageUrl());

		mDeviceName.setText(model.getName());
	}

	protected void updateCheckbox(final MTNativeDeviceModel model) {
		mDeviceModel = null;
		// Hidden on each bind so a message from an earlier error state does not stay on a reused
		// row.
		mDeviceErrorMessage.setVisibility(View.INVISIBLE);
		switch(MTNativeDeviceManager.getInstance().isConnected(model)){
		
		// ERROR has no break and falls through into DISCONNECTED, so it shows the message and also
		// leaves the switch off.
		case ERROR:
			mDeviceErrorMessage.setVisibility(View.VISIBLE);
		case DISCONNECTED:
			
	        mDeviceSwitch.setChecked(false);
			break;

		case CONNECTED:
			
			
	        mDeviceSwitch.setChecked(true);
			break;
		}
		
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.native_device_switch_item_cell;
	}
}
