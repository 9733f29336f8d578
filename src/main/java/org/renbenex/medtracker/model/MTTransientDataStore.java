/*
 * A process-wide hand-off store. storeData files an object under a new random UUID key and returns
 * that key. retrieveData returns the object and removes it, so each key can be read once. Both
 * methods lock the shared map.
 */
package org.renbenex.medtracker.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MTTransientDataStore {

    private static final Map<String, Object> dataStore = new HashMap<String, Object>();

    public static String storeData(Object data) {

        synchronized (dataStore) {

            String key = UUID.randomUUID().toString();
            dataStore.put(key, data);

            return key;
        }
    }

    public static Object retrieveData(String key) {

        synchronized (dataStore) {

            Object data = dataStore.get(key);

            // An unknown key returns null. A stored null value is never removed.
            if (data != null) {
                dataStore.remove(key);
            }

            return data;
        }
    }
}
