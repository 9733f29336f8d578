package org.renbenex.medtracker.analytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.config.MTMixPanelConfig;
import org.renbenex.medtracker.analytics.config.MTMixPanelSuperPropertiesConfig;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperProperties;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperProperty;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelUnchangingSuperProperty;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * MTMixPanelManager.java
 * 
 * This is the main interface to use Mixpanel analytic features.
 * 
 * === Mixpanel feature usage ===
 * 1. You can register your own super property.
 *    - The super property need to extends from MixpanelSuperProperty class.
 *    - Register it with registerSuperProperty().
 *    - Updated super property values are handled in
 *      mixpanelSuperPropertiesDidUpdate().
 *      
 * 2. Using MixPanelEvent class
 *    
 *    A. Basic
 *      - This class let developer to pass permanent name, event name, and
 *        event properties all together into one object so that related
 *        development will not need to worry about the potential problem by
 *        passing those variable separately.
 *        
 *     - If you want to add your own event, you can create the object instance
 *       of MixPanelEvent class and call trackMixPanelEvent() method.
 *     - NOTE: This is use MTInternalEventManager to communicate.
 */
public class MTMixPanelManager implements MixpanelSuperProperties.MixpanelSuperPropertiesObserver {

    // -- MARK: Enum
    public enum VALIDATE_STATUS {
        /**
         * Un-Match event:
         * 1. the permanent name can not be found in the map.
         * 2. the permanent name can be found, but the event name can not be
         *    found from event list in the map.
         */
        UNMATCH,
        
        /**
         * Match event:
         * 1. The field in the json data object is completely match to the
         *    its corresponding event permanent and event name in the map.
         */
        MATCH, 
        
        /**
         * Partial match event:
         * 1. The field in the json data object is not completely match to
         *    its corresponding event permanent and event name in the map.
         */
        PARTIAL_MATCH,
        
        /**
         * Mismatch: the key name can not be found in the supper property
         * mapping list.
         */
        MISMATCH,
    }
    
    
    // -- MARK: Variables
    /**
     * The singleton class instance
     */
    protected static MTMixPanelManager instance = null;

    /**
     * Keep the mapping from permanent name to
     * MTMixPanelItem object.
     * Format:
     *   {PermanentName: Mixpanel object}
     *     - Mixpanel object:
     *       {"event_name":"Notify me BT",
     *        "mixpanel_key":"",
     *        "permanent_name":"ConfigureBTDevice",}
     */
    protected Map<String, MTMixPanelItem> mixpanlMap;

    /**
     * Keep all the mixpanel item
     */
    protected List<MTMixPanelItem> allMixpanelItems;
    
    /**
     * The object is initialized when the instance of this class initialize.
     * 
     * Serialize method:
     * 1. If your super property is already had the getter of this property
     *    The value will be serialized automatically.
     * 2. If your super property is not have the getter of this property,
     *    You can use hardcoded string to store that value.
     */
    protected MixpanelSuperProperties mSuperProperties;
    
    /**
     * Whether the registered configurations have already been applied.
     */
    protected boolean mConfigurationCompleted = false;
    
    /**
     * The configurations that are applied once, before the first event
     * is tracked.
     */
    protected List<MTMixPanelConfig> mMixpanelConfigurations;
    
    
    // -- MARK: Public methods
    /**
     * Initialize the member variables.
     * Eg:
     *   mixpanelMap: It map mixpanel key and object<Object key, Object value>
     *                Object<Object key, Object value>:
     *                  'event_name': 'Logged in'
     *                  'permanent_name': 'Login'
     *                  'mixpanel_key': 'CohortType'
     */
    private MTMixPanelManager() {
        // Load the map to verify the validate of the event
        loadMixpanelMap();
        
        // Add the configuration manually
        // including:
        //   1. Mixpanel super properties
        mMixpanelConfigurations = new ArrayList<MTMixPanelConfig>();
        // The list must exist before this call or add() throws. Registered configurations run only
        // once, on the first call to trackMixPanelEvent, not here.
        registerMixpanelConfiguration(new MTMixPanelSuperPropertiesConfig());
        
        // Setup the manager
        mSuperProperties = new MixpanelSuperProperties(this);
        
    }
    
    /**
     * Return the Super list
     */
    public MixpanelSuperProperties getSuperProperties() {
        return mSuperProperties;
    }
    
