/*
 * Background service that turns intent extras into a displayed notification. onHandleIntent
 * unpacks the ID, title, message, icons, type, action suffix and optional module JSON.
 * showNotification then parses the module JSON into an MTModule when present and passes everything
 * to MTNotificationUtil.
 */
package org.renbenex.medtracker.notification;

import android.app.IntentService;
import android.content.Intent;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;

public class MTNotification extends IntentService {

	/**
	 * No-argument constructor for the system to instantiate the service; the worker thread gets an
	 * empty name.
	 */
	public MTNotification() {
		super("");
	}

	public MTNotification(String name) {
		super(name);
	}

	/**
	 * Plain form: no type, action suffix or module is attached.
	 */
	public void showNotification(int notification_id, String title,
			String message, int large_icon_res_id, int small_icon_res_id) {

		showNotification(notification_id, title, message, large_icon_res_id,
				small_icon_res_id, null, null, null);
	}

	public void showNotification(int notification_id, String title,
			String message, int large_icon_res_id, int small_icon_res_id,
			String type, String actionSuffix, String module_data) {

		MTModule module = null;

		// When the module JSON fails to parse, the failure is only logged and the notification is
		// still shown with a null module.
		if (module_data != null) {
			try {
				JSONObject json = JSONObjectInstrumentation.init(module_data);

				module = new MTModule(json);
			} catch (Exception e) {

				MTDebug.log("Problem in generating module json "
						+ e.getMessage());
			}
		}

		MTNotificationUtil.showNotification(type, notification_id, title,
				message, large_icon_res_id, small_icon_res_id, module,
				actionSuffix);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// IntentService runs this on its worker thread. A null intent or an intent without extras
		// shows nothing.
		if (intent != null && intent.getExtras() != null) {
			
			// getInt returns 0 for missing ID or icon extras; missing string extras come back as
			// null.
			int id = intent.getExtras().getInt(
					"EXTRA_NOTIFICATION_ID");

			String title = intent.getExtras().getString(
					"EXTRA_NOTIFICATION_TITLE");

			String message = intent.getExtras().getString(
					"EXTRA_NOTIFICATION_MESSAGE");

			int large_icon_res_id = intent.getExtras().getInt(
					"notification_large_icon");

			int small_icon_res_id = intent.getExtras().getInt(
					"notification_small_icon");

			String type = intent.getExtras().getString(
					"extra_notification_type");
			
			String actionSuffix = intent.getExtras().getString(
					"extra_notification_action_suffix");

			String module_data = intent.getExtras().getString(
					"extra_notification_module");
			
			showNotification(id, title, message, large_icon_res_id,
					small_icon_res_id, type, actionSuffix,module_data);
		}
	}
}
