package org.renbenex.iamexpecting.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Data store which will hold any object temporarily; an object is removed
 * once it has been retrieved.
 */
public class TransientDataStore {

	/**
	 * Shared by all callers. An entry stays until its key is retrieved once.
	 */
	private static Map<String, Object> dataStore = new HashMap<String, Object>();

	public static String storeData(Object object) {
		// A random UUID gives each stored object its own key.
		String id = UUID.randomUUID().toString();
		dataStore.put(id, object);
		return id;
	}

	public static Object retrieveData(String key) {
		Object data = dataStore.get(key);
		// Storing null still returns a key, but retrieving it yields null and removes nothing.
		if (null != data) {
			dataStore.remove(key);
		}
		return data;
	}
}
