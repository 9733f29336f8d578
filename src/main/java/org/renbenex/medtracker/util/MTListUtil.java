/*
 * Converts between lists and JSON arrays of strings, logging JSON errors instead of throwing them.
 */
package org.renbenex.medtracker.util;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.medtracker.debug.MTDebug;

public class MTListUtil {
    /**
     * Stores each element's toString result; a null element throws NullPointerException.
     */
    public static JSONArray convertToJSONArrayOfStrings(List<? extends Object> objList) {
        JSONArray jsonArray = new JSONArray();

        for (Object obj : objList) {
            jsonArray.put(obj.toString());
        }

        return jsonArray;
    }

    /**
     * Stops at the first element that getString rejects and returns the strings collected before
     * it.
     */
    public static List<String> convertToListOfStrings(JSONArray jsonArray) {
        List<String> objList = new ArrayList<String>();
        int size = jsonArray.length();

        try {
            for (int i = 0; i < size; i++) {
                objList.add(jsonArray.getString(i));
            }
        } catch (JSONException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
        }

        return objList;
    }

    /**
     * Text that does not parse as a JSON array yields an empty list.
     */
    public static List<String> convertToListOfStrings(String json) {
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = JSONArrayInstrumentation.init(json);
        } catch (JSONException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
        }

        return convertToListOfStrings(jsonArray);
    }
}
