/*
 * Keeps one shared registry of MHDataDef objects loaded from a JSON array in an Android raw
 * resource, indexed two ways: by id in definitions and by section in sections.
 * initializeDefinitions must run before the queries return anything, and each later call clears
 * and rebuilds both maps. The query methods filter these maps by section and app key and build on
 * each other: getAllFieldKeysByAppKey uses getSectionsByAppKey and then getFieldKeys, which goes
 * through getDataDefinitions and getSectionDefinitions.
 */
package org.renbenex.hapi.datadef;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.util.MHIOUtil;

public class MHDataDefManager {

    private static MHDataDefManager instance;

    /**
     * Key in sections for definitions whose section is empty.
     */
    private static final String UNCATEGORIZED_SECTION = "uncategorized_section";

    private Map<String, MHDataDef> definitions;
    /**
     * Each list holds definitions in the order they appear in the resource.
     */
    private Map<String, List<MHDataDef>> sections;

    protected MHDataDefManager() {
        definitions = new HashMap<String, MHDataDef>();
        sections = new HashMap<String, List<MHDataDef>>();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized MHDataDefManager getInstance() {
        if (instance == null) {
            instance = new MHDataDefManager();
        }
        return instance;
    }

    public void initializeDefinitions(int dataDefinitionsResourceId) {
        // A resource id of 0 is skipped and leaves any earlier definitions in place.
        if (dataDefinitionsResourceId != 0) {
            // Both maps are cleared before parsing, so if a JSONException is caught partway, they
            // hold only the definitions read before the failing entry.
            definitions.clear();
            sections.clear();

            try {
                InputStream in = RenbeNex.getContext().getResources().openRawResource(dataDefinitionsResourceId);

                JSONArray defArray = new JSONArray(MHIOUtil.getInputStreamAsString(in));
                int length = defArray.length();
                for (int i = 0; i < length; i++) {
                    MHDataDef dataDef = new MHDataDef(defArray.getJSONObject(i));
                    // A repeated id replaces the earlier entry in definitions, while sections
                    // keeps both objects.
                    definitions.put(dataDef.getId(), dataDef);

                    String section = dataDef.getSection();

                    // A missing section key parses to an empty string, so these definitions are
                    // filed under UNCATEGORIZED_SECTION.
                    if (TextUtils.isEmpty(section)) {
                        section = UNCATEGORIZED_SECTION;
                    }

                    if (sections.containsKey(section)) {
                        sections.get(section).add(dataDef);
                    } else {
                        List<MHDataDef> sectionList = new ArrayList<MHDataDef>();
                        sectionList.add(dataDef);
                        sections.put(section, sectionList);
                    }
                }

            } catch (JSONException e) {
                RenbeNex.notifyHandledException("initializeDefinitions", e);
            } catch (MHHapiException he) {
                RenbeNex.notifyHandledException("initializeDefinitions", he);
            }
        }
    }

    /**
     * Returns a read-only view, not a copy, so it reflects later reloads.
     */
    public synchronized Map<String, MHDataDef> getDataDefinitions() {
        return Collections.unmodifiableMap(definitions);
    }

    public MHDataDef getDataDefinitionByFieldId(String fieldId) {
        return getDataDefinitions().get(fieldId);
    }

    public List<MHDataDef> getSectionDefinitions(String section) {
        // sections.get returns null for an unknown section, and Collections.unmodifiableList
        // throws NullPointerException when given null.
        return Collections.unmodifiableList(sections.get(section));
    }

    public List<MHDataDef> getSectionDefinitions(String section, String appKey) {

        List<MHDataDef> sectionDefinitions = Collections.unmodifiableList(sections.get(section));

        // A null or empty appKey returns the read-only section list unfiltered. Otherwise the
        // method builds a new mutable list holding only definitions whose apps set contains
        // appKey, in section order.
        if (TextUtils.isEmpty(appKey)) {
            MHDebug.log("returning all section definitions for section " + section + ", appKey " + appKey);

        } else {
            List<MHDataDef> appSectionDefs = new ArrayList<MHDataDef>();
            for (MHDataDef dataDef : sectionDefinitions) {
                if (dataDef.getApps().contains(appKey)) {
                    appSectionDefs.add(dataDef);
                }
            }

            sectionDefinitions = appSectionDefs;
        }

        return sectionDefinitions;
    }

    public List<MHDataDef> getSectionDefaultDefinitions(String section, String appKey) {
        List<MHDataDef> sectionDefinitions = getSectionDefinitions(section, appKey);
        CopyOnWriteArrayList<MHDataDef> defaultDefinitions = new CopyOnWriteArrayList<MHDataDef>();

        if (sectionDefinitions == null) {
            defaultDefinitions = null;
        } else {
            for (MHDataDef dataDef : sectionDefinitions) {
                // Keeps only definitions whose default set names appKey. The result is a new list
                // that the caller may change.
                if (dataDef.isDefaultInApp(appKey)) {
                    defaultDefinitions.add(dataDef);
                }
            }
        }
        return defaultDefinitions;
    }

    public List<MHDataDef> getSectionDefaultDefinitions(String section, String appKey, boolean is_ttc) {
        List<MHDataDef> sectionDefinitions = getSectionDefinitions(section, appKey);
        CopyOnWriteArrayList<MHDataDef> defaultDefinitions = new CopyOnWriteArrayList<MHDataDef>();

        if (sectionDefinitions == null) {
            defaultDefinitions = null;
        } else {
            for (MHDataDef dataDef : sectionDefinitions) {
                // Uses isDefaultInAppsWithTTC instead, so definitions whose ttc-default matches
                // is_ttc also qualify.
                if (dataDef.isDefaultInAppsWithTTC(appKey, is_ttc)) {
                    defaultDefinitions.add(dataDef);
                }
            }
        }
        return defaultDefinitions;
    }

    public List<MHDataDef> getDataDefinitions(String section, String appKey) {

        List<MHDataDef> dataDefs;

        // With no section, starts from a copy of all definitions, ordered by HashMap iteration
        // rather than resource order; an empty appKey skips the app filter.
        if (!TextUtils.isEmpty(section)) {
            dataDefs = getSectionDefinitions(section, appKey);

        } else {
            dataDefs = new ArrayList<MHDataDef>(definitions.values());

            if (!TextUtils.isEmpty(appKey)) {
                List<MHDataDef> appDataDefs = new ArrayList<MHDataDef>();
                for (MHDataDef dataDef : dataDefs) {
                    if (dataDef.getApps().contains(appKey)) {
                        appDataDefs.add(dataDef);
                    }
                }

                dataDefs = appDataDefs;
            }
        }

        return dataDefs;
    }

    /**
     * Collects distinct, non-empty section names of definitions whose apps set contains appName,
     * so uncategorized definitions never add a name; order follows HashMap iteration.
     */
    public List<String> getSectionsByAppKey(String appName) {

        List<MHDataDef> dataDefs = new ArrayList<MHDataDef>(definitions.values());

        List<String> result = new ArrayList<String>();

        for (MHDataDef dataDef : dataDefs) {
            if (dataDef.getApps().contains(appName)) {

                String section = dataDef.getSection();
                if (!result.contains(section) && !section.isEmpty()) {
                    result.add(dataDef.getSection());
                }
            }
        }

        return result;

    }

    public List<String> getFieldKeys(String section) {
        // A null appKey turns off app filtering in getDataDefinitions.
        return getFieldKeys(section, null);
    }

    public List<String> getFieldKeys(String section, String appKey) {

        List<MHDataDef> definitionsList;
        definitionsList = getDataDefinitions(section, appKey);

        List<String> fieldKeys = new ArrayList<String>();
        for (MHDataDef dd : definitionsList) {
            fieldKeys.add(dd.getId());
        }

        return fieldKeys;
    }

    /**
     * Unions field ids across the app's sections, deduplicating with List.contains, which is
     * quadratic in the number of fields. Fields with an empty section are left out because
     * getSectionsByAppKey skips them.
     */
    public List<String> getAllFieldKeysByAppKey(String appKey) {

        List<String> sectionList = getSectionsByAppKey(appKey);

        List<String> allFields = new ArrayList<String>();
        for (String section : sectionList) {
            List<String> fieldIds = getFieldKeys(section, appKey);
            for (String fieldId : fieldIds) {
                if (!allFields.contains(fieldId)) {
                    allFields.add(fieldId);
                }
            }
        }

        return allFields;
    }

}
