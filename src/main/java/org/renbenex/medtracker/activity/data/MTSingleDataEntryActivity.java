/*
 * Abstract screen for typing one number next to a units label, with subclasses deciding whether
 * the number is accepted. Any starting value comes from the "value" intent extra, and the title
 * and background come from the extras, or from saved state when there are no extras. Each edit to
 * the field is parsed into mValue, and a blank or unparsable field gives 0. Save passes mValue to
 * valueUpdated: if it is accepted the screen finishes with that value, and if not a toast shows
 * the subclass's message and the screen stays open.
 */
package org.renbenex.medtracker.activity.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTTextUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Base screen for entering a single numeric value with units.
 */


public abstract class MTSingleDataEntryActivity extends MTBaseActivity {


    /**
     * Called by save with the current parsed value; returning false keeps the screen open and
     * shows the getInvalidValueResponse message.
     */
    protected abstract boolean valueUpdated(float value);


    protected abstract String getUnits();


    /**
     * Passed to MTViewUtil.showToast each time valueUpdated rejects a value.
     */
    protected abstract int getInvalidValueResponse();



    private TextView tvUnits;

    private EditText tvData;


    public int getLayout()
    {
        return R.layout.activity_single_data_entry;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(getLayout());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Starts at 0, so a missing extra leaves the field showing the zero case below.
        float value = 0.0f;

        value = intent.getFloatExtra("value", value);

        if (extras != null)
        {
            // Reads any Number stored under "value", so an Integer extra of 5 becomes 5.0f even
            // though getFloatExtra only returns stored floats.
            if (extras.get("value") instanceof Number) value = ((Number) extras.get("value")).floatValue();
        }

        tvData = (EditText) findViewById(R.id.tv_value);
        tvData.requestFocus();

        tvUnits = (TextView) findViewById(R.id.tv_units);

        // Both setValue and this setText run before the TextWatcher is attached, so they do not
        // fire the parsing listener; setValue assigns mValue directly.
        tvData.setText("");

        String valueText = value + "";

        setValue(value);

        // For a positive value the raw float text, such as "5.0", replaces the formatted text from
        // setValue and the cursor goes to its end; zero or negative values keep the formatted
        // text.
        if (value > 0.0f)
        {
            tvData.setText(valueText);
            tvData.setSelection(valueText.length(), valueText.length());
        } else
        {
            // Index 1 assumes setValue wrote at least one character, such as a single zero digit.
            tvData.setSelection(1, 1);
        }

        // Tapping anywhere in the data row refocuses the field and forces the soft keyboard open.
        findViewById(R.id.ll_data).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                tvData.requestFocus();

                InputMethodManager mgr = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(tvData, InputMethodManager.SHOW_FORCED);

            }
        });

        tvData.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                try
                {
                    // Blank or whitespace-only text is treated like bad input, so clearing the
                    // field makes mValue 0 and a later Save submits 0.
                    if (s.toString() == null || s.toString().trim().length() < 1) throw new NumberFormatException();
                    Float input = Float.valueOf(s.toString());
                    mValue = input;
                } catch (NumberFormatException e)
                {
                    mValue = 0.0f;
                }
            }
        });


        MTDebug.log("onCreate ");
        // Extras win over saved state: savedInstanceState is read only when the screen was started
        // with no extras.
        if (extras != null)
        {
            MTDebug.log("extras are not null");
            readBundledData(extras);
        } else if (savedInstanceState != null)
        {
            MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
            readBundledData(savedInstanceState);
        } else
        {
            MTDebug.log("BOTH BUNDLES ARE NULL");
        }


        View bg = findViewById(R.id.ll_bg);
        // Bundle.getInt returns 0 when "bg_res_id" is absent.
        bg.setBackgroundResource(mBGDrawableResID);

        setTitle(MTTextUtil.capitalizeString(mTitle));

        // The Save text view is added as an action item and is the only place save is triggered.
        tvSave = getDecoratedTextView(this);
        tvSave.setText(MTValues.getString(R.string.General_Save));
        tvSave.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                save();
            }
        });

        addActionItem(tvSave);


    }


    private String mTitle;

    private int mBGDrawableResID;

    private void readBundledData(Bundle bundle)
    {

        MTDebug.log(".");
        if (bundle != null)
        {
            mTitle = bundle.getString("title");

            // The raw "title" string is used as a field-name key, and mTitle is replaced by its
            // translated form.
            String internalizedName = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(mTitle).getInternationalizedString();

            mTitle = internalizedName;


            mBGDrawableResID = bundle.getInt("bg_res_id");
        }


    }



    private float mValue;

    private void refreshViewContent(
            float value
    )
    {

        String units = getUnits();

        // Pattern "#.#" keeps at most one digit after the decimal point.
        String valueText = getFormattedValue(value);

        tvData.setText(valueText);


        tvUnits.setText(units);

    }




    public String getFormattedValue(
            float value
    )
    {


        return MTViewUtil.getDecimalFormatter("#.#").format(value);
    }


    private TextView tvSave;

    /**
     * Hides the keyboard before validating. finishWithSuccessResult runs only when valueUpdated
     * accepted the value; a rejected value keeps the screen open.
     */
    private void save()
    {
        showLoadingDialog();

        hideSoftKeyboard(this.getCurrentFocus());

        boolean updated = valueUpdated(mValue);


        if (updated)
        {
            // Rewrites the field with the formatted value before finishing.
            setValue(mValue);

        } else
        {
            // Hiding the dialog here matters because the screen stays open after a rejection.
            MTViewUtil.showToast(this, getInvalidValueResponse());
            hideLoadingDialog();
            return;
        }

        finishWithSuccessResult(mValue);
    }





    public void setValue(
            float value
    )
    {
        // After onCreate has attached the TextWatcher, the setText in refreshViewContent fires it,
        // so mValue ends up as the parsed formatted text rather than the raw argument.
        mValue = value;

        refreshViewContent(value);
    }


    /**
     * Shows the given value and unit strings as they are, with no formatting, and puts the cursor
     * at the end; once the watcher is attached, mValue becomes the parsed form of vu.mValue.
     */
    public void setValue(MTViewUtil.MTValueUnitView vu)
    {
        tvData.setText(vu.mValue);
        tvData.setSelection(vu.mValue.length(), vu.mValue.length());

        tvUnits.setText(vu.mUnit);
    }


}
