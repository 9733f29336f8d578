/*
 * Holds one Mixpanel data-definition entry: a permanent name, an event name, a people-profile key,
 * a super-property key and a list of event property keys. It is built either from explicit strings
 * or from a JSON object whose field names are the public constants, and in both cases the
 * property-key string is split on "+".
 */
package org.renbenex.medtracker.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTMixPanelItem {
    
    /**
     * JSON field names read by the JSON constructor. They are public and not final, so other code
     * can reassign them.
     */
    public static String PERMANENT_NAME = "permanentname";
    public static String MIXPANEL_EVENT = "mixpanelevent";
    public static String MIXPANEL_PEOPLE_PROFILE_KEY = "mixpanelpeopleprofilekey";
    public static String MIXPANEL_SUPER_PROPERTY_KEY = "mixpanelsuperpropertykey";
    public static String MIXPANEL_PROPERTY_KEYS = "mixpanelpropertykeys";
    
    private String mMixpanelPermanentName;
    private String mMixpanelEvent;
    private String mMixpanelPeopleProfileKey;
    private String mMixpanelSuperPropertyKey;
    private List<String> mEventPropertyKeys;
    
    public MTMixPanelItem(String mixpanelPermanentName, String mixpanelEvent, String mixpanelPeopleProfileKey, 
                            String mixpanelSuperPropertyKey, String eventPropertyKey) {
        
        mMixpanelPermanentName = mixpanelPermanentName;
        mMixpanelEvent = mixpanelEvent;
        mMixpanelPeopleProfileKey = mixpanelPeopleProfileKey;
        mMixpanelSuperPropertyKey = mixpanelSuperPropertyKey;
        
        mEventPropertyKeys = getEventKeyList(eventPropertyKey);
    }
    
    /**
     * Only the permanent name is required, and getString throws JSONException when it is missing.
     * The other fields use optString and become "" when absent.
     */
    public MTMixPanelItem(JSONObject dataDefObject) throws JSONException {
        mMixpanelPermanentName = dataDefObject.getString(PERMANENT_NAME);
        mMixpanelEvent = dataDefObject.optString(MIXPANEL_EVENT);
        mMixpanelPeopleProfileKey = dataDefObject.optString(MIXPANEL_PEOPLE_PROFILE_KEY);
        mMixpanelSuperPropertyKey = dataDefObject.optString(MIXPANEL_SUPER_PROPERTY_KEY);
        
        mEventPropertyKeys = getEventKeyList(dataDefObject.optString(MIXPANEL_PROPERTY_KEYS));
    }
    
    /**
     * Example: "a+b+c" gives [a, b, c], and null or "" gives an empty ArrayList. Pattern.quote is
     * needed because "+" on its own is a regex quantifier. "+a" gives ["", "a"], while "a+" gives
     * ["a"] because split drops trailing empty strings. A non-empty result comes from
     * Arrays.asList and is fixed-size, but the empty result can be added to.
     */
    private List<String> getEventKeyList(String eventPropertyKeys){
        List<String> result = new ArrayList<String>();
        if(eventPropertyKeys!=null&&!eventPropertyKeys.isEmpty()){
            result = Arrays.asList(eventPropertyKeys.split(Pattern.quote("+")));
        }
        return result;
    }
    
    public String getMixpanelPermanentName(){
        return mMixpanelPermanentName;
    }
    
    public String getMixpanelEvent(){
        return mMixpanelEvent;
    }
    
    public String getMixpanelPeopleProfileKey(){
        return mMixpanelPeopleProfileKey;
    }
    
    public String getMixpanelSuperPropertyKey(){
        return mMixpanelSuperPropertyKey;
    }
    
    /**
     * Returns the stored list itself, so callers share it with this item.
     */
    public List<String> getEventPropertyKeys(){
        return mEventPropertyKeys;
    }
}
