/*
 * Runs app-specific initialization on the IntentService worker thread. The static init(Context)
 * starts the service through an intent routed with the "init" suffix and tagged with an action
 * extra. onHandleIntent then calls the overridable init() hook, whose default does nothing.
 */
package org.renbenex.auth.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.renbenex.auth.route.MTAuthRouter;

public class MTInitIntentService extends IntentService {

	private static final String ACTION_ID_KEY = "init_action_id";
	private static final String INIT_ACTION_ID = "init_action";

	public MTInitIntentService() {
		this("MTInitIntentService");
	}

	public MTInitIntentService(String name) {
		super(name);
	}

	/**
	 * This static overload, which takes a Context, only starts the service, while the no-argument
	 * instance init() is the hook that does the work.
	 */
	public static void init(Context c) {
		doAction(c, INIT_ACTION_ID);
	}

	private static void doAction(Context c, String action) {
		Intent intent = MTAuthRouter
				.getIntentWithActionSuffix("init");
		intent.putExtra(ACTION_ID_KEY, action);
		c.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The action id's value is not checked, so any intent that has extras runs the hook.
		if (intent != null && intent.getExtras() != null) {
			_init();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	private void _init() {
		init();
	}

	// Hook for initialization work; does nothing by default
	public void init() {
	}

}
