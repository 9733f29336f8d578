/*
 * Builds and shows a height dialog made of two numeric rows inflated from the same layout, placed
 * side by side with equal width, and hands the entered feet and inches to a listener when Save is
 * tapped. The one static method works in a fixed order: it builds the rows, then the dialog whose
 * positive callback reads both fields, then sets input types, the keyboard hook and the starting
 * texts, and only then shows the dialog. If either field fails to parse, a toast appears and the
 * listener is not called. Cancel has no callback here.
 */
package org.renbenex.medtracker.view;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTResourceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Height entry in feet and inches: the numeric input row of MTNumericInputDialog twice, side by
 * side, one for whole feet and one for inches.
 */
public class MTHeightInFeetInputDialog {

    /**
     * Receives the parsed height, only from Save and only after both fields have parsed.
     */
    public interface MTHeightInputListener {
        public void updateHeight(int feet, float inches);
    }

    /**
     * feet and inches are the starting texts of the two fields; with a null listener, Save reports
     * nothing.
     */
    public static void showHeightInputDialog(final Activity activity, final String title,
            final String feet, final String inches, final MTHeightInputListener listener) {
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false so each row can be added below with its own weighted params, which
        // replace any the inflater produced.
        View feetRow = inflater.inflate(R.layout.dialog_numeric_input, fields, false);
        View inchesRow = inflater.inflate(R.layout.dialog_numeric_input, fields, false);
        // Width 0 with weight 1 on both rows splits the horizontal space equally between feet and
        // inches.
        fields.addView(feetRow, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fields.addView(inchesRow, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // Both rows share the same ids, so each lookup is made inside its own row rather than in
        // the whole container; otherwise both could find the same field.
        final EditText feetEditText = (EditText) feetRow.findViewById(R.id.et_value);
        final EditText inchesEditText = (EditText) inchesRow.findViewById(R.id.et_value);
        ((TextView) feetRow.findViewById(R.id.tv_units)).setText(MTResourceUtil.getStringForUnits("ft"));
        ((TextView) inchesRow.findViewById(R.id.tv_units)).setText(MTResourceUtil.getStringForUnits("in"));

        // The dialog is built before the listeners below are set, because the focus listener needs
        // its window.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity).title(title)
                .customView(fields, false).positiveText(MTValues.getString(R.string.General_Save))
                .negativeText(MTValues.getString(R.string.General_Cancel)).positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        if (listener != null) {
                            // Both values start at 0 and are only passed on if both parses
                            // succeed.
                            int feetValue = 0;
                            float inchesValue = 0;
                            try {
                                // As in MTNumericInputDialog, the leading "0" makes an empty field 0.
                                feetValue = Integer.valueOf("0" + feetEditText.getText().toString());
                                // An inches entry of ".5" becomes "0.5", which is 0.5; an entry
                                // such as "1.2.3" throws, and the return below skips the listener.
                                inchesValue = Float.valueOf("0" + inchesEditText.getText().toString());
                            } catch (NumberFormatException e) {
                                // Even if feet parsed before inches failed, the early return
                                // discards it, so a half-read height is never reported.
                                MTDebug.log(e.getClass() + ": " + e.getMessage());
                                MTViewUtil.showToast(activity, "Invalid number");
                                return;
                            }
                            listener.updateHeight(feetValue, inchesValue);
                        }
                    }
                }).build();

        // Whole feet only; inches may have a decimal point.
        feetEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The decimal flag is why inches are parsed as a float while feet, typed as plain digits,
        // are parsed as an int.
        inchesEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Asks for the soft keyboard whenever the feet field gains focus; dialog.getWindow()
        // already exists because the dialog was built above.
        feetEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // Texts are set after the input types, so they are shown under the numeric settings.
        feetEditText.setText(feet);
        inchesEditText.setText(inches);
        // Puts the cursor after the existing feet text, so a starting "5" is extended rather than
        // typed over; the inches field gets no selection.
        feetEditText.setSelection(feetEditText.getText().length());

        dialog.show();
    }
}
