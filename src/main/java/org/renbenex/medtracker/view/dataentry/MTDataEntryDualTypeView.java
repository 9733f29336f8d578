/*
 * Abstract data-entry row that combines a numeric reading and/or a selector choice with a type and
 * a time of day, and stores them as one health record. The constructor runs init, which decides
 * whether the reading, the selector or both are shown; setUpListener then wires the reading,
 * selector, type, time and note controls. Filling the reading or picking a selector item fills in
 * a default type and time and enables their pickers. Each change sets dataChanged and calls
 * saveData, which writes only when a reading or selector value, a type and a time are all present.
 * Clearing the reading on a number-major field, or choosing None on any other field, resets every
 * input and deletes the saved record.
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
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

public abstract class MTDataEntryDualTypeView extends MTDataEntryView {

    protected EditText mReading;
    protected TextView mTypeLabel, mTypeSelectorLabel, mTimeLabel, mReadingUnit;
    protected TextView mTypeHintTitle, mTimeHintTitle, mSelectorHintTitle;
    protected RelativeLayout mTypeContainer, mTypeSelectorContainer;
    protected LinearLayout mReadingContainer;
    protected MTFloatLabelLayout mdReadingLayout;
    protected View mReadingUnitLineBreaker;
    protected ImageView mTypeCaret;
    protected ImageView mTimeCaret;
    protected ImageView mSizeCaret;
    /**
     * Untranslated base name of the chosen type, which getTypeValue returns to hasAllValidInput;
     * empty means no type yet, which blocks saving and lets populateType fill in a default.
     */
    protected String mType;
    /**
     * Set by every user edit and cleared only after a record is written, so saveData does nothing
     * unless something changed since the last write.
     */
    protected boolean dataChanged = false;
    /**
     * Rounded reading from the last write, paired with alreadyRecordType (the selector text
     * written with it); resetDataAndFields puts both back to 0 and "".
     */
    protected int alreadyRecordValue = 0;
    protected String alreadyRecordType = "";

    /**
     * init is called from this constructor, so the abstract needTypeAndReading runs before the
     * subclass's own field initializers, and the view fields init uses must already be assigned or
     * it throws NullPointerException.
     */
    public MTDataEntryDualTypeView(Context context) {
        super(context);
        init();
    }

    /**
     * When both inputs are needed, reading, selector and the unit line breaker are all shown;
     * otherwise exactly one of the two inputs is visible.
     */
    protected void init() {
        if (needTypeAndReading()) {
            mReadingContainer.setVisibility(VISIBLE);
            mTypeSelectorContainer.setVisibility(VISIBLE);
            mReadingUnitLineBreaker.setVisibility(VISIBLE);
        } else {//carb entry shows either the numeric reading or the type selector, depending on the preference.
            mReadingUnitLineBreaker.setVisibility(GONE);
            if (MTPreferenceUtil.getIsNumericCarb()) {
                mReadingContainer.setVisibility(VISIBLE);
                mTypeSelectorContainer.setVisibility(GONE);
            } else {
                mReadingContainer.setVisibility(GONE);
                mTypeSelectorContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * findViewById returns null for an id missing from the inflated layout, so every layout
     * returned by getLayoutResourceId must contain all of these ids.
     */
    @Override
    public void setUpUIResources() {
		/*
         * set up controller
		 */
        mReading = (EditText) findViewById(R.id.data_entry_reading);
        mTypeLabel = (TextView) findViewById(R.id.data_entry_type_label);
        mTimeLabel = (TextView) findViewById(R.id.data_entry_time_label);
        mReadingUnit = (TextView) findViewById(R.id.data_entry_reading_unit);
        mReadingContainer = (LinearLayout) findViewById(R.id.data_entry_reading_container);
        mdReadingLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);

        mTypeHintTitle = (TextView) findViewById(R.id.data_entry_type_header);
        mTimeHintTitle = (TextView) findViewById(R.id.data_entry_time_header);
        mTypeContainer = (RelativeLayout) findViewById(R.id.data_entry_type_container);

        mReadingUnitLineBreaker =
                findViewById(R.id.data_entry_reading_unit_line_breaker);

        mSelectorHintTitle = (TextView) findViewById(R.id.data_entry_type_selector_header);
        mTypeSelectorLabel = (TextView) findViewById(R.id.data_entry_type_selector_label);
        mTypeSelectorContainer = (RelativeLayout) findViewById(R.id.data_entry_type_selector_container);
        mTypeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type);
        mTimeCaret = (ImageView) findViewById(R.id.iv_right_triangle_type_time);
        mSizeCaret = (ImageView) findViewById(R.id.iv_right_triangle_amount);
    }

    /**
     * The reading listener is set up first, because the type, time and note listeners only attach
     * once the reading or selector already has text.
     */
    @Override
    public void setUpListener() {
        setUpReadingListener();
        setUpSelectorListener();
        setUpTypeListener();
        setUpTimeListener();
        setUpNoteListener();
    }

    @Override
    public void refreshUI() {

        // Records from a device are read-only here: the reading cannot be edited or focused, all
        // labels are greyed and the carets that hint at pickers are hidden.
        if (savedData != null && savedData.isDeviceData()) {
            mReading.setEnabled(false);
            mReading.setFocusable(false);
            mReading.setTextColor(MTValues.getColor(R.color.default_suggest_grey));

            mTypeSelectorLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTimeLabel.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mReadingUnit.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTypeCaret.setVisibility(View.GONE);
            mSizeCaret.setVisibility(View.GONE);
            mTimeCaret.setVisibility(View.GONE);
        }

        String readingHint = getReadingHint();
        mReading.setHint(readingHint);
        mdReadingLayout.setHint(readingHint);

        String typeSelectorHint = getSelectorHint();
        mTypeSelectorLabel.setHint(typeSelectorHint);
        mSelectorHintTitle.setHint(typeSelectorHint);

        String typeHint = getTypeHint();
        mTypeLabel.setHint(typeHint);
        mTypeHintTitle.setText(typeHint);

        String timeHint = getTimeHint();
        mTimeLabel.setHint(timeHint);
        mTimeHintTitle.setText(timeHint);

        // The value 0.0f is only used to get a unit string; the number itself is discarded.
        MTViewUtil.MTValueUnitView unitView =
                MTViewUtil.getViewForValue(0.0f, getIdForViewUnit());
        String unit = unitView.mUnit;
        mReadingUnit.setText(unit);
    }

    protected String getIdForViewUnit() {
        return dataDef.getId();
    }

    /**
     * A tap asks the subclass for the option list asynchronously through the listener, then shows
     * a single-choice dialog with the given preselected index.
     */
    protected void setUpSelectorListener() {
        mTypeSelectorContainer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTypeListForSelectorTypeListener(
                                new MTDataEntrySelectorTypeListListener() {
                                    @Override
                                    public void onReceiveSelectorTypeList(
                                            String title, MTAlertDialogListViewItem[] items, int preSelectedIndex) {
                                        final AlertDialog dialog =
                                                MTViewUtil.getSingleSelectAlertDialog(
                                                        mActivity,
                                                        title,
                                                        items,
                                                        preSelectedIndex,
                                                        new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                                            @Override
                                                            public void onItemSelected(
                                                                    int position, MTInternationalizedString internationalizedChanges) {
                                                                String changes = internationalizedChanges.getBaseString();
                                                                // The base string is compared ignoring case with the
                                                                // General_None text; on a number-major field None is
                                                                // kept like any other value, so only other fields
                                                                // are reset by it.
                                                                if (changes.equalsIgnoreCase(MTValues
                                                                        .getString(R.string.General_None)) && !isNumberMajorField()) {
                                                                    resetDataAndFields();
                                                                } else {
                                                                    // The label must be set before setUpReadingListener,
                                                                    // which checks whether it is empty to decide whether
                                                                    // the reading becomes editable; type and time are
                                                                    // populated before saveData because it writes
                                                                    // nothing while either is empty.
                                                                    mTypeSelectorLabel.setText(internationalizedChanges.getInternationalizedString());
                                                                    dataChanged = true;
                                                                    setUpReadingListener();
                                                                    populateType();
                                                                    populateTime();
                                                                    populateNote();
                                                                    saveData(changes);
                                                                }
                                                            }
                                                        }
                                                );
                                        dialog.show();
                                    }
                                });
                    }
                });
    }

    /**
     * True when the reading is the main value: clearing the reading then resets the row, and
     * choosing None from the selector does not.
     */
    protected abstract boolean isNumberMajorField();

    protected void setUpNoteListener() {
    }

    /**
     * If both inputs are needed and no selector item has been picked, the reading stays
     * unfocusable, so the user must choose from the selector first; otherwise the reading is made
     * editable and its handlers are attached.
     */
    protected void setUpReadingListener() {
        if (needTypeAndReading() && TextUtils.isEmpty(mTypeSelectorLabel.getText().toString())) {
            mReading.setFocusable(false);

        } else {
            mReading.setFocusableInTouchMode(true);
            mReading.setFocusable(true);
            mReading.setEnabled(true);

            mReadingContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere in the container focuses the reading and forces the
                            // soft keyboard open; the service lookup is checked for null before
                            // use.
                            mReading.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) MTApp.getInstance()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    });

            // Puts the cursor after any existing text, e.g. after all four characters of "12.5".
            if (mReading.getText() != null) {
                int textLength = mReading.getText().length();
                mReading.setSelection(textLength, textLength);
            }
            mReading.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Done only hides the cursor; returning false leaves the editor's
                            // default handling of the action in place.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                mReading.setCursorVisible(false);
                            }
                            return false;
                        }
                    });

            mReading.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false lets the EditText still receive the touch, so focus
                            // and cursor placement work as usual.
                            mReading.setCursorVisible(true);
                            return false;
                        }
                    });

            mReading.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            dataChanged = true;
                            // Emptying a number-major reading wipes the row; resetDataAndFields
                            // then skips setText on the already-empty reading, which stops this
                            // watcher from firing again and resetting in a loop.
                            if (TextUtils.isEmpty(s) && isNumberMajorField()) {
                                resetDataAndFields();

                            } else {
                                populateType();
                                populateTime();
                            }
                        }
                    });
        }
    }

    /**
     * Fills a default type only when none is chosen, so a type the user picked is never replaced.
     */
    protected void populateType() {
        if (TextUtils.isEmpty(mType)) {
            getCurrentDefaultTypeName(
                    new MTDataEntryDefaultSubTypeListener() {
                        @Override
                        public void onReceiveSubType(String type) {
                            mType = type;
                            // mType keeps the base name for saving while the label shows its
                            // translation for that field name.
                            mTypeLabel.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(mType).getInternationalizedString());
                            mTypeHintTitle.setVisibility(VISIBLE);
                            setUpTypeListener();
                        }
                    });
        }
    }

    /**
     * The click listener is attached only once the reading or selector has text; before that,
     * tapping the type row does nothing.
     */
    protected void setUpTypeListener() {
        //as soon as user input the reading. we allow user pick the type
        // or if type selector is not empty, allow user to pick type
        if (!TextUtils.isEmpty(mReading.getText().toString()) ||
                !TextUtils.isEmpty(mTypeSelectorLabel.getText())) {

            mTypeContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTypeListForTypeListener(
                                    new MTDataEntrySubTypeListListener() {
                                        @Override
                                        public void onReceiveSubTypeList(
                                                String title, MTAlertDialogListViewItem[] items, int preSelectedIndex) {
                                            final AlertDialog dialog =
                                                    MTViewUtil.getSingleSelectAlertDialog(
                                                            mActivity,
                                                            title,
                                                            items,
                                                            preSelectedIndex,
                                                            new MTViewUtil.MTSingleSelectAlertDialogListener() {
                                                                @Override
                                                                public void onItemSelected(
                                                                        int position, MTInternationalizedString changes) {
                                                                    // The untranslated base string is stored in mType
                                                                    // and the translated one shown, so what is saved
                                                                    // does not depend on the display language.
                                                                    mType = changes.getBaseString();
                                                                    mTypeLabel.setText(changes.getInternationalizedString());
                                                                    dataChanged = true;
                                                                    saveData(null);
                                                                }
                                                            });
                                            dialog.show();
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Fills the current time only when the label is empty, so an existing or user-picked time is
     * not overwritten.
     */
    protected void populateTime() {
        if (TextUtils.isEmpty(mTimeLabel.getText().toString())) {
            String time = getCurrentDefaultTime();
            mTimeLabel.setText(time);
            mTimeHintTitle.setVisibility(VISIBLE);
            setUpTimeListener();
        }
    }

    protected void populateNote() {
        setUpNoteListener();
    }

    /**
     * Current wall-clock time in milliseconds, formatted by MTDateUtil as an hour-and-minute
     * string.
     */
    protected String getCurrentDefaultTime() {
        long time = new Date().getTime();
        return MTDateUtil.convertHourAndMinuteToString(time);
    }

    /**
     * Like setUpTypeListener, this only attaches once the reading or selector has text.
     */
    protected void setUpTimeListener() {
        //as soon as user input the reading. we allow user launch time picker to pick the time
        // or if type selector is not empty, allow user to pick time
        if (!TextUtils.isEmpty(mReading.getText().toString()) ||
                !TextUtils.isEmpty(mTypeSelectorLabel.getText())) {
            // The picker starts from the current time of day divided by 1000, or from the saved
            // record's time of day when one exists.
            long time = MTDateUtil.getTimeOfDay() / 1000L;
            if (savedData != null) {
                time = savedData.getTimeOfDay();
            }
            long timeOfDate = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecond(time);
            dateForTimePicker = new Date(timeOfDate);
            mTimeLabel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MTViewUtil.showTimePicker(
                                    mActivity,
                                    dateForTimePicker,
                                    new MTViewUtil.MTDataEntryTimePickerChangeListener() {
                                        @Override
                                        public void onTimeChanged(long settingTime) {
                                            // The picked time of day is applied to today's date;
                                            // the result is kept in dateForTimePicker so the next
                                            // opening of the picker starts at it.
                                            Calendar cal = MTDateUtil.getDateFromTimeofDay(settingTime, new Date());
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
     * Returns the row to its empty state, deletes any saved record and tells the listener with
     * true that data was removed.
     */
    protected void resetDataAndFields() {
        mType = "";
        alreadyRecordValue = 0;
        alreadyRecordType = "";
        mTypeLabel.setOnClickListener(null);
        mTimeLabel.setOnClickListener(null);
        mTypeSelectorLabel.setOnClickListener(null);

        mTypeHintTitle.setVisibility(INVISIBLE);
        mTimeHintTitle.setVisibility(INVISIBLE);
        mSelectorHintTitle.setVisibility(INVISIBLE);

        mTypeLabel.setText("");
        mTimeLabel.setText("");
        mTypeSelectorLabel.setText("");
        // setText is skipped when the reading is already empty, so the reading's TextWatcher is
        // not triggered again from inside its own reset call.
        if (!TextUtils.isEmpty(mReading.getText())) {
            mReading.setText("");
        }
        deleteRecord();
        if (recordChangeListener != null) {
            recordChangeListener.onDataChanged(true);
        }
    }

    /**
     * Deletion runs in the background and savedData is cleared, so the next saveData creates a
     * fresh record instead of reusing the deleted one.
     */
    protected void deleteRecord() {
        if (savedData != null) {
            savedData.deleteInBackground();
            savedData = null;
        }
    }

    /**
     * When true during a save with changes, the saved record is deleted instead of being written.
     */
    protected abstract boolean needDelete();

    /**
     * A reading or a selector value is enough, but type and time are both required: e.g. reading
     * "120", type set and time empty returns false.
     */
    protected boolean hasAllValidInput() {
        boolean isTypeAndReadingOK =
                !TextUtils.isEmpty(mReading.getText()) ||
                        !TextUtils.isEmpty(mTypeSelectorLabel.getText());
        return isTypeAndReadingOK &&
                !TextUtils.isEmpty(getTypeValue()) &&
                !TextUtils.isEmpty(mTimeLabel.getText());
    }

    /**
     * Synchronized so overlapping calls from listeners and callbacks do not both create or write a
     * record at the same time.
     */
    @Override
    public synchronized void saveData(Object changedValue) {
        if (hasAllValidInput()) {
            // getReadingValue gives -1 for empty or non-numeric text, so readingValue is then -1;
            // "12.5" rounds to 13.
            int readingValue = Math.round(getReadingValue());
            String selectedType = mTypeSelectorLabel.getText().toString();
            if (dataChanged) {
                // On the delete path dataChanged stays true and the alreadyRecord values are not
                // updated.
                if (needDelete()) {
                    deleteRecord();
                    if (recordChangeListener != null) {
                        recordChangeListener.onDataChanged(true);
                    }
                } else {
                    // A new record is created only when none exists, and its field id is set just
                    // once at creation.
                    if (savedData == null) {
                        savedData = getNewHealthData();
                        savedData.setFieldId(getFieldId());
                    }
                    // Subclass values are applied first, then the shared date, the time of day
                    // parsed from the label and the not-deleted flag, before the background save.
                    updateCustomChangesValue();
                    savedData.setDate(mDate);
                    savedData.setTimeOfDay(getUpdatedTimeValue());
                    savedData.setDeleted(false);
                    savedData.saveInBackground();
                    if (recordChangeListener != null) {
                        recordChangeListener.onDataChanged(false);
                    }
                    alreadyRecordValue = readingValue;
                    alreadyRecordType = selectedType;
                    dataChanged = false;
                }
            }
        }
    }

    /**
     * Hook for subclasses that need a different health data object for new records.
     */
    protected MTHealthData getNewHealthData() {
        return new MTHealthData();
    }

    protected String getFieldId() {
        return dataDef.getId();
    }

    protected abstract void updateCustomChangesValue();

    /**
     * Returns the raw reading text, unparsed, e.g. "12.5" as a string.
     */
    protected Object getChangedValueForHealthData() {
        return mReading.getText().toString();
    }

    /**
     * Returns -1 when the text cannot be parsed as a float, including when it is empty.
     */
    protected float getReadingValue() {
        String valueStr = mReading.getText().toString();
        float valueFloat = -1;
        try {
            valueFloat = Float.parseFloat(valueStr);
        } catch (NumberFormatException e) {
            // not a number: keep -1
        }
        return valueFloat;
    }

    protected String getSelectorTypeValue() {
        return mTypeSelectorLabel.getText().toString();
    }

    protected String getTypeValue() {
        return mType;
    }

    /**
     * Combines the hour-and-minute text shown in the time label with the entry's date mDate.
     */
    protected long getUpdatedTimeValue() {
        return MTDateUtil.convertHourAndMinuteStringToSecondLong(mTimeLabel.getText().toString(), mDate);
    }

    /**
     * Subclasses supply the type options by calling the listener, which then shows the choice
     * dialog.
     */
    protected abstract void getTypeListForTypeListener(MTDataEntrySubTypeListListener listener);

    protected abstract void getTypeListForSelectorTypeListener(MTDataEntrySelectorTypeListListener listener);

    /**
     * The subclass reports the default type through the listener, which populateType uses only
     * while mType is empty.
     */
    protected abstract void getCurrentDefaultTypeName(MTDataEntryDefaultSubTypeListener listener);

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_number_selector_type_time;
    }

    @Override
    public void onClick(View v) {
    }

    public abstract String getReadingHint();

    public abstract String getSelectorHint();

    public abstract String getTypeHint();

    public abstract String getTimeHint();

    protected abstract boolean needTypeAndReading();

    /**
     * Saves with no extra value; saveData still writes only when input is complete and something
     * changed.
     */
    @Override
    public void saveDataWhenCallback() {
        saveData(null);
    }

    /**
     * Callbacks through which subclasses deliver the default type and the option lists used by the
     * type and selector dialogs.
     */
    public interface MTDataEntryDefaultSubTypeListener {
        void onReceiveSubType(String type);
    }

    public interface MTDataEntrySubTypeListListener {
        void onReceiveSubTypeList(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex);
    }

    public interface MTDataEntrySelectorTypeListListener {
        void onReceiveSelectorTypeList(String title, MTAlertDialogListViewItem[] items, int preSelectedIndex);
    }
}
