/*
 * Data entry row for a meal: a carbs reading, a meal type, a size selector, a time and notes. It
 * builds on a dual-type view with a note. populateData fills the fields from a stored meal. The
 * type picker fetches that day's meals through MTFoodDAO and disables any non-snack type already
 * logged, except the current one. The size picker lists MTC.mealSize. updateCustomChangesValue
 * writes rounded carbs, size, type, time and notes back unless the record came from a device.
 * deleteRecord clears carbs and removes the record only when it holds no food. saveData runs the
 * base save and then always sends a carbs event.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.text.InputFilter;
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
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTDecimalFilter;

public class MTDataEntryMealView extends MTDataEntryDualTypeWithNoteView {

    public MTDataEntryMealView(Context context) {
        super(context);
        // Replaces the field's filters with a single decimal filter, instead of appending to them.
        mReading.setFilters(new InputFilter[] { new MTDecimalFilter(4, 0) });
    }

    // get hint
    @Override
    public String getReadingHint() {
        return MTValues.getString(R.string.Settings_Carbs);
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
    public String getNoteHint() {
        return MTValues.getString(R.string.Calendar_Enter_what_you_ate_here);
    }

    @Override
    public String getSelectorHint() {
        return MTValues.getString(R.string.Calendar_Size);
    }

    // get over ride
    @Override
    protected void getCurrentDefaultTypeName(final MTDataEntryDefaultSubTypeListener defaultSubTypeListener) {
        // The default type is the snack type's id, delivered to the listener at once.
        defaultSubTypeListener.onReceiveSubType(MTMealData.MealType.SNACK.getId());
    }

    @Override
    protected void getTypeListForTypeListener(final MTDataEntrySubTypeListListener subTypeListListener) {

        final String title = getTypeHint();
        final String currentTypeValue = mTypeLabel.getText().toString();
        // Both values are captured before the asynchronous lookup so the callback uses the label
        // as it was when the picker was requested.
        final int preselectedIndex = getPreselectedIndex(currentTypeValue);
        final String[] mealTypes = MTMealUtil.getMealTypeInString();

        // The list is built only inside this callback, so subTypeListListener receives it only
        // when the day's meals arrive.
        MTFoodDAO.getMeals(mDate, new MTFoodDAO.MTMealListener() {
            @Override
            public void onMealsResult(List<MTMealData> mealsInfo) {
                MTAlertDialogListViewItem[] itemList = new MTAlertDialogListViewItem[mealTypes.length];

                if (mealsInfo != null) {
                    // Disable alreadySelected meals
                    Set<String> alreadySelected = new HashSet<String>();

                    for (MTMealData meal : mealsInfo) {
                        // Snacks are never added, so the snack type stays selectable however many
                        // snacks the day already has.
                        if (meal.getMealType() != MTMealData.MealType.SNACK) {
                            alreadySelected.add(meal.getMealType().getId());
                        }
                    }

                    for (int i = 0; i < mealTypes.length; i++) {
                        // the currently selected one should always be enabled.
                        if (alreadySelected.contains(mealTypes[i]) && (i != preselectedIndex)) {
                            // Example: if a logged meal's type sits at index 1 and the label sits
                            // at index 2, item 1 is disabled. If the label is at index 1, item 1
                            // stays enabled. An unmatched label gives index 0, which also keeps
                            // item 0 enabled.
                            itemList[i] = new MTAlertDialogListViewItem(mealTypes[i], false);
                        } else {
                            itemList[i] = new MTAlertDialogListViewItem(mealTypes[i], true);
                        }
                    }
                } else {
                    // No meals returned, enable every meal type
                    for (int i = 0; i < mealTypes.length; i++) {
                        // A null result disables nothing, since there are no logged meals to
                        // compare against.
                        itemList[i] = new MTAlertDialogListViewItem(mealTypes[i], true);
                    }
                }
                subTypeListListener.onReceiveSubTypeList(title, itemList, preselectedIndex);
            }

        });
    }

    @Override
    protected void getTypeListForSelectorTypeListener(final MTDataEntrySelectorTypeListListener selectorTypeListListener) {
        String title = getSelectorHint();
        String currentTypeValue = mTypeSelectorLabel.getText().toString();
        // The cast holds because getMealSizeName always builds an ArrayList.
        List<String> data = (ArrayList<String>) ((ArrayList<String>) getMealSizeName()).clone();
        // Case is ignored because populateData writes the size label with its first character
        // capitalized.
        int preselectedIndex = getPreselectedSelectorIndex(currentTypeValue, data);

        MTAlertDialogListViewItem[] itemList = new MTAlertDialogListViewItem[data.size()];
        for (int i = 0; i < data.size(); i++) {
            itemList[i] = new MTAlertDialogListViewItem(data.get(i), true);
        }
        selectorTypeListListener.onReceiveSelectorTypeList(title, itemList, preselectedIndex);
    }

    /**
     * A new list is built on every call from MTC.mealSize.MEAL_SIZE, so callers may change it
     * without touching the source array.
     */
    public static List<String> getMealSizeName() {
        List<String> dataToReturn = new ArrayList<String>();
        String[] mealSizeTypeList = MTC.mealSize.MEAL_SIZE;
        for (String mealSize : mealSizeTypeList) {
            dataToReturn.add(mealSize);
        }
        return dataToReturn;
    }

    @Override
    public void populateData(MTHealthData healthData) {
        if (healthData != null) {
            try {
                savedData = new MTMealData(healthData);
                // get values
                MTMealData.MealSize size = ((MTMealData) savedData).getMealSize();
                if (size != null)
                    mTypeSelectorLabel.setText(MTViewUtil.capFirstCharacter(size.getName()));
                float carbsValue = ((MTMealData) savedData).getCarbsAsFloat();
                // Only positive carbs are shown, rounded to a whole number: 12.6 shows as "13".
                // Zero leaves the field as it was.
                if (carbsValue > 0) {
                    int carbsToDisplay = Math.round(carbsValue);
                    mReading.setText("" + carbsToDisplay);
                }

                String note = ((MTMealData) savedData).getNotes();
                mNotes.setText(note);
                // The label holds the type id, which updateCustomChangesValue turns back into a
                // MealType through getMealType.
                mTypeLabel.setText(((MTMealData) savedData).getMealType().getId());

                // The saved time of day, in seconds from midnight.
                long time = savedData.getTimeOfDay();
                mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));

                // Set Hint under textView
                mSelectorHintTitle.setText(getSelectorHint());
                mTypeHintTitle.setVisibility(View.VISIBLE);
                mTimeHintTitle.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no record, the type, time and size hint titles are hidden.
            mTypeHintTitle.setVisibility(View.INVISIBLE);
            mTimeHintTitle.setVisibility(View.INVISIBLE);
            mSelectorHintTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the index of an exact match among the meal type strings, or 0 for a null or
     * unmatched label.
     */
    private int getPreselectedIndex(String currentTypeValue) {
        if (currentTypeValue != null) {
            String[] data = MTMealUtil.getMealTypeInString();
            for (int i = 0; i < data.length; i++) {
                String type = data[i];
                if (type.equals(currentTypeValue))
                    return i;
            }
            return 0;
        }

        return 0;
    }

    /**
     * Unlike the type lookup, this match ignores case; a null or unmatched value still gives 0.
     */
    private int getPreselectedSelectorIndex(String currentTypeValue, List<String> data) {
        if (currentTypeValue != null) {
            for (int i = 0; i < data.size(); i++) {
                String type = data.get(i);
                if (type.equalsIgnoreCase(currentTypeValue))
                    return i;
            }
            return 0;
        }

        return 0;
    }

    // data manipulation
    @Override
    protected MTHealthData getNewHealthData() {
        // New records use the same "Meal" field id that getFieldId returns.
        return new MTMealData(mDate, "Meal");
    }

    @Override
    protected String getFieldId() {
        return "Meal";
    }

    @Override
    protected void deleteRecord() {
        // Carbs are always cleared. The record is deleted only when it has no food, and savedData
        // is reset only in that case, so a meal that still has food stays loaded.
        if (savedData != null) {
            ((MTMealData) savedData).deleteSSCarbs();
            // the record itself is only deleted when it holds no food
            if (!((MTMealData) savedData).hasFood()) {
                savedData.deleteInBackground();
                savedData = null; // reset
            }
        }
    }

    @Override
    protected void updateCustomChangesValue() {
        // Records marked as device data are left unchanged.
        if (!savedData.isDeviceData()) {
            // main field
            float reading = Math.round(getReadingValue());
            // extra fields
            String size = getSelectorTypeValue();
            String type = getTypeValue();
            String note = getNoteValue();

            // A rounded reading of 0 or less clears the field and stores null carbs. Example: 0.4
            // rounds to 0, so no carbs are kept.
            if (reading <= 0) {
                mReading.setText(null);
            }
            ((MTMealData) savedData).setOtherNutritionCarbs(reading > 0 ? Float.valueOf(reading) : null);
            ((MTMealData) savedData).setMealSize(MTMealData.MealSize.getMealSize(size));
            ((MTMealData) savedData).setMealType(MTMealData.MealType.getMealType(type));
            ((MTMealData) savedData).setMealTime(getUpdatedTimeValue());
            ((MTMealData) savedData).setNotes(note);
        }
    }

    // special needs..
    @Override
    protected boolean needDelete() {
        // A deletion is requested when the size selector shows the localized "None" text, compared
        // ignoring case.
        return !getSelectorTypeValue().isEmpty() && getSelectorTypeValue().equalsIgnoreCase(MTValues.getString(R.string.General_None));
    }

    @Override
    protected boolean needTypeAndReading() {
        // Meal entries report that both a type and a reading are needed, and that the number is
        // not the major field.
        return true;
    }

    @Override
    protected boolean isNumberMajorField() {
        return false;
    }

    @Override
    protected String getIdForViewUnit() {
        // Units for the reading are looked up under the "Carbs" id.
        return "Carbs";
    }

    @Override
    public void saveData(Object value) {
        // The event below is sent on every call, whether or not the base save wrote anything.
        super.saveData(value);
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("CarbsEntered", "event", "viaDataEntry"));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_CARB_ENTER, eventData);
    }
}
