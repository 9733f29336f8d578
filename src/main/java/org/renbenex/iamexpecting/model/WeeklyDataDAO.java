/*
 * Builds per-week symptom rankings by combining the user's own logged symptom records with stored
 * population percentages from the weekly_symptoms_stats table. A single lazily created instance
 * holds a DBHelper, which is used for the percentage queries. The user's records come from
 * DBQuery.queryAll over a seven-day window counted from the saved pregnancy date. Both ranking
 * methods reduce the records to one entry per day and symptom, keeping the latest update, then
 * count the days on which each symptom appears. getTopSymptoms also folds in the population
 * percentages and lists the week's other symptoms, and both methods finish by giving each entry a
 * display name.
 */
package org.renbenex.iamexpecting.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * WeeklyDataDAO is responsible for getting weekly data for any user
 */
public class WeeklyDataDAO extends BaseDAO {

    /**
     * Shared instance returned by getInstance; null until the first call.
     */
    private static WeeklyDataDAO dao = null;

    /**
     * Helper opened on the application context; every percentage query reads through its readable
     * database.
     */
    private DBHelper dbHelper = null;

    private WeeklyDataDAO() {
        dbHelper = DBHelper.getInstance(MTApp.getContext());
    }

    /**
     * The first call builds the instance and later calls return that same object, so the DBHelper
     * is set up once.
     */
    public static WeeklyDataDAO getInstance() {
        if (dao == null) {
            dao = new WeeklyDataDAO();
        }
        return dao;
    }