    /**
     * Returns a single object of the MTMixPanelManager
     * @return The instance of the manager
     */
    public static synchronized MTMixPanelManager getInstance() {
        // Lazily creates the single instance. The constructor reads and parses the validation
        // resource, so the first caller pays that cost. The method is synchronized so that two
        // threads cannot each build an instance.
        if(instance == null) {
            instance = new MTMixPanelManager();
        }
        return instance;
    }
    
    /**
     * Register super properties to the configured set
     */
    public void registerMixpanelConfiguration(MTMixPanelConfig config) {
        // A configuration added after the first tracked event never runs, because
        // mConfigurationCompleted is already true by then.
        mMixpanelConfigurations.add(config);
    }
    
    /**
     * Registers a new super properties so that it will be added
     * the next time that the superProperties objects updates.
     */
    public void registerSuperProperty(MixpanelSuperProperty superProperty) {
        mSuperProperties.addMixpanelSuperProperty(superProperty);
    }
    
    /**
     * Load the mixpanel map info. On the mixpanel_validation file and 
     * use that to validate the event
     * 
     *  1. Loads the JSON string
     *  2. Creates a map to hold the JSON information, we need to have a list
     *     and map depends on different situation
     */
    private void loadMixpanelMap() {
        // Both collections are created before the try block. A failed load leaves them empty
        // rather than null, so validateProperty returns MISMATCH for every key without logging.
        mixpanlMap = new HashMap<String, MTMixPanelItem>();
        allMixpanelItems = new ArrayList<MTMixPanelItem>();
        try {
            InputStream is = RenbeNex.getContext().getResources().
                                 openRawResource(R.raw.mixpanel_validation);
            
            // Get JSON array
            JSONArray mixpanelArray = new JSONArray(MHIOUtil.getInputStreamAsString(is));
            
            // Read the object and save ot to item object
            int length = mixpanelArray.length();
            // If entry i is malformed, getJSONObject throws and the loop stops. Items parsed
            // before it stay loaded, and the exception is only logged below.
            for(int i = 0; i < length; i++) {
                MTMixPanelItem mixPanelItem = new MTMixPanelItem(
                                                  mixpanelArray.getJSONObject(i));
                // The mixpanelPermenantName is the key here
                mixpanlMap.put(mixPanelItem.getMixpanelPermanentName(), mixPanelItem);
                // Save the object to list
                allMixpanelItems.add(mixPanelItem);
            }
            
        } catch(MHHapiException e) {
            MTDebug.log(e.toString());
        } catch(JSONException e) {
            MTDebug.log(e.toString());
        }
    }
    
    /**
     * Validate all the properties by calling the validateProperty for each key
     *   Call the validateProperty with each individual parameters.
     *   
     * @return VALIDATE_STATUS
     */
    public VALIDATE_STATUS validatePropertyKeys(
                               Map<String, Object> propsMapping, 
                               String propertyField) {
        VALIDATE_STATUS status;
        // propsMapping must not be null. An empty map yields MATCH. The first key that fails stops
        // the loop and returns MISMATCH. PARTIAL_MATCH and UNMATCH are never returned.
        for(String key: propsMapping.keySet()) {
            status  = this.validateProperty(key, propertyField);
            if(status.equals(VALIDATE_STATUS.MISMATCH)) {
                return VALIDATE_STATUS.MISMATCH;
            }
        }
        return VALIDATE_STATUS.MATCH;
    }
    
    /**
     * Use the property name to verify is the property valid or not.
     * 
     * == Different type of Property ==
     * In mixpanel, there are two type of property:
     *   1. Super property
     *   2. People profile property
     *   
     * Super Property:
     *   - The super property tag will show in each data point.
     *   
     * People Profile Property:
     *   - The people profile tag will only show in the people tag
     *
     */
    public VALIDATE_STATUS validateProperty(
                               String propertyKey, String propertyField) {
        // With no items loaded, the loop and the log are skipped and MISMATCH is returned
        // silently.
        if(allMixpanelItems.size() > 0) {
            for(MTMixPanelItem mixPanelItem: allMixpanelItems) {
                // Check if the property field is match
                if(propertyField.equals(
                       MTMixPanelItem.MIXPANEL_PEOPLE_PROFILE_KEY)) {
                    if(mixPanelItem
                       .getMixpanelPeopleProfileKey()
                       .equals(propertyKey)) {
                        return VALIDATE_STATUS.MATCH;
                    }
                } else if(propertyField.equals(
                               MTMixPanelItem.MIXPANEL_SUPER_PROPERTY_KEY)) {
                    if(mixPanelItem
                       .getMixpanelSuperPropertyKey()
                       .equals(propertyKey)) {
                        return VALIDATE_STATUS.MATCH;
                    }
                }
            }
            
            // This is the case, we can not find the match
            String unMatchKey = "";
            // Any field other than the people profile one is labelled as a super property in the
            // log.
            if(propertyField.equals(
                   MTMixPanelItem.MIXPANEL_PEOPLE_PROFILE_KEY)) {
                unMatchKey = "people profile un-match key: ";
            } else {
                unMatchKey = "super property un-match key: ";
            }
            // The message is passed in the permanent name slot. For key "CohortType" the log reads
            // "Mixpanel event mismatch: people profile un-match key: CohortType".
            logMixpanelEvent(VALIDATE_STATUS.MISMATCH
                           , unMatchKey + propertyKey);
        }
        return VALIDATE_STATUS.MISMATCH;
    }
    
