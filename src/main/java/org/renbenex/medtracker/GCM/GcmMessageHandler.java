/*
 * Turns an incoming push message into a system notification and, for messages that carry a module,
 * into a cached in-app notification record. onHandleIntent branches on the extras: an "mp_message"
 * extra is shown as a plain notification, while anything else is read as an "alert" body plus an
 * optional "mh" JSON module. In the second branch an MTGCMNotification is built, then added to the
 * MTGCMNotificationManager cache and reported to analytics only when its module is recent, and
 * then shown. Both branches end by calling completeWakefulIntent on the same intent.
 */
package org.renbenex.medtracker.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmMessageHandler extends IntentService {

	String msgTitle;

	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// Messages with an "mp_message" extra skip module parsing entirely, so the text is shown
		// with no module attached and nothing is cached.
		if (intent.getExtras().containsKey("mp_message")) {
			String mp_message = intent.getExtras().getString("mp_message");
			int notificationID = MTNotificationListManager
					.getUniqueNotificationId();
			MTNotificationUtil.showNotification(notificationID, MTValues.getAppName(),
					mp_message, R.drawable.ic_header,
					R.drawable.ic_header, null, null);
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		} else {
			MTGCMNotification notification = new MTGCMNotification();
			String alert = extras.getString("alert");
			MTModule module = null;
			try {
				// A malformed "mh" string lands in the catch below and leaves module null, so the
				// notification is still shown but never cached.
				if (extras.getString("mh") != null) {
					JSONObject jsonMH = JSONObjectInstrumentation
							.init(extras.getString("mh"));
					module = new MTModule(jsonMH);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The same id is stored on the cached record and passed to showNotification below.
			int notificationID = MTNotificationListManager
					.getUniqueNotificationId();
			notification.setModule(module);
			notification.setNotificationTitle(MTValues.getAppName());
			notification.setNotificationBody(alert);
			notification.setNotificationId(notificationID);
			notification.setRead(false);

			// The length check excludes near-empty payloads: "{}" has length 2 and fails, while
			// any longer JSON passes. module is tested first, so getCreatedTime, which reads the
			// module, is never reached with a null module.
			if (module != null && extras.getString("mh").length() > 2) {
				Calendar today = Calendar.getInstance();
				Calendar otherDay = Calendar.getInstance();
				otherDay.setTimeInMillis(notification.getCreatedTime());

				// This is the same 30-day test that
				// MTGCMNotificationHelper.removeExpiredNotification applies, so only modules
				// created within that window are cached and reported.
				if (MTDateUtil.getDifferenceInDays(today, otherDay) <= 30) {
					MTGCMNotificationManager.getInstance()
							.addNotificationToCache(notification);
					// Post to analytics
					List<Object> eventData = new ArrayList<Object>();
					eventData
							.add(new GoogleAnalyticsEvent("ui_action",
									"ActOnNotificationAlert", "ForumNotification"));
					MTInternalEventManager.getInstance().sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_ACT_NOTIFICATION_ALERT, eventData);
				}
			}

			// The notification is shown whether or not it was cached, with the module, possibly
			// null, passed along.
			MTNotificationUtil.showNotification(notificationID,
					MTValues.getAppName(), alert,
					R.drawable.ic_header,
					R.drawable.ic_header, module, null);
			// messageType is read only for this log line.
			MTDebug.log("GCM Received : (" + messageType + ")  "
					+ extras.getString("title"));
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}

	}

}
