/*
 * Holds one field definition parsed from a JSON object: its identity, type, value range,
 * single-select choices, exercise calorie coefficients, the apps it belongs to and is a default
 * in, and three hint strings. The JSON constructor reads everything in one pass. Choices are built
 * only for singleSelect types, and coefficient lists are filled only for exercise types; otherwise
 * choices stays null and the lists stay empty. MHDataDefChoice and MHDataDefCalCoeffItem are inner
 * (non-static) classes, so each instance is tied to an enclosing MHDataDef. Display names come
 * from MHResourceUtil, falling back to the parsed name, and getViewType maps the type string to
 * one of five view constants.
 */
package org.renbenex.hapi.datadef;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.util.MHResourceUtil;

public class MHDataDef {
    
    /**
     * View-type codes returned by getViewType; the five values 0 to 4 are distinct, and TEXT is
     * the fallback for any unmatched type.
     */
    public static final int CHECKBOX = 0;
    public static final int SINGLE_SELECT = 1;
    public static final int INTEGER = 2;
    public static final int FLOAT = 3;
    public static final int TEXT = 4;
    
    /**
     * Type strings compared against the parsed type; of these, only singleSelect and exercise
     * change what the constructor parses.
     */
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_INT = "integer";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_SINGLE_SELECT = "singleSelect";
    public static final String TYPE_MEAL = "meal";
    public static final String TYPE_EXERCISE = "exercise";
    
    /**
     * Key names read from each definition object; ID, NAME, MIN, MAX and CALORIE_COEFFICIENT are
     * also reused by the nested item classes.
     */
    public interface jsonKey {
        public static final String DESCRIPTION = "description";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String MIN = "min";
        public static final String MAX = "max";
        public static final String CHOICES = "choices";
        public static final String GROUP_ID = "group_id";
        public static final String SECTION = "section";
        public static final String TYPE = "type";
        public static final String HAS_DISTANCE = "has_distance";
        public static final String MAX_DISTANCE = "distance_max";
        public static final String MAX_SPEED = "speed_max";
        public static final String CALORIE_COEFFICIENT = "calorie_coefficient";
        public static final String TYPES = "types";
        public static final String CALORIE_COEFFICIENT_RANGES = "calorie_coefficient_ranges";
        public static final String APPS = "apps";
        public static final String DEFAULT = "default";
        public static final String TTC_DEFAULT = "ttc-default";
        public static final String MULTI_ENTRIES = "multi_entries";
        public static final String MD_READING_HINT = "md_reading_hint";
        public static final String MD_TYPE_HINT = "md_type_hint";
        public static final String MD_TIME_HINT = "md_time_hint";
    }
    
    private String id;
    private String type;
    private String description;
    private String name;
    private String section;
    /**
     * Read with optDouble, so an absent min or max becomes NaN rather than zero.
     */
    private double min;
    private double max;
    /**
     * Stays null unless the type is singleSelect (compared ignoring case) or setChoices is called.
     */
    private List<MHDataDefChoice> choices;
    /**
     * The JSON constructor always creates both sets, empty when the key is missing; the no-arg
     * constructor leaves them null.
     */
    private Set<String> apps;
    private Set<String> default_in_apps;
    /**
     * ttc_default_setting is meaningful only when has_ttc shows the ttc-default key was present,
     * because optBoolean also yields false for an absent key.
     */
    private boolean ttc_default_setting;
    private boolean has_ttc;
    private boolean multi_entries;
    
    private boolean distanceField;
    /**
     * The JSON constructor stores -1 for each of these when its key is missing.
     */
    private float calorieCoefficient;
    private float maxDistance;
    private float maxSpeed;
    /**
     * Initialised at declaration, so they are empty rather than null for non-exercise types and
     * after the no-arg constructor.
     */
    private List<MHDataDefCalCoeffItem> calCoeffRanges = new ArrayList<MHDataDefCalCoeffItem>();
    private List<MHDataDefCalCoeffItem> calCoeffTypes = new ArrayList<MHDataDefCalCoeffItem>(); 

    private String md_reading_hint;
    private String md_type_hint;
    private String md_time_hint;
    
    /**
     * Leaves the strings, choices, apps and default_in_apps null and the numbers zero; only the
     * two coefficient lists are non-null.
     */
    public MHDataDef() {}
    
