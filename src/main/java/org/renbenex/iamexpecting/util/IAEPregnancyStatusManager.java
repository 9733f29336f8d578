/*
 * Holds a single shared list of observers and tells each one when the pregnancy status changes.
 * Callers get the instance lazily, register observers, and call notify with the new status, which
 * is passed to every observer in the order they registered.
 */
package org.renbenex.iamexpecting.util;

import java.util.ArrayList;
import java.util.List;

public class IAEPregnancyStatusManager {
    private static final Object mutex = new Object();
    private static IAEPregnancyStatusManager instance = null;

    public static IAEPregnancyStatusManager getInstance() {
        // Locking on the mutex ensures concurrent first calls create only one instance.
        synchronized (mutex) {
            if (instance == null) {
                instance = new IAEPregnancyStatusManager();
            }

            return instance;
        }
    }

    /**
     * Nothing removes observers, and the same observer registered twice is notified twice.
     */
    protected List<PregnancyStatusObserver> mObservers = new ArrayList<IAEPregnancyStatusManager.PregnancyStatusObserver>();

    protected IAEPregnancyStatusManager() {

    }

    public void registerObserver(PregnancyStatusObserver observer) {
        mObservers.add(observer);
    }

    public void notifyPregnancyStatusChange(
            PreferenceUtil.PREG_FINAL_STATUS updatedStatus) {
        // Observers run one after another on the caller's thread, in registration order.
        for (PregnancyStatusObserver observer : mObservers) {
            observer.pregnancyStatusUpdated(updatedStatus);
        }
    }

    public interface PregnancyStatusObserver {
        public void pregnancyStatusUpdated(PreferenceUtil.PREG_FINAL_STATUS updatedStatus);
    }
}
