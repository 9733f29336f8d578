package org.renbenex.medtracker.dialog;

import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTDialogContentText {

	String mContent;
	View.OnClickListener mClickAction;
	/**
	 * -1 stays only for the SpannableString constructor, as the String constructors always assign
	 * a colour. As an ARGB int, -1 is opaque white.
	 */
	int mColor = -1;
	int textGravity;

	SpannableString mCustomText = null;

	// Expect the click action of the text to be null if not present
	public MTDialogContentText(SpannableString customText,
			View.OnClickListener clickAction) {
		mCustomText = customText;
		mClickAction = clickAction;
	}

	// Have the ability to color the text
	public MTDialogContentText(String content,
			View.OnClickListener clickAction, int textColor, int textGravity) {
		mContent = content;
		mClickAction = clickAction;
		mColor = textColor;
		this.textGravity = textGravity;
	}

	// Default text color is the dialog default and has a default text gravity center
	public MTDialogContentText(String content) {
		this(content, null);
	}

	// Default text color is the dialog default and has a default text gravity center
	public MTDialogContentText(String content,
			View.OnClickListener clickAction) {
		this(content, clickAction, MTValues.getColor(
				R.color.dialog_default_text_color) ,
				Gravity.CENTER);
	}
	
	/**
	 * Same defaults as the two-argument form, except the caller picks the gravity.
	 */
	public MTDialogContentText(String content,
			View.OnClickListener clickAction, int textGravity) {
		this(content, clickAction, MTValues.getColor(
				R.color.dialog_default_text_color) ,
				textGravity);
	}

	public String getContent() {
		return mContent;
	}

	public View.OnClickListener getClickAction() {
		return mClickAction;
	}

	public int getTextColor() {
		return mColor;
	}

	public SpannableString getCustomText() {
		return this.mCustomText;
	}
	
	public int getTextGravity(){
		return textGravity;
	}
}
