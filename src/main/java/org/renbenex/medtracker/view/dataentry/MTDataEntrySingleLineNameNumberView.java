/*
 * Single-line numeric data-entry row with an internationalized field name, a unit for two specific
 * fields and an EditText. Text set by the code goes through setInputText, which detaches the
 * listeners, remembers the string, sets the text and reattaches the listeners with setUpListener.
 * The watcher skips the first change after attaching and any text equal to the remembered string.
 * User edits that parse to a non-zero float are saved as that number; zero or unparsable text is
 * saved as null.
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

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTDataEntrySingleLineNameNumberView extends MTDataEntryView {

    private EditText mInput;

    private TextView mFieldName;

    private TextView mUnit;

    /**
     * The last value shown from stored data; populateData shows it again when it receives null or
     * empty data.
     */
    private String displayValue = "";

    public MTDataEntrySingleLineNameNumberView(Context context) {
        super(context);
    }

    @Override
    public void setUpUIResources() {
        mFieldName = (TextView) findViewById(R.id.data_entry_field_name);
        mInput = (EditText) findViewById(R.id.data_entry_input);
        mUnit = (TextView) findViewById(R.id.data_entry_unit);
    }

    @Override
    public void refreshUI() {
        mDataTextChange = true;
        mInput.setOnClickListener(null);
        // Clearing through setInputText records "" as the programmatic text, so the watcher does
        // not save the reset.
        setInputText("");
        String internationalizedName = MTDataDefInternationalizationManager.getInstance()
                .getInternationalizedStringForFieldName(dataDef.getName())
                .getInternationalizedString();
        mFieldName.setText(internationalizedName);
        // A unit is set only for these two field names; for any other field the unit text is left
        // as it is.
        if (dataDef.getName().equals("Baby kicks")) {
            mUnit.setText(MTValues.getString(R.string.Android_Category_kicks));
        }
        if (dataDef.getName().equals("Baby's weight")) {
            // Weight in pounds shows ounces; any other weight setting shows grams.
            if (MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.LB)
                mUnit.setText(MTValues.getString(R.string.Android_Category_oz));
            else
                mUnit.setText(MTValues.getString(R.string.Android_Category_g));
        }

    }

    /**
     * Text last placed by code; while the input still equals it the watcher does not save, and the
     * first different edit clears it.
     */
    private String mInitiallySetString = null;

    private void setInputText(String text) {

        MTDebug.log("Storing: " + text);

        mInitiallySetString = text;
        // Listeners are detached before setText so the programmatic change does not trigger them,
        // then setUpListener reattaches them.
        mInput.setOnEditorActionListener(null);
        mInput.setOnTouchListener(null);
        mInput.removeTextChangedListener(mWatcher);

        mInput.setText(text);
        setUpListener();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_single_line_text_edit_field;
    }

    @Override
    public void onClick(View v) {
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private boolean mDataTextChange = false;

    @Override
    public void populateData(MTHealthData data) {
        mDataTextChange = true;
        // With no stored value the previous displayValue is shown again. Otherwise the float is
        // formatted with the data definition's units and remembered.
        if (data == null || TextUtils.isEmpty(data.getValueAsStringValue())) {
            setInputText(displayValue);
        } else {
            MTViewUtil.MTValueUnitView unitView = MTViewUtil.getViewForValue(
                    data.getValueAsFloat(), dataDef);

            setInputText(unitView.mValue);
            displayValue = unitView.mValue;
        }

    }

    private boolean firstTime = false;

    @Override
    public void setUpListener() {

        // Makes the watcher skip the next afterTextChanged after the listeners are reattached.
        firstTime = true;

        if (mInput.getText() != null) {
            int textLength = mInput.getText().length();
            mInput.setSelection(textLength, textLength);
        }
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mInput.setCursorVisible(false);
                }
                return false;
            }
        });

        mInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInput.setCursorVisible(true);
                return false;
            }
        });

        // The shared mWatcher instance is added, so setInputText can later remove exactly this
        // watcher by reference.
        mInput.addTextChangedListener(mWatcher);
    }

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: after the first change is skipped, "12" saves 12f, while "0" and "0.0" save
            // null. Text that fails to parse, such as ".", also saves null.
            if (firstTime) {
                firstTime = false;
            } else if (s == null) {
                saveData(null);
            } else {
                String valueStr = s.toString();

                MTDebug.log("Comparing: " + valueStr + " to: " + mInitiallySetString);

                if (valueStr.equals(mInitiallySetString)) {
                    return;
                } else {
                    mInitiallySetString = null;
                    try {
                        float valueInFloat = Float.parseFloat(valueStr);
                        if (valueInFloat == 0)
                            saveData(null);
                        else
                            saveData(valueInFloat);
                    } catch (NumberFormatException e) {
                        saveData(null);
                    }
                }
            }
        }
    };
}
