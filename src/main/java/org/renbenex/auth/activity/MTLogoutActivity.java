/*
 * Shows who is signed in and lets them log out after confirming. onCreate greets the current user
 * and wires the logout button to clickLogout, which opens an OK/Cancel dialog. OK leads to
 * performLogout, which calls the account manager and closes the activity once it answers.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

public class MTLogoutActivity extends MTBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_logout);

		MTAccount account = MTAccountManager.getInstance().getAccount();
		// setMessage reads the user's name, so the account must have a user when this screen
		// opens; a null user would throw here.
		setMessage(account);

		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogout();
			}
		});
		
		getPreviousButton().setVisibility(View.VISIBLE);
		getDrawerButton().setVisibility(View.GONE);

		setTitle(MTValues.getString(R.string.Login_My_Account));
	}

	protected void clickLogout() {
		final String btnOK = MTValues.getString(R.string.General_OK);
		final DialogInterface.OnClickListener onOKClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performLogout();
			}
		};
		final String btnCancel = MTValues.getString(R.string.General_Cancel);
		final DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		final String message = MTValues.getString(R.string.Login_Are_you_sure_you_want_to_logout);
		// The dialog has a null title. The cancel listener does nothing, so cancelling leaves the
		// user signed in on this screen.
		MTConfirmationDialog.Confirm(this, null, message, btnOK, onOKClick, btnCancel, onCancelClick);
	}

	protected void performLogout() {
		// The loading dialog stays up until the logout callback hides it.
		showLoadingDialog();
		MTAccountManager.getInstance().logout(new MTResponseCallback() {
			@Override
			public void onResponse(boolean isSuccess, String errMsg) {
				// The callback ignores isSuccess: the toast and the success result are the same
				// whether or not the logout call succeeded.
				hideLoadingDialog();
				MTViewUtil.showToast(MTLogoutActivity.this, MTValues.getString(R.string.Login_You_are_logged_out));
				finishWithSuccessResult();
			}
		});
	}

	protected void setMessage(MTAccount account) {
		TextView tv = (TextView) findViewById(R.id.tv_message);
		String username = account.getUser().getName();
		// The greeting string is used as a format pattern filled with the user name, followed by
		// the platform line separator and the second message.
		tv.setText(String.format(MTValues.getString(R.string.Login_Hello__), username) + System.getProperty("line.separator") + MTValues.getString(R.string.Login_You_are_currently_logged_in));
	}

}
