/*
 * Runs the database-to-server sync at most about once a minute. syncDirtyData starts the service
 * with an intent from MTAuthRouter tagged with the sync action id. onHandleIntent runs clean only
 * when more than TIME_BETWEEN_SYNCS has passed since the time stored in preferences, and then
 * stores the current time.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDBUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTSyncDirtyDataIntentService extends IntentService {

    protected final static long TIME_BETWEEN_SYNCS = 60 * 1000; // a minute

    protected final static String SYNC_ACTION_ID = "sync_action";
    protected final static String ACTION_ID_KEY = "sync_action_id";
    protected final static String LAST_SYNC_TIME_KEY = "last_sync_time_key";

    public MTSyncDirtyDataIntentService() {
        this("MTSynDirtyDataIntentService");
    }

    public MTSyncDirtyDataIntentService(String name) {
        super(name);
    }

    public static void syncDirtyData(Context c) {
        doAction(c, SYNC_ACTION_ID);
    }

    private static void doAction(Context c, String actionId) {

        // The intent comes from MTAuthRouter using the "sync" action suffix rather than naming
        // this class directly.
        Intent intent = MTAuthRouter.getIntentWithActionSuffix("sync");
        intent.putExtra(ACTION_ID_KEY, actionId);
        c.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MTDebug.breadCrumb("Clean Triggered");
        if (enoughTimePassedSinceLastSync()) {
            clean();
            // The time is saved only after clean returns, so an exception in clean leaves the old
            // time in place and the next trigger tries again.
            saveSyncTime();
        }
    }

    protected void saveSyncTime() {
        saveSyncTime(new Date());
    }

    protected void saveSyncTime(Date date) {
        MTPreferenceUtil.setDateForKey(date, LAST_SYNC_TIME_KEY);
    }

    protected Date getLastSyncTime() {
        Date date = MTPreferenceUtil.getDateForKey(LAST_SYNC_TIME_KEY);
        if (date == null) {
            // With no stored time the epoch is used, so the first trigger always syncs.
            date = new Date(0);
        }

        return date;
    }

    protected boolean enoughTimePassedSinceLastSync() {
        Date lastSync = getLastSyncTime();
        Date now = new Date();

        // The comparison is strictly greater. With a last sync at t, a trigger at t+30000 ms is
        // skipped, one at exactly t+60000 ms is still skipped, and one at t+60001 ms syncs.
        return now.getTime() - lastSync.getTime() > TIME_BETWEEN_SYNCS;
    }

    public void clean() {
        MTDebug.log("Clean, Logged In: " + MTAccountManager.getInstance().isLoggedIn());
        MTDebug.breadCrumb("Data Clean");
        MTDBUtil.syncDBDataToServer();
    }
}