    /**
     * Maps each symptom id to its population percent for the given week, or returns an empty map
     * when no rows match.
     */
    public HashMap<String, Double> getSymptomPercentagesForWeekMap(int week) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String projection[] = new String[] {
                "symptom_id",
                "percent"
        };
        // The week is an int, so the concatenated filter is a plain numeric comparison, e.g. week
        // 12 gives "week = 12".
        String selection = "week = " + week;

        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("weekly_symptoms_stats",
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    "percent",
                    null);
        } else {
            // The instrumented call runs the same query on weekly_symptoms_stats with the same
            // projection, filter and ascending percent order.
            cursor = SQLiteInstrumentation.query(
                    db,
                    "weekly_symptoms_stats",
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    "percent",
                    null);
        }
        HashMap<String, Double> symptomsMap = new HashMap<String, Double>();
        if (cursor != null) {
            // Reading the first row before the moveToNext loop covers every row; on an empty
            // cursor both calls return false and the map stays empty.
            if (cursor.moveToFirst()) {
                // If a symptom id appears in several rows, later puts overwrite earlier ones, so
                // with the ascending order the highest percent is the one kept.
                symptomsMap.put(
                        cursor.getString(cursor.getColumnIndex("symptom_id")),
                        cursor.getDouble(cursor.getColumnIndex("percent")));
            }
            while (cursor.moveToNext()) {
                symptomsMap.put(
                        cursor.getString(cursor.getColumnIndex("symptom_id")),
                        cursor.getDouble(cursor.getColumnIndex("percent")));
            }
            cursor.close();
        }
        return symptomsMap;
    }

    /**
     * Returns the week's symptom ids ordered by percent, highest first; unlike the map form,
     * repeated ids are kept as separate entries.
     */
    public List<String> getSymptomPercentagesForWeekList(int week) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String projection[] = new String[] {
                "symptom_id",
                "percent"
        };
        String selection = "week = " + week;

        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("weekly_symptoms_stats",
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    "percent DESC ",
                    null);
        } else {
            cursor = SQLiteInstrumentation.query(
                    db,
                    "weekly_symptoms_stats",
                    projection,
                    selection,
                    null,
                    null,
                    null,
                    "percent DESC ",
                    null);
        }

        List<String> symptoms = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                symptoms.add(cursor.getString(cursor.getColumnIndex("symptom_id")));
            }
            while (cursor.moveToNext()) {
                symptoms.add(cursor.getString(cursor.getColumnIndex("symptom_id")));
            }
            cursor.close();
        }
        return symptoms;
    }

    /**
     * Ranks the symptoms for a pregnancy week by how many days the user logged each, then by
     * population percent, and appends the week's other known symptoms with zero occurrences.
     */
    public ArrayList<WeighedSymptom> getTopSymptoms(int week, MTQuery.MTHealthDataListener listener) {
        Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();

        Calendar startDate = DateUtil.getLocalMidnight(pregnancyDate);
        // The window starts 7 * week days after the pregnancy date's local midnight; e.g. week 3
        // starts on day 21.
        startDate.add(Calendar.DAY_OF_MONTH, 7 * week);

        Calendar endDate = DateUtil.getLocalMidnight(startDate);
        // The end is six days after the start's midnight, so week 3 spans days 21 to 27.
        endDate.add(Calendar.DAY_OF_MONTH, 6);

        IAEDAO.getInstance();

        List<String> fieldsIds = MHDataDefManager.getInstance().getFieldKeys(
                "Symptoms");

        // Fetches the records for every field in the Symptoms section whose dates fall between the
        // two bounds.
        List<MTHealthData> dataList = 
            DBQuery.queryAll(fieldsIds, startDate.getTime(), endDate.getTime());

        // to dedup overlapping data
        Map<String, Map<String, MTHealthData>> symptomsMap =
                new HashMap<String, Map<String, MTHealthData>>();

        // Counts, per symptom id, the days on which the symptom is present after deduplication.
        Map<String, Integer> symptomsOccurrencesMap =
                new HashMap<String, Integer>();

        for (MTHealthData hd : dataList) {
            // An unchecked symptom is stored as false: it is no occurrence.
            if ("false".equalsIgnoreCase(hd.getValueAsStringKey())) {
                continue;
            }

            // Records are grouped by local calendar day, so several entries for one symptom on one
            // day count once.
            String dateKey = DateUtil.formatDateToLocal(hd.getDate(), "yyyy-MM-dd");

            if (symptomsMap.containsKey(dateKey)) {
                if (symptomsMap.get(dateKey).containsKey(hd.getFieldId())) {
                    MTHealthData prevData = symptomsMap.get(dateKey).get(hd.getFieldId());
                    // Only a newer record may change the kept one; an older or equally timed
                    // record, deleted or not, is ignored.
                    if (hd.getUpdatedAt() > prevData.getUpdatedAt()) {
                        if(hd.isDeleted()) {
                            // A newer deletion drops the day's entry and takes one day off the
                            // count, e.g. a symptom logged and then deleted on the same day ends
                            // at 1 - 1 = 0 for that day.
                            symptomsMap.get(dateKey).remove(hd.getFieldId());
                            symptomsOccurrencesMap.put(hd.getFieldId(), symptomsOccurrencesMap.get(hd.getFieldId()) - 1);
                            continue;
                        } else {
                            // A newer live record replaces the kept one without changing the
                            // count, since the day was already counted.
                            symptomsMap.get(dateKey).put(hd.getFieldId(), hd);
                        }
                    }
                } else if (!hd.isDeleted()) {
                    // The first record for this symptom on an already seen day adds one day to its
                    // count; a deleted record here is skipped since there is nothing to remove.
                    this.addSymptomOccurrence(symptomsMap, symptomsOccurrencesMap, hd, dateKey);
                }
            } else {
                if (!hd.isDeleted()) {
                    this.addSymptomOccurrence(symptomsMap, symptomsOccurrencesMap, hd, dateKey);
                }
            }
        }

        // Population percents for the week, looked up by id for each symptom the user logged.
        HashMap<String, Double> globalPercentageMap =
                getSymptomPercentagesForWeekMap(week);

        ArrayList<WeighedSymptom> weighedSymptoms = new ArrayList<WeighedSymptom>();
        Set<String> symptomsSet = symptomsOccurrencesMap.keySet();

        for (String key : symptomsSet) {
            MTDebug.log("SymptomsMap: " + symptomsOccurrencesMap);
            MTDebug.log("GlobalMap:   " + globalPercentageMap);
            MTDebug.log("KEY: " + key);
            // Symptoms without a population row get 0, which places them after those with a
            // percent when occurrence counts tie.
            Double globalPercentage = 0.;
            if (globalPercentageMap != null && globalPercentageMap.get(key) != null) {
                globalPercentage = globalPercentageMap.get(key);
            }
            WeighedSymptom symptom =
                    new WeighedSymptom(key,
                            (symptomsOccurrencesMap.get(key) == null ? 0 : symptomsOccurrencesMap.get(key)),
                            globalPercentage);
            weighedSymptoms.add(symptom);
        }

        // sort by global percentage, descending
        Collections.sort(weighedSymptoms, new Comparator<Object>() {

            /*
             * the compare method compares the global percentage of the two symptoms
             */
            @Override
            public int compare(Object sym1, Object sym2) {
                WeighedSymptom ws1 = (WeighedSymptom) sym1;
                WeighedSymptom ws2 = (WeighedSymptom) sym2;
                // Highest percent sorts first.
                return (ws1.globalPercent > ws2.globalPercent ? -1 : (ws1.globalPercent == ws2.globalPercent ? 0 : 1));
            }
        });

        // sort by occurences, descending; the stable sort keeps the percentage order for ties
        Collections.sort(weighedSymptoms, new Comparator<Object>() {

            /*
             * the compare method compares the occurence of the two symptoms
             */
            @Override
            public int compare(Object sym1, Object sym2) {
                WeighedSymptom ws1 = (WeighedSymptom) sym1;
                WeighedSymptom ws2 = (WeighedSymptom) sym2;
                // Collections.sort is stable, so after this pass symptoms with equal counts stay
                // in percent order; e.g. C(3 days, 5%), B(2 days, 30%), A(2 days, 10%).
                return (ws1.userOccurences > ws2.userOccurences ? -1 : (ws1.userOccurences == ws2.userOccurences ? 0
                        : 1));
            }
        });

        // construct map for quick search
        Map<String, WeighedSymptom> weighedSymptomsMap = new HashMap<String, WeighedSymptom>();
        for (WeighedSymptom ws : weighedSymptoms) {
            // Ids of the symptoms already ranked, used to skip them when appending the week's
            // remaining symptoms.
            weighedSymptomsMap.put(ws.symptomId, ws);
        }

        // add the week's remaining symptoms with 0 user occurences
        for (String symptomId : getSymptomPercentagesForWeekList(week)) {
            // Appended entries go after the ranked ones, in the list's descending percent order,
            // each with zero occurrences.
            if (!weighedSymptomsMap.containsKey(symptomId)) {

                // defaults to 0 when there is no global map
                Double globalPercentage = 0D;
                if (globalPercentageMap != null) {
                    globalPercentage = globalPercentageMap.get(symptomId);
                }

                weighedSymptoms.add(new WeighedSymptom(symptomId, 0, globalPercentage));
            }
        }

        // Names are filled last so that every entry, ranked or appended, gets one.
        fillSymptomNames(weighedSymptoms);

        return weighedSymptoms;
    }

    /**
     * Loads the Symptoms section definitions once and sets each entry's display name from them.
     */
    private void fillSymptomNames(List<WeighedSymptom> weighedSymptoms) {
        List<MHDataDef> symptoms = MHDataDefManager.getInstance().getSectionDefinitions(
                "Symptoms", "ie");

        for (WeighedSymptom symptom : weighedSymptoms) {
            symptom.symptomName = getSymptomName(symptom.symptomId, symptoms);
        }

    }

    private String getSymptomName(String symptomId, List<MHDataDef> symptoms) {

        // Falls back to the id itself when no definition matches.
        String result = symptomId;

        for (MHDataDef symptom : symptoms) {
            // Ids match without regard to case, and the first matching definition supplies the
            // name.
            if (symptom.getId().equalsIgnoreCase(symptomId)) {
                result = symptom.getName();
                break;
            }
        }

        return result;
    }

    /**
     * Records a symptom's first live entry for a day: stores the record under that day and field
     * id and adds one to the symptom's day count.
     */
    private void addSymptomOccurrence(Map<String, Map<String, MTHealthData>> symptomsMap,
            Map<String, Integer> symptomsOccurrencesMap, MTHealthData hd, String dateKey) {
        // The day's map is created when dateKey is first seen, and this record's field id is
        // added to it.
        Map<String, MTHealthData> sMap = symptomsMap.get(dateKey);
        if (sMap == null) {
            sMap = new HashMap<String, MTHealthData>();
            symptomsMap.put(dateKey, sMap);
        }
        sMap.put(hd.getFieldId(), hd);

        // The first day for a symptom sets its count to 1; each further day adds one, so a symptom
        // logged on Monday and Wednesday ends at 2.
        if (symptomsOccurrencesMap.containsKey(hd.getFieldId())) {
            symptomsOccurrencesMap.put(hd.getFieldId(), symptomsOccurrencesMap.get(hd.getFieldId()) + 1);
        } else {
            symptomsOccurrencesMap.put(hd.getFieldId(), 1);
        }
    }

    
    /**
     * This function gets symptom weight for symptoms reported by user
     * @param week pregnancy week to look at
     * @return symptoms sorted by user occurences, or null if no pregnancy date is set
     */
    public ArrayList<WeighedSymptom> getUsersTopSymptoms(int week) {
        // Stays null only on the no-pregnancy-date path, which returns early.
        ArrayList<WeighedSymptom> weighedSymptoms = null;
        Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
        // Uses the same window and deduplication as getTopSymptoms, but without population
        // percents or appended week symptoms.
        if (pregnancyDate != null) {
            Calendar startDate = DateUtil.getLocalMidnight(pregnancyDate);
            startDate.add(Calendar.DAY_OF_MONTH, 7 * week);

            Calendar endDate = DateUtil.getLocalMidnight(startDate);
            endDate.add(Calendar.DAY_OF_MONTH, 6);

            IAEDAO.getInstance();

            List<String> fieldsIds = MHDataDefManager.getInstance().getFieldKeys(
                    "Symptoms");

            List<MTHealthData> dataList =
                    DBQuery.queryAll(fieldsIds, startDate.getTime(), endDate.getTime());

            // to dedup overlapping data
            Map<String, Map<String, MTHealthData>> symptomsMap =
                    new HashMap<String, Map<String, MTHealthData>>();

            Map<String, Integer> symptomsOccurrencesMap =
                    new HashMap<String, Integer>();

            // Skips false values, keeps one record per day and symptom, and lowers the count on a
            // newer deletion, exactly as in getTopSymptoms.
            for (MTHealthData hd : dataList) {
                // An unchecked symptom is stored as false: it is no occurrence.
                if ("false".equalsIgnoreCase(hd.getValueAsStringKey())) {
                    continue;
                }

                String dateKey = DateUtil.formatDateToLocal(hd.getDate(), "yyyy-MM-dd");

                if (symptomsMap.containsKey(dateKey)) {
                    if (symptomsMap.get(dateKey).containsKey(hd.getFieldId())) {
                        MTHealthData prevData = symptomsMap.get(dateKey).get(hd.getFieldId());
                        if (hd.getUpdatedAt() > prevData.getUpdatedAt()) {
                            if(hd.isDeleted()) {
                                symptomsMap.get(dateKey).remove(hd.getFieldId());
                                symptomsOccurrencesMap.put(hd.getFieldId(), symptomsOccurrencesMap.get(hd.getFieldId()) - 1);
                                continue;
                            } else {
                                symptomsMap.get(dateKey).put(hd.getFieldId(), hd);
                            }
                        }
                    } else if (!hd.isDeleted()) {
                        this.addSymptomOccurrence(symptomsMap, symptomsOccurrencesMap, hd, dateKey);
                    }
                } else {
                    if (!hd.isDeleted()) {
                        this.addSymptomOccurrence(symptomsMap, symptomsOccurrencesMap, hd, dateKey);
                    }
                }
            }

            weighedSymptoms = new ArrayList<WeighedSymptom>();
            Set<String> symptomsSet = symptomsOccurrencesMap.keySet();

            for (String key : symptomsSet) {
                // Every entry gets a global percent of 0, so only the day count decides the order.
                WeighedSymptom symptom =
                        new WeighedSymptom(key,
                                (symptomsOccurrencesMap.get(key) == null ? 0 : symptomsOccurrencesMap.get(key)),
                                0.);
                weighedSymptoms.add(symptom);
            }

            // sort by occurences, descending
            Collections.sort(weighedSymptoms, new Comparator<Object>() {

                /*
                 * the compare method compares the occurence of the two symptoms
                 */
                @Override
                public int compare(Object sym1, Object sym2) {
                    WeighedSymptom ws1 = (WeighedSymptom) sym1;
                    WeighedSymptom ws2 = (WeighedSymptom) sym2;
                    // Highest day count sorts first; ties keep the order in which the keys came
                    // out of the HashMap.
                    return (ws1.userOccurences > ws2.userOccurences ? -1 : 
                        (ws1.userOccurences == ws2.userOccurences ? 0 : 1));
                }
            });

            // Only symptomName is set here; the id stays in symptomId.
            fillSymptomNames(weighedSymptoms);
        } else {
            return null;
        }
        return weighedSymptoms;
    }

}
