package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.model.MTUnits;

/**
 * Static access to app settings. Most keys live in the "mt_preferences" file. A few live in a file
 * named after the key, or in the default shared preferences file, and must be read through their
 * own methods.
 */
public class MTPreferenceUtil {

    /**
     * These key strings are stored on the device. Changing a value, even a misspelled one, orphans
     * the data stored under the old key.
     */
    protected static final String PREFERENCES_FILE = "mt_preferences";
    protected static final String SETUP_COMPLETE = "setup_complete";
    protected static final String SETUP_COMPLETE_BY_ACCOUNT_ID = "setup_complete_by_account_id";
    protected static final String LAST_LOGIN_PROMPT_AT = "last_login_prompt_time";
    protected static final String LAST_LOGIN_SKIP_TIME = "last_login_skip_time";
    protected static final String LAST_REAUTH_PROMPT_AT = "last_reauth_prompt_time";
    protected static final String GENERATED_UUID = "generated_uuid";
    private static final String PREFS_ICON_PREFIX = "PREFS_ICON_";
    protected static final String ALERT_DISPLAYED_CHART_ANI = "alert_displayed_chart_ani";
    protected static final String ALERT_ADD_DEVICE_DISPLAYED = "alert_add_device_displayed";
    /** Value for Alert displayed */
    protected static final String ALERT_DISPLAYED_VALUE = "alert_displayed_value";
    /** Value for Alert displayed */
    protected static final String ALERT_DISPLAYED_VALUE_UPDATE = "alert_displayed_value_update";
    private static final String EDU_DISPLAYED = "edu_displayed";
    protected static final String RATE_PROMPT_INI_THRESHOLD = "rate_prompt_ini_threshold";
    protected static final String RATE_PROMPT_THRESHOLD = "rate_prompt_threshold";
    protected static final String RATE_PROMPT_HIDE = "rate_prompt_hide";
    protected static final String MENU_CHART_ANIMATION = "menu_chart_animation";
    private static final String SS_HOME_DATA_RANGE = "ss_home_data_range";
    public static final String DUE_DATE_DAY = "dueDateDay";
    public static final String DUE_DATE_MONTH = "dueDateMonth";
    public static final String DUE_DATE_YEAR = "dueDateYear";
    public static final String ENABLE_STEP_COUNTER = "isStepCounterEanble";
    public static final String EVER_ENABLE_STEP_COUNTER = "isStepCounterEverEnable";
    public static final String DEVICE_CONNECTED = "device_connected";
    public static final String DB_ENCRYPTED = "db_encrypted";
    public static final String DB_ENCRYPTED_VERIFIED = "db_encrypted_vertified";
    public static final String DB_ENCRYPTED_INDEX = "db_cncrypted_index";
    public static final String DB_ENCRYPTED2 = "db_encrypted2";
    public static final String DB_ENCRYPTED_VERIFIED2 = "db_encrypted_vertified2";
    public static final String LOG_FILE_ENCRYPTED = "log_file_encrypted";
    public static final String LOG_FILE_ENCRYPTED2 = "log_file_encrypted2";
    public static final String ACCOUNT_ENCRYPTED = "account_encrypted";
    public static final String ACCOUNT_ENCRYPTED2 = "account_encrypted2";
    public static final String ARTICLE_READ_TIMESTAMP = "article_read_timestamp";
    private static final String FIRST_TIME_ARTICLE_READ_TIMESTAMP = "first_time_article_read_stamp";
    public static final String IS_APP_UPDATED = "isAppUpdated";
    private static final String INSULIN_USER = "insulin_user";
    protected static final String IS_PHYSICIAN = "is_physician";
    private static final String CARB_GOAL_VALUE = "carb_goal_value";
    public static final String IS_NUMERIC_CARB = "is_numeric_carb";
    private static final String EXERCISE_AT_MINUTE_UNIT = "exercise_at_minute_unit";
    private static final String EXERCISE_FIRST_TIME_ENTRY = "exe_first_time_entry";
    private static final String EXERCISE_FIRST_ENTRY_DATE = "exe_first_entry_date";
    private static final String TIME_OF_DAY_MIGRATED = "time_of_day_migrated";
    private static final String HAS_PICKED_CONSTELLERATION_LOGIN = "has_picked_onstellertion_login";
    private static final String USER_COOKIE = "user_cookie";
    private static final String DAILY_FEATURE = "daily_feature_";
    private static final String CALCULATED_BMI = "calculated_bmi";
    private static final String END_EVALUATION = "end_evaluation";
    public static final String GCM_REG_ID = "gcm_reg_id";
    private static final String INITIAL_BLOOD_SUGAR_NOTIFICATION = "initial_blood_sugar_notification";
    public static final String COMMUNITY_FORUM_NOTIFICATION = "community_forum_notification";
    public static final String COMMUNITY_FORUM_NOTIFICATION_COUNT = "community_forum_notification_count";
    private static final String APP_LAST_LAUNCH_DATE = "app_last_launch_date";
    private static final String INITIAL_CONTENT_APP_LOAD = "initial_content_app_load";
    private static final String INITIAL_MOTION_PROCESSOR_APP_LOAD = "initial_motion_processor_app_load";
    private static final String INITIAL_CONTENT_READ_TIMESTAMP = "initial_content_read_timestamp";
    private static final String LOGIN_TIME_OUT_THREADHOLD_IN_SEC = "login_time_out_threadhold_in_sec";
    private static final String USER_LAST_INTERACT_APP_TIMESTAMP = "user_last_interact_app_timestamp";
    private static final String HEALTH_DATA_VALIDATION_MIGRATION_VERSION = "health_data_migration_version";

    /**
     * These static lists keep observers for the life of the process, and this class only adds to
     * them. They are plain ArrayLists, so registering and notifying must happen on one thread.
     */
    protected static List<CarbGoalObserver> mCarbGoalObservers = new ArrayList<CarbGoalObserver>();
    protected static List<NumericCarbSettingObserver> mIsNumericCarbSettingObservers = new ArrayList<NumericCarbSettingObserver>();

    public static long getLastLaunchForDailyFeature(String featureName) {
        // defaults to one day ago
        long date = getLongForKey(DAILY_FEATURE + featureName,
                new Date().getTime() - MTC.time.MILLISECONDS_IN_DAY);
        return date;
    }

    public static void setLastLaunchForDailyFeature(String featureName, long timeStamp) {
        setLongForKey(timeStamp, DAILY_FEATURE + featureName);
    }

    public static float getCalculatedBMI() {
        return getFloatForKey(CALCULATED_BMI);
    }

    public static void setCalculatedBmi(float bmi) {
        setFloatForKey(bmi, CALCULATED_BMI);
    }

    public static long getEndEvaluationTimestamp() {
        // Until a value is set, the end keeps moving: each read returns now plus 7 days. That is
        // 604,800,000 ms, which still fits the int product without overflow.
        return getLongForKey(END_EVALUATION, new Date().getTime() + 1000 * 60 * 60 * 24 * 7);
    }

    public static void setEndEvaluationTimestamp(long timestamp) {
        setLongForKey(timestamp, END_EVALUATION);
    }

    public static boolean getEduDisplayed() {
        return getBooleanForKey(EDU_DISPLAYED, true);
    }

    public static void setEduDisplayed(boolean eduDisplayed) {
        setBooleanForKey(eduDisplayed, EDU_DISPLAYED);
    }

    public static int getSSHomeDataRange() {
        return getIntForKey(SS_HOME_DATA_RANGE);
    }

    public static void setSSHomeDataRange(int range) {
        setIntForKey(range, SS_HOME_DATA_RANGE);
    }

    public static boolean getIsDeviceConnected() {
        return getBooleanForKey(DEVICE_CONNECTED, false);
    }

    public static void setIsDeviceConnected(boolean isConnected) {
        setBooleanForKey(isConnected, DEVICE_CONNECTED);
    }

    public static int getNotificationCount() {
        return getIntForKey(COMMUNITY_FORUM_NOTIFICATION_COUNT);
    }

    public static void setNotificationCount(int count) {
        setIntForKey(count, COMMUNITY_FORUM_NOTIFICATION_COUNT);
    }

    public static boolean getIsCommunityForumNotificationEnabled() {
        // Kept in its own preferences file named after the key, not mt_preferences, and defaults
        // to enabled. getBooleanForKey() would not find it.
        SharedPreferences settings = MTApp.getContext().getSharedPreferences(
                COMMUNITY_FORUM_NOTIFICATION, Context.MODE_PRIVATE);
        boolean isCommunityNotificationEnabled = settings.getBoolean(COMMUNITY_FORUM_NOTIFICATION,
                true);
        return isCommunityNotificationEnabled;
    }

