/*
 * Picks which home-screen card types to show for a pregnancy week and day, and builds calendar
 * items for a month from stored health data. The card tables are fixed string arrays. The methods
 * choose a table by week range, stored pregnancy status and whether the baby has arrived, and use
 * the day as the row index. For a month, getDayItemsForMonth finds the month's first day, queries
 * every app field for each day, keeps the newest entry per field and turns each day's map into a
 * flagged MTCalendarDayItem. The pregnancy week, the birthday date and the forum title come from
 * the stored due date and arrival date.
 */
package org.renbenex.iamexpecting.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.IAEApplication;
import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class IAEDataUtil extends MTHealthDataUtil implements C.info_data_type,
        C.PreferenceData {
    /**
     * There are seven rows, one per day index 0 to 6, and each row lists card types in display
     * order. It is used for weeks 0 to 35.
     */
    private static String[][] daily_cell_types = {
            new String[]{"baby_progress",
                    "fetal_video", "show_weight",
                    "learn_more"},
            new String[]{"body_progress",
                    "pregnancy_video", "show_weight",
                    "learn_more"},
            new String[]{"top_symptom_one",
                    "pregnancy_article", "show_weight",
                    "learn_more"},
            new String[]{"top_symptom_two",
                    "top_symptom_three", "show_weight",
                    "learn_more"},
            new String[]{"top_symptom_three",
                    "top_symptom_one", "show_weight",
                    "learn_more"},
            new String[]{"symptom_recap",
                    "todo_list", "show_weight",
                    "learn_more"},
            new String[]{"add_symptom",
                    "health_tip", "show_weight",
                    "learn_more"},};

    /**
     * Same rows as the daily table, with a baby_arrived_question card added before learn_more. It
     * is used for weeks 36 to 40 while the baby has not arrived.
     */
    private static String[][] check_arrived_cell_types = {
            new String[]{"baby_progress",
                    "fetal_video", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},
            new String[]{"body_progress",
                    "pregnancy_video", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},
            new String[]{"top_symptom_one",
                    "pregnancy_article", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},
            new String[]{"top_symptom_two",
                    "top_symptom_three", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},
            new String[]{"top_symptom_three",
                    "top_symptom_one", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},
            new String[]{"symptom_recap",
                    "todo_list", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},
            new String[]{"add_symptom",
                    "health_tip", "show_weight",
                    "baby_arrived_question",
                    "learn_more"},};

    /**
     * Used for weeks 36 to 40 once the baby has arrived. Its rows match the daily table.
     */
    private static String[][] arrived_cell_types = {
            new String[]{"baby_progress",
                    "fetal_video", "show_weight",
                    "learn_more"},
            new String[]{"body_progress",
                    "pregnancy_video", "show_weight",
                    "learn_more"},
            new String[]{"top_symptom_one",
                    "pregnancy_article", "show_weight",
                    "learn_more"},
            new String[]{"top_symptom_two",
                    "top_symptom_three", "show_weight",
                    "learn_more"},
            new String[]{"top_symptom_three",
                    "top_symptom_one", "show_weight",
                    "learn_more"},
            new String[]{"symptom_recap",
                    "todo_list", "show_weight",
                    "learn_more"},
            new String[]{"add_symptom",
                    "health_tip", "show_weight",
                    "learn_more"},};

    /**
     * Seven day rows used for baby weeks 0 to 2. Each row ends with baby_announcement and
     * learn_more.
     */
    private static String[][] postpartum_3_week_cell_types = {
            new String[]{"baby_progress",
                    "fetal_video", "show_weight",
                    "baby_announcement",
                    "learn_more"},
            new String[]{"body_progress",
                    "pregnancy_video", "show_weight",
                    "baby_announcement",
                    "learn_more"},
            new String[]{"pregnancy_article",
                    "fetal_video", "show_weight",
                    "baby_announcement",
                    "learn_more"},
            new String[]{"add_symptom",
                    "pregnancy_video", "show_weight",
                    "baby_announcement",
                    "learn_more"},
            new String[]{"pregnancy_article",
                    "health_tip", "show_weight",
                    "baby_announcement",
                    "learn_more"},
            new String[]{"todo_list",
                    "fetal_video", "show_weight",
                    "baby_announcement",
                    "learn_more"},
            new String[]{"add_symptom",
                    "pregnancy_video", "show_weight",
                    "baby_announcement",
                    "learn_more"},};

    /**
     * A single list for baby week 3, whatever the day.
     */
    private static String[] postpartum_week_4_cell_types = new String[]{
            "show_weight",
            "cross_sell_other_app",
            "new_pregnancy"};

    /**
     * A single list for baby week 4 and later, whatever the day.
     */
    private static String[] postpartum_week_5_cell_types = new String[]{
            "show_weight",
            "new_pregnancy"};

    /**
     * Pregnancy week 41 and later show only the arrival question.
     */
    private static String[] after_41_weeks_cell_types = new String[]{
            "baby_arrived_question"};

    private static String[] ask_baby_info_cell_types = new String[]{"ask_baby_info"};

    /**
     * Shown when the stored status is RESET or MISCARRIAGE. That check comes before any week
     * check.
     */
    private static String[] new_pregnancy_cell_types = new String[]{
            "new_pregnancy",
            "cross_sell_other_app"};

    /**
     * Weekly overview for weeks below 41, including top_symptoms.
     */
    private static String[] weekly_overview_cell_types = new String[]{
            "baby_progress",
            "body_progress",
            "pregnancy_video",
            "fetal_video",
            "pregnancy_article",
            "todo_list",
            "health_tip",
            "top_symptoms"};

    /**
     * Weekly overview for week 41 and later. It matches the list above without top_symptoms.
     */
    private static String[] weekly_overview_cell_types_arrived = new String[]{
            "baby_progress",
            "body_progress",
            "pregnancy_video",
            "fetal_video",
            "pregnancy_article",
            "todo_list",
            "health_tip"};

    private static String[] video_cell_types = new String[]{
            "pregnancy_video",
            "fetal_video"};

    public static String[] getVideoCellType() {
        return video_cell_types;
    }

    /**
     * Returns null for a negative week, or for weeks 0 to 2 when day is 7 or more. A negative day
     * throws on the array index.
     */
    public static String[] getCellTypesBaseOnBabyWeekAndDate(long week, int day) {
        String[] cellTypesToReturn = null;
        if (week >= 0 && week <= 2) {
            if (day < postpartum_3_week_cell_types.length) {
                // The row is copied, so the caller's array is separate from the static table.
                int length = postpartum_3_week_cell_types[day].length;
                cellTypesToReturn = new String[length];
                for (int i = 0; i < length; i++) {
                    cellTypesToReturn[i] = postpartum_3_week_cell_types[day][i];
                }
            }
        } else if (week == 3) {
            // This branch and the next return the shared static array itself, not a copy.
            cellTypesToReturn = postpartum_week_4_cell_types;
        } else if (week >= 4) {
            cellTypesToReturn = postpartum_week_5_cell_types;
        }
        return cellTypesToReturn;
    }

    public static String[] getCellTypesBaseOnWeekAndDate(long week, int day,
                                                         boolean isBabyArrived) {
        String[] cellTypesToReturn = null;
        // The status is read here only for the log line. The check below reads it again.
        String pregnancyStatus = PreferenceUtil.getPregnancyStatus().toString();
        MTDebug.log("get Cell type for week " + week + " date " + day
                + " and prengnayStatus " + pregnancyStatus);
        // A reset or miscarriage status outranks the week, so even week 10 gets the new-pregnancy
        // cards.
        if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.RESET
                || PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.MISCARRIAGE) {
            cellTypesToReturn = new_pregnancy_cell_types;
        } else if (week >= 0 && week <= 35) {
            // Day indexes 0 to 6 select a row, and day 7 or more leaves the result null. For
            // example, week 12 and day 3 give top_symptom_two, top_symptom_three, show_weight,
            // learn_more.
            if (day < daily_cell_types.length) {
                int length = daily_cell_types[day].length;
                cellTypesToReturn = new String[length];
                for (int i = 0; i < length; i++) {
                    cellTypesToReturn[i] = daily_cell_types[day][i];
                }
            }
        } else if (week >= 36 && week <= 40) {
            // Within weeks 36 to 40 the arrival flag picks the table. Before the baby arrives,
            // each row also asks whether it has.
            if (!isBabyArrived) {
                if (day < check_arrived_cell_types.length) {
                    int length = check_arrived_cell_types[day].length;
                    cellTypesToReturn = new String[length];
                    for (int i = 0; i < length; i++) {
                        cellTypesToReturn[i] = check_arrived_cell_types[day][i];
                    }
                }
            } else {
                if (day < arrived_cell_types.length) {
                    int length = arrived_cell_types[day].length;
                    cellTypesToReturn = new String[length];
                    for (int i = 0; i < length; i++) {
                        cellTypesToReturn[i] = arrived_cell_types[day][i];
                    }
                }
            }
        } else if (week >= 41) {
            // A negative week that is not covered by the status check falls through every branch
            // and returns null.
            cellTypesToReturn = after_41_weeks_cell_types;
        }
        return cellTypesToReturn;
    }

    /**
     * Returns -1 when there is no due date or today is before the pregnancy date. Otherwise it
     * returns the whole weeks elapsed.
     */
    public static int getCurrentPregnancyWeek() {
        Calendar dueDate = MTPreferenceUtil.getDueDate();
        int pregnancyWeek = -1;
        if (dueDate != null) {
            Calendar today = DateUtil.getTodayMidnightInLocal();
            Calendar pregnancyDate = Calculator
                    .calculatePregnancyDate(dueDate);
            if (!today.before(pregnancyDate)) {
                // Integer division floors the result, so 20 days since the pregnancy date gives
                // week 2 and 6 days gives week 0.
                pregnancyWeek = (int) DateUtil.getDifferenceInDays(
                        pregnancyDate, today) / 7;
            }
        }
        return pregnancyWeek;
    }

    /**
     * Returns null only for a null map. Otherwise it builds an enabled item labelled with the day
     * of the month, from format pattern "d", and sets its icon, notes, appointment and birthday
     * flags from the map.
     */
    private synchronized static MTCalendarDayItem getDayItem(Calendar day,
                                                             Map<String, MTHealthData> dayData) {
        if (dayData == null) {
            return null;
        }
        MTCalendarDayItem dayItem = new MTCalendarDayItem(MTDateUtil.formatDateToLocal(
                day.getTime(), "d"));
        dayItem.isEnabled = true;

        // One flag per icon slot. The count of 9 must match the loop below and the slot indexes
        // that the preference lookup understands.
        dayItem.visibleIconPositions = new boolean[9];

        for (int index = 0; index < 9; index++) {
            String dataKey = PreferenceUtil.getCalendarIconProperty(index);
            // Each slot shows its preference-assigned field only if an entry exists, is not
            // deleted, and has a string key other than empty, "False" or "None", compared ignoring
            // case.
            if (dayData.containsKey(dataKey) && !dayData.get(dataKey).isDeleted()) {
                String value = dayData.get(dataKey).getValueAsStringKey();
                if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("False")
                        && !value.equalsIgnoreCase("None")) {
                    dayItem.visibleIconPositions[index] = true;
                }
            }
        }

        // A note counts only if its entry is not deleted and its value text is non-empty.
        if (dayData.containsKey("PregnancyNotes") &&
                !dayData.get("PregnancyNotes").isDeleted() &&
                !TextUtils.isEmpty(dayData.get("PregnancyNotes")
                        .getValueAsStringValue())) {
            dayItem.hasNotes = true;
        }

        // The doctor-visit flag needs a live entry whose value is true, not just any entry.
        if (dayData.containsKey("Doctor visit")
                && !dayData.get("Doctor visit").isDeleted()
                && dayData.get("Doctor visit").getValueAsBoolean()) {
            dayItem.hasDoctorAppointment = true;
        }

        // The arrival date wins over the due date, so after birth the birthday mark moves to the
        // actual date.
        Calendar childBirthDisplayDate = getChildBirthDisplayDate();
        if (childBirthDisplayDate != null
                && childBirthDisplayDate.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && childBirthDisplayDate.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
            int displayDay = childBirthDisplayDate.get(Calendar.DATE);
            // Year, month and day must all match. Matching only the day would mark the same date
            // in every month.
            if (displayDay == day.get(Calendar.DATE)) {
                dayItem.isBirthday = true;
            }
        }

        return dayItem;
    }

    public static ArrayList<MTCalendarDayItem> getDayItemsForMonth(
            long startDayMidnight) {
        Calendar startCalendarMidnight = Calendar.getInstance();
        startCalendarMidnight.setTimeInMillis(startDayMidnight);
        // The given time may be any moment in the month. Both bounds are recomputed as local
        // midnights from it.
        Calendar monthStartDay = DateUtil.getMonthStartDayMidnightInLocal(startCalendarMidnight);
        Calendar monthEndDay = DateUtil.getMonthEndDayMidnightInLocal(monthStartDay);
        return getDayItemsFromDB(monthStartDay.getTimeInMillis(),
                monthEndDay.getTimeInMillis());
    }

    private static ArrayList<MTCalendarDayItem> getDayItemsFromDB(
            long monthStartDate, long monthEndDate) {

        // Every field key for this app is queried, not just the icon fields, because notes, doctor
        // visit and icons all read the same per-day map.
        List<String> fieldNames = getAllFieldsInApp();

        ArrayList<MTCalendarDayItem> dayItems = new ArrayList<MTCalendarDayItem>();
        Calendar currentDay = DateUtil.getLocalMidnight(monthStartDate);
        // The day count comes from the start day's month, so February in a leap year gives 29
        // iterations.
        int daysInMonth = currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < daysInMonth; i++) {
            // A fresh calendar per iteration, offset from the unchanged start day, so the offsets
            // don't pile up.
            Calendar iMonthDay = Calendar.getInstance();
            iMonthDay.setTimeInMillis(currentDay.getTimeInMillis());
            iMonthDay.add(Calendar.DATE, i);
            // One query per day, so a 31-day month makes 31 database queries.
            List<MTHealthData> dataList = DBQuery.queryAll(fieldNames,
                    iMonthDay.getTime());
            // keep only the most recently updated entry per field
            Map<String, MTHealthData> dayDataMap = new HashMap<String, MTHealthData>();
            for (MTHealthData hd : dataList) {
                // When a field has several entries, the larger updatedAt wins. On a tie the entry
                // seen first stays, because the comparison is strict.
                if (dayDataMap.containsKey(hd.getFieldId())) {
                    if (hd.getUpdatedAt() > dayDataMap
                            .get(hd.getFieldId()).getUpdatedAt())
                        dayDataMap.put(hd.getFieldId(),
                                hd);
                } else {
                    dayDataMap.put(hd.getFieldId(),
                            hd);
                }
            }
            // The map here is never null, so every day in the list gets a non-null item.
            dayItems.add(getDayItem(iMonthDay, dayDataMap));
        }
        return dayItems;
    }

    public static Calendar getChildBirthDisplayDate() {
        Calendar dueDate = MTPreferenceUtil.getDueDate();
        Calendar arrivalDate = PreferenceUtil.getArrivalDate();
        // The arrival date, when stored, replaces the due date. With neither stored the result is
        // null.
        return arrivalDate != null ? arrivalDate : dueDate;
    }

    public static List<String> getAllFieldsInApp() {
        IAEApplication.getContext();
        String APP_KEY = MTValues.getString(R.string.app_key);
        MTDebug.log("App Key is " + APP_KEY);
        // The null first argument and the app key from resources select which field keys the data
        // definition manager returns.
        List<String> fieldKeys = MHDataDefManager.getInstance()
                .getFieldKeys(null, APP_KEY);
        return fieldKeys;
    }

    /**
     * Week 41 and later use the list without top_symptoms, and any lower week, including
     * negatives, gets the full list.
     */
    public static String[] getWeeklyCellTypeList(long currentDisplayWeek) {
        return (currentDisplayWeek >= 41) ? weekly_overview_cell_types_arrived
                : weekly_overview_cell_types;
    }

    // Return the due month forum title
    public static String getDueMonthForumTitle() {
        int year = MTPreferenceUtil.getDueDateYear();
        int month = MTPreferenceUtil.getDueDateMonth();
        String title_for_due_month = null;
        // Returns null unless a due year is stored (not -1) and the month is a valid Calendar
        // index from 0 to 11.
        if (year != -1 && month >= 0 && month <= 11) {
            String due_month_date = DateUtil.getMonthInString(month);
            // Month names longer than three characters are cut to their first three, so an
            // eight-letter name becomes its first three letters.
            if (due_month_date != null && due_month_date.length() > 3) {
                due_month_date = due_month_date.substring(0, 3);
            }
            Context mContext = MTApp.getContext();
            // The title is the two resource strings with the short month and the year between
            // them, joined by single spaces.
            title_for_due_month = mContext
                    .getString(R.string.due_month_forum_title_pregnancy)
                    + " "
                    + due_month_date
                    + " "
                    + year
                    + " "
                    + mContext.getString(R.string.due_month_forum_title_babies);
        }
        return title_for_due_month;
    }
}
