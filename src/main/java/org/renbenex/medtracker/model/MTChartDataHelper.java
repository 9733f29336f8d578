/*
 * Keeps a per-category, per-day cache of chart values and fills it from the database on a
 * background task. Each category string maps to an LruCache keyed by local-midnight milliseconds,
 * where -1 marks a day with no value. initCache seeds a window of placeholder days, and
 * retrieveChartDataInBackground then launches MTChartCachingTask, whose trainer classes query
 * records, fold them into one float per day and write the results into those same cache objects.
 * When a task completes, the registered listener is told to redraw; readers such as fetchChartData
 * and getAverageByType read the cache on demand and start a new window when a date falls outside
 * it. The instance is a lazily created singleton whose constructor must load mPrefetchList before
 * any task runs, because tasks read it to choose which categories to build.
 */
package org.renbenex.medtracker.model;

import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.devicemanager.MTDeviceData;
import org.renbenex.medtracker.devicemanager.MTDeviceManager;
import org.renbenex.medtracker.hd.MTExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTCalculator;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTChartDataHelper {

    private static MTChartDataHelper instance = null;

    protected MTChartDataTrainer mChartDataTrainer;

    /**
     * Width of each cache window in days and also the capacity of every LruCache. Windows are
     * centred with half this value on each side, so with 180 a window runs from 90 days before a
     * date to 89 days after it.
     */
    public static int ChartDataPrefetchDaysRange = 180;


    /**
     * Static and single-valued, so a second registerListener call replaces the first listener.
     * Completion callbacks apply their results to the helper's fields only while this is non-null.
     */
    private static MTChartDataCallbackListener listener;

    /**
     * Category names read from resources in the constructor. It is static because the static
     * MTChartCachingTask reads it in doInBackground to decide which trainers to run.
     */
    private static List<String> mPrefetchList = null;


    /**
     * Maps category name to per-day values, where -1 means the day is not loaded yet or has no
     * data. Background tasks write into the same LruCache objects held here, and onCompletion may
     * replace the whole map.
     */
    private HashMap<String, LruCache<Long, Float>> mDataCache = new HashMap<String, LruCache<Long, Float>>();
    /**
     * Written by MTWeightDataTrainer during the background task with the fallback weight as
     * getValueAsFloat returns it, before unit conversion; 0 means no weight record was found at
     * all.
     */
    public static float lastWeight = 0;

    /**
     * Exercise Related: 1. get top 5 exercises in the specified timeframe 2.
     * Get the exercise data for chart preparation
     */
    private CopyOnWriteArrayList<String> rankedExerciseName = new CopyOnWriteArrayList<String>();
    /**
     * Replaced by the exercise list from each completed task that reports success while a listener
     * is registered.
     */
    protected List<MTExerciseData> allExercisesInRange;
    /**
     * Positions 0 to 4 are the chart categories for the exercises ranked first to fifth by
     * rankExercises. prepareRankExerciseData picks a category by rank index, so this order must
     * match the ranking order.
     */
    public static List<String> ExercisesList = Arrays.asList(
            MTValues.getString(R.string.Android_Category_EXERCISE0),
            MTValues.getString(R.string.Android_Category_EXERCISE1),
            MTValues.getString(R.string.Android_Category_EXERCISE2),
            MTValues.getString(R.string.Android_Category_EXERCISE3),
            MTValues.getString(R.string.Android_Category_EXERCISE4),
            MTValues.getString(R.string.Android_Category_EXERCISE_OTHER));

    /**
     * One {start, end} millisecond pair per launched task. isDateInProcessingRange reads these
     * pairs so that a date already being loaded does not start a second task. Copy-on-write lets
     * readers iterate while completions remove entries.
     */
    private CopyOnWriteArrayList<long[]> runningBackgroundTask = new CopyOnWriteArrayList<long[]>();

    /**
     * Size of the last non-empty ranking from a completed task; once it is non-zero,
     * getExerciseCount returns it instead of the current list size.
     */
    private int realExerciseNumber = 0;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized MTChartDataHelper getInstance() {
        if (instance == null) {
            instance = new MTChartDataHelper();
        }

        return instance;

    }

    private MTChartDataHelper() {

        // Loads the category list before anything can call initCache or start a task, because both
        // of them read it.
        mPrefetchList = getPrefetchList();
    }

    /**
     * This is meant to prefetch data for all categories on the chart
     *
     * @param days number of days to be fetched. The parameter is normally 180
     */
    public void prefetchChartData(int days) {
        // Both ends start at today's local midnight. With days = 180, the window runs from 90 days
        // before today to 89 days after, which is 180 days in all.
        Calendar startDay = MTDateUtil.getLocalMidnight(new Date());
        Calendar endDay = MTDateUtil.getLocalMidnight(new Date());

        startDay.setTimeInMillis(startDay.getTimeInMillis());
        startDay.add(Calendar.DATE, -days / 2);

        endDay.setTimeInMillis(endDay.getTimeInMillis());
        endDay.add(Calendar.DATE, days / 2 - 1);

        // Placeholders must be in place before the task starts, because the task clones mDataCache
        // in its constructor and writes into the caches it finds there.
        initCache(startDay, endDay);

        retrieveChartDataInBackground(startDay.getTime(), endDay.getTime());
    }

    public List<String> fetchRankedExercises() {
        // Returns the live reference. A completed task replaces this list with a new one rather
        // than modifying it.
        return rankedExerciseName;
    }

    public void registerListener(MTChartDataCallbackListener chartDataListener) {
        listener = chartDataListener;

    }

    public void unRegisterListener() {
        listener = null;
    }

    /**
     * Prerequisite Method - Should be done first even before retrieving data
     *
     * @return the chart categories to prefetch, read from resources
     */
    public static List<String> getPrefetchList() {
        // Reads the array through MTApp's context, so that context must be ready when the
        // singleton is first created.
        String[] units = MTApp.getContext().getResources().getStringArray(R.array.data_prefetch_for_chart_list);

        return Arrays.asList(units);
    }

    /**
     * Initialize cache
     */
    private void initCache(Calendar startDay, Calendar endDay) {

        // An empty category list leaves mDataCache untouched. In that case fetchChartData finds no
        // category and calls prefetchChartData on every read.
        if (mPrefetchList.size() != 0) {
            for (int i = 0; i < mPrefetchList.size(); i++) {
                // A new LruCache replaces any earlier one for the category. Values from the
                // previous window are dropped, and a task still writing into the old object no
                // longer changes what readers see.
                LruCache<Long, Float> cacheForDateRange = new LruCache<Long, Float>(
                        ChartDataPrefetchDaysRange);
                // one -1 placeholder per day of the prefetch range
                for (int j = 0; j < ChartDataPrefetchDaysRange; j++) {
                    // Keys are local-midnight milliseconds, the same form that fetchChartData and
                    // writeToCache use, so a lookup for any time of day lands on these entries.
                    Calendar day = MTDateUtil.getLocalMidnight(startDay);
                    day.add(Calendar.DATE, j);
                    cacheForDateRange.put(day.getTimeInMillis(), -1F);
                }
                mDataCache.put(mPrefetchList.get(i), cacheForDateRange);
            }

        }

    }

    /**
     * Get float value from mDataCache. Returns -1 when no day value available.
     *
     * @param date
     * @param chartDateType
     * @return
     */
    public float fetchChartData(Date date, String chartDateType) {
        // Returns -1 both for a day without data and when a load has just been started. Callers
        // cannot tell these two cases apart by the value, so the listener callback is what signals
        // that they should read again.
        float result = -1;
        if (mDataCache.containsKey(chartDateType)) {
            LruCache<Long, Float> cacheForDateRange = mDataCache.get(chartDateType);
            Calendar day = MTDateUtil.getLocalMidnight(date);
            // A null result means the day is missing from the current window; a stored -1
            // placeholder is returned as it is.
            if (cacheForDateRange.get(day.getTimeInMillis()) != null) {
                result = cacheForDateRange.get(day.getTimeInMillis()).floatValue();
            } else if (!isDateInProcessingRange(date)) {
                Calendar startDay = MTDateUtil.getLocalMidnight(date);
                Calendar endDay = MTDateUtil.getLocalMidnight(date);
                startDay.add(Calendar.DATE, -ChartDataPrefetchDaysRange / 2);
                endDay.add(Calendar.DATE, ChartDataPrefetchDaysRange / 2 - 1);

                initCache(startDay, endDay);
                retrieveChartDataInBackground(startDay.getTime(), endDay.getTime());

            }
        } else {

            // TODO: add a listener and call retrieveChartDataInBackground in
            // main thread later
            prefetchChartData(ChartDataPrefetchDaysRange);
        }
        return result;
    }

    public boolean isChartDataEmpty(String chartDateType) {

        // A category with no cache at all counts as not empty.
        boolean isEmpty = false;

        if (mDataCache.containsKey(chartDateType)) {

            LruCache<Long, Float> cacheForDateRange = mDataCache.get(chartDateType);
            Map<Long, Float> map = cacheForDateRange.snapshot();

            // Starts as true so that a cache with no entries counts as empty. Any value other than
            // -1, including 0, makes it non-empty. Example: values {-1, -1, 0} give false.
            isEmpty = true;

            for (Iterator<Map.Entry<Long, Float>> it = map.entrySet().iterator(); it.hasNext(); ) {

                Map.Entry<Long, Float> pair = it.next();
                // -1 is not included
                if (pair.getValue().floatValue() != -1) {

                    isEmpty = false;

                    break;
                } else {
                    isEmpty = true;
                }
            }


        }
        return isEmpty;
    }

    /**
     * @param startDay
     * @param endDay
     * @param chartDateType
     * @return
     */
    public float getAverageByType(Calendar startDay, Calendar endDay, String chartDateType) {
        // Returns 0 for null bounds and for any category not handled by the branches below.
        float result = 0;

        if (startDay == null || endDay == null) {
            return result;
        }

        // Serves as the divisor for daily averages; abs makes the order of the two bounds
        // irrelevant.
        final float days = Math.abs(MTDateUtil.getDifferenceInDays(startDay, endDay));

        // Weight reports a change, end minus start, rather than an average. Each end starts from
        // the gender's default weight. It is replaced by the database's most recent weight for
        // that date if one exists, and then by that day's cached value when it is positive. Cached
        // weights are in display units, so they are converted back to standard units first.
        // Example: a start of 150 and an end of 147 give -3.
        if (chartDateType.equals(MTValues.getString(R.string.Android_Category_WEIGHT))) {
            LruCache<Long, Float> weightCacheForDateRange = mDataCache.get(chartDateType);
            MTQuery.Gender gender = DBQuery.getGender();
            float defaultWeight = MTPreferenceUtil.getDefaultWeight(gender);

            float startWeight = defaultWeight;
            if (DBQuery.getMostRecentWeight(startDay.getTime()) != null) {
                startWeight = DBQuery
                        .getMostRecentWeight(startDay.getTime())
                        .getValueAsFloat();
            }
            float endWeight = defaultWeight;
            if (DBQuery.getMostRecentWeight(endDay.getTime()) != null) {
                endWeight = DBQuery
                        .getMostRecentWeight(endDay.getTime())
                        .getValueAsFloat();
            }

            if (weightCacheForDateRange
                    .get(MTDateUtil.getLocalMidnight(startDay).getTimeInMillis()) != null
                    && weightCacheForDateRange
                    .get(MTDateUtil.getLocalMidnight(startDay).getTimeInMillis()).floatValue() > 0) {
                startWeight = MTViewUtil.convertValueToStandard(weightCacheForDateRange.get(MTDateUtil
                        .getLocalMidnight(startDay).getTimeInMillis()).floatValue(), "Weight");
            }

            if (weightCacheForDateRange.get(MTDateUtil.getLocalMidnight(endDay).getTimeInMillis()) != null
                    && weightCacheForDateRange.get(MTDateUtil.getLocalMidnight(endDay).getTimeInMillis())
                    .floatValue() > 0) {
                endWeight = MTViewUtil.convertValueToStandard(weightCacheForDateRange.get(MTDateUtil
                        .getLocalMidnight(endDay).getTimeInMillis()).floatValue(), "Weight");
            }

            result = endWeight - startWeight;

        } else if (chartDateType.equals(MTValues.getString(R.string.Android_Category_EXERCISE0))) {
            // The EXERCISE0 category stands for all exercise: minutes from all six exercise
            // categories are summed and divided by the day count. Example: 300 minutes over 30
            // days give 10.
            for (int i = 0; i < ExercisesList.size(); i++) {
                result += getTotalInDateRangeByType(startDay, endDay,
                        ExercisesList.get(i));
            }
            result = result / days;
        } else if (chartDateType.equals(MTValues.getString(R.string.Android_Category_STEPS))
                || chartDateType
                .equals(MTValues.getString(R.string.Android_Category_CALORIES_BURNED))) {

            // Daily average over the whole span, so days without data still count in the divisor.
            // Example: 60000 steps over 10 days give 6000, even if only 5 of those days have
            // entries.
            result = getTotalInDateRangeByType(startDay, endDay, chartDateType) / days;

        } else if (chartDateType.equals(MTValues.getString(R.string.Android_Category_GLUCOSE))) {

            // Glucose is averaged per reading, not per day. The cache's per-day sums are divided
            // by the number of glucose records in the database, and the total is kept as it is
            // when that count is 0. Example: day sums of 12.5 and 6.0 with 3 readings give about
            // 6.17.
            result = getTotalInDateRangeByType(startDay, endDay, chartDateType);

            final int glucoseCount = getTotalItemNumber("Blood glucose", startDay, endDay);

            if (glucoseCount != 0) {
                result = result / glucoseCount;
            }

        }
        return result;
    }

    /**
     * The value in rankedExerciseName is set when a background caching task completes.
     *
     * @return ranked exercise number in the time range.
     */
    public int getExerciseCount() {

        return realExerciseNumber != 0 ? realExerciseNumber : rankedExerciseName.size();

    }

    /**
     * Go through the hashtable to get the sum of the data
     * <p>
     * This List should NOT be null
     *
     * @param startDay
     * @param endDay
     */
    private float getTotalInDateRangeByType(Calendar startDay, Calendar endDay,
                                            String chartDateType) {
        float result = 0;

        final float days = Math.abs(MTDateUtil.getDifferenceInDays(startDay, endDay));

        // The category must already have a cache in mDataCache.
        LruCache<Long, Float> cacheForDateRange = mDataCache.get(chartDateType);
        for (int i = 0; i < days; i++) {
            // TODO: set condition to avoid null pointer in some exceptional
            // case
            Calendar day = MTDateUtil.getLocalMidnight(startDay);
            day.add(Calendar.DATE, i);

            // Only positive values are added, so -1 placeholders, zeros and days missing from the
            // cache are skipped. Example: days holding -1, 3, 0 and 5 total 8.
            if (cacheForDateRange.get(day.getTimeInMillis()) != null
                    && cacheForDateRange.get(day.getTimeInMillis()).floatValue() > 0) {
                result += cacheForDateRange.get(day.getTimeInMillis()).floatValue();
            }

        }
        return result;

    }

    /**
     * Exclude the date which has no entry
     */
    private int getTotalValidDaysInDateRangeByType(Calendar startDay, Calendar endDay,
                                                   String chartDateType) {
        int dayResult = 0;

        final float days = Math.abs(MTDateUtil.getDifferenceInDays(startDay, endDay));

        LruCache<Long, Float> cacheForDateRange = mDataCache.get(chartDateType);
        for (int i = 0; i < days; i++) {
            // TODO: set condition to avoid null pointer in some exceptional
            // case
            Calendar day = MTDateUtil.getLocalMidnight(startDay);
            day.add(Calendar.DATE, i);

            // Counts the same positive days that getTotalInDateRangeByType adds up, so the values
            // -1, 3, 0 and 5 give 2.
            if (cacheForDateRange.get(day.getTimeInMillis()) != null
                    && cacheForDateRange.get(day.getTimeInMillis()).floatValue() > 0) {
                dayResult++;
            }

        }
        return dayResult;
    }

    private int getTotalItemNumber(String fieldId, Calendar startDay, Calendar endDay) {
        // Counts raw database records for the field between the two dates, independent of the
        // cache.
        List<MTHealthData> allRecords = DBQuery.queryAll(fieldId, startDay.getTime(),
                endDay.getTime());

        return allRecords.size();
    }

    private boolean isDateInProcessingRange(Date date) {

        if (runningBackgroundTask == null || runningBackgroundTask.size() == 0) {
            return false;
        }

        boolean isDateInProcessingRange = false;

        for (int i = 0; i < runningBackgroundTask.size(); i++) {
            // The check is inclusive at both ends and compares exact milliseconds, not midnights.
            if (date.getTime() >= runningBackgroundTask.get(i)[0]
                    && date.getTime() <= runningBackgroundTask.get(i)[1]) {
                isDateInProcessingRange = true;
                break;
            }
        }
        return isDateInProcessingRange;
    }

    /**
     * Callback that MTChartCachingTask.onPostExecute uses to hand results back to the helper that
     * started the task.
     */
    private interface MTChartCachingTaskCompletionBlock {
        void onCompletion(MTChartCachingParameters params);
    }

    /**
     * Static nested class, so it reaches the helper's state only through the map it is given, the
     * static mPrefetchList and its completion block.
     */
    private static class MTChartCachingTask extends MHAsyncTask<MTChartCachingParameters> {
        private Date startDate;
        private Date endDate;
        private HashMap<String, LruCache<Long, Float>> cacheToUse;
        private MTChartCachingTaskCompletionBlock completionListener;

        public MTChartCachingTask(Date startDate, Date endDate,
                                  HashMap<String, LruCache<Long, Float>> existingCache,
                                  MTChartCachingTaskCompletionBlock completion) {
            this.startDate = startDate;
            this.endDate = endDate;
            // HashMap.clone is shallow, so the copy holds the same LruCache objects as mDataCache
            // and trainer writes land in the live caches right away. Categories that initCache
            // replaces later keep their old objects in this copy.
            this.cacheToUse = (HashMap<String, LruCache<Long, Float>>) existingCache.clone();
            this.completionListener = completion;
        }

        @Override
        public MTChartCachingParameters doInBackground() {
            final List<String> exerciseDefs = MHDataDefManager
                    .getInstance().getFieldKeys("Exercises");

            MTChartCachingParameters params = new MTChartCachingParameters();
            // Starts as true and is ANDed with each trainer's result, so a single failed category
            // marks the whole run as not cached.
            params.cached = true;

            // Exercise also produces the exercise list and the ranking, which are handed back for
            // the helper's fields.
            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_EXERCISE0))) {
                MTExerciseDataTrainer mMTExerciseDataTrainer = new MTExerciseDataTrainer(
                        exerciseDefs);
                mMTExerciseDataTrainer.dbQuery(startDate, endDate);
                params.cached &= mMTExerciseDataTrainer.trainMTHealthData(
                        startDate,
                        endDate,
                        cacheToUse);
                params.mAllExercisesInRange = mMTExerciseDataTrainer.mAllExercisesInRange;
                params.mRankedExerciseName = mMTExerciseDataTrainer.mRankedExerciseName;
            }

            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_WEIGHT))) {
                List<String> fieldsWeight = new ArrayList<String>();
                fieldsWeight.add("Weight");
                MTWeightDataTrainer mMTWeightDataTrainer = new MTWeightDataTrainer(
                        fieldsWeight);
                mMTWeightDataTrainer.dbQuery(startDate, endDate);
                params.cached &= mMTWeightDataTrainer.trainMTHealthData(startDate, endDate,
                        cacheToUse);
            }

            // Weight goal and calories consumed build their days through trainData, without a
            // dbQuery step.
            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_WEIGHT_GOAL))) {
                MTWeightGoalDataTrainer mMTWeightGoalDataTrainer = new MTWeightGoalDataTrainer(
                        null);
                params.cached &= mMTWeightGoalDataTrainer.trainData(startDate, endDate, cacheToUse);
            }

            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_CALORIES_BURNED))) {
                MTCalorieBurnedDataTrainer mMTCalorieBurnedDataTrainer = new MTCalorieBurnedDataTrainer(
                        exerciseDefs);
                mMTCalorieBurnedDataTrainer.dbQuery(startDate, endDate);
                params.cached &= mMTCalorieBurnedDataTrainer.trainMTHealthData(startDate, endDate, cacheToUse);
            }

            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_CALORIES_CONSUMED))) {
                MTCaloriesConsumedDataTrainer mMTCaloriesConsumedDataTrainer = new MTCaloriesConsumedDataTrainer(
                        null);
                params.cached &= mMTCaloriesConsumedDataTrainer.trainData(startDate, endDate, cacheToUse);

            }

            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_STEPS))) {
                List<String> fieldsStep = new ArrayList<String>();
                fieldsStep.add("Total Steps");
                MTChartDataTrainer mMTStepsDataTrainer = new MTChartDataTrainer(
                        fieldsStep);
                mMTStepsDataTrainer.dbQuery(startDate, endDate);
                params.cached &= mMTStepsDataTrainer.trainMTHealthData(startDate, endDate, cacheToUse);
            }

            if (mPrefetchList.contains(MTValues.getString(R.string.Android_Category_GLUCOSE))) {
                List<String> fieldsGlucose = new ArrayList<String>();
                fieldsGlucose.add("Blood glucose");
                MTChartDataTrainer mMTGlucoseDataTrainer = new MTChartDataTrainer(
                        fieldsGlucose);
                mMTGlucoseDataTrainer.dbQuery(startDate, endDate);
                params.cached &= mMTGlucoseDataTrainer.trainMTHealthData(startDate, endDate, cacheToUse);
            }

            // Returned for the identity check in onCompletion, which compares these cache objects
            // with the ones currently in mDataCache.
            params.updatedCache = cacheToUse;

            return params;
        }

        @Override
        public void onPostExecute(MTChartCachingParameters params) {
            if (completionListener != null) {
                completionListener.onCompletion(params);
            }

        }

    }

    /**
     * Carries a task's results from doInBackground to onPostExecute.
     */
    private static class MTChartCachingParameters {
        private boolean cached;
        private List<MTExerciseData> mAllExercisesInRange;
        private CopyOnWriteArrayList<String> mRankedExerciseName;
        private HashMap<String, LruCache<Long, Float>> updatedCache;
    }

    /**
     * Retrieve data for all categories on toggle list
     * <p>
     * 1. Run in a created thread with a callback 2. Save result to HashMap from
     * the callback
     *
     * @param startDate
     * @param endDate
     */
    private void retrieveChartDataInBackground(Date startDate, Date endDate) {
        final long[] taskTime = {
                startDate.getTime(), endDate.getTime()
        };

        // Arrays compare by identity, so contains never finds this fresh array and every call adds
        // its own entry. onCompletion later removes that same instance.
        if (runningBackgroundTask.size() == 0 || !runningBackgroundTask.contains(taskTime)) {
            runningBackgroundTask.add(taskTime);
            MTDebug.log("Start Chart Background Task: " + taskTime[0] + " - "
                    + taskTime[1]);
        }

        MTChartCachingTaskCompletionBlock block = new MTChartCachingTaskCompletionBlock() {

            @Override
            public void onCompletion(MTChartCachingParameters params) {
                // Removed whether or not the task succeeded, so the range can be loaded again
                // later.
                runningBackgroundTask.remove(taskTime);
                MTDebug.log("END of Chart Background Task: " + taskTime[0]
                        + " - " + taskTime[1]);
                // With no listener or a failed run, nothing below is applied. Values already
                // written into shared LruCaches still stay visible to readers.
                if (params.cached && listener != null) {
                    allExercisesInRange = params.mAllExercisesInRange;

                    // An empty or missing ranking keeps the previous names and count.
                    if (params.mRankedExerciseName != null && params.mRankedExerciseName.size() > 0) {
                        rankedExerciseName = params.mRankedExerciseName;
                        realExerciseNumber = params.mRankedExerciseName.size();
                    }

                    // This swaps in the task's whole map only while its caches are still the live
                    // ones. If initCache installed a cache for a newer window while this task ran,
                    // the newer caches are kept.
                    boolean isCurrentCache = true;
                    for (String key : params.updatedCache.keySet()) {
                        if (mDataCache.get(key) != params.updatedCache.get(key)) {
                            isCurrentCache = false;
                            break;
                        }
                    }
                    if (isCurrentCache) {
                        mDataCache = params.updatedCache;
                    }

                    // The listener is notified even when the map was not swapped, because writes
                    // into caches that are still live may already have changed values.
                    listener.onChartDataUpdated();
                }
            }
        };
        // The task clones mDataCache at this point, so the caches that initCache installed before
        // this call are the ones it fills.
        MTChartCachingTask task = new MTChartCachingTask(startDate, endDate, mDataCache,
                block);
        task.execute();
    }

    /**
     * Base trainer. dbQuery loads the records for mFieldsIds, and trainMTHealthData then folds
     * them into one value per day and writes those values to the category's cache. Subclasses
     * either override trainMTHealthData after dbQuery, or override trainData and skip the query.
     */
    static class MTChartDataTrainer {
        private String chartType;
        private List<String> mFieldsIds;
        private List<MTHealthData> dataList;

        public MTChartDataTrainer(List<String> fieldIds) {
            mFieldsIds = fieldIds;

        }

        public void dbQuery(Date startDate, Date endDate) {

            // Must run before trainMTHealthData, which reads dataList. Without it, dataList stays
            // null and the base trainer writes -1 for every day.
            this.dataList = DBQuery.queryAll(mFieldsIds, startDate,
                    endDate);
        }

        public boolean trainMTHealthData(Date startDate, Date endDate,
                                         HashMap<String, LruCache<Long, Float>> cacheToUse) {
            float[] result = buildArray(startDate, endDate);
            Calendar startDay = MTDateUtil.getLocalMidnight(startDate);
            MTViewUtil.MTValueUnitView valueUnit;

            List<MTHealthData> dataList = this.dataList;

            if (dataList != null && dataList.size() > 0) {
                for (MTHealthData data : dataList) {
                    final Calendar dataDate = MTDateUtil.getLocalMidnight(data.getDate());
                    // Day offset from the window start. Records whose offset falls outside 0 to
                    // result.length - 1 are ignored.
                    final long index = MTDateUtil.getDifferenceInDays(dataDate, startDay);

                    if (index >= 0 && index < result.length) {
                        float dataItemValue = result[(int) index];
                        // Glucose readings on the same day are summed, using values in display
                        // units and skipping readings that convert to 0. getAverageByType later
                        // divides by the reading count. Example: 5.5 and 7.0 give 12.5.
                        if (data.getFieldId().equals("Blood glucose")) {

                            valueUnit = MTViewUtil.getViewForData(data);
                            if (valueUnit.mValueInUnits != 0) {

                                if (dataItemValue == -1) {
                                    dataItemValue = valueUnit.mValueInUnits;
                                } else {
                                    // sum up the before and after of meal
                                    // value
                                    dataItemValue += valueUnit.mValueInUnits;
                                }
                            }

                        } else {
                            // Other fields keep the day's largest value. Example: step records of
                            // 4000 and 6000 on one day store 6000.
                            if (dataItemValue == -1) {
                                dataItemValue = data.getValueAsFloat();
                            } else {
                                dataItemValue = Math.max(dataItemValue, data.getValueAsFloat());
                            }

                        }

                        result[(int) index] = dataItemValue;

                    }

                }
            }

            // Only Total Steps or Blood glucose as the first field sets a category. mFieldsIds
            // must not be empty.
            if (mFieldsIds.get(0).equalsIgnoreCase("Total Steps")) {
                chartType = MTValues.getString(R.string.Android_Category_STEPS);
            }
            if (mFieldsIds.get(0).equalsIgnoreCase("Blood glucose")) {
                chartType = MTValues.getString(R.string.Android_Category_GLUCOSE);
            }

            return writeToCache(chartType, result, startDate, endDate, cacheToUse);
        }

        public boolean trainData(Date startDate, Date endDate, HashMap<String, LruCache<Long, Float>> cacheToUse) {
            // The base default reports failure. Subclasses that need no dbQuery override this
            // method.
            return false;
        }

    }

    /**
     * Stores one weight per day in display units and carries a known weight across days without
     * entries, up to and including today.
     */
    private static class MTWeightDataTrainer extends MTChartDataTrainer {

        public MTWeightDataTrainer(List<String> fieldIds) {
            super(fieldIds);
        }

        @Override
        public boolean trainMTHealthData(Date startDate, Date endDate,
                                         HashMap<String, LruCache<Long, Float>> cacheToUse) {
            float[] result = buildArray(startDate, endDate);
            Calendar startDay = MTDateUtil.getLocalMidnight(startDate);
            MTViewUtil.MTValueUnitView valueUnit;

            List<MTHealthData> weightDatas = super.dataList;

            if (weightDatas != null && weightDatas.size() > 0) {
                for (MTHealthData weightData : weightDatas) {
                    final Calendar dataDate = MTDateUtil.getLocalMidnight(weightData.getDate());
                    final long index = MTDateUtil.getDifferenceInDays(dataDate, startDay);
                    float weight = weightData.getValueAsFloat();
                    valueUnit = MTViewUtil.getViewForValue(weight, "Weight");
                    weight = valueUnit.mValueInUnits;
                    // The first record met for a day wins; later records for the same day are
                    // ignored.
                    if (index >= 0 && index < result.length) {
                        if (result[(int) index] == -1) {
                            result[(int) index] = weight;
                        }

                    }

                }
            }

            /**
             * This section determine the value of lastWeight used in the for
             * loop.
             * If there is no weight after the current weight records in the
             * database, the last weight should be determined as the latest
             * available
             * weight before the start day
             */
            MTHealthData lastWeightData = DBQuery.getMostRecentWeight(startDate);
            // lastWeight is the fallback for the earliest days. It is the most recent weight for
            // startDate, otherwise the closest available one, otherwise 0.
            if (lastWeightData != null) {
                // This number is used if no weight available after the start
                // day
                lastWeight = lastWeightData.getValueAsFloat();
            } else {
                // This condition means there is no weight record after the
                // start day
                MTHealthData weightData = DBQuery.getClosestAvailableWeight(startDate);
                if (weightData != null) {
                    lastWeight = weightData.getValueAsFloat();
                } else {
                    // There are no weight records at all for the entire history
                    lastWeight = 0;
                }

            }

            // Begin at the end of the array searching for the most recent
            // weight measurements.
            for (int i = result.length - 1; i >= 0; i--) {
                // Walking backwards, each empty past day takes the database's most recent weight
                // for that day. When none exists, days 0 through i are all set to lastWeight and
                // the walk stops; this overwrites any weights already in those slots. When
                // lastWeight is 0, those slots are left as they were.
                Calendar day = MTDateUtil.getLocalMidnight(startDate);
                day.add(Calendar.DATE, i);

                if (day.before(MTDateUtil.getLocalMidnight(new Date()))) {
                    if (result[i] == -1) {
                        MTHealthData recentWeight = DBQuery.getMostRecentWeight(
                                day.getTime());
                        if (recentWeight == null) {
                            for (int j = 0; j <= i; j++) {
                                if (lastWeight != 0) {
                                    float weight = lastWeight;
                                    valueUnit = MTViewUtil.getViewForValue(weight, "Weight");
                                    result[j] = valueUnit.mValueInUnits;
                                }

                            }
                            break;
                        } else {
                            float weight = recentWeight.getValueAsFloat();
                            valueUnit = MTViewUtil.getViewForValue(weight, "Weight");
                            result[i] = valueUnit.mValueInUnits;
                        }
                    }

                } else if (day.equals(MTDateUtil.getLocalMidnight(new Date()))) {
                    // Today is filled only from the database, with no fallback to lastWeight.
                    if (result[i] == -1) {
                        MTHealthData recentWeight = DBQuery.getMostRecentWeight(
                                day.getTime());

                        if (recentWeight != null) {
                            float weight = recentWeight.getValueAsFloat();
                            valueUnit = MTViewUtil.getViewForValue(weight, "Weight");
                            result[i] = valueUnit.mValueInUnits;
                        }

                    }
                } else {
                    // Future days are always set to -1, even when the first pass placed a record
                    // there.
                    result[i] = -1;
                }

            }

            return writeToCache(MTValues.getString(R.string.Android_Category_WEIGHT), result, startDate, endDate, cacheToUse);
        }
    }

    private static class MTWeightGoalDataTrainer extends MTChartDataTrainer {

        public MTWeightGoalDataTrainer(List<String> fieldIds) {
            super(fieldIds);
        }

        @Override
        public boolean trainData(Date startDate, Date endDate, HashMap<String, LruCache<Long, Float>> cacheToUse) {
            float[] result = buildArray(startDate, endDate);
            // A weight goal must exist; its goal date decides how far the goal line is drawn.
            MTWeightGoal weightGoal = DBQuery.getWeightGoal();
            Date weightGoalEndDate = weightGoal.getGoalDate();

            // Weight Goal caching
            if (weightGoalEndDate.before(startDate)) {

                // A goal that ended before the window leaves every day empty.
                Arrays.fill(result, -1f);

            } else {

                // Iterate each day and fill proper value
                // either from weight goal, or -1 based on goal date
                for (int i = 0; i < result.length; i++) {
                    Calendar day = MTDateUtil.getLocalMidnight(startDate);
                    day.add(Calendar.DATE, i);

                    // A day counts while its midnight is not after the goal date, so a goal dated
                    // 15:00 on some day still covers that day. Later days get -1.
                    if (day.getTime().before(weightGoalEndDate)
                            || day.getTime().equals(weightGoalEndDate)) {
                        MTViewUtil.MTValueUnitView valueUnit = MTViewUtil
                                .getViewForValue(weightGoal.getGoalWeight(),
                                        "Weight");

                        result[i] = valueUnit.mValueInUnits;
                    } else {
                        /**
                         * What if this happens, return the last weight value?
                         */
                        result[i] = -1;
                    }

                }

            }
            return writeToCache(MTValues.getString(R.string.Android_Category_WEIGHT_GOAL), result, startDate, endDate, cacheToUse);

        }

    }

    private static class MTCalorieBurnedDataTrainer extends MTChartDataTrainer {

        public MTCalorieBurnedDataTrainer(List<String> fieldIds) {
            super(fieldIds);
        }

        @Override
        public boolean trainMTHealthData(Date startDate, Date endDate,
                                         HashMap<String, LruCache<Long, Float>> cacheToUse) {

            List<MTExerciseData> exercisesInRange = DBQuery.getExercisesFromHealthData(super.dataList);
            MTExerciseData exerciseData;
            float[] result = buildArray(startDate, endDate);

            if (exercisesInRange == null || exercisesInRange.size() == 0) {
                // With no exercise records it returns true without writing anything. Step-derived
                // calories are then skipped too, and the cache keeps whatever it held.
                return true;
            }

            Calendar startDay = MTDateUtil.getLocalMidnight(startDate);

            for (int i = 0; i < exercisesInRange.size(); i++) {
                exerciseData = exercisesInRange.get(i);

                final Calendar dataDate = MTDateUtil.getLocalMidnight(exerciseData.getDate());
                final long index = MTDateUtil.getDifferenceInDays(dataDate, startDay);

                if (index >= 0 && index < result.length) {

                    float burnedCalories = result[(int) index];

                    // Calories from several exercises on the same day are added together.
                    if (burnedCalories != -1) {

                        burnedCalories += exerciseData.getCalories();

                    } else {

                        burnedCalories = exerciseData.getCalories();
                    }

                    result[(int) index] = burnedCalories;
                }

            }

            // *************** Activity Data ******************
            float mMile;
            float deviceCalories;
            // stepList and result have the same length because both come from buildArray over the
            // same dates. Step calories are added to every day of the window that has steps.
            float[] stepList = getSteps(startDate, endDate);
            for (int i = 0; i < result.length; i++) {
                if (stepList[i] > 0) {
                    // Steps are converted to miles and then to calories. Example: a day with 200
                    // exercise calories plus steps worth 50 stores 250, and a day with only steps
                    // stores 50.
                    mMile = MTDeviceData.getMilesFromStep(stepList[i]);
                    deviceCalories = MTDeviceManager.getCaloriesFromDistance(mMile);
                    result[i] = result[i] == -1 ? deviceCalories : result[i] + deviceCalories;
                }
            }

            return writeToCache(MTValues.getString(R.string.Android_Category_CALORIES_BURNED), result, startDate, endDate, cacheToUse);
        }

    }

    private static class MTCaloriesConsumedDataTrainer extends MTChartDataTrainer {
        public MTCaloriesConsumedDataTrainer(List<String> fieldIds) {
            super(fieldIds);
        }

        @Override
        public boolean trainData(Date startDate, Date endDate, HashMap<String, LruCache<Long, Float>> cacheToUse) {

            float[] result = buildArray(startDate, endDate);

            Calendar startDay = MTDateUtil.getLocalMidnight(startDate);
            // Meals come from MTFoodDAO, not from dbQuery.
            List<MTMealData> meals = MTFoodDAO.queryAllMealsInDateRange(startDate, endDate);
            if (meals != null && meals.size() > 0) {
                for (MTMealData mealData : meals) {
                    final Calendar dataDate = MTDateUtil.getLocalMidnight(mealData.getDate());
                    final long index = MTDateUtil.getDifferenceInDays(dataDate, startDay);
                    if (index >= 0 && index < result.length) {
                        float consumedCalories = result[(int) index];

                        // Calories are computed one meal at a time and summed per day. Example:
                        // meals of 400 and 600 on one day store 1000.
                        List<MTMealData> mealsToCalculate = new ArrayList<MTMealData>();
                        mealsToCalculate.add(mealData);

                        if (consumedCalories == -1) {

                            consumedCalories = MTMealUtil.getConsumedCaloriesForMeals(mealsToCalculate)
                                    .getTotalCalories();

                        } else {

                            consumedCalories += MTMealUtil.getConsumedCaloriesForMeals(mealsToCalculate)
                                    .getTotalCalories();

                        }
                        result[(int) index] = consumedCalories;
                    }

                }
            }

            return writeToCache(MTValues.getString(R.string.Android_Category_CALORIES_CONSUMED), result, startDate, endDate, cacheToUse);
        }
    }

    /**
     * Writes result[i] to day startDate + i in the category's LruCache. Any exception, such as no
     * cache existing for the category, makes it return false, which clears params.cached for the
     * whole task.
     */
    private static boolean writeToCache(String chartDateType, float[] result, Date startDate, Date endDate, HashMap<String, LruCache<Long, Float>> cacheToUse) {
        boolean success = false;

        try {
            LruCache<Long, Float> cacheForDateRange = cacheToUse.get(chartDateType);
            for (int i = 0; i < result.length; i++) {
                Calendar day = MTDateUtil.getLocalMidnight(startDate);
                day.add(Calendar.DATE, i);

                cacheForDateRange.put(day.getTimeInMillis(), result[i]);

            }
            cacheToUse.put(chartDateType, cacheForDateRange);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Assigns each exercise to a chart category by rank. The name's case-insensitive position in
     * rankedExerciseName picks the ExercisesList entry at that index, and names outside the
     * ranking go to EXERCISE_OTHER. Example: with the ranking Running, Yoga, a yoga record adds to
     * the second category and Swimming goes to EXERCISE_OTHER. An empty ranking stores nothing,
     * and any exception makes it return false.
     */
    private static boolean prepareRankExerciseData(Date startDate, Date endDate, List<MTExerciseData> allExercisesInRange, List<String> rankedExerciseName, HashMap<String, LruCache<Long, Float>> cacheToUse) {
        boolean success = false;
        try {
            for (MTExerciseData exerciseData : allExercisesInRange) {
                if (rankedExerciseName.size() > 0) {
                    for (int i = 0; i < rankedExerciseName.size(); i++) {
                        if (exerciseData.getExerciseName().equalsIgnoreCase(
                                rankedExerciseName.get(i))) {

                            String chartType = ExercisesList.get(i);
                            saveExerciseToCache(chartType, exerciseData, startDate, cacheToUse);
                            break;
                        } else if (i == rankedExerciseName.size() - 1) {
                            saveExerciseToCache("EXERCISE_OTHER", exerciseData, startDate, cacheToUse);
                        }

                    }
                }

            }
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    private static void saveExerciseToCache(String type, MTExerciseData exerciseData, Date startDate,
                                            HashMap<String, LruCache<Long, Float>> cacheToUse) {
        // Adds the exercise's duration in minutes to its day, replacing -1 rather than adding to
        // it. The day must already be in the cache, as seeded by initCache.
        Calendar startDay = MTDateUtil.getLocalMidnight(startDate);
        final Calendar dataDate = MTDateUtil.getLocalMidnight(exerciseData.getDate());
        final long index = MTDateUtil.getDifferenceInDays(dataDate, startDay);
        startDay.add(Calendar.DATE, (int) index);

        LruCache<Long, Float> cacheForDateRange = cacheToUse.get(type);
        if (cacheForDateRange.get(startDay.getTimeInMillis()).floatValue() == -1) {
            cacheForDateRange.put(startDay.getTimeInMillis(), (float) (exerciseData
                    .getDurationInSeconds() / 60));
        } else {
            float totalMinutes = cacheForDateRange.get(startDay
                    .getTimeInMillis());
            totalMinutes += (float) (exerciseData.getDurationInSeconds() / 60);
            cacheForDateRange.put(
                    startDay.getTimeInMillis(),
                    totalMinutes);

        }
        cacheToUse.put(type, cacheForDateRange);
    }

    private static class MTExerciseDataTrainer extends MTChartDataTrainer {
        private List<MTExerciseData> mAllExercisesInRange;
        private CopyOnWriteArrayList<String> mRankedExerciseName;

        public MTExerciseDataTrainer(List<String> fieldIds) {
            super(fieldIds);
        }

        @Override
        public boolean trainMTHealthData(Date startDate, Date endDate,
                                         HashMap<String, LruCache<Long, Float>> cacheToUse) {
            /**
             * All exercises queried by the method: dbQuery()
             */
            mAllExercisesInRange = DBQuery.getExercisesFromHealthData(super.dataList);

            /**
             * Ranked by the minutes spent in each exercise
             */
            mRankedExerciseName = rankExercises(mAllExercisesInRange);

            // doInBackground reads back both fields set above after this returns.
            return prepareRankExerciseData(startDate, endDate, mAllExercisesInRange, mRankedExerciseName, cacheToUse);
        }

    }

    /**
     * Rank according to the time spent in each exercise
     *
     * @param exercises
     * @return names of the top exercises, or null when there are no exercises
     */
    private static CopyOnWriteArrayList<String> rankExercises(List<MTExerciseData> exercises) {
        CopyOnWriteArrayList<String> list = null;
        // Returns null rather than an empty list when there are no exercises, and onCompletion
        // checks for that null.
        if (exercises == null || exercises.size() == 0) {
            return list;
        }
        HashMap<String, Float> rankedExercises = new HashMap<String, Float>();

        for (MTExerciseData e : exercises) {
            // Minutes are totalled per exercise name. A name whose first record has no duration is
            // not added, so it can fall into EXERCISE_OTHER later. Example: Running 30 and 20 plus
            // Yoga 40 rank Running (50) above Yoga (40).
            if (rankedExercises.containsKey(e.getExerciseName())) {
                float value = rankedExercises.get(e.getExerciseName());
                value += (float) (e
                        .getDurationInSeconds() / 60);
                if (value > 0) {
                    rankedExercises.put(e.getExerciseName(), value);
                }

            } else {
                if (e.getDurationInSeconds() > 0) {
                    rankedExercises.put(e.getExerciseName(), (float) (e.getDurationInSeconds() / 60));
                }

            }

        }
        list = sortMap(rankedExercises);

        return list;
    }

    private static CopyOnWriteArrayList<String> sortMap(Map<String, Float> unsortMap) {

        // Sorts by total in descending order and keeps at most five names. Ties come out in
        // HashMap iteration order, which is unspecified.
        List<Map.Entry<String, Float>> list = new LinkedList<Map.Entry<String, Float>>(unsortMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Float>>() {
            public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        CopyOnWriteArrayList<String> sortedList = new CopyOnWriteArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            sortedList.add(list.get(i).getKey());

            // keep only the top 5
            if (i == 4) {
                break;
            }
        }

        return sortedList;
    }

    /**
     * Dynamic building of array without creating maps
     *
     * @return
     */
    private static float[] buildArray(Date startDate, Date endDate) {
        // The length is the day count between the two dates as MTDateUtil computes it. Every slot
        // starts at -1, meaning no data.
        long days = MTDateUtil.getDifferenceInDays(startDate, endDate);
        float[] result = new float[(int) days];
        Arrays.fill(result, -1F); // Initiate array to be -1F.

        return result;
    }

    public static float[] getSteps(Date startDate, Date endDate) {

        float[] result = buildArray(startDate, endDate);

        Calendar startDay = MTDateUtil.getLocalMidnight(startDate);

        // Queries the database directly, separately from any trainer's dbQuery.
        List<MTHealthData> dataList = DBQuery.queryAll("Total Steps", startDate,
                endDate);

        if (dataList != null && dataList.size() > 0) {
            for (MTHealthData data : dataList) {

                final Calendar dataDate = MTDateUtil.getLocalMidnight(data.getDate());
                final long index = MTDateUtil.getDifferenceInDays(dataDate, startDay);

                if (index >= 0 && index < result.length) {

                    float step = result[(int) index];

                    // Unlike the base trainer, which keeps the day's maximum, steps here are
                    // summed per day. Example: 3000 and 2000 on one day give 5000.
                    if (step == -1) {

                        step = data.getValueAsFloat();

                    } else {

                        step += data.getValueAsFloat();

                    }

                    result[(int) index] = step;
                }

            }
        }

        return result;
    }


    public float getWeightRangeMin(Date date, float mPreWeight, float mHeight, Calendar pregnancyDay) {
        double[] range = null;

        // BMI comes from the pre-pregnancy weight and height, and the week number from the
        // pregnancy start day. Returns -1 when no range is produced.
        float BMI = MTCalculator.calculateBMIUS(mPreWeight, mHeight);

        Calendar day = Calendar.getInstance();
        day.setTime(date);
        long weekNumber = MTPreferenceUtil.getWeeksOfPregnancy(day, pregnancyDay);

        range = calRange(day, weekNumber, BMI);

        return range == null ? -1 : (float) range[0];
    }


    public float getWeightRangeMax(Date date, float mPreWeight, float mHeight, Calendar pregnancyDay) {
        double[] range = null;
        // Uses the same inputs and steps as getWeightRangeMin but returns the upper bound.
        float BMI = MTCalculator.calculateBMIUS(mPreWeight, mHeight);
        Calendar day = Calendar.getInstance();
        day.setTime(date);

        long weekNumber = MTPreferenceUtil.getWeeksOfPregnancy(day, pregnancyDay);

        range = calRange(day, weekNumber, BMI);

        return range == null ? -1 : (float) range[1];
    }

    private double[] calRange(Calendar date, long week, float BMI) {
        double[] range = null;
        // Index 0 is the minimum and index 1 the maximum, both in pounds. They are converted to
        // kilograms when the user's unit is KG.
        range = MTCalculator.calculateNormalRange((int) week, BMI);
        MTUnits.Weight weightUnits = MTPreferenceUtil.getWeightUnits();
        if (weightUnits == MTUnits.Weight.KG) {

            // pounds to kilograms
            range[0] = (range[0] * MTC.units.LB_TO_KG);
            range[1] = (range[1] * MTC.units.LB_TO_KG);
        }
        return range;
    }

}
