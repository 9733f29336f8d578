/*
 * Describes an exercise entry for Mixpanel, with the minutes entered and the entry counts for this
 * month and in total. Only the counts come from the constructor; minutes stays 0, and the
 * first-time flag and first-entry date stay null, until their setters are called.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.sql.Timestamp;
import java.util.Map;

public class ExerciseEvent extends MixpanelEvent {

	protected static final String EXERCISE_EVENT_PERM_NAME = "ExerciseMinutesEntry";
	protected static final String EXERCISE_EVENT_EVENT_NAME = EXERCISE_EVENT_PERM_NAME;

	private int minutes;

	private String firstTime;

	private Timestamp dateOfFirstEntry;

	private int numExerciseEntryThisMonth;

	private int numExerciseEntryEnteredLifetime;

	public ExerciseEvent(int numExerciseEntryThisMonth,
			int numExerciseEntryEnteredLifetime) {
		super();
		this.numExerciseEntryThisMonth = numExerciseEntryThisMonth;
		this.numExerciseEntryEnteredLifetime = numExerciseEntryEnteredLifetime;
	}

	@Override
	public String getPermanentName() {
		return EXERCISE_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return EXERCISE_EVENT_EVENT_NAME;
	}

	/**
	 * Values are read through getters, so whatever the setters last stored is what gets reported.
	 */
	@Override
	public void populatePropertiesMapping(Map<String, Object> props) {
		props.put("FirstTime", getFirstTime());
		props.put("DateOfFirstEntry", getDateOfFirstEntry());
		// Reported as 0 if setMinutes was never called.
		props.put("exerciseMinValue", getMinutes());
		props.put("numExerciseEntryEnteredLifetime", getNumExerciseEntryEnteredLifetime());
		props.put("numExerciseEntryThisMonth", getNumExerciseEntryThisMonth());
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public Timestamp getDateOfFirstEntry() {
		return dateOfFirstEntry;
	}

	public void setDateOfFirstEntry(Timestamp dateOfFirstEntry) {
		this.dateOfFirstEntry = dateOfFirstEntry;
	}

	public int getNumExerciseEntryThisMonth() {
		return numExerciseEntryThisMonth;
	}

	public int getNumExerciseEntryEnteredLifetime() {
		return numExerciseEntryEnteredLifetime;
	}
}
