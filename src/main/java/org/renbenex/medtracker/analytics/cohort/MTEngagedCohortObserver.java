/*
 * Watches one health data field and reports its cohort as engaged once that field's saved-entry
 * count reaches a threshold. Each save triggers a recount, and the result goes to one listener,
 * which in practice is the cohort manager.
 */
package org.renbenex.medtracker.analytics.cohort;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Engaged Cohort class. Types of engaged cohorts contain an analyticsEvent name and databses that can be checked
 * by exceeding a threshold.
 */
public class MTEngagedCohortObserver implements MTHealthDataObservationManager.MTHealthDataObserver {

	protected int mThreshold=5;
    public String mAbbr;
	public String mFieldName; //column name
	public String mAnalyticsName;

	public MTEngagedCohortObserver(String abbr, String dataFieldName, String analyticsName) {
        // The threshold from admin controls replaces the default of 5.
        mThreshold =  MTAdminControlManager.getInstance().getAnalyticsThreshold(abbr);
        mAbbr = abbr;
		mFieldName = dataFieldName;
		mAnalyticsName = analyticsName;
		// Registering here exposes the observer before a listener is set; saves before then reach
		// notifyCohortEngaged with no listener and are dropped.
		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName(dataFieldName, this);
	}

	//todo make this generic listener, notifier
	public interface MTEngagedCohortListener {
		public void cohortIsEngaged(MTEngagedCohortObserver engagedCohort);
	}

	private MTEngagedCohortListener mListener;

	public void registerEngagedCohortListener(MTEngagedCohortListener listener) {
		mListener = listener;
	}

	public void notifyCohortEngaged() {
		if (mListener != null) {
			mListener.cohortIsEngaged(this);
		}
	}

	@Override
	public void onDataSaved(MTHealthData hd) {
		// get count
		int counter;
        // Weight uses the lifetime weight count from preferences, cast to int; other fields count
        // database rows for the column.
        if ("Weight".equals(mFieldName)) {
            counter = (int) MTPreferenceUtil.getWeightLifeTime();
        }
        else {
            counter = DBQuery.getCount(mFieldName);
        }
		// Notifies on every save once the count is at or above the threshold, not just when it
		// crosses it; the manager's persisted flag stops repeat handling.
		if (counter >= mThreshold) {
			notifyCohortEngaged();
		}
	}
	/**
	 * Deletions never lower or re-check engagement.
	 */
	@Override
	public void onDataDeleted() {

	}
}
