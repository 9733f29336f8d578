package org.renbenex.medtracker.trigger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * This is a singleton for managing all triggers in the application. Every trigger on the client has
 * to be registered here with it's callback. Also, if any new state needs to be checked against the
 * triggers, we have to make sure to invoke checkTriggers on the manager upon state change.
 */

public class MTTriggerManager {

    private static MTTriggerManager _singleton = null;
    private static final Object mutex = new Object();
    protected Map<String, TriggerScreenIDs> mScreensMapping;

    private List<MTTrigger> mTriggers;
    public MTTriggerManagerAppState mState;

    public static final String TRIGGERMANAGER_HEALTHDATA = "mttriggermanager_healthdata_listener";
    public static final String TRIGGERMANAGER_SCREEN_VIEW = "mttriggermanager_screen_view_listener";

    public enum TriggerScreenIDs {
        HOME("home"),
        CALENDAR("calendar"),
        ANALYTICS("analytics"),
        REMINDERS("reminder"),
        SETTINGS("settings");

        private String text;

        TriggerScreenIDs(String text) {
            this.text = text;
        }

        public static TriggerScreenIDs fromString(String text) {
            for (TriggerScreenIDs ds : TriggerScreenIDs.values()) {
                // Matching ignores case, so "Home" and "HOME" both give HOME. An unknown text
                // returns null rather than throwing.
                if (ds.text.equalsIgnoreCase(text)) {
                    return ds;
                }
            }
            return null;
        }
    }


/**
 * Single method to call to get your singleton
 *
 * @return the manager
 */

public static MTTriggerManager getSharedManager() {
    // Creation happens under the lock so that concurrent first calls still share one instance.
    synchronized (mutex) {
      if (_singleton == null) {
            _singleton = new MTTriggerManager();
        }
        return _singleton;
    }
}

/**
 * apps should never call this, since there should be a singleton
 */

private MTTriggerManager()
{
    initLocalVars();
    registerKnownScreenTitleMappings();
    // Observers are registered last, so that state and screen mappings already exist when the
    // first callback arrives.
    registerObservers();
}

private void initLocalVars() {

    mTriggers = new CopyOnWriteArrayList<MTTrigger>();
    mState = new MTTriggerManagerAppState();
    mScreensMapping = new HashMap<String, TriggerScreenIDs>();
}

private void registerKnownScreenTitleMappings() {
    // Every time a new screen is added it needs to be added here so a screen can be associated
    // with the trigger ScreenID.
    registerHomeScreenTitleMapping(MTValues.getString(R.string.screen_id_home));
    registerCalendarScreenTitleMapping(MTValues.getString(R.string.screen_id_calendar));
    registerAnalyticsScreenTitleMapping(MTValues.getString(R.string.screen_id_analytics));
    registerRemindersScreenTitleMapping(MTValues.getString(R.string.screen_id_reminders));
    registerSettingsScreenTitleMapping(MTValues.getString(R.string.screen_id_settings));

}

/**
 * This method registers the class to observe health data changes and screen views from other
 * parts of the app.
 */

private void registerObservers() {
    // Every save or delete of health data starts a new asynchronous trigger check.
    MTHealthDataObservationManager.getSharedManager().registerGenericObserver(new
            MTHealthDataObservationManager.MTHealthDataObserver() {
        @Override
        public void onDataSaved(MTHealthData data) {
            MTTriggerManager.getSharedManager().checkTriggers(updateAppState(data));
        }

        @Override
        public void onDataDeleted() {
            MTTriggerManager.getSharedManager().checkTriggers(updateAppState((MTHealthData)null));
        }
    });

    // Every screen view, including menu views, starts a trigger check.
    MTNavigation.registerScreenViewListener(new MTNavigation.MTScreenViewListener() {
        @Override
        public void onScreenView(String screenViewTitle) {
            MTTriggerManager.getSharedManager().checkTriggers(updateAppState(screenViewTitle));
        }
    });

}

/**
 * Updates the local state with the health data affected by a save or delete.
 * @param updatedData the data that has been affected by a change from the caller, or null
 * @return the state that was cloned from the manager after the updates.
 */
protected MTTriggerManagerAppState updateAppState(MTHealthData updatedData){

    // The updated data stays on mState until the next save or delete. Screen view updates keep it,
    // and a delete sets it to null.
    this.mState.mUpdatedData = updatedData;

    // Triggers get a copy so that the background check sees the state as it was at this event.
    // Later updates to mState do not change it. The copy is shallow, so mUpdatedData is still the
    // same object.
    return this.mState.clone();
}

/**
 * Updates the local state with the screen that has been viewed.
 * @param screenViewTitle the title of the viewed screen
 * @return the state that was cloned from the manager after the updates.
 */
protected MTTriggerManagerAppState updateAppState(String screenViewTitle){

    // don't count Menu pops as screen changes
    if(!"menu".equalsIgnoreCase(screenViewTitle)){
        // "menu" in any case does not add to the count, but it still replaces the current title
        // and screen ID below.
        this.mState.mNumScreenViews += 1;
    }

    this.mState.mScreenTitle = screenViewTitle;
    // A title that was never registered gives a null screen ID. Titles are matched exactly,
    // including case.
    this.mState.mScreenID = mScreensMapping.get(screenViewTitle);

    return this.mState.clone();
}

public void registerHomeScreenTitleMapping(String homeScreenTitle){
    registerScreenTitleMapping(homeScreenTitle, TriggerScreenIDs.HOME);
}

public void registerCalendarScreenTitleMapping(String calendarScreenTitle){
    registerScreenTitleMapping(calendarScreenTitle, TriggerScreenIDs.CALENDAR);
}

public void registerAnalyticsScreenTitleMapping(String analyticsScreenTitle){
    registerScreenTitleMapping(analyticsScreenTitle, TriggerScreenIDs.ANALYTICS);
}

public void registerRemindersScreenTitleMapping(String reminderTitle){
    registerScreenTitleMapping(reminderTitle, TriggerScreenIDs.REMINDERS);
}

public void registerSettingsScreenTitleMapping(String settingsTitle){
    registerScreenTitleMapping(settingsTitle, TriggerScreenIDs.SETTINGS);
}

public void registerScreenTitleMapping(String screenTitle, TriggerScreenIDs screenID) {
    // Registering the same title again replaces its earlier screen ID.
    mScreensMapping.put(screenTitle, screenID);
}

/**
 * This registers a trigger with the manager, so that any time a trigger is possibly met this has
 * potential to be executed.
 * @param trigger the trigger object from the client that waits for a check to be done by the
 *                manager.
 */
public void registerTrigger(MTTrigger trigger) {
    // A null ID is rejected here, so every stored trigger has a non-null mTriggerID. Later
    // comparisons depend on this.
    if (trigger.mTriggerID == null) {
        throw new RuntimeException("Trigger's 'mTriggerID' cannot be null");
    }

    // If the ID is already registered, the new trigger is dropped and the first registration
    // stays.
    for (MTTrigger mTrigger : mTriggers) {
        String triggerID = mTrigger.mTriggerID;
        if (trigger.mTriggerID.equals(triggerID)) {
            MTDebug.log("Trigger: Duplicated id. Do not register " + trigger.mTriggerID);
            return;
        }
    }

    MTDebug.log("Trigger: Registering " + trigger.mTriggerID);
    mTriggers.add(trigger);
}

public void unRegisterTrigger(String triggerID) {
    // Matches are collected first and then removed in a single call. Every trigger with the given
    // ID is removed, and an unknown ID changes nothing.
    List<MTTrigger> toRemove = new CopyOnWriteArrayList<MTTrigger>();
    for (MTTrigger mTrigger : mTriggers) {
        String mTriggerID = mTrigger.mTriggerID;
        if (mTriggerID.equals(triggerID)) {
            MTDebug.log("Trigger: Unregistering " + mTriggerID);
            toRemove.add(mTrigger);
        }
    }

    if (mTriggers != null){
        mTriggers.removeAll(toRemove);
    }
}

/**
 * This returns the manager's own list, not a copy.
 */
public List<MTTrigger> getTriggers() {
    return mTriggers;
}

private class MTTriggersWithState {

