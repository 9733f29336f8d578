/*
 * Offers a user whose session needs attention three choices: authenticate again, skip, or log out.
 * Authenticating passes the current account's domain to the inherited login. Skipping finishes
 * with a success result. Logging out asks for confirmation, calls the account manager, then
 * relaunches the app from its launch intent and closes this screen.
 */
package org.renbenex.auth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.tracing.Trace;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;

public class MTReAuthActivity extends MTAuthBaseActivity {

	@Trace
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_reauth);

		findViewById(R.id.btn_auth).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The domain is read from the stored account at click time rather than in
				// onCreate, so it reflects whatever account is current when the button is pressed.
				MTDomain currentDomain = MTAccountManager.getInstance().getAccount().getDomain();
				login(currentDomain);
			}
		});

		findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skip returns through the inherited success path without calling login, so the
				// caller continues as if authentication had succeeded.
				finishWithSuccessResult();
			}
		});

		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickLogout();
			}
		});

		getPreviousButton().setVisibility(View.VISIBLE);
		getDrawerButton().setVisibility(View.GONE);

		setTitle("Login Error");
	}

	private void clickLogout() {

		// Only the positive button leads to logout; the cancel listener has an empty body, so
		// choosing it does nothing further.
		MTConfirmationDialog.Confirm(this, null, MTValues.getString(R.string.Login_Are_you_sure_you_want_to_logout),
				"Yes, logout", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}, MTValues.getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private void logout() {
		showLoadingDialog();
		MTAccountManager.getInstance().logout(new MTResponseCallback() {
			@Override
			public void onResponse(boolean succeeded, String errorMessage) {
				// The succeeded flag and error message are not checked: after any response the
				// loading dialog is hidden, the logged-out toast is shown, the app is restarted
				// from its own launch intent and this screen finishes.
				hideLoadingDialog();
				MTViewUtil.showToast(MTReAuthActivity.this, MTValues.getString(R.string.Login_You_are_logged_out));
				PackageManager pm = MTApp.getContext().getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(MTApp.getContext().getPackageName());
				startActivity(intent);
				finish();
			}
		});
	}

}