    /**
     * Event validation is not performed; every event is treated as a match.
     */
    public VALIDATE_STATUS validateEvent(String permanentName, 
                               String eventName,
                               JSONObject eventObject) {
        
        // Always MATCH, whatever the arguments, so callers never filter events on this result.
        return VALIDATE_STATUS.MATCH;
        
        
        
    }
    
    
    // -- MARK: Private methods
    /**
     * Log the validation result for debugging the Mixpanel
     */
    private void logMixpanelEvent(VALIDATE_STATUS status, String permanentName) {
        
        // The default branch covers MATCH and logs only the name, with no prefix.
        switch(status) {
            case UNMATCH:
                MTDebug.log("Mixpanel-log", "Mixpanel event un-match: " + permanentName);
                break;
            case MISMATCH:
                MTDebug.log("Mixpanel-log", "Mixpanel event mismatch: " + permanentName);
                break;
            case PARTIAL_MATCH:
                MTDebug.log("Mixpanel-log", "Mixpanel event partial-match: " + permanentName);
                break;
            default:
                // Log the matched event
                MTDebug.log("Mixpanel-log", permanentName);
                break;
        }
    }
    
    private VALIDATE_STATUS validateEventPropertyKey(String key,
                               List<String> eventPropertyKeys) {
        return eventPropertyKeys.contains(key)? VALIDATE_STATUS.MATCH:VALIDATE_STATUS.MISMATCH;
    }
    
    /**
     * Support to track the people profile that use MixPanel object
     */
    public VALIDATE_STATUS trackPeopleProfile(MixpanelSuperProperties props) {
        Map<String, Object> superProps = props.getMixpanelSuperPropsMappedRepresentation();
        if(superProps != null) {
            
            // Profile properties are keyed by the device ID from MTValues, not by a signed-in
            // user.
            MTMixPanel.registerProfileProps(MTValues.getDeviceID(), superProps);
        }
        return validatePropertyKeys(superProps, 
                   MTMixPanelItem.MIXPANEL_PEOPLE_PROFILE_KEY);
    }

    /**
     * Support to track the super properties that use MixPanel object
     */
    public VALIDATE_STATUS trackSuperProps(MixpanelSuperProperties props) {
        // The properties are registered with Mixpanel before validation. A MISMATCH result is only
        // reported and does not stop the send.
        Map<String, Object> superProps = props.getMixpanelSuperPropsMappedRepresentation();
        if(superProps != null) {
            
            MTMixPanel.registerSuperProps(superProps);
        }
        return validatePropertyKeys(superProps, 
                    MTMixPanelItem.MIXPANEL_SUPER_PROPERTY_KEY);
        
    }
    
    /**
     * Registers the cohort super properties and validates them both as
     * super properties and as people profile properties.
     */
    public void trackCohort(String engagementType) {
        // Both calls run registerCohortSuperProps, so the two cohort properties are registered
        // twice per trackCohort call.
        trackCohortSuperProps(engagementType);
        trackCohortPeopleProfile(engagementType);
    }
    
    public VALIDATE_STATUS trackCohortSuperProps(String engagementType) {
        registerCohortSuperProps(engagementType);
        // Validates the whole current super property set, not only the cohort keys just added.
        return validatePropertyKeys(
                   mSuperProperties.getMixpanelSuperPropsMappedRepresentation(), 
                   MTMixPanelItem.MIXPANEL_SUPER_PROPERTY_KEY);
    }
    
