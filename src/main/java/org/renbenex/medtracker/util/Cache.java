/*
 * Stores and reads string values by key through MTPreferenceUtil; note that the write passes the
 * value before the key.
 */
package org.renbenex.medtracker.util;

public class Cache {

    public static void setValue(String key, String value) {
        MTPreferenceUtil.setStringForKey(value, key);
    }

    public static String getValue(String key) {
        return MTPreferenceUtil.getStringForKey(key);
    }
}
