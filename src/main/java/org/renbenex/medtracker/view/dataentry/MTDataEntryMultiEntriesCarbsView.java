/*
 * Loads the meals for the view's date through the food DAO, orders them newest first and hands
 * them to the inherited list renderer. At most two entries show until the user expands the list.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTHealthData;

public class MTDataEntryMultiEntriesCarbsView extends
		MTDataEntryMultiEntriesView {

	public MTDataEntryMultiEntriesCarbsView(Context context) {
		super(context);

		// A cap of two rows applies before the show-all button is needed; setLimitedDisplay also
		// re-enables limiting and re-renders from the cached list.
		setLimitedDisplay(2);
	}

	@Override
	public void getUserData() {
		MTFoodDAO.getMeals(mDate, new MTFoodDAO.MTMealListener() {
			@Override
			public void onMealsResult(List<MTMealData> meals) {
				if (meals != null) {
					// first order the result
					Collections.sort(meals, new Comparator<MTHealthData>() {

						@Override
						public int compare(MTHealthData lhs, MTHealthData rhs) {
							// Comparing rhs to lhs reverses the natural order, so the latest meal
							// comes first.
							return rhs.getDateTime().compareTo(lhs.getDateTime());
						}
					});

					// The meal list cannot be passed directly as a List<MTHealthData>, so each
					// meal is copied into a list of the wider type.
					List<MTHealthData> healthDataList = new ArrayList<MTHealthData>();

					for (MTMealData meal : meals) {
						healthDataList.add(meal);
					}

					populateListHealthData(healthDataList);

				} else {
					// A null result only caches null; the renderer returns early and leaves the
					// current rows untouched.
					populateListHealthData(null);
				}
			}
		});
	}
}
