/*
 * Shows a modal text entry dialog, built with the MaterialDialogs library and prefilled with a
 * default text. It reports either Save with the typed text or Cancel to a listener passed with
 * each call.
 */
package org.renbenex.medtracker.view.input;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTTextInputDialog {

	private MTTextInputDialogListener mListener;

	protected static final int getLayout() {
		return R.layout.dialog_text_input;
	}

	public static void showTextInputDialog(Context context, int titleResource, String defaultText,
		final MTTextInputDialogListener listener) {
		
		// Resolves the title string resource and then uses the same builder as the numeric dialog,
		// so both entry points show the same layout and buttons.
		showNumericInputDialog(context, MTValues.getString(titleResource), defaultText, listener);
	}

	public static void showNumericInputDialog(Context context, String title, String defaultText, 
		final MTTextInputDialogListener listener) {
		
		final MaterialDialog dialog = new MaterialDialog.Builder(context)
			.title(title)
			.customView(getLayout(), false)
			.positiveText(MTValues.getString(R.string.General_Save))
			.negativeText(MTValues.getString(R.string.General_Cancel))
			.positiveColor(R.color.primary_app_color)
			.negativeColor(R.color.black)
			.callback(new MaterialDialog.ButtonCallback() {
		
			@Override
			public void onPositive(MaterialDialog dialog) {
				if (listener != null) {
					// The text is read from the field when Save is pressed, so it includes the
					// user's edits. With a null listener nothing is reported.
					String text = ((EditText) dialog.getCustomView().findViewById(R.id.et_value)).getText().toString();
					listener.dialogDidFinishWithText(text);
				}
			}
			
			@Override
			public void onNegative(MaterialDialog dialog) {
				if (listener != null) {
					listener.dialogDidCancel();
				}
			}
		}).build();
		
		final EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.et_value);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//Force show keyboard
				if (hasFocus) {
					// Changing the window's soft input mode on focus makes the keyboard appear
					// without the user tapping the field.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		editText.setText(defaultText);
		// Places the cursor after the default text, so typing appends to it.
		editText.setSelection(editText.getText().length());
		dialog.show();
	}
	
	public void setListener(MTTextInputDialogListener listener) {
		mListener = listener;
	}
	
	/**
	 * Callback for these dialogs; one method fires for each button press.
	 */
	public interface MTTextInputDialogListener {
		void dialogDidCancel();
		void dialogDidFinishWithText(String text);
	}
}
