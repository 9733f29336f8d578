/*
 * Reacts only to the boot-completed broadcast and ignores any other action that reaches it. It
 * hands the work to a service so the receiver returns at once.
 */
package org.renbenex.iamexpecting.activity.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renbenex.medtracker.debug.MTDebug;

/**
 * The device drops every alarm when it restarts. On BOOT_COMPLETED this starts
 * IAENotificationService, which sets the pregnancy reminders again from the stored switches.
 */
public class IAEBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a null action simply fails the check.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			MTDebug.log("Boot completed: restoring the reminders");
			context.startService(new Intent(context, IAENotificationService.class));
		}
	}
}
