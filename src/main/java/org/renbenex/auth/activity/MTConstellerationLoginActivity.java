/*
 * Builds the fragment sequence for a login screen, choosing between a two-step flow (domain
 * picker, then login form) and a single login form. onCreate restores an incoming account from an
 * encrypted JSON string in the saved-state bundle. getListOfFragments then uses that account to
 * decide which flow applies and to preset the login form. In the two-step flow, the domain
 * fragment's listener pushes the picked domain into the login fragment, and that callback is the
 * only state the two fragments share.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.medtracker.activity.MTFragmentListActivity;
import org.renbenex.medtracker.activity.fragment.MTConstellerationDomainFragment;
import org.renbenex.medtracker.activity.fragment.MTConstellerationLoginFragment;
import org.renbenex.medtracker.activity.fragment.MTListFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTActivityUtil;

public class MTConstellerationLoginActivity extends MTFragmentListActivity{

	private MTConstellerationUser mIncomingAccount = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getPreviousButton().setVisibility(View.GONE);

		try {
			// The value is read under the key "constelleration_user". A missing, empty or
			// unparsable value leaves mIncomingAccount null, which getListOfFragments treats as
			// having no preselected account.
			String mIncomingAccountJson = MTActivityUtil.readEncryptedStringFromBundle("constelleration_user",savedInstanceState, this);
			if(mIncomingAccountJson != null && !TextUtils.isEmpty(mIncomingAccountJson)){
				mIncomingAccount = new MTConstellerationUser(new JSONObject(mIncomingAccountJson));
			}
		} catch (JSONException e) {
			MTDebug.log("Constelleration: json exception at constructing user at MTConstellerationLoginActivity " + e.getMessage());
		}
	}


	@Override
	public List<MTListFragment> getListOfFragments() {

		List<MTListFragment> fragments = new ArrayList<MTListFragment>();

		// The auth manager decides from the incoming account, which may be null, whether the user
		// must pick a domain before the login form.
		if(MTConstellerationAuthManager.getInstance().shouldPresentDomainSelection(mIncomingAccount)){
			MTDebug.log("Constelleration: present domain selection");
			final MTConstellerationDomainFragment domainFragment = new MTConstellerationDomainFragment();
			fragments.add(domainFragment);

			final MTConstellerationLoginFragment loginFragment = new MTConstellerationLoginFragment();
			fragments.add(loginFragment);
			
			// Each selection in the domain fragment replaces the domain held by the login fragment
			// created just above.
			domainFragment.setOnDomainListener(new MTConstellerationDomainFragment.MTConstellerationDomainSelectionListener() {
				
				@Override
				public void onDomainSelected(MTAppInfo app) {
					loginFragment.setSelectedDomain(app);
				}
			});
		} else {
			MTDebug.log("Constelleration: present direct login");
			final MTConstellerationLoginFragment loginFragment = new MTConstellerationLoginFragment();
			// The domain is looked up from the incoming account. With no account, or no matching
			// app info, the form gets no preset domain, but it still receives the account whenever
			// there is one.
			MTAppInfo app = null;
			if(mIncomingAccount != null){
				app = MTAppDomainManager.getSharedManager().getAppInfoByAccount(mIncomingAccount.getAccount());
			}
			if(app != null){
				loginFragment.setSelectedDomain(app);
			}
			
			if(mIncomingAccount != null){
				loginFragment.setPreSelectedAccount(mIncomingAccount);
			}
			fragments.add(loginFragment);

		}



		return fragments;
	}

}
