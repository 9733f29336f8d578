/*
 * Posts a notification announcing the current pregnancy week, then closes at once. The week comes
 * from the stored due date: Calculator turns it into a pregnancy start date, the whole days from
 * that start to today are counted, and the count is divided by 7. After posting, the week number
 * shown is saved. The notification flag is set whether or not a due date existed, but with no due
 * date nothing is posted and no week is saved.
 */
package org.renbenex.iamexpecting.activity.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Has no screen of its own; it exists only to post the notification when it is started.
 */
public class PregnancyWeekNotification extends Activity {
	
	NotificationCompat.Builder mNotifyBuilder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The launching intent must carry an extras bundle; getLong returns 0 if the key is
        // missing, and the value is passed unchanged to showNotification.
        long notificationTime = getIntent().getExtras().getLong("notification_time");	
		showPregnancyWeekNotification(notificationTime);
		// Finishing right away means the user never sees this activity, only the notification it
		// posted.
		finish();
		
	}	
    
    private void showPregnancyWeekNotification(long notificationTime) {
        // The due date is null until the user has set one, and that case skips the notification
        // below.
        Calendar dueDateInLocal =  MTPreferenceUtil.getDueDate();
        if (dueDateInLocal == null) {
            dueDateInLocal = null;
        } else {
            // Normalizing to midnight makes the day difference count whole calendar days, whatever
            // the stored time of day.
            dueDateInLocal = DateUtil.getLocalMidnight(dueDateInLocal);
        }
	    DateUtil.getLocalMidnight(MTPreferenceUtil.getDueDate());
        Calendar today = DateUtil.getLocalMidnight(DateUtil.getTodayMidnightInLocal()); 
 		
 		// With no due date there is no week to compute, so no notification is posted.
 		if (dueDateInLocal != null) {
 			Calendar pregnancyDateCalendaer = Calculator.calculatePregnancyDate(dueDateInLocal);
			pregnancyDateCalendaer = DateUtil.getLocalMidnight(pregnancyDateCalendaer);
			long differenceInDays = DateUtil.getDifferenceInDays(pregnancyDateCalendaer, today);
			// The cast applies to differenceInDays before the division, and integer division
			// truncates: 45 days gives week 6, 48 gives 6, 49 gives 7.
			int pregnancyNotificationWeek = (int) differenceInDays / 7;
			
			String title = getResources().getString(R.string.new_week_notif_title);
			// The result is prefix, one space, the week number, then the suffix with no space
			// added before it.
			String message = getResources().getString(R.string.new_week_notif_message_prefix)+" "+pregnancyNotificationWeek+getResources().getString(R.string.new_week_notif_message_suffix);
			
	        //Prepare intent which is triggered if the notification is selected
	        Intent i = new Intent("org.renbenex.iamexpecting.activity.notification.PregnancyWeekLandingActivity");
	        i.putExtra("notification_id", C.notif.ID_PREGNANCY_WEEK_NOTIFICATION);
            // Sets the Activity to start in a new, empty task
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        NotificationUtil.showNotification(i, C.notif.ID_PREGNANCY_WEEK_NOTIFICATION, title, message,
	        		((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notif_large_week)).getBitmap(), R.drawable.ic_notif_small_week,
	        		notificationTime);
	       
	        // The saved week number is the same value shown in the message.
	        NotificationUtil.setLastWeeklyNotificationWeek(pregnancyNotificationWeek);
 		}
 		
        // Runs even when no due date was found.
        NotificationUtil.setPregnancyWeekNotification();
    }
}
