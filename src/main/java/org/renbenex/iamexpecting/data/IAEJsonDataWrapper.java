/*
 * Holds a JSON object for subclasses to read. getJSONObject returns null instead of throwing when
 * the data is null, or the key is missing or not an object.
 */
package org.renbenex.iamexpecting.data;

import org.json.JSONException;
import org.json.JSONObject;

public class IAEJsonDataWrapper {
	protected JSONObject data;

	public IAEJsonDataWrapper(JSONObject data) {
		setData(data);
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject getData() {
		return data;
	}

	public JSONObject getJSONObject(String key) {
		JSONObject returnObj = null;

		try {
			if (data != null) {
				returnObj = data.getJSONObject(key);
			}
		} catch (JSONException e) {
		}

		return returnObj;
	}

}