    MTTriggerManagerAppState mState;
    List<MTTrigger> mTriggers;

    MTTriggersWithState(MTTriggerManagerAppState state) {
        mState = state;
        mTriggers = new CopyOnWriteArrayList<MTTrigger>();
    }
}

/**
 * Called when checking to see if any triggers should be launched. Pass in the new state and the
 * triggers will be filtered per that update. The app state should be kept up to date with changes
 * so that this can be done correctly.
 * @param state the state needing to be checked
 */
public void checkTriggers(final MTTriggerManagerAppState state) {

    // All triggers are checked in doInBackground, and every match is run only afterwards in
    // onPostExecute. So counters written by executeTrigger in this round never affect which
    // triggers match in the same round.
    new MHAsyncTask<MTTriggersWithState>() {

        @Override
        public MTTriggersWithState doInBackground() {

            MTTriggersWithState triggers = new MTTriggersWithState(state);
            List<MTTrigger> newAddTriggers = new CopyOnWriteArrayList<MTTrigger>();
            // Iterating the copy-on-write list walks a snapshot, so registering or unregistering
            // during a check does not throw. Those changes are simply not seen until the next
            // check.
            for (MTTrigger trigger : mTriggers) {
                if (trigger.shouldTrigger(state)) {
                    newAddTriggers.add(trigger);
                }
            }

            triggers.mTriggers.addAll(newAddTriggers);

            return triggers;
        }

        @Override
        public void onPostExecute(MTTriggersWithState triggers) {
            for(MTTrigger triggeredTrigger: triggers.mTriggers){
                executeTrigger(triggeredTrigger, triggers.mState);
            }
        }
    }.execute();
}

protected void executeTrigger(MTTrigger trigger, MTTriggerManagerAppState state) {

    // The runnable runs before any counter is recorded. If it throws, the date, launch, screen
    // view and triggered-count values for this trigger stay unchanged.
    trigger.getRunnable().run(state);

    // The screen view count comes from the state snapshot, not from mState. It is stored next to
    // the launch number so that getTriggersScreenViewNumber can tell which launch it belongs to.
    setTriggersScreenViewNumber(trigger.mTriggerID, state.mNumScreenViews);
    setTriggerAppLaunchNumber(trigger.mTriggerID);
    setTriggersDate(trigger.mTriggerID);
    incrementTriggeredCount(trigger.mTriggerID);
}

public void resetTrigger(MTTrigger trigger){
    MTPreferenceUtil.removeKey(getTriggerScreenViewNumberKey(trigger.mTriggerID));
    MTPreferenceUtil.removeKey(getTriggerAppLaunchNumberKey(trigger.mTriggerID));
    MTPreferenceUtil.removeKey(getTriggersDateKey(trigger.mTriggerID));
    MTPreferenceUtil.removeKey(getTriggerNumTriggeredKey(trigger.mTriggerID));
}

public static class MTTriggerManagerAppState {
    /**
     * These initializers read preferences each time a state is constructed, including inside
     * clone, where the values are then overwritten.
     */
    public long mAppLaunches = MTPreferenceUtil.getUsageCount();
    public int mNumScreenViews = 0;
    public MTHealthData mUpdatedData;
    public int mVersionCode = MTValues.getVersionCode();
    public Date mLastTriggered;
    public String mScreenTitle;
    public MTTriggerManager.TriggerScreenIDs mScreenID;
    public int mTimesTriggered;

