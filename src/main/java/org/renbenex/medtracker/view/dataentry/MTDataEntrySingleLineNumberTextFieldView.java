/*
 * Edits one numeric health reading in a single-line text field and writes it back as an
 * MTHealthData record. setUpUIResources binds the views, refreshUI clears the field and picks a
 * hint, populateData fills the value and unit from a stored record, and setUpListener keeps
 * valueInFloat in step with every edit. Saving happens when the view is detached or through
 * saveDataWhenCallback, and both pass valueInFloat to saveData. saveData deletes the record when
 * the value is zero and otherwise converts the value to standard units before storing it.
 * recordedValue and valueInFloat are shared across these paths so that writes which would change
 * nothing are skipped.
 */
package org.renbenex.medtracker.view.dataentry;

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
import android.widget.TextView;

import java.util.HashMap;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFloatLabelLayout;

public class MTDataEntrySingleLineNumberTextFieldView extends MTDataEntryView {
    /**
     * Shared by all instances and filled by the first constructor call; keys are data definition
     * ids and values are string resource ids used as input hints.
     */
    private static HashMap<String, Integer> hintMap = null;
    private EditText mInputLine;
    private TextView mUnit;
    private MTFloatLabelLayout mFloatLabelLayout;
    /**
     * Number parsed from the field and updated on each text change; 0 stands for empty or
     * unparseable text and makes saveData delete the record.
     */
    private float valueInFloat = 0;
    /**
     * Value last loaded from a record or last written; saveData compares it with valueInFloat to
     * skip input that has not changed.
     */
    private float recordedValue = 0;

    public MTDataEntrySingleLineNumberTextFieldView(Context context) {
        super(context);

        // Only the first construction fills the map; ids not listed here get the reading hint in
        // refreshUI.
        if (hintMap == null) {
            hintMap = new HashMap<>();
            hintMap.put("Weight", R.string.Calendar_Amount);
            hintMap.put("A1c", R.string.Calendar_Reading);
            hintMap.put("Carbs", R.string.Calendar_Amount);
        }
    }

    @Override
    public void setUpUIResources() {
        mUnit = ((TextView) findViewById(R.id.input_line_unit));
        mInputLine = ((EditText) findViewById(R.id.data_entry_singleline_input_line));
        mFloatLabelLayout = (MTFloatLabelLayout) findViewById(R.id.floatLabelLayoutContainer);
    }


    @Override
    public void refreshUI() {
        // Logic to get Text Entry for each Input
        Integer hint = hintMap.get(dataDef.getId());

        // For example "Weight" gets Calendar_Amount, while any id missing from the map falls back
        // to Calendar_Reading, the same hint "A1c" gets.
        if (hint == null)
            hint = R.string.Calendar_Reading;

        // Clears the text and click listener and sets the same hint on the field and on the
        // floating label, so a reused view shows no earlier value.
        mInputLine.setOnClickListener(null);
        mInputLine.setText("");
        mInputLine.setHint(hint);

        mFloatLabelLayout.setHint(MTValues.getString(hint));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_single_line_text_field;
    }

    @Override
    public void onClick(View v) {
        mInputLine.requestFocus();
        // Focus comes first so the input method has a focused field to show the keyboard for.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputLine, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void populateData(MTHealthData data) {
        // A record whose string value is empty is handled like no record: only the unit is shown,
        // taken from formatting zero for this definition.
        if (data != null && !TextUtils.isEmpty(data.getValueAsStringValue())) {
            MTViewUtil.MTValueUnitView view = MTViewUtil.getViewForValue(data.getValueAsFloat(), dataDef);
            // Both fields start at the stored value, so saving without an edit finds them equal
            // and writes nothing.
            valueInFloat = recordedValue = data.getValueAsFloat();

            mInputLine.setText(view.mValue);
            mUnit.setText(view.mUnit);

        } else {
            MTViewUtil.MTValueUnitView view = MTViewUtil.getViewForValue(0, dataDef);
            mUnit.setText(view.mUnit);
        }
    }

    @Override
    public void setUpListener() {
        // Puts the cursor after any existing text so typing appends to the loaded value.
        if (mInputLine.getText() != null) {
            final int textLength = mInputLine.getText().length();
            mInputLine.setSelection(textLength, textLength);
        }
        mInputLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId,
                                          KeyEvent event) {
                // Hides the cursor after the keyboard's done action; returning false leaves the
                // default action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mInputLine.setCursorVisible(false);
                }
                return false;
            }
        });

        mInputLine.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Enable the cursor when user click into the editText so that they will be
                // able to scroll the text
                mInputLine.setCursorVisible(true);
                return false;
            }
        });

        mInputLine.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {

                    String valueStr = s.toString();

                    try {

                        // For example "72.5" gives 72.5, while "" or "abc" throws and gives 0, so
                        // clearing the field leads to a delete on the next save.
                        valueInFloat = Float.parseFloat(valueStr);

                    } catch (NumberFormatException e) {
                        valueInFloat = 0;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window saves the last parsed value, and a zero here deletes the record.
        saveData(valueInFloat);
    }

    @Override
    public void saveDataWhenCallback() {
        this.saveData(valueInFloat);
    }

    @Override
    public void saveData(Object changedValue) {

        // Zero, from an empty or unparseable field, removes the stored record instead of saving 0.
        if (valueInFloat == 0) {
            deleteRecord();
            return;
        }

        // recordedValue holds the value from the last load or save. If it equals the parsed input,
        // nothing is written; nor is a value the conversion to standard units refuses (-1).
        if (recordedValue != valueInFloat && MTViewUtil.convertValueToStandard(valueInFloat, dataDef.getId()) != -1) {
            // The first save builds a new record stamped with mDate, the current time of day
            // divided by 1000, and this definition's field id.
            if (savedData == null) {
                savedData = new MTHealthData();
                savedData.setDate(mDate);
                savedData.setTimeOfDay(MTDateUtil.getTimeOfDay() / 1000);
                savedData.setFieldId(dataDef.getId());
                savedData.setDeleted(false);
            }

            // valueToSave keeps the raw argument if its text cannot be parsed as a float;
            // otherwise it becomes the value converted to standard units.
            Object valueToSave = changedValue;
            float resultValue = 0;
            try {
                resultValue = MTViewUtil.convertValueToStandard(Float.valueOf(changedValue.toString()), savedData.getFieldId());
                valueToSave = resultValue;
            } catch (NumberFormatException e) {

            }

            // Writes only when the value differs from the one the record holds; after the write,
            // recordedValue holds the converted value.
            if (!valueToSave.equals(savedData.getValue())) {
                savedData.setDeleted(false);
                savedData.setValue(valueToSave);
                savedData.saveInBackground();
                recordedValue = resultValue;
            } else {
                MTDebug.log("The value is the same!!!!!!!!!! " + valueToSave);
            }

        }
    }

    /**
     * Marks the record deleted with no value, saves that state and drops the reference, so a later
     * nonzero save starts a new record.
     */
    private void deleteRecord() {
        if (savedData != null) {
            savedData.setValue(null);
            savedData.setDeleted(true);
            savedData.saveInBackground();
            savedData = null;
        }
    }
}
