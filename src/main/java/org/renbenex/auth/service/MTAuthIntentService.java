/*
 * Runs a login attempt on the IntentService worker thread. The static login call builds an intent
 * routed with the "login" suffix, tags it with the auth action id and starts the service.
 * onHandleIntent passes control to _login only when that id is present. _login logs in through the
 * account manager if no one is logged in, and clears both cookie stores when that fails. In every
 * case it then notifies observers of the auth URI.
 */
package org.renbenex.auth.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.CookieManager;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTCookieManager;

public class MTAuthIntentService extends IntentService {

	protected static final String ACTION_ID_KEY = "auth_action_id";
	protected static final String AUTH_ACTION_ID = "auth_action";

	public static void login(final Context c) {
		doAction(c, AUTH_ACTION_ID);
	}

	private static void doAction(final Context c, final String action) {
		final Intent intent = MTAuthRouter
				.getIntentWithActionSuffix("login");
		// onHandleIntent looks for this extra, so an intent started without it never reaches
		// _login.
		intent.putExtra(ACTION_ID_KEY, action);
		c.startService(intent);
	}

	public MTAuthIntentService() {
		this("MTAuthIntentService");
	}

	public MTAuthIntentService(final String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			final String action_id = intent.getExtras().getString(
					ACTION_ID_KEY);
			// A missing or different action id does nothing and leaves no breadcrumb.
			if (AUTH_ACTION_ID.equals(action_id)) {
				_login();
			}
		} else {
			// Reached when the intent is null or carries no extras.
			MTDebug.breadCrumb("AuthIntentService: Null Intent Data");
		}

	}

	@Override
	public IBinder onBind(final Intent intent) {
		return super.onBind(intent);
	}

	protected void _login() {
		MTDebug.breadCrumb("Login Service");
		if (!MTAccountManager.getInstance().isLoggedIn()) {
			MTDebug.breadCrumb("Not logged in");

			boolean success = MTAccountManager.getInstance().login();

			MTDebug.breadCrumb("Login Service Status: " + success);

			// On failure, both the WebView cookie store and MTCookieManager are reset, so neither
			// keeps cookies from the failed attempt.
			if (!success) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				MTCookieManager.resetCookies();
			}
		}
		// Reached whether the user was already logged in, the login succeeded or it failed, so
		// observers of the auth URI can recheck the state each time.
		getContentResolver().notifyChange(MTC.uri.getAuthURI(), null);
	}

}
