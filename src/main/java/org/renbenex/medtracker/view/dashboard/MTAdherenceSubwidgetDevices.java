/*
 * A devices card that opens device management when tapped. It switches to a syncing message once a
 * connected device is found or the step counter preference is on. Defaults show first, and init
 * refreshes the texts once itself. The device list arrives through a listener, which may set
 * haveDevice and then refreshes the texts again.
 */
package org.renbenex.medtracker.view.dashboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.device.MTNativeDeviceListListener;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTAdherenceSubwidgetDevices extends MTAdherenceSubwidget {
	
	public MTAdherenceSubwidgetDevices(Context context) {
		super(context);
		init(context);
	}
	
	public MTAdherenceSubwidgetDevices(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
	
	/**
	 * Boxed and set to false before any read, since updateWidgetTexts unboxes it.
	 */
	private Boolean haveDevice;
	
	private void init(Context context){
		setIconSVG(R.raw.icn_devices);
		setTitleText(MTValues.getString(R.string.Android_Category_Sync_your_health_data));
		setLinkText(MTValues.getString(R.string.Android_Category_Connect_Device));
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				devicesSubWidgetOnClick(v);
				
			}
		});
		
		haveDevice = false;
		final MTAdherenceSubwidgetDevices devices = this;
		
		MTNativeDeviceManager.getInstance().getDeviceList(new MTNativeDeviceListListener() {
			
			@Override
			public void onDevicesReceive(final List<MTNativeDeviceModel> device_list) {

				if (device_list != null) {
					// Stops at the first device reported CONNECTED. A null or empty list leaves
					// the flag false, but the texts are still refreshed.
					for(MTNativeDeviceModel dev: device_list) {
						if(MTNativeDeviceManager.getInstance().isConnected(dev) == MTNativeDeviceManager.MTNativeDeviceConnectedStatus.CONNECTED) {
							haveDevice = true;
							break;
						}
					}
				}
				devices.updateWidgetTexts();

			}
		});
		
		// Shows the step-counter state straight away, without waiting for the listener.
		updateWidgetTexts();
		
	}
	
	public void devicesSubWidgetOnClick(View v){
		// The host context must be an Activity or the cast throws.
		final Activity hostActivity = (Activity) getContext();
	    
		MTNavigation.showManageDevice(hostActivity);
		
	}
	
	public void updateWidgetTexts(){
		// Either source alone selects the connected texts.
		if(haveDevice || MTPreferenceUtil.isStepCounterEnable()){
			setTitleText(MTValues.getString(R.string.Android_Category_Connected_Your_device_is_syncing));
			setLinkText(MTValues.getString(R.string.Android_Category_ADD_ANOTHER));
		} else {
			setTitleText(MTValues.getString(R.string.Android_Category_Sync_your_health_data));
			setLinkText(MTValues.getString(R.string.Android_Category_Connect_Device));
		}
		
	}
	
}