    public VALIDATE_STATUS trackCohortPeopleProfile(String engagementType) {
        registerCohortSuperProps(engagementType);
        return validatePropertyKeys(
               mSuperProperties.getMixpanelSuperPropsMappedRepresentation(), 
                MTMixPanelItem.MIXPANEL_PEOPLE_PROFILE_KEY);
    }
    
    
    /**
     * Support to update profile properties
     */
    public VALIDATE_STATUS trackUpdatedProfileProperty(String fieldId, 
                               int totalData, 
                               int totalThisMonthData) {
        // An unknown fieldId gives an empty map. That map is still sent, and validation of it
        // returns MATCH.
        Map<String, Object> updatedProfileProps = 
                               createUpdatedProfileProperty(fieldId, 
                                                        totalData, 
                                                        totalThisMonthData);
        if(updatedProfileProps != null) {
            MTMixPanel.registerProfileProps(MTValues.getDeviceID(), updatedProfileProps);
        }
        return validatePropertyKeys(updatedProfileProps, 
                   MTMixPanelItem.MIXPANEL_PEOPLE_PROFILE_KEY);
    }
    
    /**
     * Support to update profile properties for treatment category
     */
    public VALIDATE_STATUS trackUpdatedTreatmentProfileProperty(
                               int totalData, 
                               int totalThisMonthData) {
        // Treatment counts use fixed key names and do not depend on any field ID.
        Map<String, Object> updatedProfileProps = new HashMap<String, Object>();
        updatedProfileProps.put("numTreatmentsEnteredLifetime", totalData);
        updatedProfileProps.put("numTreatmentsEnteredThisMonth", totalThisMonthData);
        if(updatedProfileProps != null) {
            MTMixPanel.registerProfileProps(MTValues.getDeviceID(), updatedProfileProps);
        }
        return validatePropertyKeys(updatedProfileProps, 
                   MTMixPanelItem.MIXPANEL_PEOPLE_PROFILE_KEY);
    }
    
    /**
     * This method provide the interface to trigger other methods to send
     * the event to Mixpanel
     * 
     * Note:
     *   1. Runs in a background async task. 
     */
    public void trackMixPanelEvent(final MixpanelEvent event) {
        
        // Configuration and sending run off the calling thread. Configuration runs first so
        // configured super properties are registered before the first event goes out.
        MTAsyncTaskUtil.generateAsyncTaskForHandler(
        
            new MTAsyncTaskUtil.MTAsyncHandler<Object>(){

                // Nothing is done with the result on the UI thread.
                @Override
                public void runOnPostExecute(Object result) {
                    
                }

                @Override
                public Object runOnBackground() {
                    // Make sure the essential configure had been done
                    // Registering the configured super properties.
                    registerConfiguredSuperProperties();
                    // The returned status is discarded. Validation outcome does not affect
                    // anything the caller sees.
                    track_Validate_MixPanelEvent(event);
                    return null;
                }
            }).execute();
        
    }
    
    /**
     * This method will send the custom Mixpanel event with its permanent
     * name, event name and event properties.
     * 
     * @return VALIDATE_STATUS returned by the tracking call
     */
    public VALIDATE_STATUS track_Validate_MixPanelEvent(MixpanelEvent event) {
     
        return MTMixPanel.track(event.getPermanentName()
                              , event.getEventName()
                              , event.getEventProperties());
    }
    
    // --MARK: Private Functions
    /**
     * Register the cohort super properties. You can used this cohort to add
     * the properties to Mixpanel. (Both Super properties and People profile property)
     */
    private void registerCohortSuperProps(String engagementTypes) {
        // The second key is built by concatenation. "Email" gives "EngagedViaEmailCohort" = "YES",
        // and a null type gives "EngagedVianullCohort".
        registerSuperProperty(
            new MixpanelUnchangingSuperProperty("CohortType", "EngagedCohort"));
            registerSuperProperty(new MixpanelUnchangingSuperProperty(
            "EngagedVia" + engagementTypes + "Cohort", "YES"));
    }
    