    @Override
    public String toString(){
        String appLaunchesStr = "Current App Launches: " + mAppLaunches;
        String appVersionStr = "Current app version: " + mVersionCode;
        String screenStr = "Current Screen: \"" + mScreenTitle + "\" (Known ID: " + mScreenID + ")";
        String screenViewsStr = "Num screen views: " + mNumScreenViews;
        // Lines are separated by "\n\r".
        return appLaunchesStr + "\n\r" + appVersionStr + "\n\r" + screenStr +
                "\n\r" + screenViewsStr;
    }

    @Override
    public MTTriggerManagerAppState clone(){

        // Every field must be copied here. A field left out would silently return to its
        // initializer default in the snapshot that triggers see.
        MTTriggerManagerAppState clonedState = new MTTriggerManagerAppState();
        clonedState.mAppLaunches = this.mAppLaunches;
        clonedState.mVersionCode = this.mVersionCode;
        clonedState.mScreenTitle = this.mScreenTitle;
        clonedState.mScreenID = this.mScreenID;
        clonedState.mNumScreenViews = this.mNumScreenViews;
        clonedState.mUpdatedData = this.mUpdatedData;
        clonedState.mLastTriggered = this.mLastTriggered;
        clonedState.mTimesTriggered = this.mTimesTriggered;

        return clonedState;
    }
}

/**
 * A JSON file has to be converted into a valid Trigger object. The entire JSON trigger along with
 * various keys & values are parsed and the trigger gets built depending on the conditions present.
 * @param jsonTrigger JSON Object format of the trigger.
 * @param runable is the runnable interface that gets called when all the conditions for a trigger are true.
 * @return trigger, the trigger object.
 */
public static MTTrigger generateTriggerFromJSONTrigger(String triggerID,
                                                        JSONObject jsonTrigger,
                                                        MTTrigger.MTTriggerRunnable runable){
    MTTrigger trigger = generateTriggerFromJSONTrigger(triggerID, jsonTrigger);
    trigger.setRunnable(runable);
    return trigger;
}

/**
 * A JSON file has to be converted into a valid Trigger object. The entire JSON trigger along with
 * various keys & values are parsed and the trigger gets built depending on the conditions present.
 * @param jsonTrigger JSON Object format of the trigger.
 * @return trigger, the trigger object.
 */
public static MTTrigger generateTriggerFromJSONTrigger(String triggerID, JSONObject jsonTrigger) {

    MTTrigger trigger;
    Iterator<?> keys = jsonTrigger.keys();
    MTTrigger.Builder builder = new MTTrigger.Builder();

    while (keys.hasNext()) {
        // JSON keys come in no defined order, and each key is applied on its own. A key whose
        // value cannot be read is skipped, and the remaining keys are still applied.
        String key = (String) keys.next();
        builder = generateSubTriggerFromKey(key, jsonTrigger, builder);
    }
    builder.setTriggerID(triggerID);

    trigger = builder.build();

    return trigger;
}

/**
 * sub-method used to generate the sub-Triggers from each
 * key in the trigger json file
 * @param key the key from the JSON trigger
 * @param jsonTrigger the JSON trigger file
 * @param builder the trigger builder
 * @return the trigger builder with the new key added
 */
protected static MTTrigger.Builder generateSubTriggerFromKey(String key, JSONObject jsonTrigger, MTTrigger.Builder builder) {
    try {
        // The prefix is checked before the switch, so any number of keys such as "user_data_1" and
        // "user_data_2" each add a separate user condition.
        if (key.startsWith("user_data_")) {
            String fieldName = jsonTrigger.getJSONObject(key).getString("field_name");
            String value = jsonTrigger.getJSONObject(key).getString("value");
            String comparison = jsonTrigger.getJSONObject(key).getString("comparison");
            TriggerComparisonType comparisonType =
                    TriggerComparisonType.of(comparison);
            MTTriggerUserDataCondition data = new MTTriggerUserDataCondition(
                    fieldName, value, comparisonType);
            builder = builder.addUserCondition(data);
        } else {
            // Keys not listed here are ignored without a log entry.
            switch (key) {
                case "domain_id":
                    String domainIDStr = jsonTrigger.getString(key);
                    builder = builder.setAcceptableDomainIDs(
                            MTUtil.getIntegerArrayFromCommaSeparatedString(domainIDStr));
                    break;
                case "app_launches":
                    int app_threshold = jsonTrigger.getInt(key);
                    builder = builder.setNumberLaunches(app_threshold);
                    break;
                case "pregnancy_week":
                    int pregnancyWeek = jsonTrigger.getInt(key);
                    builder = builder.setPregnancyWeek(pregnancyWeek);
                    break;
                case "age":
                    int value = jsonTrigger.getJSONObject(key).getInt("value");
                    String comparison = jsonTrigger.getJSONObject(key).getString("comparison");
                    MTTriggerManager.TriggerComparisonType comparisonType =
                            TriggerComparisonType.of(comparison);
                    builder = builder.setAgeComparison(comparisonType, value);
                    break;
                case "current_view":
                    String screenID = jsonTrigger.getString(key);
                    try {
                        TriggerScreenIDs sID = TriggerScreenIDs.fromString(screenID);
                        builder = builder.addScreenViewID(sID);
                    } catch (Exception e) {
                        MTDebug.log("Such screen id is not supported for trigger: " + screenID);
                    }
                    break;
                case "repeat":
                    int repeatCount = jsonTrigger.getJSONObject(key).getInt("count");
                    long interval = jsonTrigger.getJSONObject(key).getLong("interval");
                    // The JSON interval is multiplied by 1000 before it reaches the builder. For
                    // example, 86400 becomes 86,400,000.
                    builder = builder.setRepeatCount(repeatCount).setRepeatTimeInterval(interval * 1000);
                    break;
            }
        }
    } catch (JSONException e) {
        //Cannot add key to builder.
    }
    return builder;
}

public interface MTUserDataCheckCallBack {
    void isConditionMet(boolean conditionMet);
}

public static class MTTriggerUserDataCondition {
    String field_name;
    String value;
    TriggerComparisonType comparison;

