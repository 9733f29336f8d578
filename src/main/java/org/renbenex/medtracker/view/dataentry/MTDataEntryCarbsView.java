/*
 * Data entry view for a meal's carbs, built on the dual-type view with a numeric reading, a meal
 * type, a time and a selector of estimated carb sizes. Stored data is wrapped as MTMealData. When
 * it carries an estimate carb, the selector is shown in place of the reading; otherwise the carbs
 * amount is shown. On update the entry is written back as either other-nutrition carbs or an
 * estimate carb, never both. Every save sends an analytics event, and clearing deletes the meal
 * record only when no food is left in it.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * 
 * Data entry view for carbs.
 * It extends DualTypeView and overrides its abstract functions.
 *
 */
public class MTDataEntryCarbsView extends MTDataEntryDualTypeView {


	public MTDataEntryCarbsView(Context context) {
		super(context);
	}

	@Override
	public String getReadingHint() {
		return MTValues.getString(R.string.Calendar_Amount);
	}

	@Override
	public String getTypeHint() {
		return MTValues.getString(R.string.Calendar_Meal_Type);
	}

	@Override
	public String getTimeHint() {
		return MTValues.getString(R.string.Reminder_Time);
	}

	@Override
	public String getSelectorHint() {
		return MTValues.getString(R.string.Calendar_Amount);
	}


	@Override
	protected boolean isNumberMajorField() {
		// An empty selector value means the numeric reading is the main field.
		String selectorType = getSelectorTypeValue();
		return selectorType.isEmpty();
	}

	@Override
	protected void getCurrentDefaultTypeName(
			MTDataEntryDefaultSubTypeListener listener) {
		// New entries default to the snack meal type.
		listener.onReceiveSubType(MTMealData.MealType.SNACK.getId());
		
	}

	@Override
	protected void getTypeListForTypeListener(
			final MTDataEntrySubTypeListListener listener) {
		final String mealTypeTitle = getTypeHint();
		String currentTypeValue = getTypeValue();
		// Index into the full meal type list; a null or unknown current type falls back to 0.
		final int preSelectedIndex = getPreselectedIndex(currentTypeValue);

		final String[] mealTypes = MTMealUtil.getMealTypeInString();

		// The listener is called only from inside this MTFoodDAO callback, using the meals logged
		// for mDate.
		MTFoodDAO.getMeals(mDate, new MTFoodDAO.MTMealListener() {

			@Override
			public void onMealsResult(List<MTMealData> meals) {
				MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[mealTypes.length];
				if (meals != null) {
					// Snacks may repeat, so only non-snack types already logged that day are
					// collected.
					Set<String> alreadySelected = new HashSet<String>();
					for (MTMealData meal : meals) {
						if (meal.getMealType() != MTMealData.MealType.SNACK) {
							alreadySelected.add(meal.getMealType().getId());
						}
					}

					for (int i = 0; i < mealTypes.length; i++) {
						// A type already used that day is disabled unless it is this entry's own
						// type. For example, if lunch is logged and this entry is that lunch,
						// lunch stays selectable.
						if (alreadySelected.contains(mealTypes[i]) && i != preSelectedIndex) {
							items[i] = new MTAlertDialogListViewItem(mealTypes[i], false);
						} else {
							items[i] = new MTAlertDialogListViewItem(mealTypes[i], true);
						}
					}
				} else {
					// Without meal data, every type is enabled.
					for (int i = 0; i < mealTypes.length; i++) {
						items[i] = new MTAlertDialogListViewItem(mealTypes[i], true);
					}
				}
				
				listener.onReceiveSubTypeList(mealTypeTitle, items, preSelectedIndex);
			}
			
		});
		
	}

	@Override
	protected void getTypeListForSelectorTypeListener(
			MTDataEntrySelectorTypeListListener listener) {
		final String mealTypeTitle = getSelectorHint();
		String currentTypeValue = null;
		// The current estimate carb name comes from the saved meal; with no saved data or no
		// estimate, the preselection is 0.
		if(savedData != null){
			MTMealData.EstimateCarb carbType = ((MTMealData)savedData).getEstimateCarb();
			if(carbType != null){
				currentTypeValue = carbType.getName();
			}
		}
		List<String> easyCarbs = (ArrayList<String>)((ArrayList<String>)getEasyCarbsName()).clone();
		// Matching ignores case, so a stored name in different case still selects its entry.
		final int preSelectedIndex = getPreselectedSelectorIndex(currentTypeValue,easyCarbs);
		MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[easyCarbs.size()];
		for(int i=0;i<easyCarbs.size();i++){
			items[i] = new MTAlertDialogListViewItem(easyCarbs.get(i),true);
		}			
		listener.onReceiveSelectorTypeList(mealTypeTitle, items, preSelectedIndex);
		
	}

