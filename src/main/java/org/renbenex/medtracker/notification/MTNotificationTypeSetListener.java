/*
 * Callback that receives a chosen notification type as a string.
 */
package org.renbenex.medtracker.notification;

public interface MTNotificationTypeSetListener {
    public void onTypeSet(String data);
}
