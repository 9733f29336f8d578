/*
 * Lazily created singleton that waits until both connectivity and app start have been reported. It
 * then either syncs dirty data when an account is logged in or starts a login. Both flags only
 * grow from updates; once app start is set, every later connectivity report of true fires the
 * action again.
 */
package org.renbenex.medtracker.network;

import android.content.Context;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.service.MTAuthIntentService;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.service.MTSyncDirtyDataIntentService;

public class MTAuthNetworkManager {

	private static MTAuthNetworkManager _instance = null;
	private boolean mIsConnected = false;
	private boolean mApplicationStarted = false;


	private MTAuthNetworkManager() {
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static MTAuthNetworkManager getInstance() {
		if (_instance==null) {
			_instance = new MTAuthNetworkManager();
		}
		return _instance;
	}
	
	public void networkConnectivityDidUpdate(boolean isConnected) {
		mIsConnected = isConnected;
		MTDebug.breadCrumb("Network connection: "+mIsConnected);
		
		performAction();
	}
	
	public void applicationDidStarted() {
		mApplicationStarted = true;
		MTDebug.breadCrumb("Application Started");
		
		performAction();
	}
		
	protected void performAction() {
		// Both conditions are required, so the order of the two notifications does not matter. The
		// action fires on whichever call completes the pair, and again on any later call while
		// both hold.
		if (mIsConnected && mApplicationStarted) {
			Context mContext = MTApp.getContext();
			
			MTAccountManager accountManager = MTAccountManager.getInstance();
			if (accountManager.isLoggedIn()) {
				MTDebug.breadCrumb("CONNECTED: SYNC DATA");
				MTSyncDirtyDataIntentService.syncDirtyData(mContext);
			} else {
				MTDebug.breadCrumb("CONNECTED: LOGIN");
				MTAuthIntentService.login(mContext);
			}
		}
	}
}
