/*
 * Clears locally stored health data on a background worker thread. wipeData starts the service
 * through an intent routed with the "data_wipe" suffix. onHandleIntent runs the built-in wipe
 * first and then the overridable dataWipe hook. Health data rows and sync dates are deleted only
 * when a health data authority is set, but the last-updated time and the setup completion flag are
 * reset in every case.
 */
package org.renbenex.auth.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTDataWiperIntentService extends IntentService {

	protected static final String ACTION_ID_KEY = "data_wipe_action_id";
	protected static final String DATA_WIPE_ACTION_ID = "data_wipe";

	public static void wipeData(final Context c) {
		doAction(c, DATA_WIPE_ACTION_ID);
	}

	private static void doAction(final Context c, final String action) {
		final Intent intent = MTAuthRouter
				.getIntentWithActionSuffix("data_wipe");
		intent.putExtra(ACTION_ID_KEY, action);
		c.startService(intent);
	}

	public MTDataWiperIntentService() {
		this("MTDataWiperService");
	}

	public MTDataWiperIntentService(final String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Unlike the auth service, the action id's value is not compared: any intent that has
		// extras triggers the wipe.
		if (intent != null && intent.getExtras() != null) {
			_dataWipe();

			// The subclass hook runs after the built-in wipe, so it sees the rows and preferences
			// already cleared.
			dataWipe();

		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return super.onBind(intent);
	}

	private void _dataWipe() {
		Context context = MTApp.getContext();
		// With an empty authority, the provider delete and the sync-date reset are both skipped.
		if (!TextUtils.isEmpty(MTValues.getHealthDataAuthority())) {
			// The selection "_id> ?" with argument "0" matches every row whose id is above zero.
			context.getContentResolver().delete(DBQuery.getHealthDataUri(),
					"_id> ?", new String[] { "0" });
			MTAPIDateManager.clearSyncData(context);
		}
		MTHealthDataUtil.resetHealthDataLastUpdatedTime();
		MTPreferenceUtil.resetSetupCompletion();
	}

	// Hook for additional wipe work; does nothing by default
	public void dataWipe() {
	}

}
