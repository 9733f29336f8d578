/*
 * Builds hidden zero-size ad-network spot views, fills them with targeting parameters plus app
 * name and install time, and starts their update. A spot can also be handed across screens by
 * local broadcast. The sender parks it in the transient data store and broadcasts only its key,
 * and a registered receiver subclass takes it back out, adds page-view and its own parameters, and
 * sends the stat. A generic event listener shows the spot once an ad arrives and removes it from
 * layout on failure.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.adgear.sdk.model.AGCGSize;
import com.elrevio.wrapper.TNController;
import com.elrevio.wrapper.TNSpotEventListener;
import com.elrevio.wrapper.TNSpotView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.MTTransientDataStore;

public class MTAnalyticsUtil {
	
	private static final String TNSpotViewBroadcast = "TNSpotViewBroadcast";
	private static final String TNSpotViewExtra = "TNSpotViewExtra";

	
	
	/**
	 * Size 0x0 keeps the spot from taking layout space; the key comes from a string resource.
	 */
	public static TNSpotView getTNSpotView(Context context) {
		// Create a new spot that is 0 pixels high and 0 pixels wide
		AGCGSize size = new AGCGSize(0, 0);
		String unRestricted_key = context.getResources().getString(R.string.TN_UNRESTRICTED);
        TNSpotView spot = new TNSpotView(context, size, unRestricted_key, false);
		return spot;
	}
	
	public static void sendTNStat(Context context, View parentView, TNSpotView spot, Map<String,String> data) {
		
		// The chip key and app ID are set on the shared controller on every call, before the spot
		// updates.
		TNController.getInstance().setChipKey(context, MTValues.getTNChipKey(), MTValues.getTNAppID());
        
		// parentView must be a ViewGroup or the cast fails; receivers pass null so the stored spot
		// is not added again.
		if (parentView != null) {
			((ViewGroup)parentView).addView(spot);
		}
		
		// Hidden until the generic listener's onReceiveAd makes it visible.
		spot.setVisibility(View.INVISIBLE);

		// A caller-supplied map is changed in place: AppName and InstallTime are added to it and
		// overwrite any entries with the same names.
		if (data == null) data = new HashMap<String,String>();
		data.put("AppName", MTValues.getAppName());
		
		String install_time_str = "Unknown";
		Long time = MTPreferenceUtil.getInstallationTime().getTime();
		// -1 marks an unknown install time, so the parameter is sent as "Unknown" instead of a
		// date string.
		if (time != -1) {
			install_time_str = (new Date(time)).toString();
		}
		data.put("InstallTime", install_time_str);
		
        for (String key : data.keySet()){
            String value = data.get(key);
            MTDebug.log("TN Stat: " + key + " " + value);
            spot.setTargetingParameter(key, value);
        }
		spot.startUpdate();
	}
	
	public static void notifyTNSpotViewUpdated(Context context, TNSpotView view, String viewTitle) {
		
		Intent notificationIntent = new Intent(TNSpotViewBroadcast);
		// A View cannot be placed in an Intent, so only its store key is sent; with a null view
		// the broadcast carries neither key nor title.
		if (view != null) {
			String tnSpotView_StoredKey = MTTransientDataStore.storeData(view);
			notificationIntent.putExtra(TNSpotViewExtra, tnSpotView_StoredKey);
	        notificationIntent.putExtra("title", viewTitle);

		}
		
        LocalBroadcastManager.getInstance(MTApp.getContext()).sendBroadcast(notificationIntent);
	}
	
	public static void registerTNSpotViewBroadcastReceiver(TNBroadcastReceiver tnReceiver) {
		LocalBroadcastManager.getInstance(MTApp.getContext()).registerReceiver(tnReceiver, new IntentFilter(TNSpotViewBroadcast));
	}
	
	public static void unregisterTNSpotViewBroadcastReceiver(TNBroadcastReceiver tnReceiver) {
		LocalBroadcastManager.getInstance(MTApp.getContext()).unregisterReceiver(tnReceiver);
	}
	
	public static abstract class TNBroadcastReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			
			String title = intent.getStringExtra("title");
			
			String tnSpotView_StoredKey = intent.getStringExtra(TNSpotViewExtra);
			// Gets the stored spot back by its key; nothing is sent if it is not found.
			TNSpotView view = (TNSpotView)MTTransientDataStore.retrieveData(tnSpotView_StoredKey);
			if (view != null) {

				Map<String, String> existingData = new HashMap<String, String>();
				if (title != null) {
					existingData.put("ViewType", "page view");
					existingData.put("ViewName", title);
				}
				// Subclass parameters are merged after the page-view entries, so a subclass key
				// overwrites ViewType or ViewName.
				Map<String, String> data = getSpotViewParams();
				if (data != null) {
					for  (String key : data.keySet()) {
						existingData.put(key, data.get(key));
					}
				}
				
				sendTNStat(context, null, view,  existingData);
			}
		}
		
		public abstract Map<String, String>  getSpotViewParams();
		
	}
	
	public static TNSpotEventListener getGenericTNSpotEventListener (final Activity activity, final TNSpotView spotView) {
		return new TNSpotEventListener() {
			
			@Override
			public void onReceiveAd(TNSpotView ad) {
				// Reveals the spot that sendTNStat hid, once an ad loads.
				ad.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceiveUnrecognizedAdType() {
			}
			
			@Override
			public void onRequestGeolocationComplete(TNSpotView arg0,
					Location arg1) {
			}
			
			@Override
			public boolean shouldStartRegEvent(TNSpotView arg0, String arg1,
					String arg2) {
				return false;
			}
			
			@Override
			public void onFinishLoadingAd(TNSpotView arg0) {
			}
			
			@Override
			public void onFailedToReceiveAd(TNSpotView ad, int res) {
				// GONE rather than INVISIBLE, so a failed spot stops taking layout space.
				ad.setVisibility(View.GONE);
				ad.invalidate();
			}
			
			@Override
			public void onFailedLoadingAd(TNSpotView arg0) {
			}
			
			@Override
			public boolean onShowCustomView(View arg0,
					WebChromeClient.CustomViewCallback arg1) {
				return false;
			}
			
			@Override
			public boolean onHideCustomView() {
				return false;
			}
			
			@Override
			public void onMetadataReceive(String json) {
			}
			
			@Override
			public void onCallRegEvent(TNSpotView arg0, String arg1, String arg2) {
			}

			@Override
			public void onAdExpand(TNSpotView arg0) {
			}
			
			@Override
			public boolean shouldStartUrlLoading(TNSpotView ad, String url) {
				return true;
			}
			
			@Override
			public void onAdRemovedFromSuperView() {
				
				if (activity != null) {
					
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (spotView != null) {
							}
						}
					});
				}
			}
			
			@Override
			public String onHtmlReady(String html) {
				return html;
			}
		};
	}
}
