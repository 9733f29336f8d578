/*
 * Reports a change to a notification setting as its type and new setting text.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Map;

public class NotificationStatusEvent extends MixpanelEvent {

	protected static final String NOTIFICATION_STATUS_EVENT_PERM_NAME = "NotificationSettingToggle";
	protected static final String NOTIFICATION_STATUS_EVENT_EVENT_NAME = NOTIFICATION_STATUS_EVENT_PERM_NAME;

	protected String mNotificationType;
	protected String mNotificationSetting;

	public NotificationStatusEvent(String notificationType,
			boolean notificationState) {
		// Maps true to "On" and false to "Off" before delegating, so both constructors store the
		// setting as text.
		this(notificationType, notificationState? "On" : "Off");
	}
	
	public NotificationStatusEvent(String notificationType,
				String notificationSetting) {
		mNotificationType = notificationType;
		mNotificationSetting = notificationSetting;
	}

	@Override
	public String getPermanentName() {
		return NOTIFICATION_STATUS_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return NOTIFICATION_STATUS_EVENT_EVENT_NAME;
	}

	@Override
	protected void populatePropertiesMapping(Map<String, Object> props) {
		props.put("NotificationType", mNotificationType);
		props.put("NotificationSetting", mNotificationSetting);
	}

}
