/*
 * Wraps a "Blood Glucose Schedule" record whose JSON value stores a frequency under "frequency"
 * and an interval string under "interval". The copy constructor rebuilds from another record's
 * JSON and keeps its updated-at time.
 */
package org.renbenex.medtracker.hd;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MTBloodGlucoseSchedule extends MTHealthData {

	public interface bloodGlucoseJsonKeys {
		static final String GLUCLOSE_SCHEDULE_FREQUENCY = "frequency";
		static final String GLUCLOSE_SCHEDULE_INTERVAL = "interval";
	}

	public MTBloodGlucoseSchedule(Date date) {
		super(date, "Blood Glucose Schedule", new JSONObject());
	}

	public MTBloodGlucoseSchedule(MTHealthData healthData) throws JSONException {
		super(healthData.toJSONObject());
		setUpdatedAt(healthData.getUpdatedAt());
	}

	public void setGlucoseFreqValue(float value) {
		setValue(bloodGlucoseJsonKeys.GLUCLOSE_SCHEDULE_FREQUENCY, value);
	}

	/**
	 * Reads through getValueAsInt, so a missing key gives 0.
	 */
	public int getGlucoseFreqValue() {
		return this
				.getValueAsInt(bloodGlucoseJsonKeys.GLUCLOSE_SCHEDULE_FREQUENCY);
	}

	public void setGlucoseScheduleInterval(String interval) {
		setValue(bloodGlucoseJsonKeys.GLUCLOSE_SCHEDULE_INTERVAL, interval);
	}

	public String getGlucoseScheduleInterval() {
		return getValue(bloodGlucoseJsonKeys.GLUCLOSE_SCHEDULE_INTERVAL);
	}
}
