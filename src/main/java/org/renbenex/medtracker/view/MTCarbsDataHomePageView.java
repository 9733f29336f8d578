/*
 * A home-page tile that shows a day's total carbohydrates: setDate stores the date and asks
 * MTFoodDAO for that day's meals, and the callback passes them to updateCarbs, which sums each
 * meal's carbs and shows the value and unit that MTViewUtil.getViewForValue returns.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTCarbsDataHomePageView extends MTHealthDataHomePageView {

	public MTCarbsDataHomePageView(Context context) {
		super(context);
	}
	
	public MTCarbsDataHomePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	@Override
	public void setDate(Date date) {
		mDate = date;
		MTFoodDAO.getMeals(mDate, new MTFoodDAO.MTMealListener() {
			
			@Override
			public void onMealsResult(List<MTMealData> meals) {
				updateCarbs(meals);
				
			}
		});
	}
	
	public void updateCarbs(List<MTMealData> meals) {
		
		// Only a null list shows a dash; an empty list falls through and shows a total of 0.
		if(meals != null) {
			
			float total_carbs = 0;
			
			for(MTMealData meal : meals) {
				total_carbs += meal.getCarbsAsFloat();
			}
			
			MTViewUtil.MTValueUnitView mValueUnit = MTViewUtil.getViewForValue(total_carbs, "Carbs");
			mHealthDataValueTV.setText(mValueUnit.mValue);
			mHealthDataUnitTV.setText(mValueUnit.mUnit);
			
		} else {
			mHealthDataValueTV.setText("-");
			mHealthDataUnitTV.setText("");
		}
		
	}
}
