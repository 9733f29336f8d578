package org.renbenex.iamexpecting.activity.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;

/**
 * Activity with no UI that posts the medications reminder and closes at once. The launching intent
 * must carry extras, or getExtras() returns null and onCreate throws.
 */
public class MedicationsNotification extends Activity {
	
	NotificationCompat.Builder mNotifyBuilder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        long notificationTime = getIntent().getExtras().getLong("notification_time");	
		showMedicationsNotification(notificationTime);
		finish();
		
	}	
    
    private void showMedicationsNotification(long notificationTime) {
        // Today's local date is stored as "yyyy-MM-dd" before the notification is built, so it is
        // already saved if posting throws.
        NotificationUtil.setLastMedicationsNotificationDate(MHDateUtil.formatDateToLocal(DateUtil.getTodayMidnightInLocal().getTime(), "yyyy-MM-dd"));
		
		//Prepare intent which is triggered if the notification is selected
		Intent i = new Intent("org.renbenex.iamexpecting.activity.notification.MedicationsLandingActivity");
		// Same id as the notification id passed below; change both together.
		i.putExtra("notification_id", C.notif.ID_MEDICATIONS_NOTIFICATION);
		// Sets the Activity to start in a new, empty task
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		//Show dailyNotification in the notification area
		NotificationUtil.showNotification(
				i, 
				C.notif.ID_MEDICATIONS_NOTIFICATION, 
				getResources().getString(R.string.medications_notif_title), 
				getResources().getString(R.string.medications_notif_message), 
				((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notif_large_med)).getBitmap(),
				R.drawable.ic_notif_small_med,
				notificationTime);

		// Store the flag indicating that the notification has been set
		NotificationUtil.setMedicationsNotification();
    }
}
