/*
 * Schedules all five pregnancy reminders when the base notification service requests it, in the
 * same order as the status observer registered in SplashActivity.
 */
package org.renbenex.iamexpecting.activity.notification;

import org.renbenex.medtracker.notification.MTNotificationService;

public class IAENotificationService extends MTNotificationService {

	@Override
	public void setNotifications() {
		NotificationUtil.setPregnancyWeekNotification();
		NotificationUtil.setSymptomsNotification();
		NotificationUtil.setPrenatalsNotification();
		NotificationUtil.setMedicationsNotification();
		NotificationUtil.setBabyKicksNotification();
	}
}
