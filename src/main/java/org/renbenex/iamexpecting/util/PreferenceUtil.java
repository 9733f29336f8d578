/*
 * Persists the pregnancy app's settings and progress markers in Android SharedPreferences and
 * derives values from them: pregnancy and baby week numbers, height display strings and weights in
 * the chosen unit. Most accessors open the named store "i_am_expecting_preferences" in private
 * mode (0) on every call, while PREFS_IS_FIRST_RUN and the calendar settings use the default
 * shared preferences. Writes in this class use apply(), which updates the in-memory copy at once,
 * so a read straight after a write sees the new value. Due date, pregnancy date and units are
 * shared with MTPreferenceUtil, and status changes made through setPregnancyFinalStatus are pushed
 * to IAEPregnancyStatusManager.
 */
package org.renbenex.iamexpecting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.appwidget.WidgetUtil;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.survey.MTSurveyManager;
import org.renbenex.medtracker.util.MTJSONUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTResourceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Holds only static members; implementing the C constant interfaces brings constants such as
 * INCHES into scope without qualification.
 */
public class PreferenceUtil implements C.PreferenceData, C.PregnancyData,
        C.info_data_type {

    /**
     * Has 38 entries, indexes 0 to 37, and each one already carries its article and final period,
     * so it can end a sentence as it stands.
     */
    public static String[] BasySizeArray = { "a Poppy Seed.",
            "a Mustard Seed.", "a Sesame Seed.", "a Pea.", "a Blueberry.",
            "a Raspberry.", "a Cherry.", "a Kumquat.", "a Fig.", "a Lime.",
            "a Tangerine.", "a Nectarine.", "an Apple.", "an Avocado.",
            "an Onion.", "a Bell Pepper.", "a Mango.", "a Banana.", "a Carrot.",
            "a Papaya.", "a Pomegranate.", "a Grapefruit.", "a Zucchini.",
            "an Eggplant.", "a Cauliflower.", "an Iceberg Lettuce.",
            "a Butternut Squash.", "a Large cabbage.", "a Bunch of Asparagus.",
            "a Bok Choy.", "a Pineapple.", "a Cantaloupe.", "a Honey Dew.",
            "a Coconut.", "a Leek.", "a Celery Bunch.", "a Mini Watermelon.",
            "a Small Pumpkin." };

    /**
     * Key for the flag read and written by the pair below; it reads false until a value is stored.
     */
    private static final String PREFERENCE_FROM_BRANCH = "PREFERENCE_FROM_BRANCH";

    public static boolean getIsFromBranchIo() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean(PREFERENCE_FROM_BRANCH, false);
    }

    public static void setIsFromBranchIo(boolean isFromBranchIo) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean(PREFERENCE_FROM_BRANCH, isFromBranchIo);
        spe.apply();
    }

    /**
     * Tracked separately from PREFERENCES_MIGRATION; each migration flag reads false until its own
     * setter stores true.
     */
    private static final String PREFERENCES_2ND_MIGRATION = "2ND_PREFERENCE_MIGRATION";

    /**
     * Read only: false until setUnitsPreferencesMigration(true) has run.
     */
    public static boolean unitsPreferencesMigration() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean(PREFERENCES_2ND_MIGRATION, false);
    }

    public static void setUnitsPreferencesMigration(boolean migrationCompleted) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean(PREFERENCES_2ND_MIGRATION, migrationCompleted);
        spe.apply();
    }

    private static final String PREFERENCES_MIGRATION = "PREFERENCES_MIGRATION";

    public static boolean preferencesMigration() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean(PREFERENCES_MIGRATION, false);
    }

    public static void setPreferencesMigration(boolean migrationCompleted) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean(PREFERENCES_MIGRATION, migrationCompleted);
        spe.apply();
    }

    /**
     * Writes the "first_use" key of the named store, which is separate from PREFS_IS_FIRST_RUN
     * that isFirstRun reads from the default store.
     */
    @Deprecated
    public static void markFirstRunTracked(boolean firstRun) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("first_use", firstRun);
        spe.apply();
    }

    @Deprecated
    public static boolean isFirstRunTracked() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean("first_use", false);
    }

    /**
     * Defaults to false until an opt-out is stored.
     */
    public static boolean getCommerceOptOut() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean("never_show_commerce", false);
    }

    public static void setCommerceOptOut(boolean optOut) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("never_show_commerce", optOut);
        spe.apply();
    }

    public static void setLastCommerceDisplayWeek(int week) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putInt("last_commerce_display_week", week);
        spe.apply();
    }

    public static int getLastCommerceDisplayWeek() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // -1 means no week has been stored yet.
        return sp.getInt("last_commerce_display_week", -1);
    }

    /**
     * 0 when no count has been stored; the setter below overwrites the count rather than adding to
     * it.
     */
    public static long getECommerceDisplayCount() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("ecommerce_display_count", 0);
    }

    public static void setECommerceDisplayCount(long count) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("ecommerce_display_count", count);
        spe.apply();
    }

    /**
     * False until setSetupDone(true) is stored.
     */
    public static boolean isSetupDone() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean("setup_done", false);
    }

    public static void setSetupDone(boolean done) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("setup_done", done);
        spe.apply();
    }

    @Deprecated
    public static void incrementUsageCount() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // The new count is the stored value plus one, starting from 0 when the key is absent, so
        // the first call stores 1.
        long count = sp.getLong("usage_count", 0);
        Editor spe = sp.edit();
        spe.putLong("usage_count", count + 1);
        spe.apply();
    }

    @Deprecated
    public static long getUsageCount() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("usage_count", 0);
    }

    /**
     * Reads the default shared preferences, not the named store, and defaults to true, so a fresh
     * install counts as a first run until markFirstRun stores false.
     */
    public static boolean isFirstRun() {
        Context c = MTApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getBoolean("PREFS_IS_FIRST_RUN", true);
    }

    public static void markFirstRun() {
        Context c = MTApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Editor spe = sp.edit();
        spe.putBoolean("PREFS_IS_FIRST_RUN", false);
        spe.apply();
    }

    /**
     * False when nothing was stored yet (TextUtils.isEmpty covers null and empty) or when the
     * stored name differs from the running version name, ignoring case; so each new version name
     * makes this false again until setVersionChangesDisplayed runs.
     */
    public static boolean areVersionChangesDisplayed() {
        String displayed = getVersionChangesDisplays();
        return !TextUtils.isEmpty(displayed)
                && displayed.equalsIgnoreCase(MTValues.getVersionName());
    }

    public static String getVersionChangesDisplays() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getString("last_display_version_changes", "");
    }

    /**
     * Stores the current version name, so areVersionChangesDisplayed returns true until the app
     * reports a different version name.
     */
    public static void setVersionChangesDisplayed() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putString("last_display_version_changes",
                MTValues.getVersionName());
        spe.apply();
    }

    /**
     * The setter below can only store true; nothing in this class sets the flag back to false.
     */
    public static boolean getMigrationDone() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean("migration_hapi", false);
    }

    public static void setMigrationDone() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("migration_hapi", true);
        spe.apply();
    }

    public static boolean getHasBabyInfo() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp
                .getBoolean("hasBabyInfo", false);
    }

    /**
     * Always stores true; resetBabyInfo below is the only way in this class to store false, and
     * removeAllBabyEntryInfo calls it.
     */
    public static void setHasBabyInfo() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("hasBabyInfo", true);
        spe.apply();
    }

    public static void resetBabyInfo() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("hasBabyInfo", false);
        spe.apply();
    }

    public static long getConfigsLastSyncTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // -1 when configs have never been synced.
        return sp.getLong("configs_last_sync_time", -1);
    }

    public static void setConfigsLastSyncTime(long time) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("configs_last_sync_time", time);
        spe.apply();
    }

    public static void setLastLoginPromptTime(long timeInMillis) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("lastLoginPromptAt", timeInMillis);
        spe.apply();
    }

    public static long getLastLoginPromptTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // -1 means no login prompt time was stored; getDaysSinceLastLogin turns that case into
        // 1000 days.
        return sp.getLong("lastLoginPromptAt", -1);
    }

    public static void setLastPromotionalPromptTime(long timeInMillis) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("last_promotional_prompt_time",
                timeInMillis);
        spe.apply();
    }

    /**
     * Unlike the other getters, this one can write: when no time is stored, it saves the current
     * time and reads it back, so the first call starts the clock and returns now. The recursive
     * call ends because apply() has already put the value in memory, so the second read no longer
     * sees -1. getPreferencesJSON triggers this write too.
     */
    public static long getLastPromotionalPromptTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        long time = sp.getLong(
                "last_promotional_prompt_time", -1);
        if (time == -1) {
            setLastPromotionalPromptTime(Calendar.getInstance()
                    .getTimeInMillis());
            time = getLastPromotionalPromptTime();
        }
        return time;
    }

    public static void setShowPromotionalPrompt(boolean showPrompt) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("show_promotional_prompt",
                showPrompt);
        spe.apply();
    }

    /**
     * Defaults to true, so the flag reads as set until setShowPromotionalPrompt(false) is stored.
     */
    public static boolean getShowPromotionalPrompt() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean(
                "show_promotional_prompt", true);
    }

    /**
     * Whole days since the stored login prompt time, truncated by integer division at each step.
     * Example: a gap of 36 hours is 129,600,000 ms, giving 129,600 s, 2,160 min, 36 h and finally
     * 1 day. A stored time later than now gives 0 or a negative count.
     */
    public static long getDaysSinceLastLogin() {
        long nDays;
        long lastLoginTime = getLastLoginPromptTime();
        if (-1 == lastLoginTime) {
            // With no stored time the result is a fixed 1000 rather than -1, so this branch reads
            // as a long gap to any caller comparing against a day count.
            nDays = 1000;
        } else {
            long nDiff = new Date().getTime() - lastLoginTime;
            long nSeconds = nDiff / 1000;
            long nMin = nSeconds / 60;
            long nHours = nMin / 60;
            nDays = nHours / 24;
        }

        return nDays;
    }

    /**
     * Starts from 0 when the key is absent, so the first call stores 1.
     */
    public static void incrementDataSaveCount() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        long count = sp.getLong("data_save_count", 0);
        Editor spe = sp.edit();
        spe.putLong("data_save_count", count + 1);
        spe.apply();
    }

    public static long getDataSaveCount() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("data_save_count", 0);
    }

    public static void setPromptToRate(boolean promptToRate) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putBoolean("prompt_to_rate", promptToRate);
        spe.apply();
    }

    /**
     * Defaults to true until setPromptToRate(false) is stored.
     */
    public static boolean isPromptToRate() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getBoolean("prompt_to_rate", true);
    }

    public static void setLastPromptToRateTime(long timeInMillis) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("last_prompt_to_rate_at", timeInMillis);
        spe.apply();
    }

    public static long getLastPromptToRateTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // -1 when no rating prompt time was stored.
        return sp.getLong("last_prompt_to_rate_at", -1);
    }

    public static void setAverageCycleLength(int length) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putInt("averageCycleLength", length);
        spe.apply();
    }

    public static int getAverageCycleLength() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // 28 days is returned when no length has been stored.
        return sp.getInt("averageCycleLength", 28);
    }

    /**
     * Pairs each status with the exact string persisted under "pregnancyFinalStatus"; toString
     * returns that string, not the constant name, so CHILDBIRTH prints as "childBirth".
     */
    public enum PREG_FINAL_STATUS {
        DUE("due"), CHILDBIRTH("childBirth"), MISCARRIAGE("miscarriage"), RESET(
                "reset");

        private final String name;

        private PREG_FINAL_STATUS(String s) {
            name = s;
        }

        /**
         * Case-sensitive comparison with the stored string; null gives false instead of throwing.
         */
        public boolean equalsName(String otherName) {
            return otherName == null ? false : name.equals(otherName);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Final status choices can be "due", "childBirth", "miscarriage" or
     * "reset"
     * 
     * @param status
     */
    private static void setPregnancyFinalStatus(String status) {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putString("pregnancyFinalStatus", status);
        spe.apply();
        // The status is read back through getPregnancyStatus after apply(), so listeners receive
        // the value just written; a string outside the four choices is stored as given but
        // reported to listeners as DUE.
        IAEPregnancyStatusManager.getInstance().notifyPregnancyStatusChange(
                getPregnancyStatus());
    }

    private static String getPregnancyFinalStatus() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        // A missing key reads as "due", so a fresh install is treated as an ongoing pregnancy.
        // Every read is also logged through MTDebug.
        String s = sp.getString("pregnancyFinalStatus", "due");
        MTDebug.log("Final status: " + s);
        return s;
    }

    /**
     * Maps the stored string to an enum constant, reading the store once per check; matching is
     * exact and case-sensitive, and any unrecognised value, like the "due" default, leaves DUE.
     * Example: a stored "Reset" matches none of the three checks and yields DUE.
     */
    public static PREG_FINAL_STATUS getPregnancyStatus() {
        PREG_FINAL_STATUS status = PREG_FINAL_STATUS.DUE;
        if (getPregnancyFinalStatus().equals("childBirth"))
            status = PREG_FINAL_STATUS.CHILDBIRTH;
        if (getPregnancyFinalStatus().equals("miscarriage"))
            status = PREG_FINAL_STATUS.MISCARRIAGE;
        if (getPregnancyFinalStatus().equals("reset"))
            status = PREG_FINAL_STATUS.RESET;
        return status;
    }

    /**
     * RESET and a null argument both reach the else branch, so null stores "reset". Every branch
     * goes through setPregnancyFinalStatus and so notifies listeners.
     */
    public static void setPregnancyStatus(PREG_FINAL_STATUS status) {
        if (status == PREG_FINAL_STATUS.DUE)
            setPregnancyFinalStatus("due");
        else if (status == PREG_FINAL_STATUS.CHILDBIRTH)
            setPregnancyFinalStatus("childBirth");
        else if (status == PREG_FINAL_STATUS.MISCARRIAGE)
            setPregnancyFinalStatus("miscarriage");
        else
            setPregnancyFinalStatus("reset");
    }

    /**
     * Order matters: the date is stored through MTPreferenceUtil first, so listeners notified by
     * the "due" status write run only after that call has returned; the update time is stamped
     * last.
     */
    public static void setDueDate(int yr, int month, int dayOfMonth) {
        MTPreferenceUtil.setDueDate(yr, month, dayOfMonth);
        setPregnancyFinalStatus("due");

        setDueDateUpdatedTime();
    }

    /**
     * -1 until setDueDate or setDueDateUpdatedTime has run; values are epoch milliseconds from new
     * Date().
     */
    public static long getDueDateUpdatedTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("lut_due_date", -1);
    }

    public static void setDueDateUpdatedTime() {
        long time = new Date().getTime();
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("lut_due_date", time);
        spe.apply();
    }

    /**
     * Reads a per-field key of this store that nothing in this class writes; the current due date
     * is read through MTPreferenceUtil.getDueDate.
     */
    @Deprecated
    public static int getDueDateYear() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp
                .getInt("dueDateYear", -1);
    }

    @Deprecated
    public static int getDueDateMonth() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt("dueDateMonth",
                -1);
    }

    @Deprecated
    public static int getDueDateDay() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt("dueDateDay",
                -1);
    }

    @Deprecated
    public static String getDueDateString(String dateFormat) {
        // Null when MTPreferenceUtil has no due date; otherwise formatted with the caller's
        // pattern, such as the "yyyy-MM-dd" used by getPreferencesJSON.
        Calendar dueDate = MTPreferenceUtil.getDueDate();
        return dueDate != null ? DateUtil.formatDateToLocal(dueDate.getTime(),
                dateFormat) : null;
    }

    /**
     * Pregnancy week for weekly content, kept within 1 to 45: whole weeks from MTPreferenceUtil's
     * pregnancy date to today's local midnight. Examples: with no pregnancy date, or one after
     * today, the result is 1; a 20-day gap gives 20 / 7 = 2; a 3-day gap gives 0, raised to 1; a
     * 330-day gap gives 47, capped at 45.
     */
    public static long getWeeksForWeeklyInfo() {
        Calendar c = MTPreferenceUtil.getPregnancyDate();
        long nWeeks = 1; // minimum of 1
        Calendar currentDate = DateUtil.getTodayMidnightInLocal();

        if (c != null && !currentDate.before(c)) {
            long difference = DateUtil.getDifferenceInDays(c, currentDate);
            nWeeks = difference / 7;
            // maximum of 45
            if (nWeeks > 45) {
                nWeeks = 45;
            } else if (nWeeks < 1) {
                nWeeks = 1;
            }
        }
        return nWeeks;
    }

    /**
     * Like getWeeksForWeeklyInfo but for a given date and without the 1 to 45 clamp: a date in the
     * first six days after the pregnancy date gives 0, a date before it or a missing pregnancy
     * date gives 1, and large gaps are not capped. dateToCheck is only dereferenced when a
     * pregnancy date exists.
     */
    public static long getWeeksForWeeklyInfoBaseOnDate(Calendar dateToCheck) {
        Calendar c = MTPreferenceUtil.getPregnancyDate();
        long nWeeks = 1;

        if (c != null && !dateToCheck.before(c)) {
            long difference = DateUtil.getDifferenceInDays(c, dateToCheck);
            nWeeks = difference / 7;
            if (nWeeks < 0)
                nWeeks = 0;
        }
        return nWeeks;
    }

    /**
     * Whole weeks since the stored arrival date, or -1 when no arrival date is stored or
     * dateToCheck is before it. Example: a 15-day difference gives 15 / 7 = 2.
     */
    public static long getBabyWeeksBaseOnDate(Calendar dateToCheck) {
        Calendar c = getArrivalDate();
        long nWeeks = -1;
        if (c != null && !dateToCheck.before(c)) {
            long difference = DateUtil.getDifferenceInDays(c, dateToCheck);
            nWeeks = difference / 7;
            if (nWeeks < 0)
                nWeeks = 0;
        }
        return nWeeks;
    }

    public static int getToDoItemChecked(long week) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        String TODO_LIST_WITH_WEEK = "todo_list" + week;
        return sp.getInt(TODO_LIST_WITH_WEEK, 0);
    }

    public static void setToDoItemChecked(long week, int value) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        String TODO_LIST_WITH_WEEK = "todo_list" + week;
        spe.putInt(TODO_LIST_WITH_WEEK, value);
        spe.apply();
    }

    /**
     * Writes the date and the "childBirth" status in one edit, directly rather than through
     * setPregnancyFinalStatus, so no status listener is notified here. Passing -1 for all three
     * fields makes getArrivalDate return null, but the status is still set to "childBirth".
     */
    public static void setArrivalDate(int yr, int month, int dayOfMonth) {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putInt("arrivalDateYear", yr);
        spe.putInt("arrivalDateMonth", month);
        spe.putInt(
                "arrivalDateDay", dayOfMonth);
        spe.putString("pregnancyFinalStatus",
                "childBirth");
        spe.apply();
    }

    public static int getArrivalDateYear() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt(
                "arrivalDateYear", -1);
    }

    public static int getArrivalDateMonth() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt(
                "arrivalDateMonth", -1);
    }

    public static int getArrivalDateDay() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt(
                "arrivalDateDay", -1);
    }

    public static Calendar getArrivalDate() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);

        int yr = sp.getInt(
                "arrivalDateYear", -1);
        int month = sp.getInt(
                "arrivalDateMonth", -1);
        int day = sp.getInt(
                "arrivalDateDay", -1);

        // A date exists only if all three fields are 0 or more; any -1, the default or a cleared
        // value, gives null. GregorianCalendar counts months from 0 and is lenient, so a day such
        // as 32 rolls into the next month rather than failing. The result is passed through
        // DateUtil.getLocalMidnight.
        Calendar calendar = yr > -1 && month > -1 && day > -1 ? DateUtil
                .getLocalMidnight(new GregorianCalendar(yr, month, day)) : null;
        return calendar;
    }

    public static String getArrivalDateString(String dateFormat) {
        Calendar arrivalDate = getArrivalDate();
        // Null when no arrival date is stored.
        return arrivalDate != null ? DateUtil.formatDateToLocal(
                arrivalDate.getTime(), dateFormat) : null;
    }

    /**
     * All three fields go in one edit; passing -1 makes each getter below return -1, the same as
     * when nothing was stored.
     */
    public static void setLastPeriodDate(int yr, int month, int dayOfMonth) {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putInt("lastPeriodYear", yr);
        spe.putInt("lastPeriodMonth",
                month);
        spe.putInt("lastPeriodDay",
                dayOfMonth);
        spe.apply();
    }

    public static int getLastPeriodYear() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp
                .getInt("lastPeriodYear", -1);
    }

    public static int getLastPeriodMonth() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt(
                "lastPeriodMonth", -1);
    }

    public static int getLastPeriodDay() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getInt("lastPeriodDay",
                -1);
    }

    /**
     * Uses the newest weight from IAEDAO when one exists, otherwise the rounded pre-pregnancy
     * weight in pounds. Either value is treated as pounds: when the user's unit is KG it is
     * multiplied by LB_TO_KG, and for any other unit, including null, it is returned unchanged.
     */
    public static float getRecentWeightPerCurrentUnit() {
        // Try to get recent weight
        IAEDAO dao = IAEDAO.getInstance();
        MTHealthData mRecentWeight = dao.getMostRecentWeight();
        MTDebug.log("Inside getRecentWeightPerCurrentUnit and mRecentWeight is "
                + mRecentWeight);
        float result;
        if (mRecentWeight != null) {
            result = mRecentWeight.getValueAsFloat();
        } else {
            result = getPrePregWeightInLb();
            MTDebug.log("getPrePreWeightInLB " + result);
        }

        MTUnits.Weight units = MTPreferenceUtil.getWeightUnits();
        if (units == MTUnits.Weight.KG) {
            result *= MTC.units.LB_TO_KG;
        }

        return result;
    }

    @Deprecated
    public static String getWeightUnits() {
        // Reads the "weight_units" key of this store with "lb" as default; the setter below stores
        // units through MTPreferenceUtil, not under this key.
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getString("weight_units", "lb");
    }

    @Deprecated
    public static void setWeightUnits(MTUnits.Weight units) {
        // The unit is stored through MTPreferenceUtil before lut_weight_units is stamped with the
        // current time.
        MTPreferenceUtil.setWeightUnits(units);

        setWeightUnitsUpdatedTime();
    }

    public static long getWeightUnitsUpdatedTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("lut_weight_units", -1);
    }

    public static void setWeightUnitsUpdatedTime() {
        long time = new Date().getTime();
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("lut_weight_units", time);
        spe.apply();
    }

    @Deprecated
    public static String getLengthUnits() {
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(
                "i_am_expecting_preferences", 0);
        return sp.getString("length_units", "in");
    }

    @Deprecated
    public static void setLengthUnits(String units) {
        // The unit is stored through MTPreferenceUtil.setHeightUnits, then lut_height_units is
        // stamped with the current time.
        MTPreferenceUtil.setHeightUnits(units);
        setHeightUnitsUpdatedTime();
    }

    public static long getHeightUnitsUpdatedTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("lut_height_units", -1);
    }

    public static void setHeightUnitsUpdatedTime() {

        long time = new Date().getTime();

        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("lut_height_units", time);
        spe.apply();
    }

    /**
     * Stores the inches value as given and a centimetre value rounded to at most two decimals,
     * then stamps lut_height. The formatter uses an explicit '.' separator, so the string it
     * produces parses back with the same symbols whatever the device locale.
     */
    public static void setHeightInInches(float heightInInch) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        DecimalFormatSymbols custom = new DecimalFormatSymbols(new Locale("en",
                "en"));
        custom.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#.##", custom);
        Editor spe = sp.edit();

        spe.putFloat("heightInInches", heightInInch);
        float heightInCM = heightInInch * MTC.units.IN_TO_CM;

        try {
            // Format then parse rounds to two places with DecimalFormat's default half-even mode;
            // for example a product of 165.1234 becomes "165.12" and is stored as 165.12f.
            heightInCM = df.parse(df.format(heightInCM)).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
            // Truncate to the nearest integer value
            heightInCM = (int) heightInCM;
        }

        spe.putFloat("heightInCM", heightInCM);
        spe.apply();
        setHeightUpdatedTime();
    }

    /**
     * The reverse path: centimetres are stored as given and inches unrounded, unlike
     * setHeightInInches, which rounds the derived centimetres.
     */
    public static void setHeightInCm(float heightInCm) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putFloat("heightInCM", heightInCm);
        float heightInInch = heightInCm * MTC.units.CM_TO_IN;
        spe.putFloat("heightInInches", heightInInch);

        spe.apply();
        setHeightUpdatedTime();
    }

    public static float getHeightInInches() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getFloat("heightInInches", 0.0f);
    }

    public static float getHeightInCm() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getFloat("heightInCM", 0.0f);
    }

    public static long getHeightUpdatedTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp.getLong("lut_height", -1);
    }

    public static void setHeightUpdatedTime() {
        long time = new Date().getTime();

        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("lut_height", time);
        spe.apply();
    }

    /**
     * INCHES selects a feet-and-inches string and any other type selects centimetres; a stored
     * height of 0, the default, gives an empty string.
     */
    public static String getHeightString(int heightType) {
        String heightString = "";
        if (heightType == INCHES) {
            float heightInInches = getHeightInInches();
            if (heightInInches > 0) {
                // Feet are truncated and the remainder rounded: 65.7 in gives 5 ft and round(5.7)
                // = 6 in. A remainder that rounds up to 12 is carried into feet: 71.6 in gives 5
                // ft and round(11.6) = 12, shown as 6 ft, 0 in.
                int feet = (int) (heightInInches / 12);
                int inch = Math.round(heightInInches - feet * 12);
                if (inch == 12) {
                    feet++;
                    inch = 0;
                }
                heightString = feet + " " + MTResourceUtil.getStringForUnits("ft") + ", " + inch + " "
                        + MTResourceUtil.getStringForUnits("in");
            }
        } else {
            float heightCM = getHeightInCm();
            if (heightCM > 0) {
                // The float is printed with Java's default conversion, so 165.0 shows as "165.0".
                heightString = heightCM + " " + MTResourceUtil.getStringForUnits("cm");
            }
        }
        return heightString;
    }

    /**
     * Both keys are written in one edit so pounds and kilograms stay in step; the kilogram value
     * is not rounded here but by getPrePregWeightInKG when read.
     */
    public static void setPrePregWeightInLb(float pounds) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putFloat("weightInLb", pounds);
        float weightInKg = pounds * MTC.units.LB_TO_KG;
        spe.putFloat("weightInKG", weightInKg);
        spe.apply();
    }

    /**
     * Mirror of setPrePregWeightInLb with kilograms as the source value.
     */
    public static void setPrePregWeightInKG(float weightInKG) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putFloat("weightInKG", weightInKG);
        float weightInLb = weightInKG * MTC.units.KG_TO_LB;
        spe.putFloat("weightInLb", weightInLb);
        spe.apply();
    }

    /**
     * Returns the stored pounds rounded to two decimals by formatting and parsing with the "#.##"
     * formatter from MTViewUtil, so 150.456 reads back as 150.46; 0 when nothing is stored.
     */
    public static float getPrePregWeightInLb() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        DecimalFormat df = MTViewUtil.getDecimalFormatter("#.##");
        float weightInLb = sp.getFloat("weightInLb", 0.0f);
        String weightString = "" + weightInLb;
        if (weightString.trim().equals("."))
            weightInLb = 0;

        try {
            weightInLb = df.parse(df.format(weightInLb)).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
            // Truncate to the nearest integer value
            weightInLb = (int) weightInLb;
        }

        return weightInLb;
    }

    /**
     * Same rounding as getPrePregWeightInLb, applied to the kilogram key.
     */
    public static float getPrePregWeightInKG() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        DecimalFormat df = MTViewUtil.getDecimalFormatter("#.##");
        float weightInKG = sp.getFloat("weightInKG", 0.0f);
        String weightString = "" + weightInKG;
        if (weightString.trim().equals("."))
            weightInKG = 0;

        try {
            weightInKG = df.parse(df.format(weightInKG)).floatValue();
        } catch (ParseException e) {
            e.printStackTrace();
            // Truncate to the nearest integer value
            weightInKG = (int) weightInKG;
        }
        return weightInKG;
    }

    /**
     * Writes all four fields in one edit, replacing any earlier values, and then stamps
     * lut_doctor_info.
     */
    public static void saveDoctorInfo(String name, String phone1,
            String phone2, String address) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putString("doctor_name", name);
        spe.putString("doctor_phone_1", phone1);
        spe.putString("doctor_phone_2", phone2);
        spe.putString("doctor_address", address);
        spe.apply();
        setDoctorInfoUpdatedTime();
    }

    /**
     * Hospital details share the lut_doctor_info timestamp with the doctor details, so saving
     * either one updates the same time.
     */
    public static void saveHospitalInfo(String name, String phone, String address) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putString("hospital_name", name);
        spe.putString("hospital_phone", phone);
        spe.putString("hospital_address", address);
        spe.apply();
        setDoctorInfoUpdatedTime();
    }

    /**
     * Returns a new map on each call with all four keys present; unsaved fields read as "", so
     * Hashtable, which rejects null values, always receives a string.
     */
    public static Map<String, String> getDoctorInfo() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Map<String, String> doctor = new Hashtable<String, String>();
        doctor.put("doctor_name",
                sp.getString("doctor_name", ""));
        doctor.put("doctor_phone_1",
                sp.getString("doctor_phone_1", ""));
        doctor.put("doctor_phone_2",
                sp.getString("doctor_phone_2", ""));
        doctor.put("doctor_address",
                sp.getString("doctor_address", ""));

        return doctor;
    }

    public static Map<String, String> getHospitalInfo() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Map<String, String> hospital = new Hashtable<String, String>();
        hospital.put("hospital_name",
                sp.getString("hospital_name", ""));
        hospital.put("hospital_phone",
                sp.getString("hospital_phone", ""));
        hospital.put("hospital_address",
                sp.getString("hospital_address", ""));

        return hospital;
    }

    public static long getDoctorInfoUpdatedTime() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        return sp
                .getLong("lut_doctor_info", -1);
    }

    public static void setDoctorInfoUpdatedTime() {
        long time = new Date().getTime();
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putLong("lut_doctor_info", time);
        spe.apply();
    }

    public static void setBabyPhotoPath(String path) {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        spe.putString("baby_photo_path", path);
        spe.apply();
    }

    public static String getBabyPhotoPath() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        // Null when no path is stored.
        return sp.getString("baby_photo_path", null);
    }

    public static void saveBabyEntryInfo(String key, String value) {
        // Only keys beginning with "baby_" are written; other keys, and null, are ignored without
        // error. getBabyEntryInfo below applies the same check and returns null for them.
        if (key != null && key.startsWith("baby_")) {
            SharedPreferences sp = MTApp.getContext()
                    .getSharedPreferences("i_am_expecting_preferences", 0);
            Editor spe = sp.edit();
            spe.putString(key, value);
            spe.apply();
        }
    }

    public static String getBabyEntryInfo(String key) {
        String value = null;
        if (key != null && key.startsWith("baby_")) {
            SharedPreferences sp = MTApp.getContext()
                    .getSharedPreferences("i_am_expecting_preferences", 0);
            value = sp.getString(key, null);
        }
        return value;
    }

    /**
     * Clears the hasBabyInfo flag, then removes every key named by a public field of
     * C.baby_info_for_share_preference, read by reflection. field.get(null) works only for static
     * fields and the cast needs a String value; fields failing either step are skipped. Each
     * removal is a separate edit, and removeBabyEntryInfo leaves keys without the "baby_" prefix
     * in place.
     */
    public static void removeAllBabyEntryInfo() {
        resetBabyInfo();
        Class<?> baby_info_data_type = C.baby_info_for_share_preference.class;
        for (Field field : baby_info_data_type.getFields()) {
            try {
                String key = (String) field.get(null);
                removeBabyEntryInfo(key);
            } catch (Exception e) {
                continue;
            }
        }
    }

    private static void removeBabyEntryInfo(String key) {
        if (key != null && key.startsWith("baby_")) {
            SharedPreferences sp = MTApp.getContext()
                    .getSharedPreferences("i_am_expecting_preferences", 0);
            Editor spe = sp.edit();
            spe.remove(key);
            spe.apply();
        }
    }

    /**
     * Icon indexes are shifted by one in the key, so icon 0 is stored as "PREFS_ICON_1". Values
     * live in the default shared preferences and read null when unset.
     */
    public static String getCalendarIconProperty(int icon) {
        Context c = MTApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getString("PREFS_ICON_" + (icon + 1), null);
    }

    public static void setCalendarIconProperty(int icon, String property) {
        Context c = MTApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Editor spe = sp.edit();
        spe.putString("PREFS_ICON_" + (icon + 1), property);
        spe.apply();
    }

    public static void setIsCalendarPromptDisplayed(boolean isDisplayed) {
        Context c = MTApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        Editor spe = sp.edit();
        spe.putBoolean("calendar_first_use", isDisplayed);
        spe.apply();
    }

    /**
     * Default store; false until setIsCalendarPromptDisplayed(true) is stored.
     */
    public static boolean getIsCalendarPromptDisplayed() {
        Context c = MTApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getBoolean("calendar_first_use", false);
    }

    /**
     * All removals go into one edit and are applied together. Keys for weeks 0 to 45 are removed,
     * matching the range getWeeksForWeeklyInfo can return.
     */
    public static void resetToDoItems() {
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences("i_am_expecting_preferences", 0);
        Editor spe = sp.edit();
        // remove the to-do items of weeks 0 to 45
        String TODO_LIST_WITH_WEEK = "todo_list";
        for (int i = 0; i <= 45; i++) {
            spe.remove(TODO_LIST_WITH_WEEK + i);
        }
        spe.apply();
    }

    /**
     * Each step applies its own edit, so the reset is a series of writes rather than one; the
     * widgets are refreshed last, after the writes above. Height, units and doctor or hospital
     * details are left as they are.
     */
    public static void resetPreferenceDataForNewPregnancy() {
        // 1. Reset to-do items
        resetToDoItems();
        // 2. Remove arrival date and due date
        setArrivalDate(-1, -1, -1);
        // Stored without setDueDate: its "due" notification would have the weekly reminder store
        // a new due date 280 days ahead.
        MTPreferenceUtil.setDueDate(-1, -1, -1);
        // 3. Remove last period date
        setLastPeriodDate(-1, -1, -1);
        // This call must stay after setArrivalDate above, which writes "childBirth"; only this
        // later write leaves the status at "reset" and notifies listeners. Moved earlier, the
        // status would end up as "childBirth".
        setPregnancyFinalStatus("reset");
        setPrePregWeightInLb(0); // reset weight to 0--> height should remain

        // 4. Remove baby names, etc.
        removeAllBabyEntryInfo();

        // 5. Remove answers to surveys
        MTSurveyManager.getSharedManager().clearAllSurveyHistory();

        // 6. The widgets go back to asking for a due date
        new WidgetUtil().updateWidgets(MTApp.getContext());
    }

    /**
     * Builds a diagnostic snapshot of stored values, mostly under their preference key names.
     * putOpt skips null values, so a missing due date string, arrival date string or calendar icon
     * leaves its key out, while the three Calendar fields are written as the text "null". Reading
     * last_promotional_prompt_time here stores the current time if none was saved.
     */
    public static JSONObject getPreferencesJSON() {
        JSONObject prefs = new JSONObject();
        try {
            prefs.putOpt("never_show_commerce", getCommerceOptOut());
            prefs.putOpt("last_commerce_display_week",
                    getLastCommerceDisplayWeek());
            prefs.putOpt("ecommerce_display_count",
                    getECommerceDisplayCount());
            prefs.putOpt("setup_done", isSetupDone());
            prefs.putOpt("usage_count", getUsageCount());
            prefs.putOpt("migration_hapi", getMigrationDone());
            prefs.putOpt("configs_last_sync_time", getConfigsLastSyncTime());
            prefs.putOpt("lastLoginPromptAt",
                    getLastLoginPromptTime());
            prefs.putOpt("last_promotional_prompt_time",
                    getLastPromotionalPromptTime());
            prefs.putOpt("data_save_count", getDataSaveCount());
            prefs.putOpt("averageCycleLength", getAverageCycleLength());
            // The raw stored string is exported, defaulting to "due", not the enum from
            // getPregnancyStatus.
            prefs.putOpt("pregnancyFinalStatus", getPregnancyFinalStatus());
            Calendar cDueDate = MTPreferenceUtil.getDueDate();
            if (cDueDate != null) {
                // The text includes the calendar's time zone name, so the snapshot shows which
                // zone the date was built in.
                prefs.putOpt("due_date",
                        cDueDate.getTime().toString() + " TimeZone: "
                                + cDueDate.getTimeZone().getDisplayName());
            } else {
                prefs.putOpt("due_date", "null");
            }
            prefs.putOpt("dueDate String", getDueDateString("yyyy-MM-dd"));
            prefs.putOpt("getWeeksForWeeklyInfo", getWeeksForWeeklyInfo());

            Calendar cArrivalDate = getArrivalDate();
            if (cArrivalDate != null) {
                prefs.putOpt("arrival_date",
                        cArrivalDate.getTime().toString() + " TimeZone: "
                                + cArrivalDate.getTimeZone().getDisplayName());
            } else {
                prefs.putOpt("arrival_date", "null");
            }
            prefs.putOpt("arrival_date String",
                    getArrivalDateString("yyyy-MM-dd"));
            Calendar cPregDate = MTPreferenceUtil.getPregnancyDate();
            if (cPregDate != null) {
                prefs.putOpt("pregnancyDate",
                        cPregDate.getTime().toString() + " TimeZone: "
                                + cPregDate.getTimeZone().getDisplayName());
            } else {
                prefs.putOpt("pregnancyDate", "null");
            }

            prefs.putOpt("lastPeriodYear", getLastPeriodYear());
            prefs.putOpt("lastPeriodMonth", getLastPeriodMonth());
            prefs.putOpt("lastPeriodDay", getLastPeriodDay());
            prefs.putOpt("weight_units",
                    MTPreferenceUtil.getWeightUnits());
            prefs.putOpt("length_units",
                    MTPreferenceUtil.getHeightUnits());

            prefs.putOpt("heightInInches",
                    getHeightInInches());
            prefs.putOpt("heightInCM", getHeightInCm());
            prefs.putOpt("height_string_inches", getHeightString(INCHES));
            prefs.putOpt("height_string_cm", getHeightString(0));

            prefs.putOpt("weightInLb",
                    getPrePregWeightInLb());
            prefs.putOpt("weightInKG",
                    getPrePregWeightInKG());

            Map<String, String> dctinfo = getDoctorInfo();
            prefs.putOpt("doctor_info", MTJSONUtil.getJSONObject(dctinfo));
            dctinfo = getHospitalInfo();
            prefs.putOpt("hospital_info", MTJSONUtil.getJSONObject(dctinfo));

            // Indexes 0 to 8 map to keys PREFS_ICON_1 through PREFS_ICON_9 through
            // getCalendarIconProperty.
            for (int i = 0; i < 9; i++) {
                String dataKey = getCalendarIconProperty(i);
                prefs.putOpt("icon_" + i, dataKey);
            }

        } catch (JSONException e) {
            // A JSONException stops the remaining puts; the object is returned with whatever was
            // added before it.
            e.printStackTrace();
        }
        return prefs;
    }

    /**
     * Reads the kilogram key when the unit is KG and the pound key otherwise, including a null
     * unit; both getters round to two decimals. Unlike getRecentWeightPerCurrentUnit, no
     * conversion is done here.
     */
    public static float getPrePregnancyWeightPerCurrentUnit() {
        float weight = 0;
        MTUnits.Weight units = MTPreferenceUtil.getWeightUnits();
        if (units != null && units == MTUnits.Weight.KG) {
            weight = getPrePregWeightInKG();
        } else {
            weight = getPrePregWeightInLb();
        }
        return weight;
    }
}