    @Deprecated
    public static void setCommunityForumNotificationEnable(boolean communityNotification) {
        SharedPreferences settings = MTApp.getContext().getSharedPreferences(
                COMMUNITY_FORUM_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(COMMUNITY_FORUM_NOTIFICATION, communityNotification);
        editor.commit();
    }

    public static int getIsNotificationEnabled(String type) {
        // Returns -1 when the type was never stored, so callers can tell "unset" apart from any
        // stored status.
        return getIntForKey("notification_" + type, -1);
    }

    public static void setNotificationEnabled(String type, int switchStatus) {
        setIntForKey(switchStatus, "notification_" + type);
    }

    public static void saveGCMRegId(String GCMRegId) {
        setStringForKey(GCMRegId, GCM_REG_ID);
    }

    public static String getGCMRegId() {
        return getStringForKey(GCM_REG_ID);
    }

    /**
     * null when no due date is stored.
     */
    public static Calendar getPregnancyDate() {
        Calendar currentDate = null;
        Calendar dueDate = getDueDate();
        if (dueDate != null) {
            currentDate = MTCalculator.calculatePregnancyDate(dueDate);
        }
        return currentDate;
    }

    /**
     * getDueDate() passes monthOfYear straight to GregorianCalendar, so it must be 0-based
     * (January = 0). The three keys go in one editor and are committed synchronously, so readers
     * see all three or none.
     */
    public static void setDueDate(int year, int monthOfYear, int dayOfMonth) {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(DUE_DATE_YEAR, year);
        editor.putInt(DUE_DATE_MONTH, monthOfYear);
        editor.putInt(DUE_DATE_DAY, dayOfMonth);
        editor.commit();
    }

    public static Calendar getDueDate() {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        int year = sharedPrefs.getInt(DUE_DATE_YEAR, -1);
        int month = sharedPrefs.getInt(DUE_DATE_MONTH, -1);
        int day = sharedPrefs.getInt(DUE_DATE_DAY, -1);
        // All three parts must be stored; any missing part (the -1 default) gives null. January
        // (0) passes the check.
        if (year > -1 && month > -1 && day > -1) {
            return MTDateUtil.getLocalMidnight(new GregorianCalendar(year, month, day));
        }
        return null;
    }

    public static int getDueDateYear() {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(DUE_DATE_YEAR, -1);
    }

    public static int getDueDateMonth() {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(DUE_DATE_MONTH, -1);
    }

    public static int getDueDateDay() {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(DUE_DATE_DAY, -1);
    }

    public static boolean getIsInsulinUser() {
        // Kept in its own file named after the key. getBooleanForKey() reads mt_preferences and
        // would miss it.
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(INSULIN_USER,
                Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(INSULIN_USER, false);
    }

    public static void setIsInsulinUser(boolean isInsulinUser) {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(INSULIN_USER,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(INSULIN_USER, isInsulinUser);
        editor.commit();
    }

    public static int getInitialRatePromptThresHold() {
        return getIntForKey(RATE_PROMPT_INI_THRESHOLD, 10);
    }

    public static void setInitialRatePromptThresHold(int configuredThreshold) {
        setIntForKey(configuredThreshold, RATE_PROMPT_INI_THRESHOLD);
    }

    public static int getRatePromptThresHold() {
        return getIntForKey(RATE_PROMPT_THRESHOLD, 10);
    }

    public static void setRatePromptThresHold(int configuredThreshold) {
        setIntForKey(configuredThreshold, RATE_PROMPT_THRESHOLD);
    }

    public static void setRatePromptHide() {
        setBooleanForKey(true, RATE_PROMPT_HIDE);
    }

    public static boolean getRatePromptHide() {
        return getBooleanForKey(RATE_PROMPT_HIDE);
    }

    public static boolean getIsAppUpdated() {
        return getBooleanForKey(IS_APP_UPDATED);
    }

    public static void setIsAppUpdated(boolean isUpdated) {
        setBooleanForKey(isUpdated, IS_APP_UPDATED);
    }

    public static boolean isMenuChartAniNeedDisplay() {
        return getBooleanForKey(MENU_CHART_ANIMATION);
    }

    public static void setMenuChartAniNeedDisplay(boolean isNeedDisplay) {
        setBooleanForKey(isNeedDisplay, MENU_CHART_ANIMATION);
    }

    public static void setChartAniDisplayed() {
        setBooleanForKey(true, ALERT_DISPLAYED_CHART_ANI);
    }

    public static boolean isChartAniDisplayed() {
        return getBooleanForKey(ALERT_DISPLAYED_CHART_ANI);
    }

    public static void setAddDeviceAlertDisplayed() {
        setBooleanForKey(true, ALERT_ADD_DEVICE_DISPLAYED);
    }

    public static boolean isAddDeviceAlertDisplayed() {
        return getBooleanForKey(ALERT_ADD_DEVICE_DISPLAYED);
    }

    public static void addValueForAlertDisplayed() {
        // A missing key reads as -1, so the first increment stores 0, not 1. Two calls on a fresh
        // install leave the count at 1.
        int value = getIntForKey(ALERT_DISPLAYED_VALUE);
        setIntForKey(++value, ALERT_DISPLAYED_VALUE);
    }

    public static int getValueForAlertDisplayed() {
        return getIntForKey(ALERT_DISPLAYED_VALUE);
    }

    public static void addValueForAlertDisplayedUpdate() {
        // Counts the same way as addValueForAlertDisplayed(): unset reads -1, so the first call
        // stores 0.
        int value = getIntForKey(ALERT_DISPLAYED_VALUE_UPDATE);
        setIntForKey(++value, ALERT_DISPLAYED_VALUE_UPDATE);
    }

    public static int getValueForAlertDisplayedUpdate() {
        return getIntForKey(ALERT_DISPLAYED_VALUE_UPDATE);
    }

    /**
     * This is used to track when the user has completed setting up the app (including all the First
     * Use screens/wizard). When a user first installs the app, this is false, until they've
     * finished setting up the app, then it's true.
     */
    public static void setSetupComplete() {
        // The flag applies to anyone on this device. The account ID is stored as well so the
        // account that finished setup is still recognised after the flag is reset. With no
        // logged-in user, only the flag is written.
        setBooleanForKey(true, SETUP_COMPLETE);
        if (MTAccountManager.getInstance().getAccount().getUser() != null) {
            setStringForKey(MTAccountManager.getInstance().getAccount().getUser().getId(),
                    SETUP_COMPLETE_BY_ACCOUNT_ID);
        }
    }

    /**
     * Only the boolean is cleared. The account ID stored by setSetupComplete() stays, so
     * isSetupComplete() still returns true for that same account.
     */
    public static void resetSetupCompletion() {
        setBooleanForKey(false, SETUP_COMPLETE);
    }

    /**
     * This is used to determine whether a user needs to go through the First Use screens/wizard
     * when they log into the app.
     */
    public static boolean isSetupComplete() {

        // Setup counts as complete right away when it was completed by the current account ID;
        // otherwise the stored flag decides.
        if (MTAccountManager.getInstance().getAccount().getUser() != null) {
            String userId = MTAccountManager.getInstance().getAccount().getUser().getId();

            String recordedCompletedUserId = getStringForKey(SETUP_COMPLETE_BY_ACCOUNT_ID, null);
            MTDebug.log("Setup: userId is " + userId + " recorded user id is "
                    + recordedCompletedUserId);
            // A null userId never matches, so the stored flag decides.
            if (userId != null && userId.equals(recordedCompletedUserId)) {
                return true;
            } else {
                return getBooleanForKey(SETUP_COMPLETE);
            }
        }

        return getBooleanForKey(SETUP_COMPLETE, false);

    }

    public static String getDeviceId() {
        // ANDROID_ID can be null or empty. The persisted random UUID then stands in, so the result
        // is never empty.
        String id = Settings.Secure.getString(MTApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // sometimes we got a null deviceId back from android system
        // in that case we use the generated UUID
        if (TextUtils.isEmpty(id)) {
            id = MTPreferenceUtil.getSavedUUID();
        }

        return id;
    }

    public static void setIsPhysician(boolean physician) {
        setBooleanForKey(physician, IS_PHYSICIAN);
    }

    public static boolean isPhysician() {
        return getBooleanForKey(IS_PHYSICIAN, false);
    }

    public static void saveUUID(String generatedUUID) {
        setStringForKey(generatedUUID, GENERATED_UUID);
    }

    /**
     * The UUID is created and saved on the first read that finds an empty value. Later calls,
     * including getDeviceId() fallbacks, return the same string until the preference is cleared.
     */
    public static String getSavedUUID() {
        String savedUUID = getStringForKey(GENERATED_UUID);
        if (TextUtils.isEmpty(savedUUID)) {
            savedUUID = UUID.randomUUID().toString();
            saveUUID(savedUUID);
        }
        return savedUUID;

    }

    /**
     * Keeps track of the time the user was last prompted to log in.
     * 
     * @return -1 if no login time recorded
     */
    public static long getLastLoginPromptTime() {
        return getLongForKey(LAST_LOGIN_PROMPT_AT);
    }

    public static void setLastLoginPromptTime(long timeInMillis) {
        setLongForKey(timeInMillis, LAST_LOGIN_PROMPT_AT);
    }

    /**
     * @return null if no re-auth prompt time recorded
     */
    public static Date getLastReAuthPromptTime() {
        // -1 is the "unset" sentinel, so a stored time of exactly -1 ms reads back as null.
        long time = getLongForKey(LAST_REAUTH_PROMPT_AT, -1L);
        if (time == -1) {
            return null;
        } else {
            return new Date(time);
        }
    }

    public static void setLastReAuthPromptTime(Date date) {
        // date must be non-null; null throws NullPointerException.
        setLongForKey(date.getTime(), LAST_REAUTH_PROMPT_AT);
    }

    public static long getDaysSinceLastLoginPrompt() {

        long lastLoginTime = getLastLoginPromptTime();

        if (lastLoginTime == -1) {
            // 1000 days stands for "never prompted", so callers see a very old prompt instead of a
            // -1 sentinel.
            return 1000;
        }

        long currentTime = new Date().getTime();
        // Counts whole days, truncated: 36 hours since the prompt gives 1. The int divisor of
        // 86,400,000 does not overflow, and the long numerator keeps the division in long
        // arithmetic. A clock set back before the prompt gives 0 or a negative count.
        long diffDays = (currentTime - lastLoginTime) / (1000 * 60 * 60 * 24);

        return diffDays;
    }

    /**
     * Keeps track of the time the user last skipped the login option.
     * 
     * @return -1 if no skip time recorded
     */
    public static long getLastLoginSkipTime() {
        return getLongForKey(LAST_LOGIN_SKIP_TIME);
    }

    public static void setLastLoginSkipTime(long timeInMillis) {
        setLongForKey(timeInMillis, LAST_LOGIN_SKIP_TIME);
    }

    /**
     * Returns the app preference data as a JSON object.
     * 
     * @return app preference JSON object
     */
    public static JSONObject getPreferencesJSON() {
        // Create an empty JSON object
        JSONObject prefs = new JSONObject();
        // Building this snapshot has side effects: getSavedUUID() may create and store a UUID, and
        // isSetupComplete() writes a debug log line.
        try {
            prefs.put("PREFERENCES_FILE", PREFERENCES_FILE);
            prefs.put("device_id", getDeviceId());
            prefs.put(GENERATED_UUID, getSavedUUID());
            prefs.put(SETUP_COMPLETE, isSetupComplete());
            prefs.putOpt(LAST_LOGIN_PROMPT_AT, getLastLoginPromptTime());
            prefs.putOpt("days_since_last_login_prompt", getDaysSinceLastLoginPrompt());
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
        return prefs;
    }

    // ---------------------------------------------------------------------------------------
    // Standard app preferences.
    // ---------------------------------------------------------------------------------------

    /** Retrieves first-run state of the app.
     *
     * @return <code>true</code> if app is running for the first time; <code>false</code> otherwise.
     */
    public static boolean isFirstRun() {
        Context c = MTApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Reads the default shared preferences file, not mt_preferences. A missing key counts as a
        // first run.
        return prefs.getBoolean("PREFS_IS_FIRST_RUN", true);
    }

    /** Marks the app's "Is First Run" flag to "false".
     */
    public static void markFirstRun() {
        Context c = MTApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREFS_IS_FIRST_RUN", false);
        editor.apply();
    }

    public static String getCalendarIconProperty(int iconNum) {
        Context c = MTApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Icon slots are stored 1-based in the default preferences file: iconNum 0 reads
        // "PREFS_ICON_1". Returns null when unset.
        String propertyName = prefs.getString(PREFS_ICON_PREFIX + (iconNum + 1), null);

        return propertyName;
    }

    /**
     * Allows setting the preference for the property name for which an icon will be shown.
     * @param iconNum The icon # (index from 0) for which the property name will be set.
     * @param propertyName The property name to be set.
     */
    public static void setCalendarIconProperty(int iconNum, String propertyName) {
        Context c = MTApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();

        // Uses the same 1-based offset as getCalendarIconProperty(); the two must stay in step.
        editor.putString(PREFS_ICON_PREFIX + (iconNum + 1), propertyName);
        editor.apply();
    }

    /** Retrieves the "preferred theme" setting/preference.
    *
    * @return The internal configuration key for the current selected theme.
    */
   public static String getPreferredThemeKey() {
       return getStringForKey("theme_preference_key");
   }

   /** Sets the "preferred theme" setting/preference.
    *
    * @param theme_key The internal configuration key for the theme to be set.
    */
   public static void setPreferredThemeKey(String theme_key) {
       setStringForKey(theme_key, "theme_preference_key");
   }
   
   /** Sets the "first use" flag to indicate we've tracked a first usage; this is to help us
    * ensure we don't track more than one first use event for a given user.
    */
   public static void markFirstRunTracked(boolean firstRunTracked) {
       setBooleanForKey(firstRunTracked, "first_use");
   }
   
   /** Returns whether a first use has already been tracked.
    */
   public static boolean isFirstRunTracked() {
       return getBooleanForKey("first_use");
   }
   
   /** Clears state for MixPanel-specific first-use flag; MixPanel has its own copy of "first use"
    * and we want to track this separately from the account-based flag.
    */
   public static void markNoLongerNewUser_MixPanel() {
       setNewUser_MixPanel(false);
   }

   public static void setNewUser_MixPanel(boolean new_user) {
       setBooleanForKey(new_user, "first_use_mixpanel");
   }
   public static boolean isNewUser_MixPanel() {
       return getBooleanForKey("first_use_mixpanel", true);
   }

   /** Increments the app usage count.
    */
   public static void incrementUsageCount() {
       // This read-modify-write spans two preference calls, so concurrent calls can lose an
       // increment. A fresh install starts from 0 because getUsageCount() defaults to 0.
       setUsageCount(getUsageCount() + 1);
   }
   
   /** Returns the app usage count.
    *
    * @return Usage count (number of times opened).
    */
   public static long getUsageCount() {
       return getLongForKey("usage_count", 0);
   }
   
   /** Sets the app usage count.
    *
    * @param usageCount Usage count (number of times opened).
    */
   @Deprecated
   public static void setUsageCount(long usageCount) {
       setLongForKey(usageCount, "usage_count");
   }

   /** Returns the # of Home tab taps since last activation.
    *
    * @return The # of Home tab taps since last activation.
    */
   public static long getTabBarHomeLifeTime() {
       // An unset counter reads -1 (the getLongForKey() default), not 0. The same holds for the
       // other tab and weight counters below.
       return getLongForKey("numCard_TabBarHome_LifeTime");
   }

   /** Sets the # of Home tab taps since last activation.
    *
    * @param count The new # of Home tab taps since last activation.
    */
   public static void setTabBarHomeLifeTime(long count) {
       setLongForKey(count, "numCard_TabBarHome_LifeTime");
   }
   
   /** Returns the # of Home tab taps this calendar month.
    *
    * @return The # of Home tab taps this calendar month.
    */
   public static long getTabBarHomeThisMonth() {
       return getLongForKey("numCard_TabBarHome_ThisMonth");
   }
   
   /** Sets the # of Home tab taps this calendar month.
    *
    * @param count The new # of Home tab taps this calendar month.
    */
   public static void setTabBarHomeThisMonth(long count) {
       setLongForKey(count, "numCard_TabBarHome_ThisMonth");
   }
   
   /** Returns the last day a Home tab card tap occurred.
    *
    * @return The last day a Home tab card tap occurred, as a {@link java.util.Date} instance,
    *    or <code>null</code> if no card tap has occurred.
    */
   public static Date getTabBarHomeLastIncrementedDate() {
       // null when never set, through the -1 sentinel in getDateForKey().
       return getDateForKey("numCard_TabBarHome_LastIncrementedDate");
   }
   
   /** Sets the last day a Home tab card tap occurred.
    *
    * @param date The last day a Home tab card tap occurred, as a {@link java.util.Date} instance.
    */
   public static void setTabBarHomeLastIncrementedDate(Date date) {
       setDateForKey(date, "numCard_TabBarHome_LastIncrementedDate");
   }
   
   /** Returns the # of Logbook tab taps since last activation.
   *
   * @return The # of Logbook tab taps since last activation.
   */
  public static long getTabBarLogbookLifeTime() {
      return getLongForKey("numCard_TabBarLogbook_LifeTime");
  }

  /** Sets the # of Logbook tab taps since last activation.
   *
   * @param count The new # of Logbook tab taps since last activation.
   */
  public static void setTabBarLogbookLifeTime(long count) {
      setLongForKey(count, "numCard_TabBarLogbook_LifeTime");
  }
  
  /** Returns the # of Logbook tab taps this calendar month.
  *
  * @return The # of Logbook tab taps this calendar month.
  */
 public static long getTabBarLogbookThisMonth() {
     return getLongForKey("numCard_TabBarLogbook_ThisMonth");
 }
 
 /** Sets the # of Logbook tab taps this calendar month.
  *
  * @param count The new # of Logbook tab taps this calendar month.
  */
 public static void setTabBarLogbookThisMonth(long count) {
     setLongForKey(count, "numCard_TabBarLogbook_ThisMonth");
 }
 
 /** Returns the last day a Logbook tab card tap occurred.
  *
  * @return The last day a Logbook tab card tap occurred, as a {@link java.util.Date} instance,
  *    or <code>null</code> if no card tap has occurred.
  */
 public static Date getTabBarLogbookLastIncrementedDate() {
     return getDateForKey("numCard_TabBarLogbook_LastIncrementedDate");
 }
 
 /** Sets the last day a Logbook tab card tap occurred.
  *
  * @param date The last day a Logbook tab card tap occurred, as a {@link java.util.Date} instance.
  */
 public static void setTabBarLogbookLastIncrementedDate(Date date) {
     setDateForKey(date, "numCard_TabBarLogbook_LastIncrementedDate");
 }
 
 /** Returns the # of progress tab taps since last activation.
 *
 * @return The # of progress tab taps since last activation.
 */
public static long getTabBarProgressLifeTime() {
    return getLongForKey("numCard_TabBarProgress_LifeTime");
}

/** Sets the # of progress tab taps since last activation.
 *
 * @param count The new # of progress tab taps since last activation.
 */
public static void setTabBarProgressLifeTime(long count) {
    setLongForKey(count, "numCard_TabBarProgress_LifeTime");
}

/** Returns the # of progress tab taps this calendar month.
*
* @return The # of progress tab taps this calendar month.
*/
public static long getTabBarProgressThisMonth() {
   return getLongForKey("numCard_TabBarProgress_ThisMonth");
}

/** Sets the # of progress tab taps this calendar month.
*
* @param count The new # of progress tab taps this calendar month.
*/
public static void setTabBarProgressThisMonth(long count) {
   setLongForKey(count, "numCard_TabBarProgress_ThisMonth");
}

/** Returns the last day a progress tab card tap occurred.
*
* @return The last day a progress tab card tap occurred, as a {@link java.util.Date} instance,
*    or <code>null</code> if no card tap has occurred.
*/
public static Date getTabBarProgressLastIncrementedDate() {
   return getDateForKey("numCard_TabBarProgress_LastIncrementedDate");
}

/** Sets the last day a progress tab card tap occurred.
*
* @param date The last day a progress tab card tap occurred, as a {@link java.util.Date} instance.
*/
public static void setTabBarProgressLastIncrementedDate(Date date) {
   setDateForKey(date, "numCard_TabBarProgress_LastIncrementedDate");
}

 /** Returns the # of report tab taps since last activation.
 *
 * @return The # of report tab taps since last activation.
 */
public static long getTabBarReportLifeTime() {
    return getLongForKey("numCard_TabBarReport_LifeTime");
}

/** Sets the # of report tab taps since last activation.
 *
 * @param count The new # of report tab taps since last activation.
 */
public static void setTabBarReportLifeTime(long count) {
    setLongForKey(count, "numCard_TabBarReport_LifeTime");
}

/** Returns the # of report tab taps this calendar month.
*
* @return The # of report tab taps this calendar month.
*/
public static long getTabBarReportThisMonth() {
   return getLongForKey("numCard_TabBarReport_ThisMonth");
}

/** Sets the # of report tab taps this calendar month.
*
* @param count The new # of report tab taps this calendar month.
*/
public static void setTabBarReportThisMonth(long count) {
   setLongForKey(count, "numCard_TabBarReport_ThisMonth");
}

/** Returns the last day a report tab card tap occurred.
*
* @return The last day a report tab card tap occurred, as a {@link java.util.Date} instance,
*    or <code>null</code> if no card tap has occurred.
*/
public static Date getTabBarReportLastIncrementedDate() {
   return getDateForKey("numCard_TabBarReport_LastIncrementedDate");
}

/** Sets the last day a report tab card tap occurred.
*
* @param date The last day a report tab card tap occurred, as a {@link java.util.Date} instance.
*/
public static void setTabBarReportLastIncrementedDate(Date date) {
   setDateForKey(date, "numCard_TabBarReport_LastIncrementedDate");
}

 /** Returns the # of more tab taps since last activation.
 *
 * @return The # of more tab taps since last activation.
 */
public static long getTabBarMoreLifeTime() {
    return getLongForKey("numCard_TabBarMore_LifeTime");
}

/** Sets the # of more tab taps since last activation.
 *
 * @param count The new # of more tab taps since last activation.
 */
public static void setTabBarMoreLifeTime(long count) {
    setLongForKey(count, "numCard_TabBarMore_LifeTime");
}

/** Returns the # of more tab taps this calendar month.
*
* @return The # of more tab taps this calendar month.
*/
public static long getTabBarMoreThisMonth() {
   return getLongForKey("numCard_TabBarMore_ThisMonth");
}

/** Sets the # of more tab taps this calendar month.
*
* @param count The new # of more tab taps this calendar month.
*/
public static void setTabBarMoreThisMonth(long count) {
   setLongForKey(count, "numCard_TabBarMore_ThisMonth");
}

/** Returns the last day a more tab card tap occurred.
*
* @return The last day a more tab card tap occurred, as a {@link java.util.Date} instance,
*    or <code>null</code> if no card tap has occurred.
*/
public static Date getTabBarMoreLastIncrementedDate() {
   return getDateForKey("numCard_TabBarMore_LastIncrementedDate");
}

/** Sets the last day a more tab card tap occurred.
*
* @param date The last day a more tab card tap occurred, as a {@link java.util.Date} instance.
*/
public static void setTabBarMoreLastIncrementedDate(Date date) {
   setDateForKey(date, "numCard_TabBarMore_LastIncrementedDate");
}

/** Returns the # of weight since last activation.
*
* @return The # of weight since last activation.
*/
public static long getWeightLifeTime() {
   return getLongForKey("weight_LifeTime");
}

/** Sets the # of weight since last activation.
*
* @param count The new # of weight since last activation.
*/
public static void setWeightLifeTime(long count) {
   setLongForKey(count, "weight_LifeTime");
}

/** Returns the # of weight this calendar month.
*
* @return The # of weight this calendar month.
*/
public static long getWeightThisMonth() {
  return getLongForKey("weight_ThisMonth");
}

/** Sets the # of weight this calendar month.
*
* @param count The new # of weight this calendar month.
*/
public static void setWeightThisMonth(long count) {
  setLongForKey(count, "weight_ThisMonth");
}

/** Returns the last day a weight card tap occurred.
*
* @return The last day a weight card tap occurred, as a {@link java.util.Date} instance,
*    or <code>null</code> if no card tap has occurred.
*/
public static Date getWeightLastIncrementedDate() {
  return getDateForKey("weight_LastIncrementedDate");
}

/** Sets the last day a weight card tap occurred.
*
* @param date The last day a weight card tap occurred, as a {@link java.util.Date} instance.
*/
public static void setWeightLastIncrementedDate(Date date) {
  setDateForKey(date, "weight_LastIncrementedDate");
}

/** Returns the previous weight.
*
* @return The previous weight.
*/
public static float getPreviousWeight() {
  // -1 when no previous weight is stored.
  return getFloatForKey("weight_previous");
}

/** Sets the previous weight.
*
* @param weight The previous weight.
*/
public static void setPreviousWeight(float weight) {
  setFloatForKey(weight, "weight_previous");
}

public static int getTreatmentMedsTotalData() {
    // -1 when unset, through getIntForKey(String).
    return getIntForKey("treatment_meds_total_data");
}

public static void setTreatmentMedsTotalData(int count) {
    setIntForKey(count, "treatment_meds_total_data");
}

public static int getTreatmentMedsTotalDataThisMonth() {
    return getIntForKey("treatment_meds_total_data_this_month");
}

public static void setTreatmentMedsTotalDataThisMonth(int count) {
    setIntForKey(count, "treatment_meds_total_data_this_month");
}

public static Date getTreatmentMedsLastIncrementedDate() {
   return getDateForKey("treatment_meds_last_incremented_date");
}

public static void setTreatmentMedsLastIncrementedDate(Date date) {
   setDateForKey(date, "treatment_meds_last_incremented_date");
}

public static boolean hasSentTNStat(String key) {
    return getBooleanForKey(getTNKey(key));
}

public static void setSentTNStat(String key, boolean sent) {
    setBooleanForKey(sent, getTNKey(key));
}

/**
 * The prefix keeps these flags from colliding with other keys in the same file.
 */
private static String getTNKey(String key) {
    return "TN_" + key;
}

   /**
    * Gets the default weight for the specified gender.
    * @param gender The gender to get the default weight for.
    * @return The default weight.
    */
   public static float getDefaultWeight(MTQuery.Gender gender) {
       // Fixed values, independent of the stored weight unit.
       return gender == MTQuery.Gender.MALE ? 180 : 150;
   }

   /**
    * Gets the default height for the specified gender.
    * @param gender The gender to get the default height for.
    * @return The default height.
    */
   public static float getDefaultHeight(MTQuery.Gender gender) {
       // Fixed values, independent of the stored height unit.
       return gender == MTQuery.Gender.MALE ? 70f : 64f;
   }

   /**
    * @return The default date of birth.
    */
   public static Date getDefaultDOB() {
       // Only year, month and day are set, so the time of day and time zone come from the current
       // clock. Two calls return different instants on the same date.
       Calendar dob = Calendar.getInstance();
       dob.set(Calendar.YEAR, 1977);
       dob.set(Calendar.MONTH, Calendar.JANUARY);
       dob.set(Calendar.DATE, 1);
       return dob.getTime();
   }

    private static void saveUnitPrefsOnServer() {
        // Each call starts its own background task. The task reads the unit preferences when it
        // runs, not when it was started. Failures are only logged, so the caller gets no signal if
        // the server keeps older units.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // Each unit is sent as one of two server names: anything other than pounds goes as
                // kilograms, and the same two-way rule holds for length, distance and glucose.
                Map<String, String> values = new HashMap<String, String>();
                // Weight
                if (getWeightUnits().toString().equals(MTValues.getString(R.string.DataDef_Unit_lb))) {
                    values.put("weight", "pounds");
                } else {
                    values.put("weight", "kilograms");
                }
                // Height
                if (getHeightUnits().equals(MTValues.getString(R.string.DataDef_Unit_in))) {
                    values.put("length", "inches");
                } else {
                    values.put("length", "centimeters");
                }
                // Distance
                if (getDistanceUnits().equals(MTValues.getString(R.string.DataDef_Unit_mi))) {
                    values.put("distance", "miles");
                } else {
                    values.put("distance", "kilometers");
                }
                // Glucose
                if (getBloodSugarUnits().equals(MTValues.getString(R.string.DataDef_Unit_mgdL))) {
                    values.put("glucose", "mg_dl");
                } else {
                    values.put("glucose", "mmol_l");
                }
                // Liquid
                if (getWaterUnits().equals(MTValues.getString(R.string.DataDef_Unit_fl_oz))) {
                    values.put("volume", "fluid_ounces");
                } else if (getWaterUnits().equals(MTValues.getString(R.string.DataDef_Unit_mL))) {
                    values.put("volume", "millilitres");
                } else {
                    // Volume has three outcomes: any stored value other than fluid ounces or
                    // millilitres is sent as glasses.
                    values.put("volume", "glasses");
                }
                String valuesString = getJSONParams(values);
                String response = null;
                try {
                    MHHttpConnection connection = new MHHttpConnection();
                    List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();
                    headers.add(new BasicNameValuePair("Accept", "application/json"));
                    // The same map is sent both as request parameters and, serialised by
                    // getJSONParams(), as the PUT body. The response is only checked for a
                    // "status_code" string. If it is absent, the JSONException is logged and
                    // otherwise ignored.
                    response = connection.doRequest(MTC.url.getUnitSettingsUrl(), "PUT", values, headers, valuesString);
                    JSONObject root = new JSONObject(response);
                    root.getString("status_code");

                } catch (MHHapiException e) {
                    MTDebug.log("HTTP connection error: " + e);
                } catch (JSONException e) {
                    MTDebug.log("JSON Exception" + e);
                }

                return null;
            }
        }.execute();

    }

    /**
     * Builds a flat JSON object with one string member per map entry. Member order follows HashMap
     * iteration and is unspecified.
     */
    private static String getJSONParams(Map<String, String> params) {
        JSONObject jsonBody = new JSONObject();
        Iterator<String> iterator = params.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                jsonBody.put(key, params.get(key));
            } catch (JSONException e) {
                MHDebug.log("Failed to add: " + key);
            }
        }
        return jsonBody.toString();
    }

    public static void readUnitPrefsFromServer(final MHCallback callback) {

        MTDataLoader.getInstance().getJSONData(
                MTC.url.getUnitSettingsUrl(), 0,
                0L, new MTDataLoader.MTDataListener<JSONObject>() {

                    @Override
                    public void onNewDataReceived(String url, JSONObject data) {
                        // Units are written with setStringForKey() rather than the unit setters,
                        // so values read from the server are not uploaded back. A missing or empty
                        // field leaves the local unit unchanged. Any other non-empty value that
                        // doesn't match the first option maps to the alternative (kilograms,
                        // centimetres, kilometres, mmol/L or glasses).
                        if (data != null) {
                          try {
                              // getJSONObject() throws when "data" is missing, which skips every
                              // unit update. Units written before a JSONException later in the
                              // block stay written.
                              JSONObject values = data.getJSONObject("data");
                              String weightUnit = values.optString("weight");
                              if (weightUnit.length() > 0) {
                                  if (weightUnit.equals("pounds")) {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_lb), "units_weight");
                                  } else {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_kg), "units_weight");
                                  }
                              }
                              String lengthUnit = values.optString("length");
                              if (lengthUnit.length() > 0) {
                                  if (lengthUnit.equals("inches")) {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_in), "units_height");
                                  } else {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_cm), "units_height");
                                  }
                              }
                              String distanceUnit = values.optString("distance");
                              if (distanceUnit.length() > 0) {
                                  if (distanceUnit.equals("miles")) {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_mi), "units_distance");
                                  } else {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_km), "units_distance");
                                  }
                              }
                              String glucoseUnit = values.optString("glucose");
                              if (glucoseUnit.length() > 0) {
                                  if (glucoseUnit.equals("mg_dl")) {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_mgdL), "units_blood_sugar");
                                  } else {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_mmolL), "units_blood_sugar");
                                  }
                              }
                              String volumeUnit = values.optString("volume");
                              if (volumeUnit.length() > 0) {
                                  if (volumeUnit.equals("fluid_ounces")) {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_fl_oz), "units_water");
                                  } else if (volumeUnit.equals("millilitres")) {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_mL), "units_water");
                                  } else {
                                      setStringForKey(MTValues.getString(R.string.DataDef_Unit_glasses), "units_water");
                                  }
                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                        }
                        // callback must be non-null. It runs once per delivery, even when data is
                        // null or parsing failed.
                        callback.done();
                    }
                });
    }

    /**
     * Field names match case-sensitively, except "Insulin", which ignores case. null or an unknown
     * name gives "". Carbs and Insulin always report fixed units.
     */
    public static String getUnits(String field_name) {
        if (field_name == null) {
            return "";
        } else if (field_name.equals("Weight")) {
            return getWeightUnits().toString();
        } else if (field_name.equals("Water")) {
            return getWaterUnits();
        } else if (field_name.equals("Height")) {
            return getHeightUnits();
        } else if (field_name.equals("Total Distance")) {
            return getDistanceUnits();
        } else if (field_name.equals("Carbs")) {
            return MTValues.getString(R.string.DataDef_Unit_g);
        } else if (field_name.equals("Blood glucose")) {
            return getBloodSugarUnits();
        } else if ("Insulin".equalsIgnoreCase(field_name)) {
            return MTValues.getString(R.string.DataDef_Unit_IU);
        } else {
            return "";
        }
    }

    public static void setUnits(String field_name, String unit) {
        if (field_name != null) {
            if (field_name.equals("Weight")) {
                // The unit is upper-cased to form the enum constant name. A null unit, or one that
                // names no MTUnits.Weight constant, throws before anything is saved or uploaded.
                String capitalUnit = unit.toUpperCase();
                setWeightUnits(MTUnits.Weight.valueOf(capitalUnit));
            } else if (field_name.equals("Water")) {
                setWaterUnits(unit);
            } else if (field_name.equals("Height")) {
                setHeightUnits(unit);
            } else if (field_name.equals("Total Distance")) {
                setDistanceUnits(unit);
            } else if (field_name.equals("Carbs")) {
                // Carb units can't be changed, so we don't set anything.
            } else if (field_name.equals("Blood glucose")) {
                setBloodSugarUnits(unit);
            } else if ("Insulin".equalsIgnoreCase(field_name)) {
                // Insulin units can't be changed either.
            }
            // Runs for every non-null field name, including Carbs, Insulin and unknown names. The
            // unit setters above already start an upload, so a change to Weight, Water, Height,
            // Total Distance or Blood glucose starts two.
            saveUnitPrefsOnServer();
        }
    }

    /** Retrieves the user's "blood sugar" unit of measure.
     *
     * @return The blood sugar unit of measure; this is a DataDef string representation for the unit.
     */
    public static String getBloodSugarUnits() {
        return getStringForKey("units_blood_sugar", MTValues.getString(R.string.DataDef_Unit_mgdL));
    }

    public static void setBloodSugarUnits(String units) {
        setStringForKey(units, "units_blood_sugar");
        saveUnitPrefsOnServer();
    }

    public static MTUnits.Weight getWeightUnits() {
        // The stored string must match an MTUnits.Weight constant name, ignoring case; anything
        // else makes valueOf() throw IllegalArgumentException. This covers the default and the
        // DataDef unit strings that readUnitPrefsFromServer() writes.
        String defUnitStr = getStringForKey("units_weight", MTValues.getString(R.string.DataDef_Unit_lb)).toLowerCase();
        return MTUnits.Weight.valueOf(defUnitStr.toUpperCase());
    }

    public static void setWeightUnits(MTUnits.Weight units) {
        // Stored in lower case; getWeightUnits() upper-cases it back before valueOf().
        setStringForKey(units.toString().toLowerCase(), "units_weight");
        saveUnitPrefsOnServer();
    }

    public static String getBBTUnits() {
        // Defaults to the first entry of R.array.temperature_units. Unlike the other units, BBT
        // units are not uploaded to the server.
        return getStringForKey("units_bbt", MTApp.getContext().getResources().getStringArray(R.array.temperature_units)[0]);
    }

    public static void setBBTUnits(String units) {
        setStringForKey(units, "units_bbt");
    }

    public static String getHeightUnits() {
        return getStringForKey("units_height",MTValues.getString(R.string.DataDef_Unit_in));
    }

    public static void setHeightUnits(String units) {
        setStringForKey(units, "units_height");
        saveUnitPrefsOnServer();
    }

    /**
     * Returns distance unit of measure (miles or kilometers).
     * @return distance unit of measure (miles or kilometers)
     */
    public static String getDistanceUnits() {
        return getStringForKey("units_distance", MTValues.getString(R.string.DataDef_Unit_mi));
    }

    /**
     * Sets the user's distance units (miles or kilometers).
     * @param units Miles ("mi") or kilometers ("km")
     */
    public static void setDistanceUnits(String units) {
        setStringForKey(units, "units_distance");
        saveUnitPrefsOnServer();
    }

    /**
     * Returns water unit of measure (ounces, glasses or milli-liters).
     * @return water unit of measure (ounces, glasses or milli-liters).
     */
    public static String getWaterUnits() {
        return getStringForKey("units_water", MTValues.getString(R.string.DataDef_Unit_glasses));
    }

    /**
     * Sets the user's water display preference (ounces, glasses or milliliters).
     * @param units The water unit of measure
     */
    public static void setWaterUnits(String units) {
        setStringForKey(units, "units_water");
        saveUnitPrefsOnServer();
    }

    /**
     * Missing keys return these sentinels: -1 for int, long and float, false for boolean and ""
     * for string.
     */
    public static int getIntForKey(String key) {
        return getIntForKey(key, -1);
    }

    public static int getIntForKey(String key, int defaultValue) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);

        return sharedPrefs.getInt(key, defaultValue);
    }

    public static void setIntForKey(int value, String key) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putInt(key, value);
        // apply() writes to disk asynchronously but updates the in-memory map at once, so a read
        // in the same process right after sees the new value. The methods here that use commit()
        // block until the write finishes.
        editor.apply();
    }

    /** Gets a Long preference value.
     *
     * @param key Key for the preference to obtain
     * @return The Long preference value, or <code>-1</code> if key not found.
     */
    public static long getLongForKey(String key) {
        return getLongForKey(key, -1);
    }

    public static long getLongForKey(String key, long defaultValue) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);

        return sharedPrefs.getLong(key, defaultValue);
    }

    public static void setLongForKey(long value, String key) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE,
            Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putLong(key, value);
        editor.apply();
    }

    public static float getFloatForKey(String key) {
        return getFloatForKey(key, -1);
    }

    public static float getFloatForKey(String key, float defaultValue) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);
        return sharedPrefs.getFloat(key, defaultValue);
    }

    /**
     * Takes a boxed Float; passing null throws NullPointerException when it is unboxed.
     */
    public static void setFloatForKey(Float value, String key) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putFloat(key, value);
        editor.apply();
    }

    public static boolean getBooleanForKey(String key) {
        return getBooleanForKey(key, false);
    }

    public static boolean getBooleanForKey(String key, boolean def) {
        return getBooleanForKey(key, def, PREFERENCES_FILE);
    }

    protected static boolean getBooleanForKey(String key, boolean def, String preferences_file) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(preferences_file,
                Context.MODE_PRIVATE);

        return sharedPrefs.getBoolean(key, def);
    }

    public static void setBooleanForKey(boolean value, String key) {
        setBooleanForKey(value, key, PREFERENCES_FILE);
    }

    protected static void setBooleanForKey(boolean value, String key, String preferences_file) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(preferences_file,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key parses as "[]" and gives an empty list. Unparsable stored text is logged and
     * also gives an empty list.
     */
    public static List<String> getStringListForKey(String key, List<String> def) {
        List<String> result = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(getStringForKey(key, "[]"));
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i=0; i<jsonArray.length(); i++) {
                    result.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setStringListForKey(List<String> value, String key) {
        setStringListForKey(value, key, PREFERENCES_FILE);
    }

    protected static void setStringListForKey(List<String> value, String key, String preferences_file) {
        JSONArray jsonArray = new JSONArray();
        // null and empty lists are both stored as "[]".
        if (value!=null && value.size() > 0) {
            for (String str : value) {
                jsonArray.put(str);
            }
        }
        setStringForKey(jsonArray.toString(), key, preferences_file);
    }

    public static String getStringForKey(String key) {
        return getStringForKey(key, "");
    }

    public static String getStringForKey(String key, String defaultValue) {
        return getStringForKey(key, defaultValue, PREFERENCES_FILE);
    }

    /**
     * Every accessor opens its file by name with MODE_PRIVATE. The same name returns the same
     * SharedPreferences instance, so repeated lookups don't reload the file.
     */
    public static String getStringForKey(String key, String defaultValue, String preferences_file) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(preferences_file,
                Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, defaultValue);
    }

    public static void setStringForKey(String value, String key) {
        setStringForKey(value, key, PREFERENCES_FILE);
    }

    public static void setStringForKey(String value, String key, String preferences_file) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(preferences_file,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Remove the preference key.
     * @param key
     */
    public static void removeKey(String key) {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(key);
        // Removes the key from mt_preferences only, synchronously. Keys kept in their own files
        // are not affected.
        editor.commit();
    }

    /**
     * Sets a long date value based upon the specified date
     * @param date The date to set using a long value
     * @param Key The key setting to use to store the long date value
     */
    public static void setDateForKey(Date date, String Key) {
        // date must be non-null; null throws NullPointerException before anything is stored.
        setLongForKey(date.getTime(), Key);
    }

    public static Date getDateForKey(String key) {
        long timeStamp = getLongForKey(key);

        // -1 is the "unset" sentinel, so a stored Date of exactly -1 ms reads back as null.
        if (timeStamp == -1) {
            return null;
        } else {
            return new Date(timeStamp);
        }
    }

    public static String getNotifications() {
        // The key depends on the app name with spaces turned into underscores. For example, "My
        // App" gives "My_App_notification_preference_name", and a different app name reads a
        // different key.
        String mAppName = MTValues.getAppName().replace(" ", "_");
        return getStringForKey(mAppName + "_notification_preference_name");
    }

    public static void setNotifications(String value) {
        String mAppName = MTValues.getAppName().replace(" ", "_");
        setStringForKey(value, mAppName + "_notification_preference_name");
    }

    public static String getArticleSeenTimeStamp() {
        String mAppName = MTValues.getAppName().replace(" ", "_");
        return getStringForKey(mAppName + "_" + ARTICLE_READ_TIMESTAMP);
    }

    public static void setArticleSeenTimeStamp(String value) {
        String mAppName = MTValues.getAppName().replace(" ", "_");
        setStringForKey(value, mAppName + "_" + ARTICLE_READ_TIMESTAMP);
    }

    private static void resetArticleSeenTimeStamp() {
        String mAppName = MTValues.getAppName().replace(" ", "_");
        // Passing null to putString() removes the key, so getArticleSeenTimeStamp() then returns
        // the "" default.
        setStringForKey(null, mAppName + "_" + ARTICLE_READ_TIMESTAMP);
    }

    public static void checkArticleContentResetNeeded(int resetRequestVersion) {
        String mAppName = MTValues.getAppName().replace(" ", "_");
        // The timestamp is cleared once per reset version, and the reset flag is then written so
        // later calls with the same version leave it alone. Example key for app name "My App" and
        // version 3: "My_App_article_read_timestamp_reseted_3".
        boolean resetted = getBooleanForKey(mAppName + "_" + ARTICLE_READ_TIMESTAMP + "_reseted_" + resetRequestVersion);
        if (!resetted) {
            // Need reset
            resetArticleSeenTimeStamp();
            setBooleanForKey(true, mAppName + "_" + ARTICLE_READ_TIMESTAMP + "_reseted_" + resetRequestVersion);
        }
    }

    public static long getFirstTimeArticleReadTimeStamp() {
        return MTPreferenceUtil.getLongForKey(FIRST_TIME_ARTICLE_READ_TIMESTAMP, -1);
    }

    public static void setFirstTimeArticleReadTimeStamp(long timeStamp) {
        MTPreferenceUtil.setLongForKey(timeStamp, FIRST_TIME_ARTICLE_READ_TIMESTAMP);
    }

    public static boolean isInitialBloodSugarNotificationCreated() {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
        		INITIAL_BLOOD_SUGAR_NOTIFICATION, Context.MODE_PRIVATE);
        // Kept in its own file named after the key, and committed synchronously by the setter
        // below.
        return sharedPrefs.getBoolean(INITIAL_BLOOD_SUGAR_NOTIFICATION, false);
    }

    public static void setInitialBloodSugarNotificationCreated(boolean status) {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
        		INITIAL_BLOOD_SUGAR_NOTIFICATION, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(INITIAL_BLOOD_SUGAR_NOTIFICATION, status);
        editor.commit();
    }

    public static boolean isStepCounterEnable() {
        // On a device without a step counter, this reports false whatever is stored.
        if (MTSensorUtil.isStepCounterSupported(MTApp.getContext())) {
            return getBooleanForKey(ENABLE_STEP_COUNTER, false);
        }
        return false;
    }

    public static void setStepCounterEnable(boolean enable) {
        // Enabling also sets the "ever enabled" flag, and disabling leaves it alone. It records
        // whether the counter was switched on at any time.
        if(enable) {
            setStepSensorEverEnabled(true);
        }
        setBooleanForKey(enable, ENABLE_STEP_COUNTER);
    }

    public static boolean isStepSensorEverEnabled() {
        // Also false on a device without a step counter, whatever is stored.
        if (MTSensorUtil.isStepCounterSupported(MTApp.getContext())) {
            return getBooleanForKey(EVER_ENABLE_STEP_COUNTER, false);
        }
        return false;
    }

    public static void setStepSensorEverEnabled(boolean enable) {
        setBooleanForKey(enable, EVER_ENABLE_STEP_COUNTER);
    }

    /**
     * Writes only String, Integer, Boolean, Float and Long values. null or any other type is
     * ignored without notice.
     */
    public static void setObjectForKey(Object value, String key) {
        if(value instanceof String) {
            setStringForKey((String)value, key);
        } else if (value instanceof Integer) {
            setIntForKey(((Integer)value).intValue(), key);
        } else if(value instanceof Boolean) {
            setBooleanForKey(((Boolean)value).booleanValue(), key);
        } else if(value instanceof Float) {
            setFloatForKey(((Float)value).floatValue(), key);
        } else if(value instanceof Long) {
            setLongForKey(((Long)value).longValue(), key);
        }
    }

    /**
     * Get app last launch by user, as a timestamp.
     * */
    public static long getLastLaunchTime() {
        // The default is the current time, so before the first setLastLaunchTime() the last launch
        // reads as "now".
        return getLongForKey(APP_LAST_LAUNCH_DATE,
                Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Set app last launch by user, as a timestamp.
     * */
    public static void setLastLaunchTime(long timeStamp) {
        setLongForKey(timeStamp, APP_LAST_LAUNCH_DATE);
    }


    /**
     * Sets the installation time lazily on the first read. The recursive call stops after one
     * level because apply() updates the in-memory preferences at once. The second read therefore
     * finds the value just written, even before it reaches disk.
     */
    public static Date getInstallationTime() {
        Date installationTime;

        SharedPreferences settings = MTApp.getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        long installationTimeMillis =  settings.getLong("app_installation_time", -1);

        if (installationTimeMillis == -1) {
            setInstallationTime();
            installationTime = getInstallationTime();
        } else {
            installationTime = new Date(installationTimeMillis);
        }

        return installationTime;

    }

    private static void setInstallationTime() {
        SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // If a last login prompt time is recorded, it becomes the installation time, so the stored
        // value can be earlier than the first call here. The current time is used only when no
        // prompt time exists (-1).
        Long time = getLastLoginPromptTime();
        //if there is no time, we set current time as installation time
        if (time == -1) {
            time = Calendar.getInstance().getTimeInMillis();
        }
        editor.putLong("app_installation_time", time);
        editor.apply();
    }

    public static boolean isContentFirstRun() {
        // Kept in its own file named after the key. A missing key means the content has not run
        // yet.
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                INITIAL_CONTENT_APP_LOAD, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(INITIAL_CONTENT_APP_LOAD, true);
    }

    public static void setContentFirstRun() {
        final SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(
                INITIAL_CONTENT_APP_LOAD, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(INITIAL_CONTENT_APP_LOAD, false);
        editor.commit();
    }

    public static boolean isMotionProcessorFirstRun() {
        return getBooleanForKey(INITIAL_MOTION_PROCESSOR_APP_LOAD, true);
    }

    public static void setMotionProcessorFirstRun() {
        setBooleanForKey(false, INITIAL_MOTION_PROCESSOR_APP_LOAD);
    }

    public static Date getContentFirstReadTimeStamp() {
        long timeStamp = getLongForKey(INITIAL_CONTENT_READ_TIMESTAMP);
        if (timeStamp == -1) {
            return null;
        }
        return new Date(timeStamp);
    }

    public static void setContentFirstReadTimeStamp(long timeStamp) {
        setLongForKey(timeStamp, INITIAL_CONTENT_READ_TIMESTAMP);
    }

    /**
     * Copies only the listed keys that have no value in the main file, so values already present
     * there win. The old file is left untouched. Values of a type setObjectForKey() doesn't
     * handle, such as string sets, are dropped without notice. Both maps are snapshots taken
     * before the loop.
     */
    public static void migratePreferences(String old_prefs_file, List<String> keys_to_migrate) {
        SharedPreferences old_preferences = MTApp.getContext().getSharedPreferences(old_prefs_file,
                        Context.MODE_PRIVATE);
        Map<String, ?> old_prefs_objects = old_preferences.getAll();
        //preferences object list
        SharedPreferences new_preferences = MTApp.getContext().getSharedPreferences(MTPreferenceUtil.PREFERENCES_FILE,
                Context.MODE_PRIVATE);
        Map<String, ?> new_prefs_objects = new_preferences.getAll();

        // Copy each key not yet set in the new file from the old file
        for (String key: keys_to_migrate) {
            if (new_prefs_objects.get(key) == null) {
                Object value = old_prefs_objects.get(key);
                if (value != null) {
                    setObjectForKey(value, key);
                }
            }
        }

    }

    /**
     * Returns the week (0-40) that the user is in during a point in time. If the date fed to the
     * method is before the pregnancy date, 1 will be returned. If after the 40th week, 41 is
     * returned.
     *
     * @param date The date for the method to check pregnancy week
     * @param pregnancyDate The date the pregnancy started
     * @return The week the user is in during a point in time
     */
    public static long getWeeksOfPregnancy(Calendar date, Calendar pregnancyDate) {
        // Worked numbers: 0 to 6 days after pregnancyDate give 0, 20 days give 2, 280 days give
        // 40, and 287 days or more give 41. A date before pregnancyDate gives 1, and a negative
        // day count leaves the result at 0. A null date throws when pregnancyDate is not null.
        long result = 0;

        if (pregnancyDate == null) {
            result = 1; // This should not occur, if it does we assume they are on the first week
        } else if (date.before(pregnancyDate)) {
            result = 1;
        } else {
            long diff = MTDateUtil.getDifferenceInDays(pregnancyDate, date);
            // Integer division by 7 yields whole weeks, dropping the remainder: 13 days gives 1.
            long days = diff / 7;

            if (days > 40) {
                result = 41;
            } else if (days >= 0) {
                result = days;
            }
        }

        return result;
    }

    public static float getCarbGoalValue() {
        // 0 means unset, so storing 0 explicitly also falls back to the gender default. While
        // unset, the gender is read from the database on every call.
        float goalValue = getFloatForKey(CARB_GOAL_VALUE, 0);
        if (goalValue == 0) {
            if (DBQuery.getGender() == MTQuery.Gender.MALE) {
                goalValue = 180;
            }
            else {
                goalValue = 130;
            }
        }
        return goalValue;
    }

    public static void setCarbGoalValue(float value) {
        setFloatForKey(value, CARB_GOAL_VALUE);
        // Observers run synchronously on the calling thread, after the value has been queued with
        // apply(). Registering an observer from inside a callback changes the list during
        // iteration and throws ConcurrentModificationException.
        notifyCarbGoalObservers(value);
    }

    public static void registerCarbGoalObserver(CarbGoalObserver observer) {
        mCarbGoalObservers.add(observer);
    }

    protected static void notifyCarbGoalObservers(float updatedValue) {
        for (CarbGoalObserver observer: mCarbGoalObservers) {
            observer.carbGoalDidUpdate(updatedValue);
        }
    }

    public static boolean isLogFileEncryptionMigrated() {
        return getBooleanForKey(LOG_FILE_ENCRYPTED, false);
    }

    public static void setLogFileEncryptionMigrated(boolean isEncrypted) {
        setBooleanForKey(isEncrypted, LOG_FILE_ENCRYPTED);
    }

    public static boolean isLogFileEncryptionMigrated2() {
        return getBooleanForKey(LOG_FILE_ENCRYPTED2, false);
    }

    public static void setLogFileEncryptionMigrated2(boolean isEncrypted) {
        setBooleanForKey(isEncrypted, LOG_FILE_ENCRYPTED2);
    }

    public static boolean isDBEncryptionMigrated() {
        return getBooleanForKey(DB_ENCRYPTED, false);
    }

    public static void setDBEncryptionMigrated(boolean isEncrypted) {
        setBooleanForKey(isEncrypted, DB_ENCRYPTED);
    }

    public static boolean isDBEncryptionMigrated2() {
        return getBooleanForKey(DB_ENCRYPTED2, false);
    }

    public static void setDBEncryptionMigrated2(boolean isEncrypted) {
        setBooleanForKey(isEncrypted, DB_ENCRYPTED2);
    }

    public static boolean isAccountMirgated() {
        return getBooleanForKey(ACCOUNT_ENCRYPTED, false);
    }

    public static void setAccountMirgated(boolean accountMirgated) {
        setBooleanForKey(accountMirgated, ACCOUNT_ENCRYPTED);
    }

    public static boolean isAccountMirgated2() {
        return getBooleanForKey(ACCOUNT_ENCRYPTED2, false);
    }

    public static void setAccountMirgated2(boolean accountMirgated) {
        setBooleanForKey(accountMirgated, ACCOUNT_ENCRYPTED2);
    }

    public static boolean isDBEncryptionVerified() {
        return getBooleanForKey(DB_ENCRYPTED_VERIFIED, false);
    }

    public static void setDBEncryptionVerified(boolean verified) {
        setBooleanForKey(verified, DB_ENCRYPTED_VERIFIED);
    }

    public static boolean isDBEncryptionVerified2() {
        return getBooleanForKey(DB_ENCRYPTED_VERIFIED2, false);
    }

    public static void setDBEncryptionVerified2(boolean verified) {
        setBooleanForKey(verified, DB_ENCRYPTED_VERIFIED2);
    }

    public static int getDBEncryptedIndex() {
        // Defaults to 0, unlike the -1 of getIntForKey(String).
        return getIntForKey(DB_ENCRYPTED_INDEX, 0);
    }

    public static void setDBEncryptedIndex(int index) {
        setIntForKey(index, DB_ENCRYPTED_INDEX);
    }

    public static boolean getIsNumericCarb() {
        return getBooleanForKey(IS_NUMERIC_CARB, false);
    }

    public static void setIsNumericCarb(boolean flag) {
        setBooleanForKey(flag, IS_NUMERIC_CARB);
        // Observers run synchronously on the calling thread, after the value has been queued. The
        // same iteration rule as for the carb goal observers applies.
        notifyNumericCarbSettingObservers(flag);
    }

    public static void registerNumericCarbSettingObserver(NumericCarbSettingObserver observer) {
        mIsNumericCarbSettingObservers.add(observer);
    }

    protected static void notifyNumericCarbSettingObservers(boolean isNumericCarb) {
        for (NumericCarbSettingObserver observer: mIsNumericCarbSettingObservers) {
            observer.settingChanged(isNumericCarb);
        }
    }

    public static boolean isExerciseValueSetAtMinute() {
        return getBooleanForKey(EXERCISE_AT_MINUTE_UNIT, false);
    }

    public static void setExerciseAtMinuteUnit(boolean status) {
        setBooleanForKey(status, EXERCISE_AT_MINUTE_UNIT);
    }

    public static void setExerciseFirstTimeEntry(boolean status) {
        setBooleanForKey(status, EXERCISE_FIRST_TIME_ENTRY);
    }

    public static boolean getExerciseFirstTimeEntry() {
        return getBooleanForKey(EXERCISE_FIRST_TIME_ENTRY, true);
    }

    public static void setExerciseFirstEntryDate(Date date) {
        setDateForKey(date, EXERCISE_FIRST_ENTRY_DATE);
    }

    public static Date getExerciseFirstEntryDate() {
        return getDateForKey(EXERCISE_FIRST_ENTRY_DATE);
    }

    public static boolean isTimeOfDayMigrated() {
        return getBooleanForKey(TIME_OF_DAY_MIGRATED, false);
    }

    public static void setTimeOfDayMigrated(boolean status) {
        setBooleanForKey(status, TIME_OF_DAY_MIGRATED);
    }

    public static boolean hasUserPickedConstellerationLogin() {
        return getBooleanForKey(HAS_PICKED_CONSTELLERATION_LOGIN, false);
    }

    public static void setUserPickedConstellerationLogin(boolean picked) {
        setBooleanForKey(picked, HAS_PICKED_CONSTELLERATION_LOGIN);
    }

    public static void setUserCookie(String cookie) {
        setStringForKey(cookie, USER_COOKIE);
    }

    public static String getUserCookie() {
        // null rather than "" when no cookie is stored.
        return getStringForKey(USER_COOKIE, null);
    }

    public static void setTOThreadHold(int threadhold) {
        setIntForKey(threadhold, LOGIN_TIME_OUT_THREADHOLD_IN_SEC);
    }

    public static int getTOThreadHold() {
        return getIntForKey(LOGIN_TIME_OUT_THREADHOLD_IN_SEC, -1);
    }

    public static void setLastTouchedEventTimeStamp(long timeStamp) {
        setLongForKey(timeStamp, USER_LAST_INTERACT_APP_TIMESTAMP);
    }

    public static long getLastTouchedEventTimeStamp() {
        // 0 when unset.
        return getLongForKey(USER_LAST_INTERACT_APP_TIMESTAMP, 0);
    }

    /**
     * Notified from setCarbGoalValue() with the value just stored.
     */
    public interface CarbGoalObserver {
        void carbGoalDidUpdate(float updatedValue);
    }

    /**
     * Notified from setIsNumericCarb() with the value just stored.
     */
    public interface NumericCarbSettingObserver {
        void settingChanged(boolean isNumericCarb);
    }

    public static int getHealthDataValidationMigrationVersion() {
        // 0 when unset.
        return getIntForKey(HEALTH_DATA_VALIDATION_MIGRATION_VERSION,
                0);
    }

    public static void setHealthDataValidationMigrationVersion(int version) {
        setIntForKey(version, HEALTH_DATA_VALIDATION_MIGRATION_VERSION);
    }
}
