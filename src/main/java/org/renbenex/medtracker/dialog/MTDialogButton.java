package org.renbenex.medtracker.dialog;

import android.view.View;

/**
 * This class abstracts the button for a particular dialog. This object stores the
 * type of button, button text, and the action to perform for this button.
 */
public class MTDialogButton {

	/**
	 * PRIMARY builds a primary button view and any other value a secondary one; a PRIMARY first
	 * button also hides the separator line above the button list.
	 */
	public static enum MButtonType {
		PRIMARY, SECONDARY
	}

	private MButtonType mButtonType;
	private String mButtonText;
	private View.OnClickListener mAction;

	/**
	 * Initialize a button with the type, text and onClick listener
	 */
	public MTDialogButton(MButtonType type, String buttonText,
			View.OnClickListener action) {
		mButtonType = type;
		mButtonText = buttonText;
		mAction = action;
	}

	public MButtonType getButtonType() {
		return mButtonType;
	}

	public String getButtonText() {
		return mButtonText;
	}

	public View.OnClickListener getButtonAction() {
		return mAction;
	}
}