    public MHDataDef(JSONObject dataDefObject) throws JSONException {
        
        // getString throws JSONException when id, type or name is missing, which aborts the whole
        // definition; the other keys are optional.
        id = dataDefObject.getString(jsonKey.ID);
        type = dataDefObject.getString(jsonKey.TYPE);
        // optString returns an empty string, not null, for a missing key; the three hint fields
        // below follow the same rule.
        description = dataDefObject.optString(jsonKey.DESCRIPTION);
        
        section = dataDefObject.optString(jsonKey.SECTION,"");
        name = dataDefObject.getString(jsonKey.NAME);
        
        min = dataDefObject.optDouble(jsonKey.MIN);
        max = dataDefObject.optDouble(jsonKey.MAX);
        
        // For this type choices is required, and getJSONArray throws if it is absent. Each choice
        // keeps this definition's id so its own name lookup is scoped to it.
        if (type.equalsIgnoreCase(TYPE_SINGLE_SELECT)) {
            
            JSONArray choicesArray = dataDefObject.getJSONArray(jsonKey.CHOICES);
            choices = new ArrayList<MHDataDef.MHDataDefChoice>();
            int length = choicesArray.length();
            for (int i = 0; i < length; i++) {
                choices.add(new MHDataDefChoice(choicesArray.getJSONObject(i),id));
            }
        }
        distanceField = dataDefObject.optBoolean(jsonKey.HAS_DISTANCE);
        // Missing numeric keys default to -1 so callers can tell absence from zero; for example,
        // no speed_max gives maxSpeed -1.0f.
        calorieCoefficient = (float) dataDefObject.optDouble(jsonKey.CALORIE_COEFFICIENT,-1d);
        maxDistance = (float) dataDefObject.optDouble(jsonKey.MAX_DISTANCE,-1d);
        maxSpeed = (float) dataDefObject.optDouble(jsonKey.MAX_SPEED,-1d);
        
        // Ranges come from calorie_coefficient_ranges and types from types; either array may be
        // missing, which leaves its list empty.
        if (type.equalsIgnoreCase(TYPE_EXERCISE)) {
            JSONArray calCoeffRangeItemArray = dataDefObject.optJSONArray(jsonKey.CALORIE_COEFFICIENT_RANGES);
            JSONArray calCoeffTypeItemArray = dataDefObject.optJSONArray(jsonKey.TYPES);
            setCalCoeffItems(calCoeffRangeItemArray,calCoeffRanges);
            setCalCoeffItems(calCoeffTypeItemArray,calCoeffTypes);
        }

        JSONArray appsArray = dataDefObject.optJSONArray(jsonKey.APPS);
        apps = new HashSet<String>();
        if (appsArray != null) {
            int length = appsArray.length();
            for (int i = 0; i < length; i++) {
                apps.add(appsArray.getString(i));
            }
        }
        
        // The default key lists the app keys in which this field is on by default; duplicate
        // entries collapse in the set.
        JSONArray defaultInAppsArray = dataDefObject.optJSONArray(jsonKey.DEFAULT);
        default_in_apps = new HashSet<String>();
        if (defaultInAppsArray != null) {
            int length = defaultInAppsArray.length();
            for (int i = 0; i < length; i++) {
                default_in_apps.add(defaultInAppsArray.getString(i));
            }
        }
        
        ttc_default_setting = dataDefObject.optBoolean(jsonKey.TTC_DEFAULT);
        if (dataDefObject.has(jsonKey.TTC_DEFAULT)) has_ttc = true;
        else has_ttc = false;
        
        multi_entries = dataDefObject.optBoolean(jsonKey.MULTI_ENTRIES,false);
        
        md_reading_hint = dataDefObject.optString(jsonKey.MD_READING_HINT);
        md_type_hint = dataDefObject.optString(jsonKey.MD_TYPE_HINT);
        md_time_hint = dataDefObject.optString(jsonKey.MD_TIME_HINT);
    }
    
    /**
     * Appends one item per array element to the given list, so a repeated call adds to the list
     * rather than replacing it. A null or empty array adds nothing, and an element that is not an
     * object makes getJSONObject throw.
     */
    private void setCalCoeffItems(JSONArray calCoeffItemArray,List<MHDataDefCalCoeffItem> calCoeffList) throws JSONException {
        
        if (calCoeffItemArray != null && calCoeffItemArray.length() > 0) {
            int length = calCoeffItemArray.length();
            for (int i = 0; i < length; i++) {
                calCoeffList.add(new MHDataDefCalCoeffItem(calCoeffItemArray.getJSONObject(i)));
            }
        }
    }
    
    public String getMDReadingHint() {
        return md_reading_hint;
    }
    
    public void setMDReadingHint(String hint) {
        md_reading_hint = hint;
    }
    
    public String getMDTypeHint() {
        return md_type_hint;
    }
    
    public void setMDTypeHint(String hint) {
        md_type_hint = hint;
    }
    
    public String getMDTimeHint() {
        return md_time_hint;
    }
    
