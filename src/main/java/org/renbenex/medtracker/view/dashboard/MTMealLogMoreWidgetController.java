/*
 * Fills a meal widget's bottom section from the meals logged between the getLocalMidnight time for
 * the current date and now. It shows the summed carbs in grams and, from the meal count, either
 * how many more meals to add or a done message with a check.
 */
package org.renbenex.medtracker.view.dashboard;

import android.view.View;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTMealLogMoreWidgetController extends MTLogMoreWidgetController
{

	@Override
	public void refreshBottom()
	{
		MTFoodDAO.getMeals(MTDateUtil.getLocalMidnight(new Date()).getTime(), new Date(), 
				new MTFoodDAO.MTMealListener()
		{

			@Override
			public void onMealsResult(List<MTMealData> meals)
			{
				// With no meals the views are left untouched, keeping whatever state they already
				// had.
				if(meals==null||meals.size()==0)
					return;
				
				mLogMoreDashboardWidget.mNoAppMsg.setVisibility(View.GONE);
				mLogMoreDashboardWidget.dataContainer.setVisibility(View.VISIBLE);

				int count = 0;

				float totalCarbs=0;				

				count = meals.size();
				for(MTMealData meal : meals){
					totalCarbs += meal.getCarbsAsFloat();
				}

				// Example: meals with 20.5 and 30 grams of carbs show 50.5 followed by the grams
				// string.
				mLogMoreDashboardWidget.mBottomDesc.setText(formatter.format(totalCarbs)+" "+MTValues.getString(R.string.MDDWidget_grams));	

				
				// One meal selects the Add_2_more string and two select Add_1_more; three or more
				// show the done message and check icon instead.
				if(count==1||count==2)
				{
	
					mLogMoreDashboardWidget.mDoneMessage.setVisibility(View.GONE);
					mLogMoreDashboardWidget.mCheckImg.setVisibility(View.GONE);
					mLogMoreDashboardWidget.mBottomStatusMessage.setVisibility(View.VISIBLE);
					
					if(count==1)
						mLogMoreDashboardWidget.mBottomStatusMessage.setText(MTValues.getString(R.string.MDDWidget_Add_2_more));
					else
						mLogMoreDashboardWidget.mBottomStatusMessage.setText(MTValues.getString(R.string.MDDWidget_Add_1_more));
	
				}
				else
				{
	
					mLogMoreDashboardWidget.mDoneMessage.setVisibility(View.VISIBLE);
					mLogMoreDashboardWidget.mCheckImg.setVisibility(View.VISIBLE);
					
					mLogMoreDashboardWidget.mDoneMessage.setText(MTValues.getString(R.string.General_Done));
	
					mLogMoreDashboardWidget.mBottomStatusMessage.setVisibility(View.GONE);
					
				}
				
			}
		});
	}
	
}
