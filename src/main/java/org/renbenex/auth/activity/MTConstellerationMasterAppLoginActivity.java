/*
 * Returns the signed-in account to the activity that started this one, signing the user in first
 * if needed. If a user is already present, the account goes on the result intent straight away.
 * Otherwise the domain list is fetched, the current or default domain is chosen, and a domain
 * login screen is launched. That screen's result decides between returning the account and
 * cancelling.
 */
package org.renbenex.auth.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTDomainUtil;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;

public class MTConstellerationMasterAppLoginActivity extends MTBaseActivity{

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		
		//the user has logged in. Simply return the user to the calling activity
		if(MTAccountManager.getInstance().getAccount().getUser() != null){
			MTDebug.log("Constelleration: user has already logged in. Just return account");
			sendAccountInfoAndFinish();
		} else {
			//need to log this user into the current domain
			MTAppDomainManager.getSharedManager().getDomains( new MTAppDomainManager.DomainsListener() {
				
				@Override
				public void onDomainsListener(List<MTDomain> domains) {
					// The trigger built from -1 is passed unchanged to the router with the chosen
					// domain.
					MTAuthBaseActivity.MTAuthenticationTrigger mTrigger = MTAuthBaseActivity.MTAuthenticationTrigger.of(-1);
					MTDomain currentDomain;
					// When no current domain is set, the default domain is used instead.
					if(MTAppDomainManager.getSharedManager().getCurrentDomain() != null){
						currentDomain = MTAppDomainManager.getSharedManager().getCurrentDomain();
					} else {
						currentDomain = MTDomainUtil.getDefaultDomain();
					}
					MTDebug.log("Constelleration: mtconstellerationmasterapplogin current domain is " + currentDomain.getHostname());
					MTAuthRouter.fireDomainLoginIntent(MTConstellerationMasterAppLoginActivity.this, currentDomain, mTrigger, new MTBaseActivity.ActivityResultCallback() {
						
						@Override
						public void onResult(int resultCode, Intent data) {
							MTDebug.log("Constelleraiton: Login comes back from webview login with resultCode " + resultCode);
							// Any result code other than RESULT_OK ends this activity as
							// cancelled.
							if (resultCode == RESULT_OK) {
								sendAccountInfoAndFinish();
							} else {
								finishWithCancelledResult();
							}
						}
					});
					
				}
			});
		}
	}
	
	private void sendAccountInfoAndFinish(){
		MTAccount account = MTAccountManager.getInstance().getAccount();
		// The user is checked again here. If it is still null, the activity finishes with a
		// success result but without account data on the intent.
		if(account.getUser() != null){
			Intent intent = new Intent();
			intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, account);
			finishWithSuccessResult(intent);
		} else {
			finishWithSuccessResult();
		}
	}

}
