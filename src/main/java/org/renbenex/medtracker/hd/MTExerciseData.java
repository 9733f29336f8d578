/*
 * Holds an exercise entry whose distance, speed, duration, calories and type id live both in plain
 * fields and, under the key constants, in the record's JSON value. The JSON constructors read
 * these from the "value" object, defaulting missing numbers to 0 and the type to null. The
 * protected setters change only the fields; MTExerciseDataController writes them back into the
 * JSON. Lookups of the type name, the calorie coefficient and the exercise name go through the
 * data definition for the record's field id.
 */
package org.renbenex.medtracker.hd;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDef.MHDataDefCalCoeffItem;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.debug.MTDebug;

public class MTExerciseData extends MTHealthData {

	public static final String DISTANCE = "distance";
	public static final String SPEED = "speed";
	public static final String DURATION = "duration";
	public static final String CALORIES = "calories";
	public static final String TYPE_ID = "types";
	/**
	 * Tolerance for comparing a speed to range bounds and for treating a coefficient as zero.
	 */
	public static float DELTA = 0.0001f;
	public static String DEVICEDATATYPEID = "type_device_data";
	public static String GENERICDATATYPEID = "type_generic_data";

	private float distanceInMiles;
	private float speedInMilesPerHour;
	private int durationInSeconds;
	private String typeId;
	private int calories;

	public MTExerciseData() {
		super();
	}

	public MTExerciseData(MTHealthData hd) throws JSONException {
		this(hd.toJSONObject());
	}

	public MTExerciseData(JSONObject healthDataJson) throws JSONException {
		super(healthDataJson);
		// optJSONObject returns null when "value" is missing or is not an object, and then every
		// field keeps its default.
		final JSONObject valueJson = healthDataJson.optJSONObject("value");
		if (valueJson != null) {
			initExerciseValues(valueJson);
		}
	}

	private void initExerciseValues(JSONObject valueJson) {
		distanceInMiles = (float) valueJson.optDouble(DISTANCE, 0);
		speedInMilesPerHour = (float) valueJson.optDouble(SPEED, 0);
		durationInSeconds = valueJson.optInt(DURATION, 0);
		calories = valueJson.optInt(CALORIES, 0);
		typeId = valueJson.optString(TYPE_ID, null);
	}

	public MTExerciseData(Date date, String fieldId, String value) {
		super(date, fieldId, value);
	}

	public float getDistanceInMiles() {
		return distanceInMiles;
	}

	protected void setDistanceInMiles(float distanceInMiles) {
		this.distanceInMiles = distanceInMiles;
	}

	public float getSpeedInMilesPerHour() {
		return speedInMilesPerHour;
	}

	protected void setSpeedInMilesPerHour(float speedInMilesPerHour) {
		this.speedInMilesPerHour = speedInMilesPerHour;
	}

	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	protected void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public int getCalories() {
		return calories;
	}

	protected void setCalories(int calories) {
		this.calories = calories;
	}

	public String getTypeId() {
		return typeId;
	}

	protected void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		// Expects a data definition for the field id. The type is matched case-insensitively
		// against the definition's coefficient types, and null is returned when none matches.
		MHDataDef ddef = MHDataDefManager.getInstance().getDataDefinitions().get(getFieldId());
		List<MHDataDefCalCoeffItem> items = ddef.getCalCoeffTypes();

		if (items != null && items.size() > 0) {
			for (MHDataDefCalCoeffItem ccItem : items) {

				if (!TextUtils.isEmpty(ccItem.getTypeId()) && ccItem.getTypeId().equalsIgnoreCase(getTypeId())) {
					return ccItem.getTypeName();
				}
			}
		}
		return null;
	}

	/**
	 * Picks a coefficient in this order. For distance fields it first takes the first speed range,
	 * sorted by minimum speed, that holds the current speed within DELTA and has a non-zero
	 * coefficient, then the definition's own coefficient if it is positive. Next it takes the
	 * first type entry matching the type id with a non-zero coefficient, and last the definition's
	 * coefficient as it is.
	 */
	public float getCalorieCoefficient() {

		MTDebug.log("getCalorieCoefficient");
		MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(getFieldId());
		if (dataDef.isDistanceField()) {
			MTDebug.log("getCalorieCoefficient distance");
			List<MHDataDefCalCoeffItem> ranges = dataDef.getCalCoeffRanges();
			if (ranges != null && ranges.size() > 0) {
				Comparator<MHDataDefCalCoeffItem> calcomparator = new Comparator<MHDataDefCalCoeffItem>() {
					@Override
					public int compare(MHDataDefCalCoeffItem lhs, MHDataDefCalCoeffItem rhs) {
						return (int) ((lhs.getMinSpeed() * 1000) - (rhs.getMinSpeed() * 1000));
					}
				};
				// Sorting makes shared bounds resolve to the lower range: with ranges 0–3 and 3–5
				// and a speed of 3.0, the 0–3 range is returned.
				Collections.sort(ranges, calcomparator);
				for (MHDataDefCalCoeffItem ccItem : ranges) {
					MTDebug.log("ccitem min: " + ccItem.getMinSpeed() + "  , maxSpeed: "
							+ ccItem.getMaxSpeed() + "  , ccoeff : " + ccItem.getCalorieCoefficient());
					MTDebug.log("speed " + getSpeedInMilesPerHour());
					if ((ccItem.getMinSpeed() - DELTA) <= getSpeedInMilesPerHour()
							&& getSpeedInMilesPerHour() <= (ccItem.getMaxSpeed() + DELTA)
							&& Math.abs(ccItem.getCalorieCoefficient() - 0f) > DELTA) {
						return ccItem.getCalorieCoefficient();
					}
				}
			}
			if (dataDef.getCalorieCoefficient() > 0) {
				return dataDef.getCalorieCoefficient();
			}
		}
		MTDebug.log("getCalorieCoefficient at c");
		List<MHDataDefCalCoeffItem> typeList = dataDef.getCalCoeffTypes();
		if (typeList != null && typeList.size() > 0) {
			for (MHDataDefCalCoeffItem ccItem : typeList) {
				if (ccItem.getTypeId().equalsIgnoreCase(this.getTypeId())
						&& Math.abs(ccItem.getCalorieCoefficient() - 0f) > DELTA) {
					return ccItem.getCalorieCoefficient();
				}
			}
		}
		return dataDef.getCalorieCoefficient();
	}

	public String getExerciseName() {
		MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(getFieldId());
		return dataDef.getName();

	}

	/**
	 * Copies this entry into newData. The five values go into its JSON value through setValue,
	 * while only typeId, userId and calories are copied as fields, so newData's distance, speed
	 * and duration fields keep their old values.
	 */
	public void clone(MTExerciseData newData) {
		JSONObject valJ = new JSONObject();
		try {
			valJ.put(DISTANCE, getDistanceInMiles());
			valJ.put(SPEED, getSpeedInMilesPerHour());
			valJ.put(DURATION, getDurationInSeconds());
			valJ.put(CALORIES, getCalories());
			valJ.put(TYPE_ID, getTypeId());
		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}
		newData.setValue(valJ);
		newData.typeId = this.typeId;
		newData.userId = this.userId;
		newData.calories = this.getCalories();
	}
}
