/*
 * Builds a generic exercise health record for one date. The constructor starts an empty JSON value
 * under the GENERIC_EXERCISE type, and the setters put the duration and intensity keys into that
 * value, or remove them, through the base class.
 */
package org.renbenex.medtracker.hd;

import java.util.Date;

import org.json.JSONObject;
import org.renbenex.medtracker.MTC;

/**
 * A "Generic Exercise" record. Its value is a JSON object holding the duration in minutes and the
 * intensity ("Light", "Moderate" or "Intense").
 */
public class MTGenericExerciseData extends MTHealthData {

	/**
	 * Shares its key string with MTExerciseData, so both record types keep the duration under the
	 * same name.
	 */
	public static final String DURATION = MTExerciseData.DURATION;
	public static final String INTENSITY = "intensity";

	/**
	 * Each constant holds its data-definition value, and toString returns it, so the record stores
	 * that value and not the constant's name.
	 */
	public enum Intensity {
		LIGHT(MTC.dataDef.med_exe_intensity_values.INTENSITY_TYPE_1),
		MODERATE(MTC.dataDef.med_exe_intensity_values.INTENSITY_TYPE_2),
		INTENSE(MTC.dataDef.med_exe_intensity_values.INTENSITY_TYPE_3);

		private final String value;

		Intensity(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public MTGenericExerciseData(Date date) {
		super(date, MTC.dataDef.GENERIC_EXERCISE, new JSONObject());
	}

	public void setExerciseDuration(float minutes) {
		setValue(DURATION, minutes);
	}

	/**
	 * Null removes the intensity.
	 */
	public void setExerciseIntensity(Intensity intensity) {
		if (intensity == null) {
			removeValue(INTENSITY);
		} else {
			setValue(INTENSITY, intensity.toString());
		}
	}
}
