/*
 * Callback that reports an edited notification title and time together.
 */
package org.renbenex.medtracker.notification;

public interface MTNotificationTypeTimeChangeListener {
    public void onDataChanged(String changedTitle, String changedTime);
}
