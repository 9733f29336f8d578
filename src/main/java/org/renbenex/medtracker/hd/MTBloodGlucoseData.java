/*
 * Wraps a "Blood glucose" health-data record whose JSON value holds a numeric reading under
 * "value" and a reading type under "type". The copy constructor rebuilds from another record's
 * JSON and carries over its updated-at time. The type setter and getter translate one stored label
 * so callers see the short form.
 */
package org.renbenex.medtracker.hd;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MTBloodGlucoseData extends MTHealthData {

	public interface bloodGlucoseJsonKeys {
		static final String GLUCLOSE_TYPE_VALUE = "value";
		static final String GLUCLOSE_TYPE = "type";
	}

	public MTBloodGlucoseData(Date date) {
		super(date, "Blood glucose", new JSONObject());
	}

	public MTBloodGlucoseData(MTHealthData healthData) throws JSONException {
		super(healthData.toJSONObject());
		setUpdatedAt(healthData.getUpdatedAt());
	}

	public void setGlucoseValue(float value) {
		setValue(bloodGlucoseJsonKeys.GLUCLOSE_TYPE_VALUE, value);
	}

	public float getGlucoseValue() {
		return this.getValueAsFloat(bloodGlucoseJsonKeys.GLUCLOSE_TYPE_VALUE);
	}

	public void setGlucoseType(String type) {
		/*
		 * "Fasting" is stored as "Blood Glucose Fasting"; getGlucoseType()
		 * maps it back to "Fasting" when reading.
		 */
		if (type.equals("Fasting")) {
			type = "Blood Glucose Fasting";
		}

		setValue(bloodGlucoseJsonKeys.GLUCLOSE_TYPE, type);
	}

	public String getGlucoseType() {
		// getValue(key) uses optString, so an unset type comes back as an empty string and is
		// returned unchanged.
		String value = getValue(bloodGlucoseJsonKeys.GLUCLOSE_TYPE);

		if (value.equals("Blood Glucose Fasting")) {
			value = "Fasting";
		}

		return value;
	}
}
