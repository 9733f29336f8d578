/*
 * Started service that reports network connectivity to MTAuthNetworkManager. It checks once when
 * created and then again on every system connectivity-change broadcast. Clients cannot bind to it.
 */
package org.renbenex.medtracker.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

public class MTNetworkObserverService extends Service{

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs through start
		// requests.
		return null;
	}

	@Override
	public void onCreate() {

		//check the connection and login state right away
		checkNetwork_AuthStatus_AttemptLogin(MTApp.getContext());

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		MTDebug.breadCrumb("MTNetworkObserverService Started");

		// The receiver re-checks the connectivity state itself instead of reading it from the
		// broadcast intent, so the same check path serves both the first check and later updates.
		BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MTDebug.log("Internet connection changed");
				checkNetwork_AuthStatus_AttemptLogin(MTApp.getContext());
			}
		};
		IntentFilter mNetworkStateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);

		// START_STICKY asks Android to recreate the service after it is killed, and creation
		// reruns the first connectivity check in onCreate.
		return START_STICKY;

	}

	protected void checkNetwork_AuthStatus_AttemptLogin(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A null active network means there is no connection, so this yields false; a network that
		// is still connecting already counts as connected.
		boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

		MTAuthNetworkManager.getInstance().networkConnectivityDidUpdate(isConnected);
	}

}
