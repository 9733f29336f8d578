/*
 * Reads and writes health-data records stored behind a content provider, where each record carries
 * a field id, a date and time, an origin or source, a deleted flag and a synced flag. Nearly every
 * read goes through one core queryAll. It builds a parameterised selection from a date window, an
 * optional source id and a set of field ids, drops deleted rows, and sorts by date and then time
 * under a row limit. The many overloads differ only in how they derive the window, the sort
 * direction and the limit, and in which element of the result they return. Listener variants run
 * the matching synchronous query through MTAsyncTaskUtil and hand its result to the listener
 * afterwards. Writes go through merge, which updates by renbenex id, then by local client id, and
 * otherwise inserts, or through createOrUpdateHealthData, which edits a matching record or creates
 * one.
 */
package org.renbenex.medtracker.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.hd.MTExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTWeightGoal;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class DBQuery {
    /**
     * Receives the field ids found in a range with duplicates removed; it is handed null when the
     * underlying list query yields null.
     */
    public static interface DBHealthDataFieldIdsListener {
        public void onHealthData(List<String> fieldIds);
    }

    public static interface DBHealthDataListListener {
        public void onHealthData(List<MTHealthData> list);
    }

    public static interface DBHealthDataListener {
        public void onHealthData(MTHealthData healthData);
    }

    /**
     * Created on first use by getHealthDataUri and then reused; every read and write of it happens
     * under health_data_uri_mutex, so concurrent first calls create it only once.
     */
    private static Uri mHealthDataUri = null;

    private static final Object health_data_uri_mutex = new Object();

    public static Uri getHealthDataUri() {
        synchronized (health_data_uri_mutex) {
            if (mHealthDataUri == null) {
                // The authority is read from MTValues only on this first call, so the cached URI
                // keeps whatever authority was current at that moment.
                mHealthDataUri = Uri.parse("content://" + MTValues.getHealthDataAuthority() + "/mt_healthdata");
            }
            return mHealthDataUri;
        }
    }

    /**
     * Tries an update by renbenex_id, then by local client id, and inserts only when neither
     * matched. A deleted record that matches nothing is never inserted. The class-level lock
     * serialises merges with the other synchronized methods here.
     */
    public synchronized static void merge(final MHHealthData hd) {
        boolean updated = update(hd);

        if (updated == false && hd.isDeleted() == false) {
            ContentResolver contentResolver = MTApp.getContext().getContentResolver();
            ContentValues healthDataValues = MTHealthDataUtil.getHealthDataAsContentValues(hd);

            // Reached only when neither update path matched and the record is not flagged deleted.
            Uri insertedUri = contentResolver.insert(getHealthDataUri(), healthDataValues);

            // A null insert result leaves the record without a client id and returns before the
            // last-updated time is touched.
            if (insertedUri == null) {
                return;
            } else {

                // parseId reads the trailing numeric segment of the returned row URI. For a row
                // URI ending in 42, the client id becomes the prefix followed by 42, which is the
                // form updateUsingClientId later strips back to match _id.
                long dataId = ContentUris.parseId(insertedUri);
                String clientId = MTHealthDataUtil.getHealthDataClientIDPrefix() + dataId;
                hd.setClientIdWithoutFlags(clientId);
            }
        }

        // Runs after any successful update, after a successful insert, and also when a deleted
        // record matched nothing and was skipped.
        MTHealthDataUtil.updateHealthDataLastUpdatedTime();
    }

    /**
     * Holds the class lock for the whole batch, so no other synchronized method here runs between
     * two items. Each nested merge call re-enters the same lock.
     */
    public synchronized static void merge(final List<? extends MHHealthData> healthData) {
        for (MHHealthData mtHealthData : healthData) {
            merge(mtHealthData);
        }
    }

    /**
     * Returns the newest weight dated on or before the end of the local day that contains date, or
     * null when there is none.
     */
    public static MTHealthData getMostRecentWeight(Date date) {
        return queryLatest("Weight", date);
    }

    /**
     * Returns null when no weight exists up to today. Otherwise it returns the newest weight dated
     * strictly before the current weight.
     */
    public static MTHealthData getPreviousWeight() {
        MTHealthData currentWeightData = getMostRecentWeight(new Date());

        if (currentWeightData == null) {
            return null;
        } else {

            // Steps back 1 ms from the current weight's timestamp and takes the newest record up to
            // that instant.
            return queryLatestInRange("Weight", MTDateUtil.getBeginningOfTime(),
                    new Date(currentWeightData.getDate().getTime() - 1));
        }
    }

    /**
     * Returns the earliest weight at or after date and up to one day ahead of now; see
     * queryClosest.
     */
    public static MTHealthData getClosestAvailableWeight(Date date) {
        return queryClosest("Weight", date);
    }

    /**
     * Returns rows in ascending date and time order, with deleted rows excluded; null bounds widen
     * to the beginning or end of time.
     */
    public static List<MTHealthData> getWeightInDateRange(Date begin, Date end) {
        return queryAll("Weight", begin, end);
    }

    /**
     * Each lookup takes the newest record up to the end of today. A goal with dates and weights is
     * built only when all four goal records exist.
     */
    public static MTWeightGoal getWeightGoal() {
        Date now = new Date();
        MTHealthData startingDateData = queryLatest("Goal start date", now);
        MTHealthData endingDateData = queryLatest("Goal end date", now);
        MTHealthData currentWeightData = queryLatest("Weight", now);

        MTHealthData startingWeightData = queryLatest("Start Weight", now);
        MTHealthData goalWeightData = queryLatest("Goal Weight", now);

        // With no weight on record, a gender-based default is used, and it is also persisted in
        // the background. The goal below is built from this in-memory object right away, without
        // waiting for the save.
        if (currentWeightData == null) {
            MTQuery.Gender gender = getGender();
            float weight = MTPreferenceUtil.getDefaultWeight(gender);
            // The value is stored as text via string concatenation, so a default of 70.0f becomes
            // "70.0". The date is today's local midnight.
            currentWeightData = new MTHealthData(MTDateUtil.getTodayMidnightInLocal().getTime(), "Weight", weight + "");
            currentWeightData.saveInBackground();
        }

        MTWeightGoal goal;
        // Any single missing goal record drops the whole goal to MAINTAIN_WEIGHT, which is built
        // only from the current weight.
        if (startingDateData == null || endingDateData == null || startingWeightData == null || goalWeightData == null) {
            goal = new MTWeightGoal(MTWeightGoal.MTWeightGoalType.MAINTAIN_WEIGHT, currentWeightData);
        } else {
            goal = new MTWeightGoal(startingDateData, endingDateData, currentWeightData, startingWeightData,
                    goalWeightData);
        }
        return goal;

    }

    /**
     * Collects every field key defined under "Exercises" and fetches all of them in one query over
     * the range.
     */
    public static List<MTExerciseData> getRecentExerciseItems(Date begin, Date end) {
        List<String> exerciseDefs = MHDataDefManager.getInstance().getFieldKeys("Exercises");

        return getExercisesFromHealthData(queryAll(exerciseDefs, begin, end));
    }

    /**
     * Deleted records are skipped. A record whose JSON fails to parse is logged and left out, so
     * the result can be shorter than the input.
     */
    public static List<MTExerciseData> getExercisesFromHealthData(List<MTHealthData> data) {
        List<MTExerciseData> exerciseItems = new ArrayList<MTExerciseData>();
        for (MTHealthData healthData : data) {

            if (healthData.isDeleted()) {
                continue;
            }

            try {
                exerciseItems.add(new MTExerciseData(healthData));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return exerciseItems;
    }

    public static MTQuery.Gender getGender() {
        MTHealthData genderData = getGenderData();
        if (genderData == null) {
            // MALE is the default when no gender record exists.
            return MTQuery.Gender.MALE;
        } else {
            return MTQuery.Gender.getGender(genderData.getValueAsStringValue());
        }
    }

    /**
     * Each call adds a new dated record rather than editing the old one. getGender reads the
     * newest record, so the latest call wins.
     */
    public static void setGender(MTQuery.Gender gender) {
        @SuppressWarnings("deprecation")
        MTHealthData genderData = new MTHealthData(new Date(), "Gender", gender.toString());

        genderData.saveInBackground();
    }

    public static MTHealthData getGenderData() {
        return queryLatest("Gender");
    }

    public static MTHealthData getBirthdayData() {
        return queryLatest("Date of birth");
    }

    public static MTHealthData getDiabetesTypeData() {
        return queryLatest("Diabetes Type");
    }

    /**
     * Scans the local day's "Total Steps" rows in ascending date and time order and returns the
     * first one whose origin is "device". For rows with origins "manual" then "device" then
     * "device", it returns the second row. It returns null when no row matches.
     */
    public static MTHealthData queryDeviceSteps(Date date) {
        MTHealthData stepData = null;
        List<MTHealthData> healthData = queryAll("Total Steps", date);
        if (healthData != null && healthData.size() > 0) {
            for (MTHealthData healthDataItem : healthData) {
                if (healthDataItem.getOrigin() != null
                        && healthDataItem.getOrigin().equals("device")
                        && healthDataItem.getFieldId() != null
                        && healthDataItem.getFieldId().equals("Total Steps")) {
                    stepData = healthDataItem;
                    break;
                }
            }
        }
        return stepData;
    }

    /**
     * Picks the day's row with the largest step value. Because the test is a strict greater-than,
     * ties keep the earlier row: for values 300, 1200, 1200 the second row is returned.
     */
    public static MTHealthData queryStepsForHomeWidget(Date date) {
        MTHealthData stepData = null;
        List<MTHealthData> healthData = queryAll("Total Steps", date);
        if (healthData != null && healthData.size() > 0) {
            stepData = healthData.get(0);
            // Starting at -1 lets a row with zero steps still replace the initial pick. If every
            // value were below -1, the first row stays selected.
            float maxSteps = -1;
            for (MTHealthData healthDataItem : healthData) {
                if (healthDataItem.getValueAsFloat() > maxSteps) {
                    stepData = healthDataItem;
                    maxSteps = healthDataItem.getValueAsFloat();
                }
            }
        }
        return stepData;
    }

    private static boolean update(MHHealthData data) {

        // Short-circuits: the client-id path runs only when no row matched the renbenex_id.
        return updateUsingRenbenexId(data) || updateUsingClientId(data);
    }

    /**
     * Every row carrying this renbenex id is overwritten with the record's values. Afterwards, the
     * local client id is copied back onto the record.
     */
    private static boolean updateUsingRenbenexId(MHHealthData data) {
        if (TextUtils.isEmpty(data.getRenbenexId())) {
            return false;
        }

        String selection = "renbenex_id = ?";
        String[] selectionArgs = {
                data.getRenbenexId()
        };

        int updateCount = MTApp.getContext().getContentResolver().update(getHealthDataUri(),
                MTHealthDataUtil.getHealthDataAsContentValues(data), selection, selectionArgs);

        if (updateCount > 0) {

            // Re-reads the updated rows so the record takes the client id of the first one,
            // keeping it linked to the local row.
            Cursor cursor = MTApp.getContext().getContentResolver()
                    .query(getHealthDataUri(),
                            null,
                            selection, selectionArgs,
                            null);
            if (cursor.getCount() > 0) {
                data.setClientId(MTHealthDataUtil.getHealthDataList(cursor).get(0).getClientId());

                return true;
            }
        }

        return false;
    }

    /**
     * Only client ids built by merge qualify, since they start with the local prefix. Any other id
     * returns false, so merge falls through to an insert.
     */
    private static boolean updateUsingClientId(MHHealthData data) {
        if (TextUtils.isEmpty(data.getClientId())) {
            return false;
        }

        if (data.getClientId().startsWith(MTHealthDataUtil.getHealthDataClientIDPrefix()) == false) {
            return false;
        }

        String selection = "_id = ?";
        // Removing the prefix leaves the bare row number. For example, prefix plus "42" becomes
        // "42" and matches _id 42.
        String[] selectionArgs = {
                data.getClientId().replace(MTHealthDataUtil.getHealthDataClientIDPrefix(), "")
        };

        int updateCount = MTApp.getContext().getContentResolver().update(getHealthDataUri(),
                MTHealthDataUtil.getHealthDataAsContentValues(data), selection, selectionArgs);

        if (updateCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asynchronous form of the single-day, multi-field queryAll. The list goes to the listener
     * from runOnPostExecute, and a null listener means the result is dropped.
     */
    public static void queryAll(final List<String> fields, final Date date,
            final DBHealthDataListListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>> handler = new MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>>() {

            @Override
            public List<MTHealthData> runOnBackground() {
                return DBQuery.queryAll(fields, date);
            }

            @Override
            public void runOnPostExecute(List<MTHealthData> healthDataList) {
                if (listener != null) {
                    listener.onHealthData(healthDataList);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * Asynchronous single-field, single-day query; the result is delivered the same way as the
     * other listener variants.
     */
    public static void queryAll(final String fieldName, final Date date, final DBHealthDataListListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>> handler = new MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>>() {

            @Override
            public List<MTHealthData> runOnBackground() {
                return DBQuery.queryAll(fieldName, date);
            }

            @Override
            public void runOnPostExecute(List<MTHealthData> healthDataList) {
                if (listener != null) {
                    listener.onHealthData(healthDataList);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * Uses queryLatestInDayRange, not a plain day query, so the listener gets the newest record in
     * that window rather than the earliest.
     */
    public static void query(final String fieldName, final Date date, final DBHealthDataListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<MTHealthData> handler = new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

            @Override
            public MTHealthData runOnBackground() {
                return DBQuery.queryLatestInDayRange(fieldName, date);
            }

            @Override
            public void runOnPostExecute(MTHealthData healthData) {
                if (listener != null) {
                    listener.onHealthData(healthData);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * Asynchronous form of query(fieldName, startDate, endDate), which yields the last record of
     * the ascending range.
     */
    public static void query(final String fieldName, final Date startDate, final Date endDate,
            final DBHealthDataListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<MTHealthData> handler = new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

            @Override
            public MTHealthData runOnBackground() {
                return DBQuery.query(fieldName, startDate, endDate);
            }

            @Override
            public void runOnPostExecute(MTHealthData healthData) {
                if (listener != null) {
                    listener.onHealthData(healthData);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * Asynchronous single-field range query; null bounds are widened to the whole history by the
     * core queryAll.
     */
    public static void queryAll(final String fieldName, final Date startDate, final Date endDate,
            final DBHealthDataListListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>> handler = new MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>>() {

            @Override
            public List<MTHealthData> runOnBackground() {
                return DBQuery.queryAll(fieldName, startDate, endDate);
            }

            @Override
            public void runOnPostExecute(List<MTHealthData> healthDataList) {
                if (listener != null) {
                    listener.onHealthData(healthDataList);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * Asynchronous multi-field range query, used by getAllRecentFieldIdsByUserData.
     */
    public static void queryAll(final List<String> fields, final Date startDate,
            final Date endDate, final DBHealthDataListListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>> handler = new MTAsyncTaskUtil.MTAsyncHandler<List<MTHealthData>>() {

            @Override
            public List<MTHealthData> runOnBackground() {
                return DBQuery.queryAll(fields, startDate, endDate);
            }

            @Override
            public void runOnPostExecute(List<MTHealthData> healthDataList) {
                if (listener != null) {
                    listener.onHealthData(healthDataList);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * The upper bound is now plus one day minus 1 ms, taken from the current clock rather than
     * from date. With ascending order and a limit of 1, the list holds at most the earliest row at
     * or after date, so returning its last element returns that same row.
     */
    public static MTHealthData queryClosest(String fieldName, Date date) {
        Calendar endCal = Calendar.getInstance();
        endCal.add(Calendar.DATE, 1);
        endCal.add(Calendar.MILLISECOND, -1);

        List<String> fields = new ArrayList<String>();
        fields.add(fieldName);

        List<MTHealthData> health_data_list = queryAll(fields, date, endCal.getTime(), 1, "", true);

        return (health_data_list.size() == 0 ? null : health_data_list.get(health_data_list.size() - 1));
    }

    /**
     * Asynchronous form of queryLatest(fieldName), which has no upper bound on the date.
     */
    public static void queryLatest(final String fieldName, final DBHealthDataListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<MTHealthData> handler = new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

            @Override
            public MTHealthData runOnBackground() {
                return DBQuery.queryLatest(fieldName);
            }

            @Override
            public void runOnPostExecute(MTHealthData healthData) {
                if (listener != null) {
                    listener.onHealthData(healthData);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * getEndOfTime as the reference date removes the upper bound, so the newest record of the
     * field is returned.
     */
    public static MTHealthData queryLatest(String fieldName) {
        return queryLatest(fieldName, MTDateUtil.getEndOfTime());
    }

    /**
     * Asynchronous form of queryLatest(fieldName, date).
     */
    public static void queryLatest(final String fieldName, final Date date, final DBHealthDataListener listener) {
        MTAsyncTaskUtil.MTAsyncHandler<MTHealthData> handler = new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

            @Override
            public MTHealthData runOnBackground() {
                return DBQuery.queryLatest(fieldName, date);
            }

            @Override
            public void runOnPostExecute(MTHealthData healthData) {
                if (listener != null) {
                    listener.onHealthData(healthData);
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * Finds the newest record dated on or before the last millisecond of date's local day. For a
     * date at 15:00, the bound is 23:59:59.999 that day.
     */
    public static MTHealthData queryLatest(String fieldName, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(MTDateUtil.getLocalMidnight(date).getTimeInMillis());
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);

        List<String> fields = new ArrayList<String>();
        fields.add(fieldName);

        // Descending date and time with a limit of 1, so the single row returned is the newest
        // one.
        List<MTHealthData> health_data_list = queryAll(fields, MTDateUtil.getBeginningOfTime(),
                cal.getTime(),
                1, "", false, false);

        return (health_data_list.size() == 0 ? null : health_data_list.get(0));
    }

    /**
     * Searches all given fields together up to the end of today in ascending order with a limit of
     * 1, so it returns the oldest record among them.
     */
    public static MTHealthData queryEarliest(List<String> fieldNames) {
        Calendar cal = MTDateUtil.getLocalMidnight(new Date());
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);

        List<MTHealthData> health_data_list = queryAll(fieldNames, MTDateUtil.getBeginningOfTime(),
                cal.getTime(),
                1, "", true);
        return (health_data_list.size() == 0 ? null : health_data_list.get(0));
    }

    /**
     * The listener is called without a null check. A null list from the query is passed on as null
     * instead of an empty list of ids.
     */
    public static void getAllRecentFieldIdsByUserData(final List<String> allFieldIds,
            final Date beginDate, final Date endDate, final DBHealthDataFieldIdsListener listener) {
        queryAll(allFieldIds, beginDate, endDate, new DBHealthDataListListener() {

            @Override
            public void onHealthData(List<MTHealthData> data) {
                if (data == null) {
                    listener.onHealthData(null);
                } else {

                    listener.onHealthData(getFieldIdsFromHealthData(data));
                }
            }

        });
    }

    /**
     * Keeps each field id once, in order of first appearance. For rows with ids A, B, A, C it
     * returns A, B, C.
     */
    public static List<String> getFieldIdsFromHealthData(List<MTHealthData> data) {
        List<String> fieldIdsList = new ArrayList<String>();

        for (MTHealthData healthData : data) {
            if (fieldIdsList.contains(healthData.getFieldId()) == false) {
                fieldIdsList.add(healthData.getFieldId());
            }
        }

        return fieldIdsList;
    }

    /**
     * Synchronous form that fetches every matching row in the range and then reduces the rows to
     * their distinct field ids.
     */
    public static List<String> getAllRecentFieldIdsByUserData(List<String> allFieldIds,
            Date beginDate, Date endDate) {
        List<MTHealthData> data = queryAll(allFieldIds, beginDate, endDate);

        return getFieldIdsFromHealthData(data);
    }

    /**
     * The window spans the whole local day that contains date, from midnight to 23:59:59.999.
     */
    public static List<MTHealthData> queryAll(List<String> fields, Date date) {
        Calendar startDate = MTDateUtil.getLocalMidnight(date);

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);

        return queryAll(fields, startDate.getTime(), endDate.getTime());
    }

    /**
     * Same whole-day window, but further limited to rows whose source_id equals deviceId.
     */
    public static List<MTHealthData> queryAll(List<String> fields, Date date, String deviceId) {
        Calendar startDate = MTDateUtil.getLocalMidnight(date);

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);

        return queryAll(fields, startDate.getTime(), endDate.getTime(), deviceId);
    }

    /**
     * The list is in ascending order, so this returns the earliest record of that local day, or
     * null.
     */
    public static MTHealthData query(String fieldName, Date date) {
        List<MTHealthData> health_data_list = queryAll(fieldName, date);

        return (health_data_list.size() == 0 ? null : health_data_list.get(0));
    }

    /**
     * A null date resolves to the day that contains the beginning of time rather than to today.
     */
    public static List<MTHealthData> queryAll(String fieldName, Date date) {
        Calendar startDate = MTDateUtil.getLocalMidnight((date == null ? MTDateUtil
                .getBeginningOfTime() : date));
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);

        return queryAll(fieldName, startDate.getTime(), endDate.getTime());
    }

    /**
     * Returns the last element of the ascending list, which is the latest record in the range. It
     * loads every row in the range to get there.
     */
    public static MTHealthData query(String fieldName, Date startDate, Date endDate) {
        List<MTHealthData> health_data_list = queryAll(fieldName, startDate, endDate);

        return (health_data_list.size() == 0 ? null : health_data_list.get(health_data_list.size() - 1));
    }

    /**
     * Returns the newest record in the range, or null; a descending sort with a limit of 1 does
     * the selection in the query.
     */
    public static MTHealthData queryLatestInRange(String fieldName, Date startDate, Date endDate) {
        List<String> fields = new ArrayList<String>();
        fields.add(fieldName);

        List<MTHealthData> health_data_list = queryAll(fields, startDate, endDate, 1, "", false, false);

        return (health_data_list.size() == 0 ? null : health_data_list.get(0));
    }

    /**
     * Returns up to count of the newest records, newest first. It returns null, not an empty list,
     * when nothing matches.
     */
    public static List<MTHealthData> queryLatestInRange(String fieldName, Date startDate, Date endDate,
            int count) {
        List<String> fields = new ArrayList<String>();
        fields.add(fieldName);

        List<MTHealthData> healthData = queryAll(fields, startDate, endDate, count, "", false, false);

        List<MTHealthData> newHealthData = new ArrayList<MTHealthData>();

        if (healthData.size() == 0) {
            healthData = null;
        } else if (count < healthData.size()) {
            for (int i = 0; i < count; i++) {
                newHealthData.add(healthData.get(i));
            }
            healthData = newHealthData;
        }

        return healthData;
    }

    /**
     * The start is local midnight of date, but the end is date itself plus one day minus 1 ms. For
     * a date at 10:00, the window runs from 00:00 that day to 09:59:59.999 the next day.
     */
    public static MTHealthData queryLatestInDayRange(String fieldName, Date date) {
        Calendar startDate = MTDateUtil.getLocalMidnight(date);

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(date.getTime());
        endDate.add(Calendar.DATE, 1);
        endDate.add(Calendar.MILLISECOND, -1);

        return queryLatestInRange(fieldName, startDate.getTime(),
                endDate.getTime());
    }

    /**
     * Both bounds are null, so the core query covers the entire history of the field.
     */
    public static List<MTHealthData> queryAll(String fieldName) {
        return queryAll(fieldName, (Date) null, (Date) null);
    }

    /**
     * Null bounds mean the whole stored history, delivered asynchronously.
     */
    public static void queryAll(final String fieldName, final DBHealthDataListListener listener) {
        queryAll(fieldName, (Date) null, (Date) null, listener);
    }

    /**
     * Wraps a single field name in a list so it can use the multi-field path.
     */
    public static List<MTHealthData> queryAll(String fieldName, Date startDate, Date endDate) {
        List<String> fields = new ArrayList<String>();
        fields.add(fieldName);
        return queryAll(fields, startDate, endDate);
    }

    /**
     * Integer.MAX_VALUE as the limit effectively removes the row cap.
     */
    public static List<MTHealthData> queryAll(List<String> fields, Date startDate, Date endDate) {
        return queryAll(fields, startDate, endDate, Integer.MAX_VALUE);
    }

    public static List<MTHealthData> queryAll(List<String> fields, Date startDate, Date endDate,
            String deviceId) {

        return queryAll(fields, startDate, endDate, deviceId, Integer.MAX_VALUE);
    }

    /**
     * An empty device id disables the source filter. Order is ascending by both date and time.
     */
    public static List<MTHealthData> queryAll(List<String> fields, Date startDate, Date endDate,
            int limit) {
        return queryAll(fields, startDate, endDate, limit, "", true);
    }

    public static List<MTHealthData> queryAll(List<String> fields, Date startDate, Date endDate,
            String deviceId, int limit) {
        return queryAll(fields, startDate, endDate, limit, deviceId, true);
    }

    /**
     * Time order defaults to ascending; only the date direction is chosen by the caller.
     */
    public static List<MTHealthData> queryAll(List<String> fields, Date startDate, Date endDate,
            int limit, String deviceId, boolean dateAscending) {
        return queryAll(fields, startDate, endDate, limit, deviceId, dateAscending, true);
    }

    public static List<MTHealthData> queryAll(List<String> fields, Date startDate, Date endDate,
            int limit, String deviceId, boolean dateAscending, boolean timeAscending) {
        String selection = "";
        ArrayList<String> arrayList = new ArrayList<String>();

        // Bounds are converted from local time to UTC and compared as millisecond strings. The
        // first two bind arguments are always the start and then the end.
        startDate = (startDate == null ? MTDateUtil.getBeginningOfTime() : startDate);
        Date startUTCDate = MTDateUtil.getUTCFromLocal(MTDateUtil.dateToCalendar(startDate))
                .getTime();
        arrayList.add(startUTCDate.getTime() + "");

        endDate = (endDate == null ? MTDateUtil.getEndOfTime() : endDate);
        Date endUTCDate = MTDateUtil.getUTCFromLocal(MTDateUtil.dateToCalendar(endDate)).getTime();
        arrayList.add(endUTCDate.getTime() + "");

        String deviceIdSelecetion = "";
        // The source id argument is added right after the two dates, matching its place in the
        // selection string built below.
        if (deviceId != null && deviceId.trim().length() > 0) {
            deviceIdSelecetion += ("AND source_id == ?");
            DatabaseUtils.sqlEscapeString(deviceId);
            arrayList.add(deviceId);
        }

        String fieldsSelection = "";
        // A null or empty field list adds no field_id clause, so every field in the window is
        // returned. Each field is bound as its own placeholder, and the loop iterates over a copy
        // of the list.
        if (fields != null) {
            List<String> fieldsCopy = new ArrayList<String>(fields);
            for (String field : fieldsCopy) {
                DatabaseUtils.sqlEscapeString(field);
                if (fieldsSelection.length() == 0) {
                    fieldsSelection += " AND field_id IN (?";
                } else {
                    fieldsSelection += ", ?";
                }
                arrayList.add(field);
            }
        }
        if (!TextUtils.isEmpty(fieldsSelection)) {
            fieldsSelection += " )";
        }

        // With a device id and two fields, the selection reads "date >= ? AND date <= ? AND
        // source_id == ? AND field_id IN (?, ? ) AND deleted == 0". Deleted rows never appear in
        // these results.
        if (deviceId != null && deviceId.trim().length() > 0) {
            selection += ("date >= ? AND date <= ? "
                    + deviceIdSelecetion + fieldsSelection + " AND deleted == 0");
        } else {
            selection += ("date >= ? AND date <= ? "
                    + fieldsSelection + " AND deleted == 0");
        }

        Object[] argsObject = arrayList.toArray();

        // The provider expects a String[] for its arguments, so the Object[] from toArray is
        // copied into one.
        String[] selectionArgs = Arrays.copyOf(argsObject, argsObject.length, String[].class);

        // The row limit is appended to the sort-order string, producing for example "date DESC,
        // time DESC LIMIT 1".
        Cursor cursor = MTApp.getContext().getContentResolver()
                .query(getHealthDataUri(),
                        null,
                        selection,
                        selectionArgs,
                        "date " + (dateAscending ? "ASC, " : "DESC, ")
                                + "time"
                                + (timeAscending ? " ASC" : " DESC")
                                + " LIMIT " + limit);

        List<MTHealthData> health_data_list = MTHealthDataUtil.getHealthDataList(cursor, limit);

        return health_data_list;
    }

    /**
     * Counts by loading every non-deleted row of the field.
     */
    public static int getCount(String fieldName) {
        return queryAll(fieldName).size();
    }

    /**
     * Counts from local midnight on the first of the current month up to now.
     */
    public static int getCountThisMonth(String fieldName) {
        Calendar beginningOfMonth = MTDateUtil.getCurrentMonthStartDayMidnightInLocal();

        return queryAll(fieldName, beginningOfMonth.getTime(), new Date()).size();
    }

    /**
     * An empty field list means unsynced rows of every field are considered.
     */
    public static List<MTHealthData> getDirtyData(int limit) {

        return getDirtyData(limit, new ArrayList<String>());
    }

    /**
     * Selects rows whose synced flag is 0, optionally restricted to the given fields. It does not
     * filter on deleted, so deleted rows that are unsynced are included. Rows come in _id order,
     * up to limit.
     */
    public static List<MTHealthData> getDirtyData(int limit, List<String> fields) {
        String selection = "";

        ArrayList<String> arrayList = new ArrayList<String>();

        // This "0" fills the synced placeholder and must stay first, ahead of the field ids.
        arrayList.add("0");

        String fieldsSelection = "";
        for (String field : fields) {
            DatabaseUtils.sqlEscapeString(field);
            if (fieldsSelection.length() == 0) {
                fieldsSelection += " AND field_id IN (?";
            } else {
                fieldsSelection += ", ?";
            }
            arrayList.add(field);
        }
        if (!TextUtils.isEmpty(fieldsSelection)) {
            fieldsSelection += " )";
        }

        selection += ("synced = ? " + fieldsSelection);

        Object[] argsObject = arrayList.toArray();

        String[] selectionArgs = Arrays.copyOf(argsObject, argsObject.length, String[].class);

        Cursor cursor = MTApp.getContext().getContentResolver()
                .query(getHealthDataUri(),
                        null,
                        selection,
                        selectionArgs,
                        "_id LIMIT " + limit);

        List<MTHealthData> health_data_list = MTHealthDataUtil.getHealthDataList(cursor);

        return health_data_list;
    }

    /**
     * Counts every row in the table through a count(*) projection, including deleted and unsynced
     * rows.
     */
    public synchronized static long getDataCount() {
        Cursor cursor = MTApp.getContext()
                .getContentResolver()
                .query(getHealthDataUri(),
                        new String[] {
                            "count(*) as count"
                        },
                        null,
                        null,
                        null);

        // Stays -1 when the provider returns no cursor or a cursor with no rows.
        long count = -1;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(cursor.getColumnIndex("count"));
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Removes every row with a positive _id while holding the class lock, so it cannot overlap a
     * merge.
     */
    public synchronized static void deleteAll() {
        Context context = MTApp.getContext();

        // When the authority is empty, the method does nothing rather than building a URI for it.
        if (!TextUtils.isEmpty(MTValues.getHealthDataAuthority())) {
            context.getContentResolver().delete(getHealthDataUri(),
                    "_id> ?",
                    new String[] {
                        "0"
                    });
        }
    }

    public static void createOrUpdateHealthData(final String fieldname, final Object value) {
        createOrUpdateHealthData(fieldname, value, (MHCallback) null);
    }

    /**
     * Leaves the date null, so the newest existing record of the field is edited.
     */
    public static void createOrUpdateHealthData(final String fieldname, final Object value,
            final MHCallback completionBlock) {
        createOrUpdateHealthData(fieldname, value, null, completionBlock);
    }

    /**
     * Runs the synchronous write in the background. The callback receives no result and is called
     * only if it is non-null.
     */
    public static void createOrUpdateHealthData(final String fieldname, final Object value, final Date date,
            final MHCallback completionBlock) {
        MTAsyncTaskUtil.MTAsyncHandler<MTHealthData> handler = new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

            @Override
            public MTHealthData runOnBackground() {
                return DBQuery.createOrUpdateHealthData(fieldname, value, date);
            }

            @Override
            public void runOnPostExecute(MTHealthData result) {
                if (completionBlock != null) {
                    completionBlock.done();
                }
            }
        };

        MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
    }

    /**
     * With no date, the newest record of the field is reused no matter how old it is, and keeps
     * its own date. With a date, the earliest record on that local day is reused. A new record is
     * created only when neither lookup finds one.
     */
    public static MTHealthData createOrUpdateHealthData(String fieldName, Object value, Date date) {
        MTHealthData healthData;
        if (date == null) {
            date = new Date();
            healthData = DBQuery.queryLatest(fieldName);
        } else {
            healthData = DBQuery.query(fieldName, date);
        }

        if (healthData == null) {
            healthData = new MTHealthData(date, fieldName, value);
        }

        // Also applied to a just-created record, which already holds the same value. The result is
        // written locally through saveToDBOnly.
        healthData.setValue(value);
        healthData.saveToDBOnly();
        return healthData;
    }

}
