/*
 * Builds and shows a dialog for entering one number next to a units label, reporting through
 * MTNumericInputDialogInterface. showNumericInputDialog builds a MaterialDialog with Save and
 * Cancel, stores its input and units views in the static fields, prefills the field and shows it.
 * Save parses the text and passes the value on; Cancel calls dialogDidCancel. Both callbacks do
 * nothing when the listener is null.
 */
package org.renbenex.medtracker.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTNumericInputDialog {

    /**
     * Static, so they hold the views of the most recently built dialog; the Save callback reads
     * valueEditText from here, not from its own dialog.
     */
    protected static TextView unitsTextView;
    protected static EditText valueEditText;
    private static final DecimalFormat defaultDf = MTViewUtil.getDecimalFormatter("#.#");

    private MTNumericInputDialogInterface mListener;

    protected static final int getLayout() {
        return R.layout.dialog_numeric_input;
    }

    public void setListener(MTNumericInputDialogInterface listener) {
        mListener = listener;
    }

    public static void showNumericInputDialog(final Context context, final int titleResource,
            final float defaultValue, final String units,
            final MTNumericInputDialogInterface listener) {
        showNumericInputDialog(context, MTValues.getString(titleResource), defaultValue,
                units, listener);
    }

    public static void showNumericInputDialog(final Context context, final String title,
            final float defaultValue, final String units,
            final MTNumericInputDialogInterface listener) {
        final MaterialDialog dialog = new MaterialDialog.Builder(context).title(title)
                .customView(getLayout(), false).positiveText(MTValues.getString(R.string.General_Save))
                .negativeText(MTValues.getString(R.string.General_Cancel)).positiveColor(R.color.black)
                .negativeColor(R.color.black).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        if (listener != null) {
                            // Read at Save time, so the value reflects the user's edits rather
                            // than defaultValue.
                            String text = valueEditText.getText().toString();
                            
                            float value = 0;
                            try { 
                            	// Prefixing "0" makes an empty field parse as 0 and lets a leading
                            	// point work: "" becomes "0", ".5" becomes "0.5", and "12" becomes
                            	// "012", which is 12.
                            	value = Float.valueOf("0" + text);
                            } catch(NumberFormatException e) {
                                // If the text still fails, as "1.2.3" does, value stays 0, a toast
                                // appears when the context is an Activity, and the listener is
                                // still called with 0.
                                MTDebug.log(e.getClass() + ": " + e.getMessage());
                                
                                if(context instanceof Activity) {
                                    MTViewUtil.showToast((Activity) context,
                                        "Invalid number");
                                }
                            }
                            
                            listener.dialogDidFinishWithValue(value);
                        }
                    }

                    @Override
                    public void onNegative(final MaterialDialog dialog) {
                        if (listener != null) {
                            listener.dialogDidCancel();
                        }
                    }
                }).build();
        valueEditText = (EditText) dialog.getCustomView().findViewById(R.id.et_value);
        unitsTextView = (TextView) dialog.getCustomView().findViewById(R.id.tv_units);
        // Digits and a decimal point are allowed; without the signed flag no minus sign can be
        // typed.
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Forces the soft keyboard to show once the field gains focus, so the user can
                // type without tapping again.
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        unitsTextView.setText(units);
        valueEditText
                .setText(defaultValue == 0 ? "" : defaultDf.format(defaultValue));
        // Puts the cursor after the prefilled text so typing appends to it.
        valueEditText.setSelection(valueEditText.getText().length());

        dialog.show();
    }

    public interface MTNumericInputDialogInterface {
        public void dialogDidFinishWithValue(float value);

        public void dialogDidCancel();
    }
}
