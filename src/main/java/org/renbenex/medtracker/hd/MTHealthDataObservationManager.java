/*
 * Keeps one shared registry of observers and sends them save and delete events for health data
 * records. Observers register either for one field id or generically for every record.
 * notifyObservers first calls the observers mapped to the record's field id, then every generic
 * observer. Each observer list is a CopyOnWriteArrayList, so iterating it during notification
 * works on a snapshot. The map of field lists is a plain HashMap, and only getSharedManager takes
 * a lock.
 */
package org.renbenex.medtracker.hd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MTHealthDataObservationManager {

	private static MTHealthDataObservationManager _singleton = null;

	private final static Object mutex = new Object();

	protected Map<String, List<MTHealthDataObserver>> mMappedObservers = new HashMap<String, List<MTHealthDataObserver>>();

	protected List<MTHealthDataObserver> mGenericObservers = new CopyOnWriteArrayList<MTHealthDataObserver>();

	public static MTHealthDataObservationManager getSharedManager() {
		// The instance is created lazily under a static lock, so concurrent first calls all get
		// the same object.
		synchronized (mutex) {
			if (_singleton == null) {
				_singleton = new MTHealthDataObservationManager();
			}

			return _singleton;
		}
	}

	private MTHealthDataObservationManager() {

	}

	/**
	 * Unlike registerGenericObserver, this does not skip duplicates: registering the same observer
	 * twice for a field makes it receive each event twice.
	 */
	public void registerObserverForFieldName(String fieldName, MTHealthDataObserver observer) {

		List<MTHealthDataObserver> observers = mMappedObservers.get(fieldName);

		if (observers == null) {
			observers = new CopyOnWriteArrayList<MTHealthDataObserver>();
		}

		observers.add(observer);

		// The put matters only when the list was just created; for an existing list it stores the
		// same reference again.
		mMappedObservers.put(fieldName, observers);
	}

	public void unregisterObserverForFieldName(String fieldName, MTHealthDataObserver observer) {
		if (fieldName != null) {
			List<MTHealthDataObserver> observers = mMappedObservers.get(fieldName);

			if (observers != null) {
				observers.remove(observer);
				mMappedObservers.put(fieldName, observers);
			}
		}
	}

	public void registerGenericObserver(MTHealthDataObserver observer) {
		if (observer != null && !mGenericObservers.contains(observer)) {
			mGenericObservers.add(observer);
		}
	}

	public void unregisterGenericObserver(MTHealthDataObserver observer) {
		mGenericObservers.remove(observer);
	}

	/**
	 * healthData must be non-null. Field-specific observers always run before the generic ones.
	 */
	protected void notifyObservers(MTHealthData healthData) {
		List<MTHealthDataObserver> observersForField = mMappedObservers.get(healthData.getFieldId());
		notifyObservers(healthData, observersForField);

		notifyObservers(healthData, mGenericObservers);
	}

	private void notifyObservers(MTHealthData healthData, List<MTHealthDataObserver> observers) {
		if (observers != null) {
			for (MTHealthDataObserver observer : observers) {
				// The deleted flag picks the callback, and onDataDeleted receives no record.
				if (healthData.isDeleted()) {
					observer.onDataDeleted();
				} else {
					observer.onDataSaved(healthData);
				}
			}
		}
	}

	public interface MTHealthDataObserver {
		public void onDataSaved(MTHealthData healthData);

		public void onDataDeleted();
	}
}
