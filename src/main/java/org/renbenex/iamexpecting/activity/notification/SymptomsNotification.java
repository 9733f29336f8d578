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
 * Activity with no UI that posts the symptoms reminder and closes at once. The launching intent
 * must carry extras, or getExtras() returns null and onCreate throws.
 */
public class SymptomsNotification extends Activity {
	
	NotificationCompat.Builder mNotifyBuilder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        long notificationTime = getIntent().getExtras().getLong("notification_time");	
		showSymptomsNotification(notificationTime);
		finish();
		
	}	
    
    private void showSymptomsNotification(long notificationTime) {
        // Today's local date is stored as "yyyy-MM-dd" before the notification is built, so it is
        // already saved if posting throws.
        NotificationUtil.setLastSymptomsNotificationDate(MHDateUtil.formatDateToLocal(DateUtil.getTodayMidnightInLocal().getTime(), "yyyy-MM-dd"));
		
		//Prepare intent which is triggered if the notification is selected
		Intent i = new Intent("org.renbenex.iamexpecting.activity.notification.SymptomsLandingActivity");
		// Same id as the notification id passed below; change both together.
		i.putExtra("notification_id", C.notif.ID_SYMPTOMS_NOTIFICATION);
		// Sets the Activity to start in a new, empty task
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		//Show dailyNotification in the notification area
		NotificationUtil.showNotification(
				i, 
				C.notif.ID_SYMPTOMS_NOTIFICATION, 
				getResources().getString(R.string.symptoms_notif_title), 
				getResources().getString(R.string.symptoms_notif_message), 
				((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notif_large_symptom)).getBitmap(),
				R.drawable.ic_notif_small_symptom,
				notificationTime);

		// Store the flag indicating that the notification has been set
		NotificationUtil.setSymptomsNotification();
    }
}