    public MTTriggerUserDataCondition(String field_name, String value,
                                      TriggerComparisonType comparison) {
        this.field_name = field_name;
        this.value = value;
        this.comparison = comparison;
    }

    public String getFieldName() {
        return this.field_name;

    }

    public String getValue() {
        return this.value;
    }

    public TriggerComparisonType getComparisonType() {
        return this.comparison;
    }
}

public enum TriggerComparisonType {

    GREATER_THAN, EQUAL, NOT_EQUAL, LESS_THAN;

    public static TriggerComparisonType of(String value) {
        TriggerComparisonType type = null;
        // Matching is exact and case-sensitive. An unknown string returns null, and a null string
        // throws NullPointerException because Java switches on strings cannot take null.
        switch (value) {
            case "greater_than":
                type = TriggerComparisonType.GREATER_THAN;
                break;
            case "equal":
                type = TriggerComparisonType.EQUAL;
                break;
            case "not_equal":
                type = TriggerComparisonType.NOT_EQUAL;
                break;
            case "less_than":
                type = TriggerComparisonType.LESS_THAN;
                break;
        }
        return type;
    }
}

public static class MTTriggerAgeCondition {
    int age;
    TriggerComparisonType comparison;

    public MTTriggerAgeCondition(TriggerComparisonType comparison, int age) {
        this.comparison = comparison;
        this.age = age;
    }

