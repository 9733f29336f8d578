package com.elrevio.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.adgear.sdk.model.AGCGSize;
import com.tn.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** @hide TNController hide from the client. */
public class TNController {
	
	/**
	 * Reported to Mixpanel under AdLibVersion_Key by setChipKey.
	 */
	private static final String AdLibVersion = "1.9";
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static TNController controller = null;
	
	/**
	 * Every constructed TNSpotView adds itself here, and resetSpot removes it; setGlobalState and
	 * clearGobalState reach only the views in this list.
	 */
	private ArrayList<TNSpotView> activeSpotViews = new ArrayList<TNSpotView>();
	private MixpanelAPI mixpanel;
	
	// Mixpanel
	private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
	static final String TN_GLOBAL_STATE_PREF = "TN_Global_State";
	private static final String AdLibVersion_Key = "TNAdLib Version";
	
	/** @hide BLANK_AD (7001) is raised when the ad fails to load either because
	 *  of no fill or an metadata parsing error. */
	public static final int BLANK_AD = 7001;
	
	private TNController() {}
	
	/** @hide */
	public static TNController getInstance(){
		if(controller == null) controller = new TNController();
		return controller;
	}

	/** @hide */
	public MixpanelAPI getMixPanelInstance(Context con){
		// Built once from the first context passed in; later contexts are ignored.
		if(mixpanel == null)
			mixpanel = MixpanelAPI.getInstance(con, MIXPANEL_TOKEN);
		return mixpanel;
	}

  /** @hide */
	public String getLibVersion(){
		return AdLibVersion;
	}
	
	/** @hide Sets the targeting parameters for all SpotViews. 
	 * @param key  The targeting parameter name.
	 * @param value  The targeting parameter value */
	public void setGlobalState(Context context,String key,String value){
		if( context == null || key == null || key == null ) return ;
		
		// Preferences are written first so that views constructed later pick the value up in
		// assignAllGlobalStateToTNSpot.
		SharedPreferences settings = context.getSharedPreferences(TNController.TN_GLOBAL_STATE_PREF,0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();	
		
		JSONObject properties = new JSONObject();
		try {
			properties.put(key, value);
			properties.put("AppIdentifier",context.getPackageName());
		} catch (JSONException e) {	e.printStackTrace();}
		// Super properties are attached to every later Mixpanel event, not just one.
		getMixPanelInstance(context).registerSuperProperties(properties);	
		
		for(int i=0; i<activeSpotViews.size(); i++) {
			// Each view has its own try, so one failing view does not stop the rest.
			try{ activeSpotViews.get(i).setTargetingParameter(key, value); }
		  catch(Exception e){ Log.e("TNController", "setGLobalState" + e); e.printStackTrace(); }
		}
	}
	
	void addSpotView(TNSpotView spotView){
		if(spotView != null) activeSpotViews.add(spotView);
	}
	
	void removeSpotView(TNSpotView spotView){
		if(spotView != null && activeSpotViews.contains(spotView))
			activeSpotViews.remove(spotView);
	}
	
	/** @hide Clear all the global variables */
	public void clearGobalState(Context context) {
		if( context != null ){
		
		// Views must be cleared before the preferences, because TNSpotView.clearGlobalState reads
		// the stored keys to know which parameters to remove.
		if(activeSpotViews != null && activeSpotViews.size() > 0 ){
		 for(int i=0; i<activeSpotViews.size(); i++) {
			try{ activeSpotViews.get(i).clearGlobalState();}
		  catch(Exception e){ Log.e("TNController", "clearGobalState" + e); e.printStackTrace(); }
		 }
		}
		
		try{
    	SharedPreferences settings = context.getSharedPreferences(TNController.TN_GLOBAL_STATE_PREF,0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.clear();
    	editor.commit();
    }catch(Exception e){
    	e.printStackTrace();
    }
		}
		getMixPanelInstance(context).clearSuperProperties();
	}
	
	/** @hide Sets the Chip Key to the ad library.
	 * @param chip_key The new chip key value 
	 * @param mobile_app_id The Mobile App Id **/
	public void setChipKey(Context context, String chip_key, String mobile_app_id) {
		if( context == null ) return;
		SharedPreferences pref = context.getSharedPreferences("ADGEAR_SDK_PREF", 0);
		SharedPreferences.Editor editor = pref.edit();
		// HTTPS is always switched on here, whatever was stored before.
		editor.putBoolean("USE_HTTPS", true);
		editor.putString("AG_MOBILE_APP_ID", mobile_app_id);
		editor.putString("CHIP_KEY", chip_key);
		editor.commit();
		
		JSONObject properties = new JSONObject();
		try
		{
			properties.put("USE_HTTPS", true);
			properties.put("AG_MOBILE_APP_ID", mobile_app_id);
			properties.put("CHIP_KEY", chip_key);
			properties.put("AppIdentifier",context.getPackageName());
			properties.put(AdLibVersion_Key, AdLibVersion);
		} 
		catch (JSONException e) {	e.printStackTrace();}
		getMixPanelInstance(context).registerSuperProperties(properties);		
	}
	
	void resizeSpot(TNSpotView spot, int width, int height){
		if( spot == null ) return ;
		
		// Replace the spot with a new one if it is a child of its parent
		int i=((ViewGroup)spot.getParent()).indexOfChild(spot);
		TNSpotView newSpot = null;
		
		// indexOfChild returns -1 when the spot is not a child; the spot is then only reset and no
		// replacement is made.
		if(i!=-1){
			ViewGroup p= (ViewGroup)spot.getParent();
			p.removeViewAt(i);
			AGCGSize size = new AGCGSize(width, height);
			// The replacement keeps the old spot id, has geolocation off, and registers itself
			// with this controller in its constructor.
			newSpot = new TNSpotView(spot.getContext(), size, spot.getTNSPotID(), false);
			newSpot.registerProtocol("http");
			p.addView(newSpot, i);
			p.invalidate();
		}
		// Collect the client listeners before the reset drops them
		ArrayList<TNSpotEventListener> clientlistners = spot.getClientListeners();
		// Also unregisters the old spot from activeSpotViews.
		spot.resetSpot();
		
		if(newSpot != null){
			newSpot.setVisibility(View.GONE);
			newSpot.startUpdate();
		  if(clientlistners != null){
		  	// Only client listeners are carried over; the replacement already installed its own
		  	// internal metadata listener when it was constructed.
		  	for(int i1=0; i1<clientlistners.size(); i1++)
		  		newSpot.addEventListener(clientlistners.get(i1));
		  }
		}
	}
	
}