    /**
     * Builds the lifetime and this-month entry counts for the given field.
     * Unknown fields give an empty map.
     */
    private Map<String, Object> createUpdatedProfileProperty(
                                    String fieldId, 
                                    int totalData, 
                                    int totalThisMonthData) {
        Map<String, Object> updatedProfileProps = new HashMap<String, Object>();
        // Field IDs are matched exactly and with case. For example, "Weight" with 12 and 3 gives
        // numWeightEnteredLifetime=12 and numWeightEnteredThisMonth=3.
        if(fieldId.equals("Meal")) {
            updatedProfileProps.put("numCarbsEnteredLifetime", totalData);
            updatedProfileProps.put("numCarbsEnteredThisMonth", totalThisMonthData);
        } 
        if(fieldId.equals("Blood glucose")) {
            updatedProfileProps.put("numBGEnteredLifetime", totalData);
            updatedProfileProps.put("numBGEnteredThisMonth", totalThisMonthData);
        } 
        if(fieldId.equals("Weight")) {
            updatedProfileProps.put("numWeightEnteredLifetime", totalData);
            updatedProfileProps.put("numWeightEnteredThisMonth", totalThisMonthData);
        } 
        if(fieldId.equals("Blood Pressure")) {
            // Key spellings, including the capital T here, must match the validation file exactly
            // or validation reports MISMATCH.
            updatedProfileProps.put("numBPEnteredLifeTime", totalData);
            updatedProfileProps.put("numBPEnteredThisMonth", totalThisMonthData);
        } 
        return updatedProfileProps;
    }
    
    /**
     * Register all the properties that defined in different subclass
     */
    protected void registerConfiguredSuperProperties() {
        // The flag is set only after every configuration returns. If one throws, the flag stays
        // false and all of them run again on the next tracked event.
        if(!this.mConfigurationCompleted) {
            for (MTMixPanelConfig config : this.mMixpanelConfigurations) {
                config.configureMixpanel();
            }
            
            this.mConfigurationCompleted = true;
        }
    }
    
    // -- MARK: MTMixpanelSuperPropertiesObserver implementation
    /**
     * See the documentation of the interface method for more details.
     */
    @Override
    public void mixpanelSuperPropertiesDidUpdate(MixpanelSuperProperties props) {
        // Get the property mapping from code
        trackSuperProps(props);
        // Both are built from the same mapped representation: first as super properties, then as
        // people profile properties under the device ID.
        trackPeopleProfile(props);
    }

    private void sendEventToMixpanel(Object obj) {
        // The observer calls this only after an instanceof MixpanelEvent check. Any other type
        // would throw ClassCastException here.
        MixpanelEvent event = (MixpanelEvent) obj;
        trackMixPanelEvent(event);
    }
   
    /***************** Mixpanel event start here *************************/
    /**
     * Register event observer
     */
    public void registerEventObserver() {
        
        // Only the event names listed in getMixpanelEventNames() are subscribed by this observer.
        MTInternalEventManager.getInstance().registerInternalEventObserver(
            getMixpanelEventNames(), 
            new MTInternalEventObserver(){

                @Override
                public void observedEventWithData(List<Object> arguments) {
                    // A null argument list is ignored. Non-event entries are skipped, and each
                    // MixpanelEvent starts its own background task.
                    if(arguments == null) {
                        return;
                    }
                    for (Object obj : arguments) {
                        if(obj instanceof MixpanelEvent) {
                            sendEventToMixpanel(obj);
                        }
                    }
                }
            }
        );
    }
    
    /**
     * Return all the list of the event name for MixPanel 
     */
    private List<MTInternalEventManager.EVENT_NAME> getMixpanelEventNames() {
        // A new internal event reaches Mixpanel only if its name is added to this list.
        List<MTInternalEventManager.EVENT_NAME> eventNameList = 
            new ArrayList<MTInternalEventManager.EVENT_NAME>();
        eventNameList.add(MTInternalEventManager.EVENT_NAME.APP_OPEN);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.BG_REMINDER);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.ARTICLE_READ);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.BG_EVENT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.BG_SCHEDULE_PROMPT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.BG_TIP_DO_NOT_SHOW);

        eventNameList.add(MTInternalEventManager.EVENT_NAME.CARB_EVENT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.EXERCISE_EVENT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS);
        eventNameList.add(MTInternalEventManager.EVENT_NAME. 
                              PROGRESS_OVERVIEW_HOME_SCREEN_CLICK);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.STEPS_EVENT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.WEIGHT_EVENT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_MEDS);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_INSULIN);

        eventNameList.add(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_QUICK_INSULIN);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_QUICK_MEDS);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.TAB_BAR_HOME);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.TAB_BAR_LOG_BOOK);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.TAB_BAR_PROGRESS);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.TAB_BAR_REPORT);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.TAB_BAR_MORE);
        eventNameList.add(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_BPENTRY);
        return eventNameList;
    }
    
    
}
