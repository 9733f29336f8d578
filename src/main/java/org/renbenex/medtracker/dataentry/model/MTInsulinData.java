/*
 * Stores an insulin entry as an MTHealthData record labelled "Insulin", with units as a float and
 * brand and type as strings, read and written through the inherited value helpers under the keys
 * below. Both constructors also mark the user as an insulin user through MTPreferenceUtil, so
 * building any instance, including one wrapped from an existing record, sets that preference.
 */
package org.renbenex.medtracker.dataentry.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Model class for Insulin MEDduck object.
 */
public class MTInsulinData extends MTHealthData {

	/**
	 * Interface to hold the keys for JSONObject values.
	 */
	private interface jsonKeys {
		/**
		 * The dose is kept under "units", not under a key named after insulin.
		 */
		String INSULIN = "units";
		String INSULIN_BRAND = "brand";
		String INSULIN_TYPE = "type";
	}

	public MTInsulinData(Date date) {
		super(date, "Insulin",
				new JSONObject());
		MTPreferenceUtil.setIsInsulinUser(true);
	}

	public MTInsulinData(MTHealthData hd) throws JSONException {
		super(hd.toJSONObject());
		MTPreferenceUtil.setIsInsulinUser(true);
	}

	public void setInsulinValue(float insulin) {
		setValue(jsonKeys.INSULIN, insulin);
	}

	public float getInsulinValue() {
		return getValueAsFloat(jsonKeys.INSULIN);
	}

	public void setInsulinType(String type) {
		setValue(jsonKeys.INSULIN_TYPE, type);
	}

	public String getInsulinType() {
		return getValue(jsonKeys.INSULIN_TYPE);
	}

	public void setInsulinBrand(String brand) {
		setValue(jsonKeys.INSULIN_BRAND, brand);
	}

	public String getInsulinBrand() {
		return getValue(jsonKeys.INSULIN_BRAND);
	}

}
