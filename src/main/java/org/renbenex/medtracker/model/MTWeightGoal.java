/*
 * Models a weight goal as five health-data records (start and end dates, current, start and goal
 * weights) whose values drive the goal's direction and pace. A new goal starts at the current
 * weight; setGoalType then resets the dates to now and two months ahead and moves the goal weight
 * up, down or not at all. The first constructor also saves each record in the background, while
 * setGoalType stores the fields through MTQuery one after another, each write started from the
 * previous one's callback. getGoalType is not stored but read back from the sign of the slope
 * between start and goal.
 */
package org.renbenex.medtracker.model;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTWeightGoal {

	/**
	 * Fixed step added or removed by setGoalType: from a current weight of 80, gain gives 92 and
	 * lose gives 68, in whatever unit the current weight uses.
	 */
	private static final float DEFAULT_WEIGHT_DIFF = 12;
	/**
	 * Added with Calendar.add, which clamps the day to the target month's length, so the 31st
	 * moved two months into a 30-day month lands on the 30th.
	 */
	private static final int DEFAULT_MONTHS_TO_GOAL = 2;
	// data
	private MTHealthData mStartDateData;
	private MTHealthData mEndDateData;
	private MTHealthData mCurrentWeightData;
	private MTHealthData mStartWeightData;
	private MTHealthData mGoalWeightData;

	/**
	 * Builds a goal from the current weight alone and saves it; currentWeightData must be
	 * non-null, since its value is read at once.
	 */
	public MTWeightGoal(MTWeightGoalType goalType, MTHealthData currentWeightData) {
		Date now = new Date();
		float currentWeight = currentWeightData.getValueAsFloat();
		// create the goal dates
		mStartDateData = new MTHealthData(now,
				"Goal start date", now);
		mStartDateData.setValue(new Date());
		mEndDateData = new MTHealthData(now, "Goal end date",
				now);
		mEndDateData.setValue(new Date());
		// Must be set before setGoalType runs, because that method reads the current weight from
		// this field.
		mCurrentWeightData = currentWeightData;

		// create the goal weights, starting at the current weight
		mStartWeightData = new MTHealthData(now,
				"Start Weight", currentWeight);
		// All four records must exist before setGoalType, which calls setValue on each of them.
		mGoalWeightData = new MTHealthData(now,
				"Goal Weight", currentWeight);

		// set goal type to update the goal
		setGoalType(goalType, null);

		// save all data in background
		mStartDateData.saveInBackground();
		mEndDateData.saveInBackground();
		mStartWeightData.saveInBackground();
		mGoalWeightData.saveInBackground();
	}

	/**
	 * Wraps records loaded elsewhere as they are, without saving or changing any of them.
	 */
	public MTWeightGoal(MTHealthData startDateData,
			MTHealthData endDateData, MTHealthData currentWeightData,
			MTHealthData startWeightData, MTHealthData goalWeightData) {
		mStartDateData = startDateData;
		mEndDateData = endDateData;
		mCurrentWeightData = currentWeightData;
		mStartWeightData = startWeightData;
		mGoalWeightData = goalWeightData;
	}

	/**
	 * A positive slope means gain and a negative one means lose; a zero slope, including the zero
	 * returned when both dates fall on the same day, means maintain.
	 */
	public MTWeightGoalType getGoalType() {
		float slope = getTargetWeightSlope();
		return slope > 0 ? MTWeightGoalType.GAIN_WEIGHT : slope < 0 ? MTWeightGoalType.LOSE_WEIGHT
				: MTWeightGoalType.MAINTAIN_WEIGHT;
	}

	/**
	 * Only the gain and lose types change the target; any other type keeps the goal weight equal
	 * to the current weight. The caller's callback is handed to the last write only, so it runs
	 * once all four writes have completed in order.
	 */
	public void setGoalType(MTWeightGoalType type, final MHCallback callback) {
		Date now = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.MONTH, DEFAULT_MONTHS_TO_GOAL);
		final Date goalDate = c.getTime();

		final float currentWeight = mCurrentWeightData.getValueAsFloat();
		float targetWeight = currentWeight;
		if (type == MTWeightGoalType.GAIN_WEIGHT)
			targetWeight += DEFAULT_WEIGHT_DIFF;
		else if (type == MTWeightGoalType.LOSE_WEIGHT)
			targetWeight -= DEFAULT_WEIGHT_DIFF;
		final float goalWeight = targetWeight;

		// keep the local fields in step with the saved values
		mStartDateData.setValue(now);
		mEndDateData.setValue(goalDate);
		mStartWeightData.setValue(currentWeight);
		mGoalWeightData.setValue(goalWeight);

		// save the fields one after another, then notify the caller
		saveData("Goal start date", now, new MHCallback() {

			@Override
			public void done() {
				saveData("Goal end date", goalDate, new MHCallback() {

					@Override
					public void done() {
						saveData("Start Weight",
								currentWeight, new MHCallback() {

									@Override
									public void done() {
										saveData(
												"Goal Weight",
												goalWeight, callback);
									}
								});
					}
				});
			}
		});
	}

	private void saveData(String fieldName, Object value,
			MHCallback callback) {
		MTQuery.setData(fieldName, value, callback);
	}

	/**
	 * Weight change per day from start to goal: a goal of 68 from 80 over 60 days gives -12 / 60 =
	 * -0.2. A zero day count returns 0 instead of dividing by it.
	 */
	public float getTargetWeightSlope() {
		float weightDifference = getGoalWeight() - getStartingWeight();
		float daysDifference = MTDateUtil.getDifferenceInDays(getStartDate(),
				getGoalDate());
		return daysDifference != 0 ? weightDifference / daysDifference : 0;
	}

	public Date getStartDate() {
		// Returns null when no start record is held; the setter below has no such check.
		return mStartDateData == null ? null : mStartDateData.getValueAsDate();
	}

	public void setStartDate(Date startDate) {
		mStartDateData.setValue(startDate);
		mStartDateData.saveInBackground();
	}

	public Date getGoalDate() {
		return mEndDateData == null ? null : mEndDateData.getValueAsDate();
	}

	public void setGoalDate(Date goalDate) {
		mEndDateData.setValue(goalDate);
		mEndDateData.saveInBackground();
	}

	public float getStartingWeight() {
		return mStartWeightData.getValueAsFloat();
	}

	public void setStartingWeight(float startingWeight) {
		mStartWeightData.setValue(startingWeight);
		mStartWeightData.saveInBackground();
	}

	public float getGoalWeight() {
		return mGoalWeightData.getValueAsFloat();
	}

	public void setGoalWeight(float goalWeight) {
		mGoalWeightData.setValue(goalWeight);
		mGoalWeightData.saveInBackground();
	}

	/**
	 * Labels come from string resources, so toString depends on the app's resources being
	 * reachable through MTValues.
	 */
	public static enum MTWeightGoalType {
		LOSE_WEIGHT, GAIN_WEIGHT, MAINTAIN_WEIGHT;

		@Override
		public String toString() {
			// Maintain and lose are matched explicitly, and every other value falls through to the
			// gain label.
			return this == MAINTAIN_WEIGHT ? MTValues
					.getString(R.string.DataDef_Goal_Maintain_Weight)
					: this == LOSE_WEIGHT ? MTValues
							.getString(R.string.DataDef_Goal_Lose_Weight)
							: MTValues
									.getString(R.string.DataDef_Goal_Gain_Weight);
		}
	}
}
