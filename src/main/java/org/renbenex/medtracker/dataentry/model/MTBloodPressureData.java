package org.renbenex.medtracker.dataentry.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Health Data model for Blood Pressure.
 */
public class MTBloodPressureData extends MTHealthData {

	/**
	 * Creates a MTBloodPressureData with the given params.
	 * 
	 * @param date
	 *            - sets the date that this data represents.
	 */
	public MTBloodPressureData(Date date) {
		// "Blood Pressure" is passed as the type name for this entry; stored entries of this kind
		// are matched on this exact text.
		super(date, "Blood Pressure",
				new JSONObject());
	}

	/**
	 * Create a MT(ConfettiType)HealthData from a <code>MTHealthData</code>
	 * object.
	 * 
	 * @param hd
	 *            create a MTBloodPressure object from this.
	 * 
	 * @throws JSONException
	 *             thrown when invalid data is provided to create this object.
	 */
	public MTBloodPressureData(MTHealthData hd) throws JSONException {
		super(hd.toJSONObject());
	}


	// /////////////////////////////////////////////////////////////////
	// Specific methods for blood pressure confetti type //
	// /////////////////////////////////////////////////////////////

	/**
	 * Interface to hold the keys for JSONObject values.
	 */
	private interface jsonKeys {
		/**
		 * Field names inside the stored JSON. Renaming one stops existing readings from being read
		 * back.
		 */
		String SYSTOLIC = "systolic";
		String DIASTOLIC = "diastolic";
	}

	public void setSystolicValue(int value) {
		setValue(jsonKeys.SYSTOLIC, value);
	}

	public int getSystolicValue() {
		return getValueAsInt(jsonKeys.SYSTOLIC);
	}

	public void setDiastolicValue(int value) {
		setValue(jsonKeys.DIASTOLIC, value);
	}

	public int getDiastolicValue() {
		return getValueAsInt(jsonKeys.DIASTOLIC);
	}

}
