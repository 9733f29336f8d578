/*
 * Callback for when a notification deletion has been confirmed.
 */
package org.renbenex.medtracker.notification;

public interface MTNotificationDeletionListener {
	
	void onDeleteConfirmed();

}
