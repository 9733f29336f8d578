/*
 * Holds one device's daily health readings and the totals derived from them. retrieveDeviceData
 * copies steps, floors, distance and active seconds out of deviceDataItems into float fields. The
 * getters expose those fields: they convert seconds to minutes, estimate miles from steps when no
 * distance was stored, and get calories from MTDeviceManager.getCaloriesFromDistance.
 */
package org.renbenex.medtracker.devicemanager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTMathUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTDeviceData {

	public enum DEVICEDATATYPE {
		STEP, ACTIVITY, MILE, FLOOR, DEFAULT
	};

	public String deviceName;
	public Date lastSynced = new Date();
	public List<MTHealthData> deviceDataItems = new ArrayList<>();
	public float steps = 0f;
	public float activitySeconds = 0f;
	public float miles = 0f;
	public float floorClimbed = 0f;
	public float weight = 0f;

	// weight is not used yet

	public MTDeviceData() {

	}

	public MTDeviceData(String deviceName, Date lastSynced,
			List<MTHealthData> deviceDataItems) {

		this.deviceName = deviceName;
		this.lastSynced = lastSynced;
		this.deviceDataItems = deviceDataItems;
		retrieveDeviceData();
	}

	/**
	 * Field ids match case-insensitively and unrecognised ids are ignored; if several items share
	 * an id, the last one wins. Calling it again rescans the whole list, which MTDeviceManager
	 * does after adding each item.
	 */
	public void retrieveDeviceData() {
		if (deviceDataItems != null && deviceDataItems.size() > 0) {
			for (MTHealthData data : deviceDataItems) {
				if (data.getFieldId().equalsIgnoreCase(
						"Total Steps")) {
					steps = data.getValueAsFloat();
					// Rounding to 0 places stores whole steps.
					steps = MTMathUtil.round(steps, 0);
				} else if (data.getFieldId().equalsIgnoreCase(
						"Floors")) {
					floorClimbed = data.getValueAsFloat();
				} else if (data.getFieldId().equalsIgnoreCase(
						"Total Distance")) {
					miles = data.getValueAsFloat();

				} else if (data.getFieldId().equalsIgnoreCase(
						"Active Seconds")) {
					activitySeconds = data.getValueAsFloat();
				}
			}

		}
	}

	public List<MTHealthData> getAllItemsBelongToThisDevice() {
		return deviceDataItems;
	}

	public float getCaloriBurned() {
		return MTDeviceManager.getCaloriesFromDistance(miles);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getLastSynced() {

		DateFormat sdfs = MTViewUtil
				.getTimeFormatter(DateFormat.SHORT);
		return "Today " + sdfs.format(lastSynced);
	}

	public float getSteps() {

		return steps;
	}

	public float getMiles() {

		// A zero distance counts as missing; the estimate is written back into miles, so later
		// calls reuse it.
		if (miles == 0) {
			miles = getMilesFromStep(getSteps());
		}
		return miles;
	}

	public float getFloor() {
		return floorClimbed;
	}

	public float getActivityMin() {
		return activitySeconds / 60.0f;
	}

	/**
	 * @description get miles from step number
	 */
	public static float getMilesFromStep(float steps) {
		float miles = 0f;

		// Zero steps skip the database queries and give 0.
		if (steps != 0) {
			MTQuery.Gender gender = DBQuery.getGender();
			MTHealthData heightData = DBQuery.queryLatest("Height",
					new Date());
			float height;

			if (heightData == null) {
				height = MTPreferenceUtil.getDefaultHeight(gender);
			} else {
				height = heightData.getValueAsFloat();
			}
			String selectedHeightUnits = MTPreferenceUtil.getHeightUnits();
			String INCH = MTValues.getString(R.string.Settings_in);
			// Height is taken as centimetres unless the unit setting equals the localized inch
			// label.
			if (selectedHeightUnits.equalsIgnoreCase(INCH)) {
				height *= 2.54f; // convert inch to cm
			}
			float strideToHeightRatio = gender == MTQuery.Gender.MALE ? 0.415f : 0.413f;

			float distancePerStepInCm = strideToHeightRatio * height;

			// Centimetres per step times steps, divided by 100000, gives kilometres, then miles.
			// Example: male, 170 cm gives 70.55 cm per step, and 10000 steps gives 7.055 km, which
			// is about 4.384 miles and rounds to 4.38.
			miles = (distancePerStepInCm * steps / 100000f) * 0.6213712f;
			// round to 2 decimal place
			miles = MTMathUtil.round(miles, 2);
		}

		return miles;
	}
}