    public int getAge() {
        return this.age;
    }

    public TriggerComparisonType getComparionType() {
        return this.comparison;
    }
}

    // Standard Counters
    // These are counts of times the Trigger ran.

    public long getTriggersAppLaunchNumber(String triggerID){
        return MTPreferenceUtil.getLongForKey(getTriggerAppLaunchNumberKey(triggerID), 0);
    }

    protected void setTriggerAppLaunchNumber(String triggerID){
        long numApps = MTPreferenceUtil.getUsageCount();
        MTPreferenceUtil.setLongForKey(numApps, getTriggerAppLaunchNumberKey(triggerID));
    }

    public int getTriggersScreenViewNumber(String triggerID){
        long appLaunch = getTriggersAppLaunchNumber(triggerID);

        // only return screen view number if the app hasn't been relaunched since the trigger ran
        if(appLaunch == MTPreferenceUtil.getUsageCount()){
            return MTPreferenceUtil.getIntForKey(getTriggerScreenViewNumberKey(triggerID), 0);
        }else{
            return 0;
        }
    }

    public void setTriggersScreenViewNumber(String triggerID, int numScreenViews){
        MTPreferenceUtil.setIntForKey(numScreenViews,
                getTriggerScreenViewNumberKey(triggerID));
    }

    /**
     * How many times the Trigger ran
     * @param triggerID the trigger to check for
     * @return num triggers
     */
    public int getTriggersNumTriggered(String triggerID){
        return MTPreferenceUtil.getIntForKey(getTriggerNumTriggeredKey(triggerID), 0);
    }

    protected void incrementTriggeredCount(String triggerID){
        // This is a separate read and write, so two increments running at the same time for one ID
        // can lose a count.
        MTPreferenceUtil.setIntForKey(getTriggersNumTriggered(triggerID) + 1,
                getTriggerNumTriggeredKey(triggerID));
    }

    public Date getTriggersDate(String triggerID){
        // A trigger that has never run gives the epoch date, not null.
        long lastTimeTriggered = MTPreferenceUtil.getLongForKey(getTriggersDateKey(triggerID), 0);
        return new Date(lastTimeTriggered);
    }

    public void setTriggersDate(String triggerID){
        MTPreferenceUtil.setLongForKey((new Date()).getTime(), getTriggersDateKey(triggerID));
    }

    /**
     * Each counter is stored under its own key per trigger ID. A new counter also needs a matching
     * removeKey call in resetTrigger.
     */
    private String getTriggerAppLaunchNumberKey(String triggerID){
        return "TriggerAppLaunchNumber_" + triggerID;
    }

    private String getTriggerScreenViewNumberKey(String triggerID){
        return "TriggerScreenViewNumber_" + triggerID;
    }

    private String getTriggerNumTriggeredKey(String triggerID){
        return "TriggerNumTriggered_" + triggerID;
    }

    private String getTriggersDateKey(String triggerID){
        return "TriggersDate_" + triggerID;
    }
}
