/*
 * Records, for each server sync query, when its data was last fetched, in a content provider sync
 * table keyed by a hash of the query's dates and field ids. The getter reads that row and falls
 * back to a minimum time from MTSyncUtil when the row is missing or not positive. The setter
 * updates the row if present or inserts it, and clearSyncData deletes every row. The table URI is
 * built once and shared by all calls.
 */
package org.renbenex.medtracker.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTSyncUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTAPIDateManager {

    /**
     * Built on first use and guarded by sync_uri_mutex so concurrent first calls create it only
     * once.
     */
    private static Uri mSyncUri = null;
    private final static Object sync_uri_mutex = new Object();

    /**
     * Lazily builds the content provider URI of the sync table.
     *
     * @return URI for syncing data from the custom content provider
     */
    private static Uri getSyncUri() {
    	synchronized (sync_uri_mutex) {
			if (mSyncUri == null) {
			    mSyncUri = Uri.parse("content://" + MTValues.getHealthDataAuthority() + "/mt_sync");
			}
		}
        return mSyncUri;
    }

    public static Date getLastServerQueryTime(Context ctx, Date start_date, Date end_date, List<String> fieldIds) {
        // The setter derives the key with the same call, so a read and a write for the same range
        // and fields meet on one row.
        String query_hash = MTSyncUtil.generateQueryHash(start_date, end_date, fieldIds);
        Cursor cursor = ctx.getContentResolver().query(getSyncUri(), null, "sync_key = ?", new String[]{query_hash}, null);

        // A value of -1 means no row was found; it is replaced below together with stored zeros.
        long lastUpdatedAtMillis = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastUpdatedAtMillis = cursor.getLong(cursor.getColumnIndex("updated_at"));
            }
            cursor.close();
        }

        // For example, a missing row leaves -1 and a stored 0 fails this test too; both return the
        // query minimum.
        if (lastUpdatedAtMillis <= 0) {
            lastUpdatedAtMillis = MTSyncUtil.getMinLastUpdatedAtForQuery();
        }

        Date lastSyncDate = new Date(lastUpdatedAtMillis);
        MTDebug.log("GETTING LAST SYNC TIME: " + lastSyncDate);
        return lastSyncDate;
    }

    public static void setLastServerQueryTime(Context ctx, Date start_date, Date end_date, List<String> fieldIds, Date lastUpdatedAt) {
        MTDebug.log("SETTING LAST SYNC TIME: " + lastUpdatedAt);

        String query_hash = MTSyncUtil.generateQueryHash(start_date, end_date, fieldIds);

        // Queried only to learn whether the key already has a row.
        Cursor cursor = ctx.getContentResolver().query(getSyncUri(), null, "sync_key = ?", new String[]{query_hash}, null);
        ContentValues cv = new ContentValues();
        cv.put("sync_key", query_hash);
        // Stored as epoch milliseconds, matching the getLong read in the getter.
        cv.put("updated_at", lastUpdatedAt.getTime());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ctx.getApplicationContext().getContentResolver()
                	.update(getSyncUri(), cv, "sync_key = ?", new String[]{query_hash});
                MTDebug.log("UPDATE CURSOR");
            } else {
                ctx.getApplicationContext().getContentResolver()
                	.insert(getSyncUri(), cv);
            }
            cursor.close();
        } else {
            // A null cursor is treated as a missing row, so a new one is inserted.
            ctx.getApplicationContext().getContentResolver()
            	.insert(getSyncUri(), cv);
        }
    }
    
    /**
     * Removes all rows from the sync table.
     * 
     * This table records the dates we last successfully sync data for a 
     * given query.
     * 
     * @param ctx
     */
    public static void clearSyncData (Context ctx) {
    	// The selection "1" is always true, so every row is removed.
    	ctx.getContentResolver().delete(MTAPIDateManager.getSyncUri(), "1", null);
    }
}
