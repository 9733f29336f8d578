/*
 * Obtains a GCM registration id for the app's product number. When the id is non-empty, it passes
 * the id to Mixpanel and uploads it through MTGCMNotificationManager. Registration errors are
 * logged rather than thrown, and the empty check alone decides whether the upload happens.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

public class MTRegisterGCMIntentService extends IntentService {
	public static String serviceName = "MTRegisterGCMIntentService";
	private GoogleCloudMessaging gcm;
	private String regId = "";

	public MTRegisterGCMIntentService() {
		super(serviceName);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MTDebug.log(".");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		MTDebug.log(".");

		try {

			// The GoogleCloudMessaging client is created on first use and reused for later intents
			// handled by the same instance.
			if (gcm == null) {

						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());

			}

			String productNumber = MTValues.getProductNumber();

			MTDebug.log("Product Number: " + productNumber);

			regId = gcm.register(productNumber);

		} catch (final IOException ex) {

			MTDebug.log("GCM get register ID exception: " + ex);

		} catch (final NullPointerException e) {

			MTDebug.log("Why.... " + e);

		}

		// If register threw, regId keeps its previous value. That value is empty on a fresh
		// instance, so in that case the upload is skipped.
		if (regId.trim().length() == 0) {

			MTDebug.log("GCM register id empty");

		} else {

			MTMixPanel.registerGCM(regId);

			MTGCMNotificationManager.getInstance().uploadRegId(regId,
					new CompletionListener() {

						@Override
						public void onCompletion(String status) {

							// Only a status of "0", compared without regard to case, is logged as
							// success; other statuses are ignored.
							if (status.equalsIgnoreCase("0")) {
								MTDebug.log("upload registration successful");
							}

						}

					});

		}

	}



	public interface CompletionListener {

		public void onCompletion(String status);

	}

}
