/*
 * Base for data-entry rows that record a chosen type plus a time of day for the current date.
 * Tapping the type area asks the subclass for choices, shows a single-select dialog, fills the
 * type label and saves. Once a type is shown, tapping the time label opens a time picker that also
 * saves. The text of the two labels is the working state: saveData builds or updates the inherited
 * savedData record from both labels and writes it in the background, while choosing the None entry
 * deletes the record instead. The dataChanged flag gates saving, so only user edits cause a write.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.datadef.MTAlertDialogMultiListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public abstract class MTDataEntryTypeSelectorView extends MTDataEntryView {

    /**
     * Assigned in setUpUIResources, which the base constructor calls before this class's field
     * initializers run; these view fields must therefore stay without initializers, or the lookups
     * would be overwritten with null after super returns.
     */
    protected TextView mTypeLabel;
    protected TextView mTimeLabel;
    protected TextView mTimeHintTitle;

    protected RelativeLayout mTypeContainer;
    protected TextView mTypeHintTitle;
    /**
     * Set only by the dialog and time-picker callbacks and cleared after a successful write, so
     * filling the labels from stored data does not by itself cause a save.
     */
    protected boolean dataChanged = false;

    public MTDataEntryTypeSelectorView(Context context) {
        super(context);
    }

    /**
     * Each hint comes from the subclass and is shown both as the empty label's hint and as the
     * header above it; the headers' visibility is handled separately by the populate and reset
     * methods.
     */
    public void refreshUI() {
        String timeHint = getTimeHint();
        mTimeLabel.setHint(timeHint);
        mTimeHintTitle.setText(timeHint);

        String typeHint = getTypeHint();
        mTypeLabel.setHint(typeHint);
        mTypeHintTitle.setText(typeHint);
    }

    /**
     * Runs from the base constructor, so only view lookups belong here; listeners are attached
     * later through setUpListener once data has been loaded.
     */
    public void setUpUIResources() {
        mTypeLabel = (TextView) findViewById(R.id.data_entry_type_label);
        mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
        mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);
        mTypeContainer = (RelativeLayout) findViewById(R.id.data_entry_type_container);
        mTypeHintTitle = (TextView) findViewById(R.id.data_entry_type_header);
    }

    public void setUpListener() {
        // Type goes first because setUpTimeListener attaches its handler only when the type label
        // already has text, so the time becomes editable only once a type exists.
        setUpTypeListener();
        setUpTimeListener();
    }

    public int getLayoutResourceId() {
        return R.layout.data_entry_selector_type_time;
    }

    protected void setUpTypeListener() {
        // Replaces any earlier click handler on the container, so calling this again, as
        // populateType does, is harmless; the subclass supplies the list through the callback, and
        // only then is the dialog built.
        mTypeContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getTypeListForTypeListener(new MTDataEntrySubTypeListListener() {

                    @Override
                    public void onReceiveSubTypeList(String title,
                                                     MTAlertDialogListViewItem[] list, int preSelectedIndex) {
                        AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(
                                mActivity, title,
                                list,
                                preSelectedIndex,
                                new MTViewUtil.MTSingleSelectAlertDialogListener() {

                                    @Override
                                    public void onItemSelected(int position,
                                                               MTInternationalizedString internationalizedChanges) {
                                        // The label keeps the base string of the choice, and
                                        // saveData compares this text against the None string to
                                        // decide between deleting and saving.
                                        String changes = internationalizedChanges.getBaseString();
                                        mTypeLabel.setText(changes);
                                        dataChanged = true;
                                        // The label was just filled, so populateType here only
                                        // shows the header; saveData then writes because
                                        // dataChanged is set, provided the time label also has
                                        // text.
                                        populateType();
                                        saveData(null);
                                    }
                                });
                        dialog.show();
                    }
                });
            }
        });
    }

    /**
     * Clears both labels and hides both headers, then deletes the stored record; the listener gets
     * true, the same flag saveData sends after a deletion.
     */
    protected void resetDataAndFields() {
        //  remove the time and type click listeners
        mTypeLabel.setOnClickListener(null);
        mTimeLabel.setOnClickListener(null);

        mTypeHintTitle.setVisibility(View.INVISIBLE);
        mTimeHintTitle.setVisibility(View.INVISIBLE);

        //set value to empty
        mTypeLabel.setText("");
        mTimeLabel.setText("");

        //clear the saved data
        deleteRecord();

        if (recordChangeListener != null) {
            recordChangeListener.onDataChanged(true);
        }
    }

    protected void populateType() {
        // An empty label means nothing was loaded or chosen, so the subclass's default type is
        // filled in asynchronously; the header and type listener are set up only once that name
        // arrives.
        if (TextUtils.isEmpty(mTypeLabel.getText().toString())) {
            getCurrentDefaultTypeName(new MTDataEntryDefaultSubTypeListener() {

                @Override
                public void onReceiveSubType(String type) {
                    mTypeLabel.setText(type);
                    mTypeHintTitle.setVisibility(View.VISIBLE);
                    setUpTypeListener();
                }
            });
        } else {
            mTypeHintTitle.setVisibility(View.VISIBLE);
        }
    }

    protected void populateTime() {
        // Only an empty time label is filled with the current hour and minute and made clickable;
        // a label that already has text is left as is and gets no listener here.
        if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
            String time = getCurrentDefaultTime();
            mTimeLabel.setText(time);
            mTimeHintTitle.setVisibility(View.VISIBLE);
            setUpTimeListener();
        }
    }

    protected String getCurrentDefaultTime() {
        long time = new Date().getTime();
        return MTDateUtil.convertHourAndMinuteToString(time);
    }

    protected void setUpTimeListener() {
        // With no type shown, the time label gets no click handler at all.
        if (!TextUtils.isEmpty(mTypeLabel.getText())) {

            //use the saved record's time if there is one,
            //otherwise the current time of day (in seconds)
            long time = MTDateUtil.getTimeOfDay() / 1000;

            if (savedData != null) {
                time = savedData.getTimeOfDay();
            }

            long timeOfDate = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecond(time);
            // The picker opens on this date, kept in the shared field so later picks reopen at the
            // last chosen time rather than the stored one.
            dateForTimePicker = new Date(timeOfDate);

            mTimeLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTViewUtil.showTimePicker(mActivity, dateForTimePicker, new MTViewUtil.MTDataEntryTimePickerChangeListener() {
                        @Override
                        public void onTimeChanged(long time) {
                            // The picked time of day is placed on today's date before formatting,
                            // and dateForTimePicker is updated so the next picker starts from this
                            // value.
                            Calendar cal = MTDateUtil.getDateFromTimeofDay(time, new Date());
                            // call string formatter
                            dateForTimePicker = cal.getTime();
                            String timeInText = MTDateUtil.convertDateToHourAndMinuteString(cal.getTime());
                            mTimeLabel.setText(timeInText);
                            dataChanged = true;
                            saveData(null);
                        }
                    });
                }
            });


        }
    }

    /**
     * Deletes in the background and drops the reference, so the next save builds a fresh record
     * through getNewHealthData; with no record it does nothing.
     */
    protected void deleteRecord() {
        if (savedData != null) {
            savedData.deleteInBackground();
            savedData = null;
        }
    }

    protected boolean hasAllValidInput() {
        return (!TextUtils.isEmpty(mTypeLabel.getText()))
                && (!TextUtils.isEmpty(mTimeLabel.getText()));
    }

    /**
     * Writes only when both labels have text and the user changed something. Example: after
     * picking a type while the time label is still empty, nothing is saved and dataChanged stays
     * true, so the next time pick saves both. A type equal to None, ignoring case, deletes
     * instead.
     */
    public synchronized void saveData(Object changedValue) {

        if (hasAllValidInput() && dataChanged) {
            //if the user wants to clear data
            if (mTypeLabel.getText().toString()
                    .equalsIgnoreCase(MTValues.getString(R.string.General_None))) {

                deleteRecord();
                if (recordChangeListener != null) {
                    recordChangeListener.onDataChanged(true);
                }

            } else {
                //if entering a new record
                if (savedData == null) {
                    // A new record gets its field id once; later saves reuse the same object.
                    savedData = getNewHealthData();
                    savedData.setFieldId(getFieldId());
                }

                // The subclass copies its type-specific value onto savedData, which is non-null by
                // now, before the shared date and time fields are set and the record is saved.
                updateCustomChangesValue();

                savedData.setDate(mDate);
                savedData.setTimeOfDay(getUpdatedTimeValue());
                savedData.setDeleted(false);
                savedData.saveInBackground();
                if (recordChangeListener != null) {
                    recordChangeListener.onDataChanged(false);
                }
                // Reset only after a write; the None branch above leaves the flag set.
                dataChanged = false;

            }
        }
    }

    /**
     * Called only when saveData has no record yet; a subclass may return a more specific record
     * type.
     */
    protected MTHealthData getNewHealthData() {
        return new MTHealthData();
    }

    protected String getFieldId() {
        return dataDef.getId();
    }

    protected String getTypeValue() {
        return mTypeLabel.getText().toString();
    }

    /**
     * Turns the hour-and-minute text of the time label, together with the entry date mDate, into
     * the time-of-day value stored on the record.
     */
    protected long getUpdatedTimeValue() {
        return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel.getText().toString(),
                mDate);
    }


    /**
     * Supplies the type list for the type listener
     */
    protected abstract void getTypeListForTypeListener(MTDataEntrySubTypeListListener listener);

    /**
     * this is for the hint when the page is loaded
     */
    protected abstract String getTypeHint();

    protected abstract String getTimeHint();


    protected abstract void updateCustomChangesValue();

    /**
     * For the populateType method
     */
    protected abstract void getCurrentDefaultTypeName(MTDataEntryDefaultSubTypeListener listener);


    public interface MTDataEntrySubTypeListListener {
        public void onReceiveSubTypeList(String title,
                                         MTAlertDialogListViewItem[] list, int preSelectedIndex);
    }

    /**
     * Same shape as the single-select callback but carrying multi-select items.
     */
    public interface MTDataEntrySubSelectorTypeListListener {
        public void onReceiveSubTypeList(String title,
                                         MTAlertDialogMultiListViewItem[] list, int preSelectedIndex);
    }

    public interface MTDataEntryDefaultSubTypeListener {
        public void onReceiveSubType(String subType);
    }

}
