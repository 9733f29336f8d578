/*
 * Wraps the AdGear spot view so client TNSpotEventListener objects receive TNSpotView-typed
 * callbacks, and hides blank ads from those clients. Each client listener is wrapped in an
 * AGSpotEventListener adapter, and the pair is kept in a map so the adapter can be found and
 * removed later. Every constructor, and set(), installs an internal listener that sends ad
 * metadata to Mixpanel through the TNController singleton. Each constructor also copies the stored
 * global targeting values onto the spot and registers the spot with the controller. resetSpot
 * undoes the listener wiring and the registration.
 */
package com.elrevio.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;

import com.adgear.sdk.AGSpotView;
import com.adgear.sdk.model.AGCGSize;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** @hide TNSpotView hide from the client. */
public class TNSpotView extends AGSpotView {

	/**
	 * Maps each client listener to the adapter that was handed to the base class. The key is what
	 * callers pass in, and the value is what the base class must be given to remove it. The
	 * internal listener is stored here too.
	 */
	private HashMap<TNSpotEventListener, AGSpotEventListener> listeners = new HashMap<TNSpotEventListener, AGSpotEventListener>();
	/**
	 * The internal tracking listener. It sits in the listeners map like any client listener, so
	 * code that lists client listeners has to remove it first.
	 */
	private TNSpotEventListener tnSpotEventListener;
	/**
	 * Only set by the spot-id constructor and set(). Spots built any other way keep the empty
	 * string, so their tracked "Spot Id" is empty.
	 */
	private String tn_spotId = "";
	/**To identify whether the ad is master analytics ad or not  **/
	private boolean isMasterAnalyticAd = true;
	
