package org.renbenex.iamexpecting.model;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.C;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;

public class IAEDAO extends MTQuery implements C.data {

	private static IAEDAO dao = null;
	
	private IAEDAO() {}
	
	/**
	 * Created lazily on first call; the instance holds no state of its own.
	 */
	public static IAEDAO getInstance() {
		if(dao == null) {
			dao = new IAEDAO();
		}
		return dao;
	}

	/**
	 * @param startDate
	 * @param endDate
	 * @param queryListener
	 */
	public void getBabyInfoData(Date startDate, Date endDate, MTQuery.MTHealthDataListListener queryListener) {
		// Queries every field key in the Baby Info section over the range. Results arrive through
		// the listener.
		List<String> keyList = MHDataDefManager.getInstance().getFieldKeys("Baby Info");
		getAllHealthData(keyList, startDate, endDate, queryListener);
	}
	
	/**
	 * @return the latest weight item
	 */
	public MTHealthData getMostRecentWeight() {
		return DBQuery.queryLatest("Weight");
	}

	/**
	 * @param startDate
	 * @param endDate
	 * @return the most recent weight item for a date range
	 */
	public MTHealthData getMostRecentWeightByDateRange(Date startDate, Date endDate) {
		return DBQuery.queryLatestInRange("Weight", startDate, endDate);
	}

	
	/**
	 * @param date
	 * @return the most recent weight prior to the date
	 */
	public MTHealthData getMostRecentWeightPriorToDate(Date date) {
		return DBQuery.queryLatest("Weight", date);
	}
	
}
