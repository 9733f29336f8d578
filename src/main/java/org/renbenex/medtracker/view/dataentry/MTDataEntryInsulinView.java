/*
 * Data entry row for an insulin dose, with a type selector, a brand selector and a time. The
 * constructor appends range and decimal filters to the dose field. populateData loads an existing
 * record into the labels and keeps its dose in alreadyRecordValue. The type and brand pickers list
 * fixed arrays from MTC.dataDef, with the current label preselected. saveData compares the dose
 * with alreadyRecordValue and checks dataChanged. A zero dose deletes the record. Any other change
 * creates or updates savedData, saves it in the background, notifies recordChangeListener and
 * sends tracking counts and an insulin event.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.dataentry.model.MTInsulinData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.analytics.mixpanel.treatment.TreatmentInsulinEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTDecimalFilter;
import org.renbenex.medtracker.view.MTInputFilterMinMax;

public class MTDataEntryInsulinView extends MTDataEntryReadingNumberDualSelectorView
{

	public static final String MixPanelTreatmentEntryEvent = "TreatmentEntry";

	public MTDataEntryInsulinView(Context context)
	{
		super(context);

		// Append a range filter and a decimal filter to the existing filters.
		InputFilter[] filters = mReading.getFilters();
		// Copying into a longer array keeps the filters already on the field. Example: one
		// existing filter gives length 3, with the min/max filter at index 1 and the decimal
		// filter at index 2.
		InputFilter[] newFilters = new InputFilter[filters.length + 2];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = new MTInputFilterMinMax(0.0F, 100.0F);
		newFilters[filters.length + 1] = new MTDecimalFilter(2, 1);

		mReading.setFilters(newFilters);
	}

	@Override
	public void populateData(MTHealthData data)
	{
		if (data != null)
		{
			try
			{
				// If building the record throws, the exception is only printed and every field
				// already set stays as it is.
				savedData = new MTInsulinData(data);

				//get values
				mReading.setText("" + ((MTInsulinData) savedData).getInsulinValue());
				// This is the baseline saveData compares with, so reopening a record and saving
				// the same dose with no other change writes nothing.
				alreadyRecordValue = ((MTInsulinData) savedData).getInsulinValue();

				// The stored type is a field-name key that the internationalization manager maps
				// to display text for the label.
				String type1Label = MTDataDefInternationalizationManager
						.getInstance().getInternationalizedStringForFieldName(((MTInsulinData) savedData).getInsulinType())
						.getInternationalizedString();
				mType1Label.setText(type1Label);

				String type2Label = MTDataDefInternationalizationManager
						.getInstance().getInternationalizedStringForFieldName(((MTInsulinData) savedData).getInsulinBrand())
						.getInternationalizedString();
				mType2Label.setText(type2Label);

				long time = savedData.getTimeOfDay();
				// The stored time of day is a count of seconds, formatted here as hours and
				// minutes.
				mTimeLabel.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time));

				//set visible
				mType1HintTitle.setVisibility(View.VISIBLE);
				mType2HintTitle.setVisibility(View.VISIBLE);
				mTimeHintTitle.setVisibility(View.VISIBLE);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// data is null
			mType1HintTitle.setVisibility(View.INVISIBLE);
			// With no record the hint titles are hidden while leaving their layout space in place.
			mType2HintTitle.setVisibility(View.INVISIBLE);
			mTimeHintTitle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the index of an exact match, or 0 for a null or unmatched value. For example, a
	 * label not found in allData preselects the first item.
	 */
	private int getPreselectedIndex(String currentTypeValue, String[] allData)
	{
		if (currentTypeValue != null)
		{
			for (int i = 0; i < allData.length; i++)
			{
				String type = allData[i];
				if (type.equals(currentTypeValue))
					return i;
			}
			return 0;
		}

		return  0;
	}

	@Override
	protected MTHealthData getNewHealthData() {
		// The field id is not set here; saveData sets it right after creating the record.
		return new MTInsulinData(mDate);
	}


	@Override
	protected void updateCustomChangesValue() {
		// Copies the current dose, type and brand onto savedData; saveData calls it only after
		// savedData has been made non-null.
		float reading = getReadingValue();
		String type = getType1Value();
		String brand = getType2Value();

		((MTInsulinData)savedData).setInsulinValue(reading);
		((MTInsulinData)savedData).setInsulinType(type);
		((MTInsulinData)savedData).setInsulinBrand(brand);
	}
	//get string
	@Override
	public String getReadingHint()
	{
		return MTValues.getString(R.string.Calendar_Dose);
	}

	@Override
	public String getFirstTypeHint()
	{
		return MTValues.getString(R.string.Calendar_Insulin_Type);
	}

	@Override
	public String getSecondTypeHint()
	{
		return MTValues.getString(R.string.Calendar_Insulin_Brand);
	}

	@Override
	public String getTimeHint()
	{
		return MTValues.getString(R.string.Reminder_Time);
	}

	@Override
	protected void getCurrentDefaultType1Name(final MTDataEntryDefaultSubTypeListener defaultSubTypeListener)
	{
		// The default type is delivered to the listener at once and is always the same fixed name.
		defaultSubTypeListener.onReceiveSubType("Rapid-acting");

	}
    /**
     * The listener is never invoked, so no default brand is supplied.
     */
    @Override
    protected void getCurrentDefaultType2Name(final MTDataEntryDefaultSubTypeListener defaultSubTypeListener)
    {
    }


	@Override
	protected void getType1ListForTypeListener(final MTDataEntrySubTypeListListener subTypeListListener) {
		String title = getFirstTypeHint();
		String currentTypeValue = mType1Label.getText().toString();
		// Every item in this fixed list is enabled; only the preselected index depends on the
		// current label.
		String[] data = MTC.dataDef.insulin_values.INSULIN_TYPES;

		int preselectedIndex = getPreselectedIndex(currentTypeValue, data);
		MTAlertDialogListViewItem[] itemList = new MTAlertDialogListViewItem[data.length];
		for (int i = 0; i < data.length; i++) {
			itemList[i] = new MTAlertDialogListViewItem(data[i], true);
		}
		subTypeListListener.onReceiveSubTypeList(title, itemList, preselectedIndex);
	}

    @Override
    protected void getType2ListForTypeListener(final MTDataEntrySubTypeListListener subTypeListListener) {
        String title = getSecondTypeHint();
        String currentTypeValue = mType2Label.getText().toString();
        String[] data = MTC.dataDef.insulin_brand.INSULIN_BRAND;

        int preselectedIndex = getPreselectedIndex(currentTypeValue, data);
        MTAlertDialogListViewItem[] itemList = new MTAlertDialogListViewItem[data.length];
        for (int i = 0; i < data.length; i++) {
            itemList[i] = new MTAlertDialogListViewItem(data[i], true);
        }
        subTypeListListener.onReceiveSubTypeList(title, itemList, preselectedIndex);
    }

    @Override
    protected boolean isType1Optional() {
        // The base view is told that type is required and brand is optional.
        return false;
    }

    @Override
    protected boolean isType2Optional() {
        return true;
    }

	@Override
	public synchronized void saveData(Object value) {
		// Nothing is saved or deleted unless every input is valid.
		if (hasAllValidInput()) {
			// get values
			float reading = getReadingValue();

			// Skips the save when the dose equals the last recorded value and no type,
			// brand or time change set dataChanged.
			if ((alreadyRecordValue != reading)
					|| (dataChanged)) {
				// condition to delete the record
				if (reading == 0) {
					// A dose of 0 means removal; the listener is passed true for a delete and
					// false for a save.
					deleteRecord();
					// Observers
					if (recordChangeListener != null)
						recordChangeListener.onDataChanged(true);
				} else
				// condition to save as new data
				{

					// Only the first save creates the record and gives it its field id; later
					// saves update the same object.
					if (savedData == null) 
					{
						savedData = getNewHealthData();

						savedData.setFieldId(getFieldId());
					}

                    // Type and brand are read here for the tracking event sent after the save.
                    String type = getType1Value();
                    String brand = getType2Value();


					// call for specific data type
					updateCustomChangesValue();
					// general data type
					savedData.setDate(mDate);
					savedData.setTimeOfDay(getUpdatedTimeValue());
					savedData.setDeleted(false);

                    //mixPanel tracking
                    int countForInsulinInAllTime = DBQuery.getCount("Insulin") + 1;
                    int countForInsulinInThisMonth = DBQuery.getCountThisMonth("Insulin") + 1;

                    int countForMedsInAllTime = MTPreferenceUtil.getTreatmentMedsTotalData();
                    int countForMedsInThisMonth = MTPreferenceUtil.getTreatmentMedsTotalDataThisMonth();

                    // The profile property combines the insulin and medication counts, all-time
                    // and this month.
                    MTMixPanelManager.getInstance().trackUpdatedTreatmentProfileProperty(
                            countForInsulinInAllTime + countForMedsInAllTime,
                            countForInsulinInThisMonth + countForMedsInThisMonth);


					// The record is stored in the background, so the listener and events below run
					// without waiting for it.
					savedData.saveInBackground();


					// Observers
					if (recordChangeListener != null)
					{
						recordChangeListener.onDataChanged(false);
					}

					// Resetting the baseline and dataChanged makes an identical repeat save a
					// no-op.
					alreadyRecordValue = reading;
					dataChanged = false;

                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new TreatmentInsulinEvent("DataEntryView", type, brand, countForInsulinInAllTime, countForInsulinInThisMonth));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_INSULIN, eventData);


				}
			}
		}
	}

}