	public TNSpotView(Context context) {
		super(context);
		
		// Set the self event listener to handle the Meta Data
		setSelfEventListener();
		
		// Applies the targeting values that TNController.setGlobalState stored earlier, so a spot
		// created later still gets them.
		assignAllGlobalStateToTNSpot();
		// Registration lets later setGlobalState and clearGobalState calls reach this spot.
		// resetSpot is what removes it again.
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	public TNSpotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSelfEventListener();
		
		assignAllGlobalStateToTNSpot();
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	public TNSpotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSelfEventListener();
		
		assignAllGlobalStateToTNSpot();
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	public TNSpotView(Context context, AGCGSize sizeDip, String spotId, boolean geolocated) {
		super(context, sizeDip, spotId, geolocated);
		
		// TNController.resizeSpot reads this id back through getTNSPotID to rebuild the spot with
		// the same id.
		tn_spotId = spotId;
		setSelfEventListener();
		assignAllGlobalStateToTNSpot();
		
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	public TNSpotView(Context context, String jsonString, AGCGSize sizeDip, boolean geolocated) {
		super(context, jsonString, sizeDip, geolocated);
		
		setSelfEventListener();
		assignAllGlobalStateToTNSpot();
		
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	public TNSpotView(Context context, String spotName, String editionName, AGCGSize sizeDip) {
		super(context, spotName, editionName, sizeDip);
		setSelfEventListener();
		assignAllGlobalStateToTNSpot();
		
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	public TNSpotView(Context context, URL adUrl, AGCGSize sizeDip, boolean geolocated) {
		super(context, adUrl, sizeDip, geolocated);
		setSelfEventListener();
		assignAllGlobalStateToTNSpot();
		
		TNController.getInstance().addSpotView(TNSpotView.this);
	}
	
	/** @hide */
	@Override
	public void set(AGCGSize sizeDip, String spotId, boolean geolocated) {
		super.set(sizeDip, spotId, geolocated);
		
		// setSelfEventListener removes the previous internal listener before adding a new one, so
		// calling set() repeatedly does not stack trackers.
		tn_spotId = spotId;
		setSelfEventListener();
		assignAllGlobalStateToTNSpot();
	}
	
	/** @hide */
	public void addEventListener(final TNSpotEventListener eventListener) {
		// A null listener, or one already in the map, is ignored, so a listener is never wrapped
		// twice.
		if( eventListener != null ){
			if(listeners.containsKey(eventListener)) return;
		}else
			return;
		
		// Intercept actual event listener (public), and map it with the internal event listener
		AGSpotEventListener agSpotListener = new AGSpotEventListener() {
			
			@Override
			public void onReceiveAd(AGSpotView ad) {
				// Reads the flag that the latest metadata callback set. The flag starts as true,
				// so an ad received before any metadata is reported to the client as a BLANK_AD
				// failure.
				if(!isMasterAnalyticAd)
					eventListener.onReceiveAd((TNSpotView)ad);
				else
					eventListener.onFailedToReceiveAd((TNSpotView)ad,TNController.BLANK_AD);
			}

			@Override
			public void onFailedToReceiveAd(AGSpotView ad, int res) {
				eventListener.onFailedToReceiveAd((TNSpotView)ad, res);
			}

			@Override
			public void onMetadataReceive(String metadata) {

				// The flag is shared by every adapter on this spot. Each metadata event resets it,
				// and it becomes false only on evidence of real content. For example,
				// {"files":{"image":"a.png"}} clears it, while {"files":{}} leaves it true.
				isMasterAnalyticAd = true;
				JSONObject obj = null;

				// Null metadata leaves the flag true and reaches no listener. Non-blank metadata
				// reaches every listener. Blank metadata reaches only the adapter that wraps the
				// internal listener, so blank ads are still tracked but clients never see them.
				if(metadata != null) {
					
					//Determine whether the requested Ad is blank or not
					try {
						// If parsing fails, obj stays null, and the user_tag lookup below throws
						// and is swallowed, so the ad counts as blank.
						obj = new JSONObject(metadata);
						// org.json throws when the key is missing rather than returning null. A
						// missing "files" object therefore skips both content checks, but the
						// user_tag check still runs.
						JSONObject files = obj.getJSONObject("files");
						if(files != null){
							try{
								String html_file = files.getString("html_file");
								if(html_file != null && html_file.length() > 0)
									isMasterAnalyticAd = false;
							}catch(Exception e){}

							try{
								String imgurl =  files.getString("image");
								if(imgurl != null && imgurl.length() > 0)
									isMasterAnalyticAd = false;
							}catch(Exception e){}
						}
					}catch(Exception e){}

					//An ad carrying a user_tag variable is not blank either
					try{
						// A non-empty variables.user_tag also marks the ad as not blank, even
						// without files.
						JSONObject varObj = obj.getJSONObject("variables");
						if(varObj != null){
							String name = varObj.getString("user_tag");

							if(name != null && name.length() > 0)
								isMasterAnalyticAd = false;
						}
					}catch(Exception e){}

					//Once we get the metadata, we can check whether the ad is blank ad or not
					if(!isMasterAnalyticAd) 
						eventListener.onMetadataReceive(metadata);
					else if( (eventListener == tnSpotEventListener) && (tnSpotEventListener != null) ) 
						tnSpotEventListener.onMetadataReceive(metadata);
				}
			}

			@Override
			public boolean shouldStartUrlLoading(AGSpotView ad, String url) {
				return eventListener.shouldStartUrlLoading((TNSpotView)ad, url);
			}

			@Override
			public void onAdRemovedFromSuperView() {
				eventListener.onAdRemovedFromSuperView();
				
			}

			@Override
			public void onFinishLoadingAd(AGSpotView ad) {
				eventListener.onFinishLoadingAd((TNSpotView)ad);
				
			}

			@Override
			public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callBack) {
				return eventListener.onShowCustomView(view, callBack);
			}

			@Override
			public boolean onHideCustomView() {
				return eventListener.onHideCustomView();
			}

			@Override
			public void onRequestGeolocationComplete(AGSpotView ad, Location location) {
				eventListener.onRequestGeolocationComplete((TNSpotView)ad, location);
			}
			
			@Override
			public void onCallRegEvent(AGSpotView ad, String id, String lp) {
				eventListener.onCallRegEvent((TNSpotView)ad, id, lp);
			}
			
			@Override
			public boolean shouldStartRegEvent(AGSpotView ad, String id, String lp) {
				return eventListener.shouldStartRegEvent((TNSpotView)ad, id, lp);
			}
			
			@Override
			public void onAdExpand(AGSpotView ad) {
				eventListener.onAdExpand((TNSpotView)ad);
			}
			
			@Override
			public void onReceiveUnrecognizedAdType() {
				eventListener.onReceiveUnrecognizedAdType();
			}
			
			@Override
			public String onHtmlReady(String html) {
				// A null result from the client means "no change", and the original HTML is passed
				// on.
				String newhtml =  eventListener.onHtmlReady(html);
				if(newhtml == null)
					newhtml =  html;
				
			  return newhtml;
			}
		};
		
		// The map entry is what removeEventListener later uses to find this adapter.
		listeners.put(eventListener, agSpotListener);
		super.addEventListener(agSpotListener);
	}
	
  /** @hide */
	String getTNSPotID() {
		return tn_spotId;
	}
	
	private void setSelfEventListener() {
		// Removes the previous internal listener so only one tracker is attached at a time.
		if(tnSpotEventListener != null) removeEventListener(tnSpotEventListener);
		
	  // Only onMetadataReceive and shouldStartUrlLoading do work here. The other callbacks are
	  // empty or return fixed values.
	  tnSpotEventListener = new TNSpotEventListener() {
			@Override
			public void onReceiveAd(TNSpotView ad) {}

			@Override
			public void onFailedToReceiveAd(TNSpotView ad, int res) {}

			@Override
			public void onMetadataReceive(String metadata) {
				if(metadata != null){
					int len = metadata.length();
					
					try {
						if(len>0){
							JSONObject jObject = new JSONObject(metadata);
							
							// Defaults stay as empty strings when a key is missing, so the tracked
							// event always has all six properties.
							String placement_id = "";
							String adunit_id = "";
							String campaign_id = "";
							String lat = "";
							String lon = "";
							
							try{
								placement_id = jObject.getString("placement_id");
							}catch(Exception e){}
							
							try{
								adunit_id = jObject.getString("adunit_id");
							}catch(Exception e){}
							
							try{
								campaign_id = jObject.getString("campaign_id");
							}catch(Exception e){}
							
							try{
								// Coordinates come first from impression_hints. The "geo" object
								// is the fallback.
								lat = jObject.getJSONObject("impression_hints").getString("mobileGeoLat");
							}catch(Exception e){}
							
							try{
								lon = jObject.getJSONObject("impression_hints").getString("mobileGeoLon");
							}catch(Exception e){}
							
							// Any value shorter than two characters is replaced from geo.latitude,
							// whether it is empty or something like "5". If the geo lookup fails,
							// the short value is kept.
							if(lat != null && lat.length() < 2){
								try{
							    lat = jObject.getJSONObject("geo").getString("latitude");
								} catch(Exception e){e.printStackTrace();}
							}
							
							if(lon != null && lon.length() < 2){
								try{
							    lon = jObject.getJSONObject("geo").getString("longitude");
								} catch(Exception e){e.printStackTrace();}
							}
							
							// Runs on every metadata event that reaches this listener, including
							// blank ads.
							trackMetaData(getContext(),adunit_id,placement_id,campaign_id,lat,lon);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

			}

			@Override
			public boolean shouldStartUrlLoading(TNSpotView ad, String url) {
				// The result of getAdVariables is discarded.
				ad.getAdVariables();
				return true;
			}

			@Override
			public void onAdRemovedFromSuperView() {}

			@Override
			public void onFinishLoadingAd(TNSpotView ad) {}

			@Override
			public void onFailedLoadingAd(TNSpotView ad) {}

			@Override
			public boolean onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callBack) {
				return false;
			}

			@Override
			public boolean onHideCustomView() {
				return false;
			}

			@Override
			public void onRequestGeolocationComplete(TNSpotView ad, Location location) {}

			@Override
			public void onCallRegEvent(TNSpotView ad, String id, String lp) {}

			@Override
			public boolean shouldStartRegEvent(TNSpotView ad, String id, String lp) {
				return false;
			}

			@Override
			public void onAdExpand(TNSpotView ad) {}
			
			@Override
			public void onReceiveUnrecognizedAdType() {}
			
			@Override
			public String onHtmlReady(String html) {return html;}
		};
		
		addEventListener(tnSpotEventListener);	
	}
	
	/** @hide Remove the Event Listener mapped to the public event listener */
	public void removeEventListener(TNSpotEventListener eventListener) {
		// A listener that is not in the map is ignored. Otherwise its adapter is removed from the
		// base class and its map entry is dropped.
		if( eventListener != null ){
			if(listeners.containsKey(eventListener)){
				super.removeEventListener(listeners.get(eventListener));
				listeners.remove(eventListener);
			}
		}
	}
	
	/**
	 * Removes the internal listener as a side effect, so the returned list holds only client
	 * listeners. The tnSpotEventListener field still points at the removed listener. The result is
	 * null only if an exception was swallowed.
	 */
	ArrayList<TNSpotEventListener> getClientListeners(){
		ArrayList<TNSpotEventListener> list = null;
		
		try{
    	this.removeEventListener(tnSpotEventListener);
  	 	list = new ArrayList<TNSpotEventListener>(listeners.keySet());
    } catch(Exception e){}
    
    return list;
	}
	
	/** @hide Sets the targeting parameter once request the SpotView to get an ad.
	 * @param parameter The targeting parameter name
	 * @param value The targeting parameter value 
	 * */
	public void setTargetingParameter(String parameter, String value) {
		super.setTargetingParameter(parameter, value);
	}
	
	/**
	 * Sends a "Set Target Parameter" event carrying one key/value pair.
	 */
	private void trackLocalState(Context con,String key,String value){
		JSONObject properties = new JSONObject();
		try {
			properties.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TNController.getInstance().getMixPanelInstance(con).track("Set Target Parameter", properties);
	}
	
	/**
	 * Sends a "Meta Data" event that combines the parsed ids and coordinates with this spot's
	 * tn_spotId. The values are also logged.
	 */
	private void trackMetaData(Context con,String adUnitID,String placementId,String campaignId, String latitude, String longitude){
		JSONObject properties = new JSONObject();
		Log.d("TNSpotView", "adUnitID:"+adUnitID+" placementId:"+placementId+" campaignId:"+campaignId+" tn_spotId:"+tn_spotId+" latitude:"+latitude+" longitude:"+longitude);
		try {
			properties.put("Ad Unit Id", adUnitID);
			properties.put("Placement Id", placementId);
			properties.put("Campaign Id", campaignId);
			properties.put("Spot Id", tn_spotId);
			properties.put("Latitude", latitude);
			properties.put("Longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TNController.getInstance().getMixPanelInstance(con).track("Meta Data", properties);
	}
	
	/**
	 * Sends an "Impression" event carrying only the spot id.
	 */
	private void trackImpression(){
		JSONObject properties = new JSONObject();
		try {
			properties.put("Spot Id", tn_spotId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TNController.getInstance().getMixPanelInstance(getContext()).track("Impression", properties);
	}
	
	private void assignAllGlobalStateToTNSpot(){
		try{
  		// Set before the stored values, so a stored "AnalyticsAdEnabled" entry would replace it.
  		setTargetingParameter("AnalyticsAdEnabled","true");
  		
  		SharedPreferences settings = this.getContext().getSharedPreferences(TNController.TN_GLOBAL_STATE_PREF,0);
  		Map<String, String> items = (Map<String, String>) settings.getAll();
  		if( items != null && items.size() > 0 ){
  			// A failing entry is logged and skipped, so the remaining keys are still applied.
  			for(String key : items.keySet())
  				try{ setTargetingParameter(key, items.get(key).toString()); }
  			  catch(Exception e){ Log.e("TNSpotView", "Error in assignGlobalState inner loop:"+e); e.printStackTrace(); }
  		}	
  	}catch(Exception e){
  		Log.e("TNSpotView", "Error in assignGlobalState:"+e);
  		e.printStackTrace();
  	}
	}
	
	/**
	 * Removes the targeting parameter for each key still in preferences. TNController calls this
	 * before clearing preferences, so the keys can still be read here. "AnalyticsAdEnabled" stays
	 * unless it was stored.
	 */
	void clearGlobalState(){
		try{
			SharedPreferences settings = this.getContext().getSharedPreferences(TNController.TN_GLOBAL_STATE_PREF,0);
			Map<String, String> items = (Map<String, String>) settings.getAll();
	  	if(items != null && items.size()>0){
	  		for(String key : items.keySet())
	  			try{ removeTargetingParameter(key); }
	  			  catch(Exception e){ Log.e("TNSpotView", "Error in assignGlobalState inner loop:"+e); e.printStackTrace(); }
	  	}
		}catch(Exception e){
	  		Log.e("TNSpotView", "Error in assignGlobalState:"+e);
	  		e.printStackTrace();
	  }
	}
	
	@Override
	public void resetSpot() {
		super.resetSpot();
		
    try{
    	// After this removal, getClientListeners tries to remove the internal listener again,
    	// finds no entry and does nothing, then returns the client listeners, which are removed in
    	// turn. TNController.resizeSpot collects those listeners before calling this, because
    	// afterwards the map is empty.
    	if(tnSpotEventListener != null) removeEventListener(tnSpotEventListener);
    	ArrayList<TNSpotEventListener> clientlistners = getClientListeners();
	    if(clientlistners != null){
	      for(int i=0; i<clientlistners.size(); i++) removeEventListener(clientlistners.get(i));
	    }
    }catch(Exception e){
    }
    
    // Unregisters the spot so later global-state changes no longer reach it.
    TNController.getInstance().removeSpotView(this);
	}
	
}
