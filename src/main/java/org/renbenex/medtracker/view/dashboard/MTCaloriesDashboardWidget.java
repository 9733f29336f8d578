/*
 * A calorie progress module that sets up the base progress view to track "Meal" data against the
 * "Daily calories" goal. It uses 2000 as the default goal. Progress comes from turning the health
 * data into meals and summing their consumed calories.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTMealUtil;

public class MTCaloriesDashboardWidget extends MTHealthDataProgressDashboardModuleView {

	public MTCaloriesDashboardWidget(Context context) {
		super(context);
		init();
	}

	@Override
	protected float getDefaultGoal() {
		return 2000;
	}
	
	private void init(){
		setHealthDataFieldID("Meal");
		setGoalID("Daily calories");
		// Going over the goal is not treated as acceptable; the success threshold is set to 100.
		setOverrageOK(false);
		setSuccessThreshold(100);
		setProgressCenterSVG(R.raw.module_calories);
		setProgressDescriptionFormat("calories consumed");
		// "%s" is a format placeholder in these secondary descriptions.
		setProgressSecondaryDescriptionFormat("%s consumed");
		setTogoDescriptionFormat("calories remaining");
		setTogoSecondaryDescriptionFormat("%s remaining");
		setOverageDescriptionFormat("calories over goal");
		setGoalTitleFormat("success!");
		setGoalDescriptionFormat("Great job today.");
	}
	
	@Override
	protected float getProgressFromHealthData(List<MTHealthData> healthDataList) {
		List<MTMealData> mealDataList = MTFoodDAO.getMealsFromHealthData(healthDataList);
		return MTMealUtil.getConsumedCaloriesForMeals(mealDataList).getTotalCalories();
	}

}
