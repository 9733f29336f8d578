/*
 * Updates an exercise entry so distance, speed and duration stay consistent, then rewrites its
 * JSON value. Each of those three setters stores the new figure. A non-positive figure zeroes the
 * other two; otherwise one missing quantity is derived through MTCalculator from the new figure
 * and an existing one. Every setter ends with updateValue, which copies the fields into the stored
 * JSON and so goes through the record's setValue and its database merge.
 */
package org.renbenex.medtracker.hd;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTCalculator;
import org.renbenex.medtracker.util.MTNumberUtil;

public class MTExerciseDataController {

	public static void setDistanceInMiles(MTExerciseData exerciseData, float distanceInMiles) {
		exerciseData.setDistanceInMiles(distanceInMiles);
		// With distance 0, speed and duration are zeroed, neither branch below runs, and all three
		// are written as 0.
		if (!MTNumberUtil.isGreaterThanZero(distanceInMiles)) {
			exerciseData.setSpeedInMilesPerHour(0);
			exerciseData.setDurationInSeconds(0);
		}

		// Existing duration is preferred over existing speed as the quantity held fixed.
		if (exerciseData.getDurationInSeconds() > 0) {
			// calculate new speed based on new distance and old time
			float speedInMilesPerHour = (float) MTCalculator.getSpeedInMilesPerHour(distanceInMiles,
					exerciseData.getDurationInSeconds());
			exerciseData.setSpeedInMilesPerHour(speedInMilesPerHour);
		} else if (MTNumberUtil.isGreaterThanZero(exerciseData.getSpeedInMilesPerHour())) {
			// calculate new time based on new distance and old speed
			int durationInSeconds = (int) MTCalculator
					.getTimeInSeconds(distanceInMiles, exerciseData.getSpeedInMilesPerHour());
			exerciseData.setDurationInSeconds(durationInSeconds);
		}

		updateValue(exerciseData);
	}

	public static void setSpeedInMilesPerHour(MTExerciseData exerciseData, float speedInMilesPerHour) {

		exerciseData.setSpeedInMilesPerHour(speedInMilesPerHour);
		if (!MTNumberUtil.isGreaterThanZero(speedInMilesPerHour)) {
			exerciseData.setDistanceInMiles(0);
			exerciseData.setDurationInSeconds(0);
		}

		// The existing duration takes priority over the existing distance as the value held fixed.
		if (exerciseData.getDurationInSeconds() > 0) {
			// calculate new distance based on new speed and old time
			float distanceInMiles = (float) MTCalculator.getDistanceInMiles(speedInMilesPerHour,
					exerciseData.getDurationInSeconds());
			exerciseData.setDistanceInMiles(distanceInMiles);
		} else if (MTNumberUtil.isGreaterThanZero(exerciseData.getDistanceInMiles())) {
			// calculate new time based on new speed and old distance
			int durationInSeconds = (int) MTCalculator.getTimeInSeconds(exerciseData.getDistanceInMiles(),
					speedInMilesPerHour);
			exerciseData.setDurationInSeconds(durationInSeconds);
		}

		updateValue(exerciseData);
	}

	public static void setDurationInSeconds(MTExerciseData exerciseData, long durationInSeconds) {

		exerciseData.setDurationInSeconds((int) durationInSeconds);

		if (!MTNumberUtil.isGreaterThanZero(durationInSeconds)) {
			exerciseData.setDistanceInMiles(0);
			exerciseData.setSpeedInMilesPerHour(0);
		}

		// Here the old distance is held fixed ahead of the old speed. The long duration is cast to
		// int when stored.
		if (MTNumberUtil.isGreaterThanZero(exerciseData.getDistanceInMiles())) {
			// calculate new speed based on new time and old distance
			float speedInMilesPerHour = (float) MTCalculator.getSpeedInMilesPerHour(exerciseData.getDistanceInMiles(),
					durationInSeconds);
			exerciseData.setSpeedInMilesPerHour(speedInMilesPerHour);
		} else if (MTNumberUtil.isGreaterThanZero(exerciseData.getSpeedInMilesPerHour())) {
			// calculate new distance based on new time and old speed
			float distanceInMiles = (float) MTCalculator.getDistanceInMiles(exerciseData.getSpeedInMilesPerHour(),
					durationInSeconds);
			exerciseData.setDistanceInMiles(distanceInMiles);
		}

		updateValue(exerciseData);
	}

	/**
	 * Calories and type id change no other quantity; they are only stored and written back.
	 */
	public static void setCalories(MTExerciseData exerciseData, int calories) {
		exerciseData.setCalories(calories);
		updateValue(exerciseData);
	}

	public static void setTypeId(MTExerciseData exerciseData, String typeId) {
		exerciseData.setTypeId(typeId);
		updateValue(exerciseData);
	}

	public static void recalculateCalories(MTExerciseData exerciseData, double weightLb) {

		// Convert seconds to minutes
		int duration = exerciseData.getDurationInSeconds() / 60;
		// Integer division drops leftover seconds: 150 s becomes 2 minutes and 59 s becomes 0. A
		// negative result from the calculator is clamped to 0.
		int calories = MTCalculator.getCaloriesBurned(duration, weightLb, exerciseData.getCalorieCoefficient());
		if (calories < 0) {
			calories = 0;
		}

		exerciseData.setCalories(calories);
		updateValue(exerciseData);
	}

	public static void updateValue(MTExerciseData exerciseData) {

		// The existing JSON value is parsed first so that keys other than the five written here
		// are kept. An empty or unparseable value starts a fresh object.
		String val = exerciseData.getValueAsStringValue();

		JSONObject json = null;
		if (!TextUtils.isEmpty(val)) {
			try {
				json = JSONObjectInstrumentation.init(val);
			} catch (JSONException e) {
				MTDebug.log(e.getClass() + ": " + e.getMessage());
			}
		}
		if (json == null) {
			json = new JSONObject();
		}

		try {
			// Non-positive numbers are written as 0.
			json.put(MTExerciseData.DISTANCE, exerciseData.getDistanceInMiles() > 0 ? exerciseData.getDistanceInMiles()
					: 0);
			json.putOpt(MTExerciseData.SPEED,
					exerciseData.getSpeedInMilesPerHour() > 0 ? exerciseData.getSpeedInMilesPerHour() : 0);
			json.putOpt(MTExerciseData.DURATION, exerciseData.getDurationInSeconds() > 0 ? exerciseData
					.getDurationInSeconds() : 0);
			json.putOpt(MTExerciseData.CALORIES, exerciseData.getCalories() > 0 ? exerciseData.getCalories() : 0);
			// putOpt skips a null value, so a null type id leaves any type key already in the
			// parsed JSON unchanged.
			json.putOpt(MTExerciseData.TYPE_ID, exerciseData.getTypeId());
		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}

		// Goes through MTHealthData.setValue, which also schedules a background database merge.
		exerciseData.setValue(json);
	}

}
