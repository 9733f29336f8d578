/*
 * Abstract data-entry view for a numeric reading with a sub-type and a time of day. Typing a
 * reading fills in a default type and the current time, and makes the type dialog and time picker
 * clickable. Clearing the reading empties both labels and deletes the saved record. saveData turns
 * the three fields into savedData, or deletes it when the reading parses to zero, and tells
 * recordChangeListener either way. Subclasses supply the hints, the default type, the type list
 * and their own fields through the abstract hooks. The fields dataChanged and alreadyRecordValue
 * decide when a save actually writes.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

public abstract class MTDataEntryReadingNumberTypeView extends MTDataEntryView {

    protected TextView mTypeLabel;
    protected TextView mTimeLabel;
    protected TextView mReadingUnit;
    protected TextView mTypeHintTitle, mTimeHintTitle;
    protected EditText mReading;
    protected RelativeLayout mTypeContainer;
    protected LinearLayout mReadingContainer;
    protected ImageView timeCaret;
    protected ImageView typeCaret;
    protected View mReadingUnitLineBreaker;

    protected MTFloatLabelLayout mdReadingLayout;

    /**
     * Set to true when the user picks a type or a time, so saveData writes even if the reading
     * number has not changed.
     */
    protected boolean dataChanged = false;
    /**
     * Compared with the parsed reading in saveData to detect a change; resetDataAndFields puts it
     * back to 0.
     */
    protected float alreadyRecordValue = 0f;

    public MTDataEntryReadingNumberTypeView(Context context) {
        super(context);
    }

    @Override
    public void setUpUIResources() {
        // Fills the widget fields from the layout given by getLayoutResourceId; setUpListener and
        // refreshUI dereference them, so this must run first.
        mReading = (EditText) findViewById(R.id.data_entry_reading);
        mTypeLabel = (TextView) findViewById(R.id.data_entry_type_label);
        mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
        mReadingUnit = (TextView) findViewById(R.id.data_entry_reading_unit);
        mReadingContainer = (LinearLayout) findViewById(R.id.data_entry_reading_container);
        mdReadingLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);
        mTypeHintTitle = (TextView) findViewById(R.id.data_entry_type_header);
        mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);
        mTypeContainer = (RelativeLayout) findViewById(R.id.data_entry_type_container);
        timeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type_time);
        typeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type);
        mReadingUnitLineBreaker = findViewById(R.id.data_entry_reading_unit_line_breaker);
    }

    @Override
    public void setUpListener() {
        // The type and time listeners attach only when the reading already has text; otherwise
        // they are attached later by populateType and populateTime.
        setUpReadingListener();
        setUpTypeListener();
        setUpTimeListener();
    }

    @Override
    public void refreshUI() {
        String readingHint = getReadingHint();
        mReading.setHint(readingHint);
        // Readings that came from a device are shown read-only: the input is disabled, text is
        // greyed and the carets are hidden, so type and time do not look editable.
        if (savedData != null && savedData.isDeviceData()) {
            mReading.setFocusable(false);
            mReading.setEnabled(false);
            mReading.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mReadingUnit.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTimeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            timeCaret.setVisibility(View.GONE);
            typeCaret.setVisibility(View.GONE);
        }

        mdReadingLayout.setHint(readingHint);

        String typeHint = getTypeHint();
        mTypeLabel.setHint(typeHint);
        mTypeHintTitle.setText(typeHint);

        String timeHint = getTimeHint();
        mTimeLabel.setHint(timeHint);
        mTimeHintTitle.setText(timeHint);

        // Formats 0f only to get the unit string for this id; the value part of the result is
        // ignored.
        MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(0f, getIdForViewUnit());
        String unit = unitView.mUnit;
        mReadingUnit.setText(unit);
    }

    /**
     * Subclasses can override this to take the unit from an id other than the data definition's
     * own.
     */
    protected String getIdForViewUnit() {
        return dataDef.getId();
    }

    protected void setUpReadingListener() {
        // A tap anywhere on the reading row focuses the EditText and forces the soft keyboard; a
        // null InputMethodManager just skips the keyboard.
        mReadingContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mReading.requestFocus();
                InputMethodManager imm = (InputMethodManager) MTApp.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

            }
        });

        // Puts the cursor after any existing text, e.g. after the 4 characters of "72.5".
        if (mReading.getText() != null) {
            int textLength = mReading.getText().length();
            mReading.setSelection(textLength, textLength);
        }
        // Done only hides the cursor; returning false leaves the action unconsumed, so the default
        // IME handling still runs.
        mReading.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mReading.setCursorVisible(false);
                }
                return false;
            }
        });

        // Any touch shows the cursor again; returning false lets the EditText handle the touch as
        // usual.
        mReading.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mReading.setCursorVisible(true);
                return false;
            }
        });

        mReading.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text resets every field and deletes the record. Non-empty text only fills
                // the type and time labels that are still blank. No save happens here; it happens
                // on a type or time change, on detach, or through saveDataWhenCallback.
                if (TextUtils.isEmpty(s)) {
                    resetDataAndFields();
                } else {
                    populateType();
                    populateTime();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves whatever is typed when the view leaves the window; saveData reads the widgets, not
        // this argument.
        saveData(mReading.getText().toString());
    }

    protected void populateType() {
        // The default is fetched only while the label is blank, so a type the user already chose
        // is kept.
        if (TextUtils.isEmpty(mTypeLabel.getText().toString())) {
            getCurrentDefaultTypeName(new MTDataEntryDefaultSubTypeListener() {

                @Override
                public void onReceiveSubType(String type) {

                    mTypeLabel.setText(type);
                    mTypeHintTitle.setVisibility(View.VISIBLE);
                }
            });

        }
        // Runs on every non-empty edit and replaces the click listener on the type container each
        // time.
        setUpTypeListener();
    }

    protected void setUpTypeListener() {
        // The type row is clickable only while a reading exists; resetDataAndFields removes the
        // listener again.
        if (!TextUtils.isEmpty(mReading.getText().toString())) {
            mTypeContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getTypeListForTypeListener(new MTDataEntrySubTypeListListener() {

                        @Override
                        public void onReceiveSubTypeList(String title,
                                MTAlertDialogListViewItem[] items, int preSelectedIndex) {
                            // The subclass supplies the title, the items and the preselected
                            // index; the chosen item's base string becomes the label text.
                            AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(
                                    mActivity, title, items, preSelectedIndex,
                                    new MTViewUtil.MTSingleSelectAlertDialogListener() {

                                        @Override
                                        public void onItemSelected(
                                                int position,
                                                MTInternationalizedString internationalizedChanges) {
                                            String changes = internationalizedChanges
                                                    .getBaseString();
                                            mTypeLabel.setText(changes);
                                            // Marking the change and saving at once persists a new
                                            // type even if the reading is unchanged.
                                            dataChanged = true;
                                            saveData(null);
                                        }
                                    }
                            );
                            dialog.show();

                        }
                    });
                }
            });
        }
    }

    protected void populateTime() {
        // The current time is filled in only while the label is blank; the picker listener is
        // attached only at that moment.
        if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
            String time = getCurrentDefaultTime();
            mTimeLabel.setText(time);
            mTimeHintTitle.setVisibility(View.VISIBLE);
            setUpTimeListener();
        }
    }

    protected String getCurrentDefaultTime() {
        // Formats the current wall-clock time as hours and minutes for the label.
        long time = new Date().getTime();
        return MTDateUtil.convertHourAndMinuteToString(time);
    }

    protected void setUpTimeListener() {
        if (!TextUtils.isEmpty(mReading.getText())) {
            // The current time of day is divided by 1000, and a saved record's stored time of day
            // replaces it. The result is turned into a Date so the picker opens at that time.
            long time = MTDateUtil.getTimeOfDay() / 1000;

            if (savedData != null) {
                time = savedData.getTimeOfDay();
            }
            long timeOfDate = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecond(time);
            dateForTimePicker = new Date(timeOfDate);

            mTimeLabel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MTViewUtil.showTimePicker(mActivity, dateForTimePicker,
                            new MTViewUtil.MTDataEntryTimePickerChangeListener() {

                                @Override
                                public void onTimeChanged(long settingTime) {
                                    // The picked time of day is placed on today's date.
                                    // dateForTimePicker is updated so the next opening of the
                                    // picker starts at the chosen time.
                                    Calendar cal = MTDateUtil.getDateFromTimeofDay(settingTime,
                                            new Date());
                                    dateForTimePicker = cal.getTime();
                                    String timeInText = MTDateUtil
                                            .convertDateToHourAndMinuteString(cal.getTime());
                                    mTimeLabel.setText(timeInText);
                                    // Like a type change, a time change forces saveData to write.
                                    dataChanged = true;
                                    saveData(null);
                                }
                            });
                }
            });
        }
    }

    protected void resetDataAndFields() {
        // Click listeners are removed so blank rows ignore taps, and the labels are cleared so
        // hasAllValidInput fails. Then the record is deleted and the listener is told with true.
        alreadyRecordValue = 0;
        mTimeLabel.setOnClickListener(null);
        mTypeContainer.setOnClickListener(null);
        mTypeHintTitle.setVisibility(View.INVISIBLE);
        mTimeHintTitle.setVisibility(View.INVISIBLE);
        mTypeLabel.setText("");
        mTimeLabel.setText("");
        deleteRecord();

        if (recordChangeListener != null) {
            recordChangeListener.onDataChanged(true);
        }
    }

    /**
     * Clearing savedData after the background delete makes the next valid save create a new
     * MTHealthData.
     */
    protected void deleteRecord() {
        if (savedData != null) {
            savedData.deleteInBackground();
            savedData = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A save is possible only when the reading, type and time are all non-blank.
     */
    protected boolean hasAllValidInput() {
        return (!TextUtils.isEmpty(mReading.getText()))
                && (!TextUtils.isEmpty(mTypeLabel.getText()))
                && (!TextUtils.isEmpty(mTimeLabel.getText()));
    }

    /**
     * Writes only when all three fields are filled and either the reading differs from
     * alreadyRecordValue or dataChanged is set. A reading of 0 deletes the record. Otherwise
     * savedData is created once with the field id, then gets its date, time and undeleted flag and
     * is saved in the background. The argument is not read.
     */
    @Override
    public synchronized void saveData(Object changedValue) {

        if (hasAllValidInput()) {
            // Text that cannot be parsed, such as ".", gives 0 and is therefore handled like a
            // zero reading, which deletes the record.
            float readingValue = getReadingValue();
            if ((alreadyRecordValue != readingValue) || dataChanged) {
                if (readingValue == 0) {
                    deleteRecord();
                    if (recordChangeListener != null) {
                        recordChangeListener.onDataChanged(true);
                    }
                } else {
                    // create a new record or not?
                    if (savedData == null) {
                        // A new record takes its field id from getFieldId, which defaults to the
                        // data definition's id.
                        savedData = getNewHealthData();
                        savedData.setFieldId(getFieldId());
                    }
                    // The subclass writes its own values, such as the reading and type, before the
                    // shared date and time fields are set.
                    updateCustomChangesValue();
                    savedData.setDate(mDate);
                    // The time label text is parsed against mDate, so the stored time of day
                    // follows what the label shows.
                    savedData.setTimeOfDay(getUpdatedTimeValue());
                    savedData.setDeleted(false);
                    savedData.saveInBackground();

                    if (recordChangeListener != null) {
                        recordChangeListener.onDataChanged(false);
                    }
                }
            }
        }
    }

    protected MTHealthData getNewHealthData() {
        return new MTHealthData();
    }

    protected String getFieldId() {
        return dataDef.getId();
    }

    /**
     * Returns the raw reading text without parsing, unlike getReadingValue.
     */
    protected Object getChangedValueForHealthData() {
        return mReading.getText().toString();
    }

    @Override
    public int getLayoutResourceId() {

        return R.layout.data_entry_number_type_time;
    }

    /**
     * Parses the reading as a float and returns 0f on NumberFormatException. saveData treats 0 as
     * a request to delete.
     */
    protected float getReadingValue() {
        String readingString = mReading.getText().toString();
        float readingFloat = 0f;
        try {
            readingFloat = Float.parseFloat(readingString);
        } catch (NumberFormatException e) {

        }
        return readingFloat;
    }

    protected String getTypeValue() {
        return mTypeLabel.getText().toString();
    }

    /**
     * Converts the label's hour-and-minute text, on the day given by mDate, into the long value
     * stored as the time of day.
     */
    protected long getUpdatedTimeValue() {
        return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel.getText().toString(),
                mDate);
    }

    @Override
    public void saveDataWhenCallback() {
        // Passing savedData does not change the outcome, since saveData ignores its argument and
        // reads the widgets.
        saveData(savedData);
    }

    /**
     * Called by saveData just before the shared fields are set, to copy subclass-specific values
     * into savedData.
     */
    protected abstract void updateCustomChangesValue();

    /**
     * Must hand the default type name to the callback; populateType shows it and reveals the type
     * header.
     */
    protected abstract void getCurrentDefaultTypeName(
            MTDataEntryDefaultSubTypeListener callback);

    /**
     * Receives one default type name for the type label.
     */
    public interface MTDataEntryDefaultSubTypeListener {
        public void onReceiveSubType(String type);
    }

    /**
     * Receives the dialog title, the items to choose from and the index to preselect.
     */
    public interface MTDataEntrySubTypeListListener {
        public void onReceiveSubTypeList(String dialogTitle, MTAlertDialogListViewItem[] items,
                                         int preSelectedIndex);
    }

    /**
     * Must deliver the dialog contents to the given listener when the type row is tapped.
     */
    protected abstract void getTypeListForTypeListener(
            MTDataEntrySubTypeListListener mTDataEntrySubTypeListListener);

    public abstract String getReadingHint();

    public abstract String getTimeHint();

    public abstract String getTypeHint();

}
