/*
 * Small JSON helpers: a case-insensitive string lookup that scans every key, and a conversion from
 * map to JSON object.
 */
package org.renbenex.medtracker.util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MTJSONUtil {

    /**
     * The string under the first key that equals the given one ignoring case, or null when there
     * is none.
     */
    public static String getStringIgnoreCase(JSONObject json, String key) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String jsonKey = keys.next();
            if (jsonKey.equalsIgnoreCase(key)) {
                // Keys are scanned in the object's own order. A number or boolean under the key
                // comes back as its text.
                return json.optString(jsonKey, null);
            }
        }
        return null;
    }

    /**
     * The map as a JSON object, or null for a null map.
     */
    public static JSONObject getJSONObject(Map<String, String> map) {
        return map == null ? null : new JSONObject(map);
    }
}
