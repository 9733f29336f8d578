/*
 * Tracks whether the user has become engaged, meaning any registered cohort's saved-data count
 * reached its threshold. The engaged flag and the cohort's analytics name are kept in preferences,
 * so they last across launches. Each registration builds an observer that reports back to this
 * shared instance. Only the first engagement is recorded and passed to the single manager
 * listener.
 */
package org.renbenex.medtracker.analytics.cohort;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Class registers and manages multiple engagedCohorts and notifies listeners.
 */
public class MTEngagedCohortManager implements MTEngagedCohortObserver.MTEngagedCohortListener{

	//singleton pattern
	private static MTEngagedCohortManager _singleton = null;
	private static final Object mutex = new Object();
	/**
	 * Creates the instance lazily under the mutex, so concurrent first calls get the same
	 * instance.
	 */
	public static MTEngagedCohortManager getSharedManager() {
		synchronized (mutex) {
			if(_singleton == null)
                _singleton = new MTEngagedCohortManager();
		}
		return _singleton;
	}
	protected MTEngagedCohortManager() {
    }

	/**
	 * Receives the analytics name of the cohort that first became engaged.
	 */
	public interface MTEngagedCohortManagerListener {
        public void cohortEngaged(final String typeOfEngagedment);
    }

    private static final String EngagedStatusKey = "EngagedStatusKey";
    private static final String EngagedStateKey = "EngagedStateKey";

	//todo get these values when app launches
	public boolean getEngagedStatus() {
		// Defaults to false until the first cohort engages.
		return MTPreferenceUtil.getBooleanForKey(EngagedStatusKey, false);
	}

	protected void setEngagedStatus(boolean engaged) {
		MTPreferenceUtil.setBooleanForKey(engaged, EngagedStatusKey);
	}

    //todo can just call this getTypeOfEngagement
    public String getEngagedState() {
        // Null until a cohort engages, since nothing else sets it.
        return MTPreferenceUtil.getStringForKey(EngagedStateKey, null);
    }

    public void setEngagedState(final String typeOfEngagedment) {
        MTPreferenceUtil.setStringForKey(typeOfEngagedment, EngagedStateKey);
    }


	//todo need to pass in threshold?
	public void registerCohortObservation(String abbr, String dbColumn, String analyticsName) {
		// The observer's constructor registers itself with the health data manager, so no
		// reference is kept here.
		MTEngagedCohortObserver observer = new MTEngagedCohortObserver(abbr, dbColumn, analyticsName);
		observer.registerEngagedCohortListener(this);
	}

	//observer delegate
	@Override
	public void cohortIsEngaged(MTEngagedCohortObserver engagedCohort) {
		// The persisted flag lets only the first engagement record a state and notify, even across
		// launches. The state must be saved before notifyListeners, which reads it back.
		if (this.getEngagedStatus() == false) {
			this.setEngagedStatus(true);
            this.setEngagedState(engagedCohort.mAnalyticsName);
			notifyListeners();
		}
	}

	private MTEngagedCohortManagerListener mListener;
	/**
	 * Holds one listener; registering another replaces the previous one.
	 */
	public void registerEngagedCohortManagerListener(MTEngagedCohortManagerListener listener) {
		mListener = listener;
	}

	protected void notifyListeners() {
		if (mListener != null) {
			mListener.cohortEngaged(getEngagedState());
		}
	}

}
