/*
 * Dialog button that uses the secondary button layout; the button lookup and click wiring are
 * inherited from MTDialogButtonView.
 */
package org.renbenex.medtracker.view.dialog;

import android.content.Context;

import org.renbenex.medtracker.R;

public class MTDialogSecondaryButtonView extends MTDialogButtonView {

	public MTDialogSecondaryButtonView(Context context) {
		super(context);
		init();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.dialog_secondary_button;
	}


}