	/**
	 * Builds a new list in the order of MTC.bloodSugar.EASY_CARBS on each call.
	 */
	public static List<String> getEasyCarbsName(){
		List<String> result = new ArrayList<String>();
		String[] easyCarbs = MTC.bloodSugar.EASY_CARBS;
		for(String carb : easyCarbs){
			result.add(carb);
		}
		return result;
	}
	
	
	@Override
	public void populateData(MTHealthData data) {
		if(data != null){
			try{
			    // If the MTMealData constructor throws JSONException, savedData is left unchanged
			    // and the error is only reported.
			    savedData = new MTMealData(data);
			    boolean isEasyCarb = true;
			    // A non-null estimate carb selects the mode: selector shown and reading hidden,
			    // otherwise the reverse.
			    if(((MTMealData)savedData).getEstimateCarb()==null){
			        isEasyCarb = false;
			    }
			    if(isEasyCarb){
			        mTypeSelectorContainer.setVisibility(View.VISIBLE);
			        mReadingContainer.setVisibility(View.GONE);
			        MTMealData.EstimateCarb carbType = ((MTMealData)savedData).getEstimateCarb();
	                mTypeSelectorLabel.setText(MTViewUtil.capFirstCharacter(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(carbType.getName()).getInternationalizedString()));
	                String type = ((MTMealData)savedData).getMealType().getId();
	                mTypeLabel.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(type).getInternationalizedString());
	                long time = savedData.getTimeOfDay();
	                mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));
	                mSelectorHintTitle.setText(getSelectorHint());
	                mTypeHintTitle.setVisibility(View.VISIBLE);
	                mTimeHintTitle.setVisibility(View.VISIBLE);
			    }
			    else{
			    	mTypeSelectorContainer.setVisibility(View.GONE);
			    	mReadingContainer.setVisibility(View.VISIBLE);
			        float carbsValue =  ((MTMealData)savedData).getCarbsAsFloat();
			
			        // Non-SS carbs get the food carbs color. Device data then overrides it with
			        // grey, because that step is applied afterwards.
			        if (!((MTMealData)savedData).isSSCarbs()) {
						mReading.setTextColor(mContext.getResources().getColor(R.color.color_for_food_carbs));
						mReadingUnit.setTextColor(mContext.getResources().getColor(R.color.color_for_food_carbs));
						mReadingUnitLineBreaker.setBackgroundColor(mContext.getResources().getColor(R.color.color_for_food_carbs));
					}
					if(savedData.isDeviceData()){
						mReading.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
						mReadingUnitLineBreaker.setBackgroundColor(MTValues.getColor(R.color.default_suggest_grey));
						mReadingUnit.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
					}
			        // Shown with two decimals, e.g. 12.5 becomes "12.50"; String.format uses the
			        // default locale, so the separator may be a comma.
			        String carbsValueStr =  String.format("%.2f", carbsValue);
			        mReading.setText(carbsValueStr);
			        String type = ((MTMealData)savedData).getMealType().getId();
			        mTypeLabel.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(type).getInternationalizedString());
			        long time = savedData.getTimeOfDay();
			        mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));
			        mTypeHintTitle.setVisibility(View.VISIBLE);
			        mTimeHintTitle.setVisibility(View.VISIBLE);			    	
			    }		    
			}catch(JSONException e){
				MTDebug.notifyHandledException("CarbsView", e);
			}
		}
		else{
			// With no data the hint titles are hidden but still take up layout space.
			mTypeHintTitle.setVisibility(View.INVISIBLE);
			mTimeHintTitle.setVisibility(View.INVISIBLE);
			mSelectorHintTitle.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Exact, case-sensitive match; null or no match gives 0, the first meal type.
	 */
	private int getPreselectedIndex(String value){
		if(value!=null){
			String[] mealTypes = MTMealUtil.getMealTypeInString();
			for(int i=0;i<mealTypes.length;i++){
				if(mealTypes[i].equals(value)){
					return i;
				}
			}
			return 0;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Like getPreselectedIndex, but case-insensitive and over the given list.
	 */
	private int getPreselectedSelectorIndex(String value, List<String> allData){
		if(value!=null){
			for(int i=0;i<allData.size();i++){
				if(allData.get(i).equalsIgnoreCase(value)){
					return i;
				}
			}
			return 0;
		}
		else{
			return 0;
		}
	}

	@Override
	protected MTHealthData getNewHealthData() {
		// New records use the field id "Meal", the same id getFieldId returns.
		return new MTMealData(mDate,"Meal");
	}

	@Override
	protected String getFieldId() {
		return "Meal";
	}

	@Override
	protected void deleteRecord() {
		// Only the SS carbs are removed. The record is deleted and savedData dropped only when the
		// meal has no food left, so meals with food items remain.
		if(savedData!=null){
			((MTMealData)savedData).deleteSSCarbs();
			if(!((MTMealData)savedData).hasFood()){
				savedData.deleteInBackground();
				savedData = null;
			}
		}		
	}

	@Override
	protected void updateCustomChangesValue() {
		// The reading is rounded to a whole number before storing, e.g. 12.6 becomes 13.0.
		float readingValue = (float)Math.round(getReadingValue());
		String selectorType = getSelectorTypeValue();
		// An empty selector stores the amount and clears any estimate. Otherwise the lower-cased
		// selector text is looked up as an estimate carb, and the amount is cleared.
		if(selectorType.isEmpty()){
			((MTMealData)savedData).setOtherNutritionCarbs(readingValue);
			((MTMealData)savedData).removeEstimateCarb();
		}
		else{
			((MTMealData)savedData).setEstimateCarb(MTMealData.EstimateCarb.getEstimateCarb(selectorType.toLowerCase()));
			((MTMealData)savedData).removeOtherNutritionCarbs();
		}
	    // Time and meal type are applied in both modes.
	    String type = getTypeValue();
	    ((MTMealData)savedData).setMealTime(getUpdatedTimeValue());
        ((MTMealData)savedData).setMealType(MTMealData.MealType.getMealType(type));
	}

	@Override
	protected boolean needDelete() {
		boolean shouldDelete = true;
		// Plain mode deletes only when the reading is 0. Estimate mode deletes only when the
		// selector equals the localized None string, ignoring case.
		String selectorType = getSelectorTypeValue();
		//selectorType.isEmpty == true means it is not easy carb.
		if(selectorType.isEmpty()){
			//reading value == 0 means user doesn't want to keep it.
			if(getReadingValue() != 0){
				shouldDelete = false;
			}
		}
		else{			
			if(getSelectorTypeValue().isEmpty() || !getSelectorTypeValue().equalsIgnoreCase(MTValues.getString(R.string.General_None))){
				shouldDelete = false;
			}
		}
		return shouldDelete;
	}

	/**
	 * Clear the data and container.
	 * Special operation for carbs
	 */
	@Override
	protected void resetDataAndFields(){
        // Clears the recorded value and type, detaches the label and container click listeners,
        // hides the hints, then deletes the record and notifies the listener with true.
        alreadyRecordValue = 0;
        alreadyRecordType = "";
        mTypeLabel.setOnClickListener(null);
        mTimeLabel.setOnClickListener(null);
        mTypeSelectorLabel.setOnClickListener(null);
        mTypeContainer.setOnClickListener(null);
        mTypeHintTitle.setVisibility(View.INVISIBLE);
        mTimeHintTitle.setVisibility(View.INVISIBLE);
        mSelectorHintTitle.setVisibility(View.INVISIBLE);
        mTypeLabel.setText(null);
        mTimeLabel.setText(null);
        // deleteRecord may keep the meal when it still has food.
        deleteRecord();
        if (recordChangeListener != null) {
			recordChangeListener.onDataChanged(true);
		}		
	}

	@Override
	protected boolean needTypeAndReading() {
		return false;
	}

	/**
	 * The field name of carbs is "Carbs" instead of "Meal"
	 */
	@Override
	protected String getIdForViewUnit() {
		return "Carbs";
	}
	
	  @Override
		public void saveData(Object changedValue) {
			// The event is sent after the base save on every call, including the save made on
			// detach.
			super.saveData(changedValue);
			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new GoogleAnalyticsEvent("CarbsEntered", "event", "viaDataEntry"));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER, eventData);
	  	}

	  @Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			// On leaving the window, whatever text the reading shows is saved as a String.
			saveData(mReading.getText().toString());
		}

}
