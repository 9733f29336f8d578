/*
 * Treats the wrapped JSON as a map from symptom name to detail text: the keys give the names, and
 * each name reads back its detail.
 */
package org.renbenex.iamexpecting.data;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IAESymptomData extends IAEJsonDataWrapper {

	public IAESymptomData(JSONObject data) {
		super(data);
	}

	@SuppressWarnings("unchecked")
	public Iterator<String> getSymptomNames() {
		// Stays null when there is no data, so callers must check before iterating.
		Iterator<String> symptomNames = null;

		if (data != null) {
			symptomNames = data.keys();
		}

		return symptomNames;
	}

	public String getSymptomDetailByName(String name) {
		String detail = null;

		try {
			detail = (String) data.get(name);
		} catch (JSONException e) {
		}

		return detail;
	}

}
