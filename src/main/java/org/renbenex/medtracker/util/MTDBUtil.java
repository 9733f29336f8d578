package org.renbenex.medtracker.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;

public class MTDBUtil {

    /**
     * Sync the app DB's dirty data tags to the server
     */
    public static void syncDBDataToServer() {
        // Defaults to pages of 100 rows and at most 10 pages, so one call sends up to 1000 dirty
        // rows.
        syncDBDataToServer(100, 10);
    }

    /**
     * Sends dirty rows to the server one page at a time. It stops after maxNumberOfRequests pages,
     * when a page comes back empty, or after a page shorter than pageSize.
     */
    public static void syncDBDataToServer(int pageSize, int maxNumberOfRequests) {

        boolean potentiallyMoreData;
        List<MTHealthData> dirtyData;
        int dataPageIndex = 0;

        dirtyData = DBQuery.getDirtyData(pageSize);

        while (dirtyData.size() > 0 && dataPageIndex < maxNumberOfRequests) {

            // Only a full page suggests more rows remain. A short page is treated as the last one,
            // so the loop breaks without querying again.
            potentiallyMoreData = dirtyData.size() == pageSize;

            MTDebug.breadCrumb("Syncing Dirty Data: " + dirtyData.size()
                    + " requestCount: " + dataPageIndex);

            List<MTHealthData> savedDirtyData = new ArrayList<MTHealthData>();
            List<MTHealthData> deletedDirtyData = new ArrayList<MTHealthData>();

            for (MTHealthData healthData : dirtyData) {
                if (healthData.isDeleted() && TextUtils.isEmpty(healthData.getRenbenexId())) {
                    //we don't need to save or delete this data since it has no RenbeNexId / never got synced
                    healthData.setSavedWithoutFlags(true);
                    DBQuery.merge(healthData);
                } else if (healthData.isDeleted()) {
                    deletedDirtyData.add(healthData);
                } else {
                    savedDirtyData.add(healthData);
                }
            }

            MTDebug.breadCrumb("Saving Dirty Data: "
                    + savedDirtyData.size());
            MTBatch.save(savedDirtyData);

            MTDebug.breadCrumb("Deleting Dirty Data: " + deletedDirtyData.size());
            // Rows that are deleted and have no RenbeNex id were merged above, so they are in
            // neither batch.
            MTBatch.delete(deletedDirtyData);

            if (potentiallyMoreData) {
                dirtyData = DBQuery.getDirtyData(pageSize);
                dataPageIndex++;
            }else{
                break;
            }
        }
    }
}
