/*
 * Points the received intent at the handler service by setting its component explicitly, so the
 * message extras pass through unchanged. It then starts the service through the wakeful helper.
 */
package org.renbenex.medtracker.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * {@link GcmMessageHandler} while holding a partial wake lock; the handler releases it with
 * completeWakefulIntent().
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName handler = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
		startWakefulService(context, intent.setComponent(handler));
		// Reports success to the sender of the ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}
}
