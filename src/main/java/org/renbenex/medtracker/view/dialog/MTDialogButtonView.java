/*
 * Base for dialog buttons: it finds dialog_button in the subclass's layout, and setData makes a
 * click run the given action and then dismiss the dialog.
 */
package org.renbenex.medtracker.view.dialog;

import android.content.Context;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public abstract class MTDialogButtonView extends MTRelativeLayout {

	protected MTBrandButton mButton;

	public MTDialogButtonView(Context context) {
		super(context);
		init();
	}
	
	protected void init() {
		mButton = (MTBrandButton)findViewById(R.id.dialog_button);
	}
	
	public void setData(String text,
			final View.OnClickListener action,
			final MTDialogManager.MTDialogDismisser dismisser) {
		mButton.setText(text);
		
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The action runs first, so if it throws, dismiss is not reached; a null action or
				// dismisser fails only when the button is clicked.
				action.onClick(view);
				dismisser.dismiss();
			}
		});
	}
}
