/*
 * Shows an MTDialogContentText in one text view: it always applies the gravity, prefers custom
 * text over plain content, and attaches an optional click action.
 */
package org.renbenex.medtracker.view.dialog;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogContentText;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDialogContentTextView extends MTRelativeLayout {

	TextView mContentTextView;

	MTDialogContentText mContent;

	public MTDialogContentTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mContentTextView = (TextView)findViewById(R.id.dialog_content_text);
	}

	public void setContent(MTDialogContentText content) {
		mContent = content;
		mContentTextView.setGravity(content.getTextGravity());
		// With custom text, the content's text color is not applied, so the view keeps whatever
		// color it already had.
		if(mContent.getCustomText() != null) {
			mContentTextView.setText(mContent.getCustomText());
		} else {
			mContentTextView.setTextColor(mContent.getTextColor());
			mContentTextView.setText(mContent.getContent());
		}
		// A listener set by earlier content stays attached when the new content has no click
		// action.
		if (mContent.getClickAction() != null) {
			mContentTextView.setOnClickListener(mContent.getClickAction());
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.dialog_content_textview;
	}


}
