/*
 * Sends events, super properties and people-profile properties to Mixpanel, and turns each
 * property map into a JSONObject first with jsonObjectProperties. Each call fetches the Mixpanel
 * instance for the app context and configured project ID, then copies the same data to the debug
 * analytics tracker and can show it as a debug toast. People-profile updates and push registration
 * run only when the app is the master app or is allowed people properties. A persistent app-open
 * counter is also kept in preferences.
 */
package org.renbenex.medtracker.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.analytics.MTDebugAnalyticsTracker;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public final class MTMixPanel {
    
    /**
     * Preference key under which the app-open count is stored.
     */
    private static final String APP_OPEN_TRACKING_KEY = "MixPanelAppOpenTrackingKey";
    
    /**
     * Properties are converted once, and the same cleaned JSONObject is sent and then validated
     * against the permanent name, so validation checks exactly what was tracked.
     */
    public static MTMixPanelManager.VALIDATE_STATUS track(String permanentName, String event, Map<String, Object> properties) {
    	JSONObject cleanedProperties = jsonObjectProperties( properties );
    	track( event, cleanedProperties );
        return MTMixPanelManager.getInstance().validateEvent(permanentName, event, cleanedProperties);
    }
    
    protected static void track( String event, JSONObject properties ) {
    	MixpanelAPI mixPanel = getInstance( MTApp.getContext() );
    	// Locking on the shared Mixpanel instance serializes calls made through this method; the
    	// register methods do not take this lock.
    	synchronized( mixPanel ) {
    		mixPanel.track( event, properties );
    	}
    	trackDebug( event, properties );
    }
    
    protected static void trackDebug( String event, JSONObject properties ) {
    	MTDebug.log("Tracking MixPanel event: " + event);
    	if ( MTDebug.showMixPanelEventsAsToasts() ) {
    		String title = "MixPanel Track Event: " + event + " with: " + properties.length() + " props";
			MTDebug.toast(title);
		}
    	MTDebugAnalyticsTracker.getInstance().trackMixPanelEvent( event, properties );
    }
        
    public static void registerSuperProps(Map<String, Object> superProperties) {
    	JSONObject cleanedProperties = jsonObjectProperties( superProperties );
    	MixpanelAPI mixPanel = getInstance( MTApp.getContext() );
		// Events are identified by device ID before the super properties are registered, so later
		// events carry both.
		mixPanel.identify( MTValues.getDeviceID() );
		mixPanel.registerSuperProperties( cleanedProperties );
		if ( MTDebug.showMixPanelEventsAsToasts() ) {
			String title = "MixPanel Registering SuperProps: " + cleanedProperties.length() + " props";
			MTDebug.toast( title);
		}
		MTDebugAnalyticsTracker.getInstance().registerSuperProperties( cleanedProperties );
    }
    
    public static void registerProfileProps( String profileID, Map<String, Object> profileProperties ) {
    	JSONObject cleanedProperties = jsonObjectProperties( profileProperties );
    	MixpanelAPI mixPanel = getInstance( MTApp.getContext() );
		// The event identity always changes to profileID, while the people record is identified
		// and updated only when peopleProfileIsAllowed returns true.
		mixPanel.identify( profileID );
		if ( peopleProfileIsAllowed() ) {
			mixPanel.getPeople().identify( profileID );
			mixPanel.getPeople().set( cleanedProperties );
		}
		if ( MTDebug.showMixPanelEventsAsToasts() ) {
			String title = "MixPanel Registering Profile: " +profileID+ " with: " + cleanedProperties.length() + " props";
			MTDebug.toast(title);
		}
		MTDebugAnalyticsTracker.getInstance().registerPeopleProperties( cleanedProperties );
    }
    
    public static void registerGCM( String registrationId ) {
        if ( peopleProfileIsAllowed() ) {
        	MixpanelAPI mixPanel = getInstance( MTApp.getContext() );
            MixpanelAPI.People people = mixPanel.getPeople();
            // Identifies the people record by device ID, whereas registerProfileProps uses the
            // given profile ID.
            people.identify( MTValues.getDeviceID() );
            people.setPushRegistrationId( registrationId );
        }
    }
    
    private static boolean peopleProfileIsAllowed() {
    	return MTValues.getIsMasterApp() || MTValues.getIsPeoplePropertiesAllowedApp();
    }
    
    private static MixpanelAPI getInstance( Context context ) {
    	return MixpanelAPI.getInstance( context, MTValues.getMixpanelID() );
    }
    
    /* 
     * Converts Date values to Mixpanel's date string format and null values to JSONObject.NULL
     */
    protected static JSONObject jsonObjectProperties( Map<String, Object> preParsedDates ) {
    	// Example: {"when": a Date, "note": null, "count": 3} gives "when" as the
    	// Mixpanel-formatted date string, "note" as JSONObject.NULL and "count" as 3. A
    	// JSONException, such as a NaN double, ends the loop, and the partly filled object is
    	// returned without the remaining keys. A null map throws NullPointerException, which is
    	// not caught.
    	JSONObject jsonProperties = new JSONObject();
    	try {
	    	for( String key : preParsedDates.keySet() ) {
	    		Object value = preParsedDates.get( key ); 
	    		MTDebug.log("Seeing key: " + key + " value: " + value );
	    		if ( value instanceof Date ) {
	    			Date date = (Date) value;
	    			String parsedDate = MTDateUtil.getMixpanelFormattedDate( date );
	    			jsonProperties.put( key, parsedDate );
	    		} else {
	    			if ( value == null ) {
	    				MTDebug.log("Substituting JSONObject.NULL for actual null '"+ key +"' value");
	    				// On Android, JSONObject.put with a null value removes the key, so the
	    				// substitution is what keeps the key in the output.
	    				value = JSONObject.NULL;
	    			}
	    			jsonProperties.put( key, value );
	    		}
	    	}
    	} catch( JSONException e ) {
    		MTDebug.notifyHandledException("Parsing MixPanel Dates", e );
    	}
    	return jsonProperties;
    }
    
    public static void incrementAppOpenTrackingCount() {
        // The count defaults to 0 while unset, so the first call stores 1.
        int current = getAppOpenTrackingCount();
        current = current + 1;
        MTPreferenceUtil.setIntForKey(current, APP_OPEN_TRACKING_KEY);
    }
    
    
    public static int getAppOpenTrackingCount() {
        return MTPreferenceUtil.getIntForKey(APP_OPEN_TRACKING_KEY, 0);
    }
}
