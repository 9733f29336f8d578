/*
 * Handles an account handed over from another app. onCreate reads the app id, package name and
 * account JSON through MTActivityUtil's encrypted bundle reader. On every resume,
 * MTSeamlessAuthManager decides whether to prompt for login, prompt to switch users, or ignore the
 * handover. Accepting either prompt registers the incoming domain and logs in with its host, user
 * id, secret and the incoming app id. Declining, success and acknowledged failure all end in
 * enterApp, which fires the splash intent and finishes.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.tracing.Trace;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTSeamlessAuthManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTActivityUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTSeamlessAuthActivity extends MTBaseActivity {

	// Incoming Cross App
	protected MTAccount	mIncomingAccount;
	protected String		mIncomingAppID;
	protected String		mIncomingAppPackage;

	/*
	 ***********************************
	 On Create
	 ***********************************
	 */

	@Trace
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLocalVars(savedInstanceState);
		initView();
	}

	@Override
	public int getBaseLayout() {
		return R.layout.activity_app_color;
	}

	protected void initView() {
		// Set Title
		setTitle(MTValues.getString(R.string.Android_Category_Login));
	}


	/*
	 ***********************************
	 On Resume
	 ***********************************
	 */

	@Override
	public void onResume() {
		// This runs on every resume, not only once, so a prompt can appear again when the activity
		// returns to the foreground.
		super.onResume();

		// Determine what behavior to perform
		MTSeamlessAuthManager.getInstance().determineMatrixBasedAuthBehavior(
				mIncomingAccount, new MTSeamlessAuthManager.MTSeamlessAuthBehavior() {

					@Override
					public void performLogin() {
						MTDebug.log("LOGIN");
						promptLogin(mIncomingAccount);
					}

					@Override
					public void performReplaceUserCheck() {
						MTDebug.log("REPLACE USER");
						promptContinue(mIncomingAccount);
					}

					// No action
					@Override
					public void performIgnore() {
						MTDebug.log("IGNORE");
						enterApp();
					}

				});
	}


	/*
	 ***********************************
	 Init Local Vars
	 ***********************************
	 */

	protected void initLocalVars(Bundle savedInstanceState) {
		mIncomingAppID = MTActivityUtil.readEncryptedStringFromBundle("app_id", savedInstanceState, this);
		mIncomingAppPackage = MTActivityUtil.readEncryptedStringFromBundle("package_name", savedInstanceState,
				this);

		// Set User - Read as JSON
		try {
			String accountString = MTActivityUtil
					.readEncryptedStringFromBundle("account", savedInstanceState, this);
			// A missing account string leaves mIncomingAccount null; a JSONException is swallowed,
			// which leaves it null as well.
			if (accountString != null) {
				mIncomingAccount = new MTAccount(new JSONObject(accountString));
			}
		}
		catch (JSONException e) {} // do nothing

	}


	/*
	 ***********************************
	 Prompts
	 ***********************************
	 */
	// Asks the user whether to switch from the existing login to the incoming account.
	protected void promptContinue(MTAccount incomingAccount) {
		MTNavigation.prompt(
				getSwitchUserTitle(),
				getSwitchUserText(incomingAccount, MTAccountManager.getInstance().getAccount()),
				MTValues.getString(R.string.General_Yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both prompts share performLogin and performCancel and differ only in
						// title and text.
						performLogin();
					}
				}, MTValues.getString(R.string.General_No), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performCancel();
					}
				}, true);
	}

	// Asks the user whether to log in using the security credentials of the other app.
	protected void promptLogin(MTAccount incomingAccount) {
		MTNavigation.prompt(
				getLoginTitle(),
				getLoginText(incomingAccount,
						MTAccountManager.getInstance().getAccount()),
				MTValues.getString(R.string.General_Yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performLogin();
					}
				}, MTValues.getString(R.string.General_No), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						performCancel();
					}
				}, true);
	}



	// Login using the incoming account's host, ID and secret together with the other app's ID
	protected void performLogin() {
		showLoadingDialog();
		// The incoming domain is registered with the domain manager before the login request that
		// uses its hostname.
		MTAppDomainManager.getSharedManager().registerDomain(mIncomingAccount.getDomain());
		MTAccountManager.getInstance().loginWithSecretAppID(
				mIncomingAccount.getDomain().getHostname(),
				mIncomingAccount.getUser().getId(),
				mIncomingAccount.getUser().getSecret(),
				mIncomingAppID,
				new MTResponseCallback() {
					@Override
					public void onResponse(boolean successful, String error) {
						hideLoadingDialog();
						// Both branches hide the loading dialog first; failure then shows an
						// OK-only prompt.
						if (successful) {
							onSuccessfulLogin();
						} else {
							onFailureLogin();
						}
					}
				});
	}

	// Proceed into this app with the currently logged in user
	protected void performCancel() {
		enterApp();
	}

	// Can override
	protected void onSuccessfulLogin() {
		enterApp();
	}

	// Can override; shows a dialog with just an OK button
	protected void onFailureLogin() {
		MTNavigation.prompt(getLoginFailureTitle(), getLoginFailureText(),
				MTValues.getString(R.string.General_OK),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Even after a failed login, the user enters the app with whatever account
						// was already stored.
						enterApp();
					}
				});
	}

	protected void enterApp() {
		// Control returns through the splash screen, which does its own routing, and this activity
		// is closed.
		MTAuthRouter.fireSplashIntent(this);
		finish();
	}



	/*
	 ***********************************
	 Abstract Text Methods
	 ***********************************
	 */

	public String getLoginTitle() {
		return MTValues.getString(R.string.Login_Continue_Logging_In);
	}

	public String getLoginText(MTAccount incomingAccount, MTAccount existingAccount) {
		return MTValues.getString(R.string.Login_Do_you_want_to_log_in_as_,
				getUserDescription(incomingAccount));
	}

	public String getSwitchUserTitle() {
		return MTValues.getString(R.string.Login_Switch_Accounts);
	}

	public String getSwitchUserText(MTAccount incomingAccount, MTAccount existingAccount) {
		return MTValues.getString(R.string.Login_You_are_logged_in_as__Are_you_sure_you_want_to_switch_accounts_and_log_in_as_,
				getUserDescription(existingAccount), getUserDescription(incomingAccount));
	}

	public String getLoginFailureTitle() {
		return "Login Failed";
	}

	public String getLoginFailureText() {
		return "Oops! Something went wrong.";
	}



	/*
	 ***********************************
	 Others
	 ***********************************
	 */

	public String getUserDescription(MTAccount account) {
		return getUserDescription(account.getUser().getName(), account.getDomain());
	}

	public String getUserDescription(String username, MTDomain userDomain) {
		// A user in the renbenex domain is shown by name; any other domain yields the "a user"
		// string filled with the domain's name.
		return (userDomain.getId().equals(MTDomain.RENBENEX_DOMAIN_ID)) ? username
				: MTValues.getString(R.string.Login_a__user, userDomain.getName());
	}


}
