/*
 * Collects height and pre-pregnancy weight, saves each value through PreferenceUtil in the units
 * the user chose, and forwards to WeightGainActivity once both are positive. Each button opens its
 * own dialog, and each OK handler saves the value, refreshes the matching button label and
 * dismisses the dialog. Unit choices are stored as preferences and read back on every display, so
 * labels and dialogs follow the current units. Dialog references are kept in fields so onDestroy
 * can dismiss whichever are still open.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTResourceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTAlertDialogBuilder;
import org.renbenex.medtracker.view.MTHeightInFeetInputDialog;
import org.renbenex.medtracker.view.MTNumericInputDialog;

public class WeightActivity extends BaseActivity implements View.OnClickListener {
    private Button btnHeight, btnPrePregWeight, btnHeightUnits, btnWeightUnits;
    private Button btnDone;
    private MTNumericInputDialog mNumericInputDialog;
    /**
     * Shared by both unit pickers; it holds the most recently created one, which its item callback
     * and onDestroy dismiss.
     */
    AlertDialog mDialog;
    private MTHeightInFeetInputDialog mHeightInFtDialog;
    MTNumericInputDialog mWeightDialog;

    /**
     * Keeps the inches box at 12 or less: typing 13 clears the field, while 12 is kept. An empty
     * or whitespace-only entry is left alone because of the length check.
     */
    private TextWatcher inchesFieldWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s != null && s.toString() != null
                    && (s.toString().trim().length() >= 1 && (Integer.valueOf(s.toString()) > 12))) {
                s.clear(); // clear up textfield if inches field is more than 12;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_weight);
        setTitle(R.string.my_weight);
        btnHeight = (Button) findViewById(R.id.btn_height);
        btnPrePregWeight = (Button) findViewById(R.id.btn_pre_pregnancy_weight);
        btnHeightUnits = (Button) findViewById(R.id.btn_height_units);
        btnWeightUnits = (Button) findViewById(R.id.btn_weight_units);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnHeight.setOnClickListener(this);
        btnPrePregWeight.setOnClickListener(this);
        btnHeightUnits.setOnClickListener(this);
        btnWeightUnits.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        getPreviousButton().setVisibility(View.VISIBLE);
        getDrawerButton().setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When both values are already stored, this screen is skipped: it opens WeightGainActivity
        // and finishes before any label is refreshed.
        if (PreferenceUtil.getHeightInInches() > 0 && PreferenceUtil.getPrePregWeightInLb() > 0) {
            Intent intent = new Intent(this, WeightGainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Labels are refreshed on every start so they match the stored values and units.
            btnDone.setVisibility(View.VISIBLE);
            updateHeightDisplay();
            updatePrePregWeightDisplay();
            refreshHeightUnitsDisplay();
            refreshWeightUnitsDisplay();
        }
    }

    private void refreshWeightUnitsDisplay() {
        btnWeightUnits.setText(getString(R.string.weight_units) + " ("
                + MTResourceUtil.getStringForUnits(PreferenceUtil.getWeightUnits()) + ")");
    }

    private void refreshHeightUnitsDisplay() {
        btnHeightUnits.setText(getString(R.string.height_units) + " ("
                + MTResourceUtil.getStringForUnits(PreferenceUtil.getLengthUnits()) + ")");
    }

    /**
     * Dismisses any dialog still open so none outlives the activity window.
     */
    @Override
    public void onDestroy() {
        if (mHeightInFtDialog != null)
            mHeightInFtDialog.dismiss();
        if (mNumericInputDialog != null)
            mNumericInputDialog.dismiss();
        if (mWeightDialog != null)
            mWeightDialog.dismiss();
        if (mDialog != null)
            mDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                onDone();
                break;
            case R.id.btn_height:
                displayHeightDialog();
                break;
            case R.id.btn_height_units:
                displayHeightUnitsDialog();
                break;
            case R.id.btn_pre_pregnancy_weight:
                displayPrePregnancyWeightDialog();
                break;
            case R.id.btn_weight_units:
                displayWeightUnitsDialog();
                break;

        }
    }

    private void onDone() {
        // The both-missing check comes first so one toast names both fields; with height 0 and
        // weight 120, only the height message shows.
        if (PreferenceUtil.getHeightInInches() <= 0 && PreferenceUtil.getPrePregWeightInLb() <= 0) {
            MTViewUtil.showToast(this, getString(R.string.please_enter_height_and_pre_preg_weight));
        } else if (PreferenceUtil.getHeightInInches() <= 0) {
            MTViewUtil.showToast(this, getString(R.string.please_enter_height));
        } else if (PreferenceUtil.getPrePregWeightInLb() <= 0) {
            MTViewUtil.showToast(this, getString(R.string.please_enter_pre_preg_weight));
        } else {
            // Same forward as in onStart; finishing keeps this screen off the back stack.
            Intent intent = new Intent(this, WeightGainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The button shows the stored height in parentheses, in the format picked by the current
     * length units, or just the plain label when no text comes back.
     */
    private void updateHeightDisplay() {
        String heightString = null;
        // Any length unit other than "in" takes the second format.
        if (PreferenceUtil.getLengthUnits().equals("in"))
            heightString = PreferenceUtil.getHeightString(1);
        else
            heightString = PreferenceUtil.getHeightString(2);
        if (heightString != null && heightString.length() > 0)
            btnHeight.setText(getString(R.string.height) + " (" + heightString + ")");
        else
            btnHeight.setText(getString(R.string.height));

    }

    private void updatePrePregWeightDisplay() {
        String weightString = "";
        // The stored weight is read in the selected units; a non-positive value leaves the label
        // plain, so zero never appears as a weight.
        if (PreferenceUtil.getWeightUnits().equals("lb")) {
            float pprWeightInlb = PreferenceUtil.getPrePregWeightInLb();
            if (pprWeightInlb > 0)
                weightString = pprWeightInlb + " " + MTResourceUtil.getStringForUnits("lb");
            else
                weightString = "";
        } else {
            float pprWeightInKG = PreferenceUtil.getPrePregWeightInKG();
            if (pprWeightInKG > 0)
                weightString = pprWeightInKG + " " + MTResourceUtil.getStringForUnits("kg");
            else
                weightString = "";
        }
        if (weightString != null && weightString.length() > 0)
            btnPrePregWeight.setText(getString(R.string.pre_pregnancy_weight) + " (" + weightString + ")");
        else
            btnPrePregWeight.setText(getString(R.string.pre_pregnancy_weight));
    }

    private void displayHeightDialog() {
        // Inches use a feet-and-inches dialog; any other length unit uses a single centimetre
        // field.
        if (PreferenceUtil.getLengthUnits().equals("in"))
            displayHeightInFtDialog();
        else
            displayHeightInCmDialog();
    }

    private void displayHeightInFtDialog() {
        // Each call builds a fresh dialog and replaces the field, so onDestroy dismisses only the
        // latest one.
        mHeightInFtDialog = new MTHeightInFeetInputDialog(this, R.style.Theme_CustomDialogWithBorder, "Enter your height");
        final EditText feetField = (EditText) mHeightInFtDialog.findViewById(R.id.et_ft);
        final EditText inchesField = (EditText) mHeightInFtDialog.findViewById(R.id.et_in);
        feetField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inchesField.setInputType(InputType.TYPE_CLASS_NUMBER);

        feetField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Forces the soft keyboard to show when the field gains focus inside the
                    // dialog.
                    mHeightInFtDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // Attached only to the inches box; the feet box has no upper bound here.
        inchesField.addTextChangedListener(inchesFieldWatcher);
        float heightInInches = PreferenceUtil.getHeightInInches();
        // Splits the stored inches into feet and rounded inches. For 70.6, feet is 5 and the
        // inches round from 10.6 to 11. For 71.6 the rounding gives 12, so the carry below turns
        // it into 6 feet 0 inches.
        int heightFeet = (int) (heightInInches / 12);
        int heightInches = Math.round(heightInInches - (heightFeet * 12));
        if (heightInches == 12) {
            heightFeet++;
            heightInches = 0;
        }
        // Fields are prefilled only when a positive height is stored; otherwise they stay empty
        // rather than showing 0 and 0.
        if (heightInInches > 0) {
            feetField.setText("" + heightFeet);
            inchesField.setText("" + heightInches);
        }

        mHeightInFtDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty boxes count as zero: 5 and 7 give 67 inches, 5 and empty give 60, and both
                // empty store 0, which onDone treats as missing.
                int feet = 0;
                float inches = 0;
                String ft = feetField.getText().toString();
                if (ft != null && ft.length() >= 1) {
                    feet = Integer.valueOf(feetField.getText().toString());
                }
                String in = inchesField.getText().toString();
                if (in != null && in.length() >= 1) {
                    inches = Float.valueOf(in);
                }
                float heightInInches = feet * 12 + inches;
                PreferenceUtil.setHeightInInches(heightInInches);
                updateHeightDisplay();
                mHeightInFtDialog.dismiss();
            }
        });
        mHeightInFtDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeightInFtDialog.dismiss();
            }
        });

        // Checks the whole field length, so the jump happens whenever the field holds exactly one
        // character, including after deleting back to one.
        feetField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // move on to the inches field once a feet digit is entered
                if (feetField.getText().toString().length() == 1) {
                    inchesField.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mHeightInFtDialog.show();
    }

    private void displayHeightInCmDialog() {
        // Shows centimetres as the unit label for this single height field.
        mNumericInputDialog = new MTNumericInputDialog(this, R.style.Theme_CustomDialogWithBorder,
                getString(R.string.enter_your_height), MTResourceUtil.getStringForUnits("cm"), 0, null);
        final EditText et = (EditText) mNumericInputDialog.findViewById(R.id.et_value);
        // Decimal input is allowed here, unlike in the feet and inches boxes.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNumericInputDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        float heightCm = PreferenceUtil.getHeightInCm();
        // Prefills only for a positive stored height, as the feet dialog does.
        if (heightCm > 0)
            et.setText("" + heightCm);

        mNumericInputDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float value = 0;
                String s = et.getText().toString();
                // Empty text saves 0. Text that does not parse as a float returns early, so
                // nothing is saved and the dialog stays open.
                if (s != null && s.length() >= 1) {
                    try {
                        value = Float.valueOf(s);
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                PreferenceUtil.setHeightInCm(value);
                updateHeightDisplay();
                mNumericInputDialog.dismiss();
            }
        });
        mNumericInputDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNumericInputDialog.dismiss();
            }
        });
        mNumericInputDialog.show();

    }

    private void displayPrePregnancyWeightDialog() {
        // Created with the pound label; the label is replaced below with the selected units.
        mWeightDialog = new MTNumericInputDialog(this, R.style.Theme_CustomDialogWithBorder,
                getResources().getString(R.string.weight), getResources().getString(R.string.units_lb), 0, null);
        final EditText weightText = (EditText) mWeightDialog.findViewById(R.id.et_value);
        TextView unitsDisplay = (TextView) mWeightDialog.findViewById(R.id.tv_units);
        weightText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mWeightDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // Read once, so the OK handler saves in the units that were shown when the dialog opened.
        final String selectedWeightUnits = PreferenceUtil.getWeightUnits();
        unitsDisplay.setText(MTResourceUtil.getStringForUnits(selectedWeightUnits));

        if (selectedWeightUnits.equals("lb")) {
            float pprWeightLb = PreferenceUtil.getPrePregWeightInLb();
            if (pprWeightLb > 0)
                weightText.setText("" + pprWeightLb);
        } else {
            float prePregWeight = PreferenceUtil.getPrePregWeightInKG();
            if (prePregWeight > 0)
                weightText.setText("" + prePregWeight);
        }
        mWeightDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float weight = 0;
                String weightString = weightText.getText().toString();
                if (weightString != null && weightString.length() >= 1) {
                    // The 0 prefix lets an entry that starts with a decimal point parse: ".5"
                    // becomes "0.5", and "150" becomes "0150", which is still 150.
                    weight = Float.valueOf("0" + weightString);
                }
                if (selectedWeightUnits.equals("lb")) {
                    // The limit is 1500 lb inclusive; an out-of-range entry shows a toast and
                    // leaves the stored weight unchanged, though the dialog still closes below.
                    if (weight >= 0 && weight <= 1500)
                        PreferenceUtil.setPrePregWeightInLb(weight);
                    else
                        MTViewUtil.showToast(WeightActivity.this, R.string.invalid_weight_entry_message);
                } else {
                    // Kilograms are checked against the same pound limit: 680 kg is about 1499.1
                    // lb and is saved, while 681 kg is about 1501.3 lb and is rejected.
                    double weightInLb = (double) (weight * 2.2046225F);
                    // check for KG to Lb conversion
                    if (weightInLb >= 0 && weightInLb <= 1500)
                        PreferenceUtil.setPrePregWeightInKG(weight);
                    else
                        MTViewUtil.showToast(WeightActivity.this, R.string.invalid_weight_entry_message);
                }
                // Runs on both paths, so after a rejected entry the label still shows the previous
                // value.
                updatePrePregWeightDisplay();
                mWeightDialog.dismiss();
            }
        });
        mWeightDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeightDialog.dismiss();
            }
        });
        mWeightDialog.show();
    }

    private void displayHeightUnitsDialog() {
        final MTAlertDialogBuilder builder = new MTAlertDialogBuilder(this);
        // List order fixes the indices: inches 0, centimetres 1.
        final List<MTUnits.MTBaseUnit> units = new ArrayList<MTUnits.MTBaseUnit>();
        units.add(MTUnits.Length.IN);
        units.add(MTUnits.Length.CM);
        int checkedItem = 0;
        // Any stored unit other than cm, ignoring case, preselects inches.
        if (PreferenceUtil.getLengthUnits().equalsIgnoreCase("cm")) {
            checkedItem = 1;
        }
        builder.setSingleChoiceUnitItems(units, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saves the chosen unit by its toString and refreshes both the units label and the
                // height label, which reformats the stored height.
                PreferenceUtil.setLengthUnits(units.get(which).toString());
                refreshHeightUnitsDisplay();
                updateHeightDisplay();
                mDialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.select_units));
        // Cancel has no listener, so it only closes the dialog and leaves the units unchanged.
        builder.setNegativeButton(getString(R.string.cancel), null);
        mDialog = builder.create();
        mDialog.show();
    }

    private void displayWeightUnitsDialog() {
        final MTAlertDialogBuilder builder = new MTAlertDialogBuilder(this);
        final List<MTUnits.MTBaseUnit> units = new ArrayList<MTUnits.MTBaseUnit>();
        units.add(MTUnits.Weight.LB);
        units.add(MTUnits.Weight.KG);
        int checkedItem = 0;
        // Any stored unit other than kg, ignoring case, preselects pounds.
        if (PreferenceUtil.getWeightUnits().equalsIgnoreCase("kg")) {
            checkedItem = 1;
        }

        builder.setSingleChoiceUnitItems(units, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Refreshing the weight label after the change shows the stored weight in the new
                // units.
                PreferenceUtil.setWeightUnits(units.get(which).toString());
                refreshWeightUnitsDisplay();
                updatePrePregWeightDisplay();
                mDialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.select_units));
        builder.setNegativeButton(getString(R.string.cancel), null);
        mDialog = builder.create();
        mDialog.show();
    }
}
