package org.renbenex.medtracker.hd;

import java.util.List;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.hd.MHBatch;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * 
 * MTBatch performs batch operation on list of <code> MHHealthData objects with
 * diff granularity at a time. </code>
 * 
 * <code>MTBatch</code> can be used for operation that needs MHHealthData batch save, delete and merge.
 * 
 */
public class MTBatch {

	/**
	 * Saves remotely through MHBatch, then merges the same list into the local database even when
	 * the remote save throws. The local copy is updated either way.
	 */
	public static void save(List<? extends MHHealthData> healthDataList) {

		MTDebug.log("save : datalist size "
				+ (healthDataList != null ? healthDataList.size() : " empty dataList"));

		try {
			MHBatch.save(healthDataList);
		} catch (MHHapiException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}
		DBQuery.merge(healthDataList);
	}

	public static void delete(List<? extends MHHealthData> dataList) {

		MTDebug.log("datalist size " + (dataList != null ? dataList.size() : " empty dataList"));

		// As with save, the list is merged locally afterwards, so a delete the server took is no
		// longer dirty. An MHHapiException from the remote delete is dropped.
		try {
			MHBatch.delete(dataList);
		} catch (MHHapiException e) {
			// Ignore
		}
		DBQuery.merge(dataList);
	}
}
