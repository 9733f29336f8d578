package org.renbenex.medtracker.dataentry;

/**
 * A listener for health data changes on the dataentry screen.
 * 
 */
public interface MTDataEntryHealthDataChangeListener {
    /**
     * On health data changed.
     *
     * @param changedName the changed name
     */
    void onHealthDataChanged(String changedName);
}
