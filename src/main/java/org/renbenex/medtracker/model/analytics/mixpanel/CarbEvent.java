/*
 * Describes a carbohydrate entry for Mixpanel, either as a number or as an estimate. The estimate
 * field alone chooses the kind: the permanent name, and with it which properties are reported,
 * depends on whether it is set, while the event name stays "CarbsEntry" for both. The meal, budget
 * state, first-time flag and first-entry date all start null and are filled only through setters.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.sql.Timestamp;
import java.util.Map;

public class CarbEvent extends MixpanelEvent {

	protected static final String CARB_NUMERIC_EVENT_PERM_NAME = "CarbsEntryNumeric";
	protected static final String CARB_ESTIMATE_EVENT_PERM_NAME = "CarbsEntryEstimate";
	protected static final String CARB_EVENT_EVENT_NAME = "CarbsEntry";

	private float carbs;

	private String estimateCarb;

	private String mealTime;

	private int totalData;

	private int totalThisMonthData;

	private String budgetState;

	private Timestamp dateOfFirstEntry;

	private String firstTime;

	public CarbEvent(float carbs, int totalData, int totalThisMonthData) {
		super();
		this.carbs = carbs;
		this.totalData = totalData;
		this.totalThisMonthData = totalThisMonthData;
	}

	public float getCarbs() {
		return carbs;
	}

	public String getEstimateCarb() {
		return estimateCarb;
	}

	public void setEstimateCarb(String estimateCarb) {
		this.estimateCarb = estimateCarb;
	}

	public String getMealTime() {
		return mealTime;
	}

	public void setMealTime(String mealTime) {
		this.mealTime = mealTime;
	}

	public int getTotalData() {
		return totalData;
	}

	public int getTotalThisMonthData() {
		return totalThisMonthData;
	}

	public Timestamp getDateOfFirstEntry() {
		return dateOfFirstEntry;
	}

	public void setDateOfFirstEntry(Timestamp dateOfFirstEntry) {
		this.dateOfFirstEntry = dateOfFirstEntry;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getBudgetState() {
		return budgetState;
	}

	public void setBudgetState(String budgetState) {
		this.budgetState = budgetState;
	}

	/**
	 * Any non-null estimate, even an empty string, selects the estimate name; only null gives the
	 * numeric name.
	 */
	@Override
	public String getPermanentName() {
		return getEstimateCarb() == null ? CARB_NUMERIC_EVENT_PERM_NAME
				: CARB_ESTIMATE_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return CARB_EVENT_EVENT_NAME;
	}

	@Override
	public void populatePropertiesMapping(Map<String, Object> eventProps) {
		// Numeric entries report the amount and budget state; estimate entries report only the
		// estimate text, so the carbs value from the constructor is dropped for them.
		if (getPermanentName().equals(CARB_NUMERIC_EVENT_PERM_NAME)) {
			eventProps.put("numericEntry", getCarbs());
			eventProps.put("budgetState", getBudgetState());
		} else {
			eventProps.put("CarbEstimate", getEstimateCarb());
		}
		// These keys go out for both kinds, even when their values are still null.
		eventProps.put("meal", getMealTime());
		eventProps.put("numCarbsEnteredLifetime", getTotalData());
		eventProps.put("numCarbsEnteredThisMonth", getTotalThisMonthData());
		eventProps.put("DateOfFirstEntry", getDateOfFirstEntry());
		eventProps.put("FirstTime", getFirstTime());
	}
}
