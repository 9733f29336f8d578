/*
 * Shows the sign-in screen that offers to log in to this app through the account of a chosen
 * domain app. onStart fills the icons and text from the selected MTAppInfo, falling back to the
 * only available domain when none was set, then wires two buttons. The continue button lets
 * MTConstellerationAuthManager pick one of three paths: a direct login with a returned user's
 * credentials, launching the domain app's own login followed by a waiting activity, or going
 * straight to the waiting activity with a user already on file. The outcomes shown close the host
 * through finishWithSuccessResult even when a login fails or is cancelled, and so does "No
 * Thanks".
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.renbenex.auth.activity.MTConstellerationLoginWaitingActivity;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.data.viewmodel.MTConstellerationLoginViewModel;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTConstellerationLoginFragment extends MTListFragment {

	/**
	 * Domain app to sign in through. It must be set, directly or by setDefaultDomain, before
	 * onStart reads it.
	 */
	private MTAppInfo app;
	/**
	 * Optional account handed in before start. It is passed unchanged, along with the domain, to
	 * the auth manager when continue is tapped.
	 */
	private MTConstellerationUser mIncomingAccount;
	private MTConstellerationLoginViewModel mViewModel;

	@Override
	public int getLayoutResourceId() {
		return R.layout.constelleration_login_selection;
	}

	public void setSelectedDomain (MTAppInfo app) {
		this.app = app;
	}
	
	/**
	 * Selects a domain only when exactly one is available. With none or several, app is left as it
	 * was, so callers in that case must call setSelectedDomain first.
	 */
	public void setDefaultDomain () {
		List<MTAppInfo> apps = MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp();
		if(apps != null && apps.size() == 1){
			setSelectedDomain(apps.get(0));
		}
	}
	
	
	@Override
	public String getTitle() {
		return MTValues.getString(R.string.Login_Sign_In);
	}
	
	public void setPreSelectedAccount(MTConstellerationUser incomingAccount) {
		this.mIncomingAccount = incomingAccount;
	}


	@Override
	public void onStart() {
		super.onStart();
		
		if (app == null) { //if app is not set, try get as default
			setDefaultDomain();
		}
		
		// Captured as final so the click listener below can pass it to the auth manager.
		final MTDomain domain = app.getDomain();
		MTFadeUrlImageView leftIcon = (MTFadeUrlImageView) findViewById(R.id.master_app_logo);
		MTFadeUrlImageView rightIcon = (MTFadeUrlImageView) findViewById(R.id.self_app_logo);
		
		// Bundled icons are chosen by package name for the domain app and for this app. setURL is
		// then called only when an image URL is present: non-null for the domain app, non-empty
		// for the current app.
		leftIcon.setImageResource(MTValues.getAppIconByPackageName(app.getPackageName()));
		rightIcon.setImageResource(MTValues.getAppIconByPackageName(MTValues.getPackageName()));
		
		TextView mWelcomeMessage = (TextView) findViewById(R.id.constelleration_welcome_message);
		TextView mSetUpMessage = (TextView) findViewById(R.id.constelleration_setup_message);
		
		if (app.getImageUrl() != null) {
			leftIcon.setURL(app.getImageUrl());
		}
		
		
		MTAppInfo currentApp = MTAppDomainManager.getSharedManager().getCurrentAppInfo();
		if (currentApp != null && !TextUtils.isEmpty(currentApp.getImageUrl())) {
			rightIcon.setURL(currentApp.getImageUrl());
		}
		
		// Welcome Message
		String mWelcomeMsg = MTValues.getString(R.string.Login_Welcome_to);
		// Switches to the "welcome back" greeting only when someone is logged in and that
		// account's user is anonymous.
		if (MTAccountManager.getInstance().isLoggedIn() &&
				MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
			mWelcomeMsg = MTValues.getString(R.string.Login_Welcome_Back_to);
		}
		
		// Builds the greeting, a newline, a space, then the app name followed by "!".
		mWelcomeMessage.setText(mWelcomeMsg+"\n"+" "+MTValues.getAppName()+"!");
		mSetUpMessage.setText(MTValues.getString(R.string.Login_Lets_get_you_set_up_using_your)+"\n"+app.getDomain().getName()+" "+MTValues.getString(R.string.Login_account));

		Button mNoThanksBtn = (Button) findViewById(R.id.constelleration_login_no_thanks_button);
				
		MTBrandButton mLoginBtn = (MTBrandButton) findViewById(R.id.constelleration_domain_login_button);
		mLoginBtn.setText(MTValues.getString(R.string.Login_Continue_with)+" "+app.getDomain().getName());
			
		mViewModel = new MTConstellerationLoginViewModel(MTAuthRouter.getInstance(), mLoginBtn, mNoThanksBtn);
		
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// The manager decides from the pre-selected account and the domain which one of
				// the three callbacks below to fire.
				MTConstellerationAuthManager.getInstance().determineConstellerationLoginButtonClicked(mIncomingAccount, domain, 
						new MTConstellerationAuthManager.MTConstellerationAuthLoginButtonResponse() {
					@Override
					public void onProceedWithConstellerationUser(MTConstellerationUser mIncomingAccount) {
						MTDebug.log("Constelleration: Doing seamlessauth login");
						// Logs in with the hostname, user id and secret from the returned account,
						// plus its app id and guid.
						MTAccountManager.getInstance().loginWithSecretAppIDGudID(
								mIncomingAccount.getAccount().getDomain().getHostname(), 
								mIncomingAccount.getAccount().getUser().getId(), 
								mIncomingAccount.getAccount().getUser().getSecret(), 
								mIncomingAccount.getAppId(), 
								mIncomingAccount.getGuid(), new MTResponseCallback() {

									@Override
									public void onResponse(boolean success, String errorMsg) {
										// Success only changes the log line. The host is finished
										// with a success result either way.
										if (success){
											MTDebug.log("Constelleration: auto login succeeed from seamless auth");
										} else {
											MTDebug.log("Constelleration: auto login not succeed from seamless auth");
										}
										((MTBaseActivity)getActivity()).finishWithSuccessResult();
									}

						});
					}

					@Override
					public void onNoDomainUserFoundOnFile() {
						MTDebug.log("Constelleration: Doing native app login");
						// Opens the domain app's login by its package name; its result comes back
						// to the callback below.
						MTNavigation.navigateAppLogin(getActivity(), app.getPackageName(), new MTBaseActivity.ActivityResultCallback() {

							@Override
							public void onResult(int resultCode, Intent data) {
								// With no result data there is no user to extract, so the host
								// just finishes.
								if (data == null) {
									((MTBaseActivity)getActivity()).finishWithSuccessResult();
									return;
								}
								Bundle b = data.getExtras();
								// Again shadows the field, holding the user extracted from the
								// returned extras.
								final MTConstellerationUser mIncomingAccount = MTConstellerationUtil.extractConstellerationUserFromBundle(b, getActivity());
								if (mIncomingAccount == null) {
									// we received no user
									((MTBaseActivity)getActivity()).finishWithSuccessResult();
								} else {
									//we received user
									Intent intent = new Intent(getActivity(), MTConstellerationLoginWaitingActivity.class);
									// The user is carried on the intent, and the waiting activity
									// performs the actual login.
									intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, mIncomingAccount);
									((MTBaseActivity)getActivity()).startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {

										@Override
										public void onResult(int resultCode,
												Intent data) {
											// Only RESULT_OK and RESULT_CANCELED are handled. Any
											// other result code leaves the host open.
											if (resultCode == Activity.RESULT_OK) {
												//Everything is taken care of by logging in activity.
												MTDebug.log("Constelleration: logining activity done");
												((MTBaseActivity)getActivity()).finishWithSuccessResult();
											} else if (resultCode == Activity.RESULT_CANCELED) {
												//Everything is taken care of by logging in activity.
												MTDebug.log("Constelleration: cancel result from logining activity");
												((MTBaseActivity)getActivity()).finishWithSuccessResult();
											}										
										}

									});
								}
							} 
						});
					}

					@Override
					public void onDomainUserExistsOnFile(MTConstellerationUser userOnFile) {
						MTDebug.log("Constelleration: Doing auto app login as user found.");
						//Everything is taken care of by logging in activity.
						Intent intent = new Intent(getActivity(), MTConstellerationLoginWaitingActivity.class);
						intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, userOnFile);
						((MTBaseActivity)getActivity()).startActivityForResult(intent, new MTBaseActivity.ActivityResultCallback() {
							@Override
							public void onResult(
									int resultCode,
									Intent data) {
								if (resultCode == Activity.RESULT_OK) {
									MTDebug.log("Constelleration: logining activity done");
									((MTBaseActivity)getActivity()).finishWithSuccessResult();
								}	else if (resultCode == Activity.RESULT_CANCELED) {
									MTDebug.log("Constelleration: cancel result from logining activity");
									((MTBaseActivity)getActivity()).finishWithSuccessResult();
								}									
							}

						});
					}

				});		
			}

		});  
		
		
		mNoThanksBtn.setOnClickListener(new View.OnClickListener() { //If user click on "No Thanks" button
			@Override
			public void onClick(View arg0) {
				// Records in preferences that the user chose, then finishes the host the same way
				// the login paths do.
				MTPreferenceUtil.setUserPickedConstellerationLogin(true);
				((MTBaseActivity)getActivity()).finishWithSuccessResult();			
			}
		});
		
		
	}

	
}