    public void setMDTimeHint(String hint) {
        md_time_hint = hint;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Asks MHResourceUtil for a string keyed by id. If that string is null or empty, it returns
     * the name parsed from JSON, so a value set through setName shows only when no resource string
     * exists.
     */
    public String getName() {
    
        String i18nName = MHResourceUtil.getStringForDataDef(id);
        if (TextUtils.isEmpty(i18nName)) {
            i18nName = name;
        }
        return i18nName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public List<MHDataDefChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<MHDataDefChoice> choices) {
        this.choices = choices;
    }

    public Set<String> getApps() {
        return apps;
    }

    public void setApps(Set<String> apps) {
        this.apps = apps;
    }
    
    public boolean isDistanceField() {
        return distanceField;
    }

    public void setDistanceField(boolean distanceField) {
        this.distanceField = distanceField;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getCalorieCoefficient() {
        return calorieCoefficient;
    }

    public void setCalorieCoefficient(float calorieCoefficient) {
        this.calorieCoefficient = calorieCoefficient;
    }
    
    public List<MHDataDefCalCoeffItem> getCalCoeffRanges() {
        return calCoeffRanges;
    }

    public void setCalCoeffRanges(List<MHDataDefCalCoeffItem> calCoeffRanges) {
        this.calCoeffRanges = calCoeffRanges;
    }

    public List<MHDataDefCalCoeffItem> getCalCoeffTypes() {
        return calCoeffTypes;
    }

    public void setCalCoeffTypes(List<MHDataDefCalCoeffItem> calCoeffTypes) {
        this.calCoeffTypes = calCoeffTypes;
    }

    /**
     * Compares with case-sensitive equals; any other type string, such as meal or exercise, yields
     * TEXT (4). For example, "integer" gives INTEGER (2).
     */
    public int getViewType() {
        return getType().equals(TYPE_BOOLEAN) ? CHECKBOX : 
               getType().equals(TYPE_SINGLE_SELECT) ? SINGLE_SELECT : 
               getType().equals(TYPE_INT) ? INTEGER : 
               getType().equals(TYPE_FLOAT) ? FLOAT : TEXT;
    }

    /**
     * Null-checks the set because the no-arg constructor leaves it null.
     */
    public boolean isDefaultInApp(String appKey) {
        return default_in_apps != null && default_in_apps.contains(appKey);
    }
    
    // Default if listed for the app; otherwise only when the ttc-default setting matches is_ttc
    public boolean isDefaultInAppsWithTTC(String appKey, boolean is_ttc) {
        // Worked cases: when listed for appKey, the result is true whatever the TTC setting; when
        // not listed and ttc-default is true, the result is true only if is_ttc is true; when not
        // listed and there is no ttc-default key, the result is false.
        boolean result = true;
        if (!isDefaultInApp(appKey)) {
            if (has_ttc) {
                if (is_ttc != ttc_default_setting) result = false;
            } else {
                result = false;
            }   
        }
        return result;        
    }
    
    
    public boolean hasTTCSetting() {
        return has_ttc;
    }
    
    public boolean isMultiEntries() {
        return multi_entries;
    }
    
    public void setIsMultiEntries(boolean flag) {
        multi_entries = flag;
    }
    
    /**
     * id and name are both required, so a choice missing either makes getString throw, and the
     * parent constructor fails with it.
     */
    public class MHDataDefChoice {
        
        public static final String ID = jsonKey.ID;
        public static final String NAME = jsonKey.NAME;
        private String dataDefId;
        private String id;
        private String name;
        
        public MHDataDefChoice(JSONObject object,String dataDefId) throws JSONException {
            id = object.getString(ID);
            name = object.getString(NAME);
            this.dataDefId = dataDefId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Looks up MHResourceUtil using both the choice id and the parent definition id, and falls
         * back to the JSON name when the lookup is empty.
         */
        public String getName() {
            String i18nName = MHResourceUtil.getStringForDataDefChoice(id,dataDefId);
            if (TextUtils.isEmpty(i18nName)) {
                i18nName = name;
            }
            return i18nName;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    
    /**
     * One calorie-coefficient entry, used both for range items and for type items. Each numeric
     * field is -1 when unset, whether made by the no-arg constructor or read from JSON without
     * that key.
     */
    public class MHDataDefCalCoeffItem {

        private float calorieCoefficient = -1;
        private String typeId = null;
        private String typeName = null;
        private float minSpeed = -1;
        private float maxSpeed = -1;
        
        public MHDataDefCalCoeffItem() {}
        
        public MHDataDefCalCoeffItem(JSONObject object) throws JSONException {
            calorieCoefficient = (float) object.optDouble(jsonKey.CALORIE_COEFFICIENT,-1);
            typeName = object.optString(jsonKey.NAME,null);
            // id falls back to name, and name falls back to null, so an item with neither key has
            // a null typeId; for example, {"name":"x"} yields typeId "x".
            typeId = object.optString(jsonKey.ID,typeName);
            // The min and max keys, the same ones the definition itself uses, are stored here as
            // minSpeed and maxSpeed.
            minSpeed = (float) object.optDouble(jsonKey.MIN,-1);
            maxSpeed = (float) object.optDouble(jsonKey.MAX,-1);
        }
        
        public float getCalorieCoefficient() {
            return calorieCoefficient;
        }
        public void setCalorieCoefficient(float calorieCoefficient) {
            this.calorieCoefficient = calorieCoefficient;
        }
        public String getTypeId() {
            return typeId;
        }
        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
        public String getTypeName() {
            return typeName;
        }
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        public float getMinSpeed() {
            return minSpeed;
        }
        public void setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
        }
        public float getMaxSpeed() {
            return maxSpeed;
        }
        public void setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
        }
    }
}
