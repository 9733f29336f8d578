/*
 * Keeps reminder on/off flags and last-shown markers in the "i_am_expecting_preferences" shared
 * preferences, and uses them to schedule or clear the app's reminders. Each scheduling method
 * checks its flag and that the pregnancy status is DUE. When both hold, it works out a display
 * time and hands it to setNotification, which sets a one-shot wall-clock alarm that starts an
 * activity named by an action string; otherwise it removes the posted notification by id. The
 * daily reminders go through setDailyNotification, which picks today or tomorrow from a stored
 * date string. turnOffAllNotification clears each flag before rerunning its scheduler, so every
 * scheduler takes its cancel branch.
 */
package org.renbenex.iamexpecting.activity.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class NotificationUtil 
{

	/**
	 * Mode 0 is private mode. The weekly reminder defaults to on when its key is absent, while the
	 * other four reminder flags in this class default to off.
	 */
	public static boolean isNotifyWeekly() {
		SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
		return pref.getBoolean("pregnancy_week_reminder", true);
    }
    public static void setNotifyWeekly(boolean isNotifyWeekly) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean("pregnancy_week_reminder", isNotifyWeekly);
    	// apply() updates the in-memory preferences at once and writes to disk in the background,
    	// so a read right after this call in the same process already sees the new value;
    	// turnOffAllNotification depends on that.
    	editor.apply();
    }

    public static boolean isNotifySymptoms() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getBoolean("symptoms_reminder", false);
    }
    public static void setNotifySymptoms(boolean isNotifySymptoms) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean("symptoms_reminder", isNotifySymptoms);
    	editor.apply();
    }

    public static boolean isNotifyPrenatalVitamins() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getBoolean("prenatal_vitamins_reminder", false);
    }
    public static void setNotifyPrenatalVitamins(boolean isNotifyPrenatalVitamins) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean("prenatal_vitamins_reminder", isNotifyPrenatalVitamins);
    	editor.apply();
    }

    public static boolean isNotifyMedications() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getBoolean("medications_reminder", false);
    }
    public static void setNotifyMedications(boolean isNotifyMedications) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean("medications_reminder", isNotifyMedications);
    	editor.apply();
    }

    public static boolean isNotifyBabyKicks() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getBoolean("baby_kicks_reminder", false);
    }
    public static void setNotifyBabyKicks(boolean isNotifyBabyKicks) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean("baby_kicks_reminder", isNotifyBabyKicks);
    	editor.apply();
    }

    /**
     * The default -1 is never a week that setPregnancyWeekNotification schedules for (it only acts
     * on 0..43), so with no stored week the first eligible run schedules for today.
     */
    public static int getLastWeeklyNotificationWeek() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getInt("last_weekly_notification_week", -1);
    }
    public static void setLastWeeklyNotificationWeek(int lastWeeklyNotificationWeek) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt("last_weekly_notification_week", lastWeeklyNotificationWeek);
    	editor.apply();
    }

    /**
     * setDailyNotification compares this value with today's date formatted as "yyyy-MM-dd", so
     * writers must store that exact format for the same-day check to match.
     */
    public static String getLastSymptomsNotificationDate() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getString("last_symptoms_notification_date", "");
    }
    public static void setLastSymptomsNotificationDate(String lastSymptomsNotificationDate) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("last_symptoms_notification_date", lastSymptomsNotificationDate);
    	editor.apply();
    }

    public static String getLastPrenatalsNotificationDate() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getString("last_prenatal_notification_date", "");
    }
    public static void setLastPrenatalsNotificationDate(String lastPrenatalsNotificationDate) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("last_prenatal_notification_date", lastPrenatalsNotificationDate);
    	editor.apply();
    }

    public static String getLastMedicationsNotificationDate() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getString("last_medications_notification_date", "");
    }
    public static void setLastMedicationsNotificationDate(String lastMedicationsNotificationDate) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("last_medications_notification_date", lastMedicationsNotificationDate);
    	editor.apply();
    }

    public static String getLastBabyKicksNotificationDate() {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	return pref.getString("last_baby_kicks_notification_date", "");
    }	
    public static void setLastBabyKicksNotificationDate(String lastBabyKicksNotificationDate) {
    	SharedPreferences pref = MTApp.getContext().getSharedPreferences("i_am_expecting_preferences", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("last_baby_kicks_notification_date", lastBabyKicksNotificationDate);
    	editor.apply();
    }	
    
    /**
     * Schedules the weekly reminder at 11:00: today when the current pregnancy week differs from
     * the last recorded one, otherwise on the day the next week begins.
     */
    public static void setPregnancyWeekNotification() {
        Context context = MTApp.getContext();
        if(isNotifyWeekly()
                && PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.DUE) {
        	Calendar dueDate = null;
        	// The stored due date is moved to local midnight so that day differences below count
        	// whole days.
        	Calendar dueDateInLocal = MTPreferenceUtil.getDueDate();
        	if (dueDateInLocal != null) {
        		dueDate = DateUtil.getLocalMidnight(dueDateInLocal);
        	}
            Calendar today = DateUtil.getLocalMidnight(DateUtil.getTodayMidnightInLocal());
            int week = -1;
            int dayLeft = -1;
            // This first holds today's midnight and serves only as the base for a missing due
            // date; it is replaced by the real start date a few lines down.
            Calendar pregnancyDate =  DateUtil.getLocalMidnight(Calendar.getInstance());
            // With no stored due date, one is assumed 280 days from today and saved. The month
            // passed on is Calendar's zero-based value.
            if (dueDate == null) {
            	dueDate = DateUtil.getLocalMidnight(pregnancyDate);
            	dueDate.add(Calendar.DAY_OF_MONTH, 280);
            	PreferenceUtil.setDueDate(dueDate.get(Calendar.YEAR), dueDate.get(Calendar.MONTH), dueDate.get(Calendar.DAY_OF_MONTH));
            }
            // The pregnancy start date is derived from the due date, again taken at local
            // midnight.
            pregnancyDate = DateUtil.getLocalMidnight(Calculator.calculatePregnancyDate(dueDate));
            // If today is before the start date, week stays -1 and the range check below skips all
            // scheduling and cancelling.
            if (today.before(pregnancyDate)) {
                // future pregnancy
            } else {
                // For example, 17 days since the start gives week 17/7 = 2 and dayLeft 7 - 17%7 =
                // 4, so week 3 begins in 4 days; exactly 14 days gives week 2 and dayLeft 7.
                int daysPassed = (int)DateUtil.getDifferenceInDays(pregnancyDate, today);
                week = daysPassed / 7;
                dayLeft = 7 - daysPassed % 7;
            }

            int lastWeeklyNotificationWeek = getLastWeeklyNotificationWeek();
            // Weeks outside 0..43 leave any existing alarm and notification as they are.
            if ((week >= 0) && (week <= 43)) {
                if(week != lastWeeklyNotificationWeek) {
                	// 11 hours after today's local midnight is 11:00 today. If that time has
                	// already passed, AlarmManager fires the alarm right away.
                	long timeToDisplayNotification = DateUtil.getTodayMidnightInMilliseconds()
                            + 11l * 3600l * 1000l;
                	setNotification(C.notif.ID_PREGNANCY_WEEK_NOTIFICATION, timeToDisplayNotification,
            				"org.renbenex.iamexpecting.activity.notification.PregnancyWeekNotification");
                } else {
                    if(dayLeft > 0) {
                        // With dayLeft 4 this is midnight plus 4 days plus 11 hours, which is
                        // 11:00 on the first day of the next week.
                        long timeToDisplayNotification =
                        		DateUtil.getTodayMidnightInMilliseconds()
                        		+ 24l * 3600l * 1000l * dayLeft
                                + 11l * 3600l * 1000l;
                        setNotification(C.notif.ID_PREGNANCY_WEEK_NOTIFICATION, timeToDisplayNotification,
                				"org.renbenex.iamexpecting.activity.notification.PregnancyWeekNotification");
                        
                    } else {
                    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    	notificationManager.cancel(C.notif.ID_PREGNANCY_WEEK_NOTIFICATION);
                    }
                }
            }
        } else {
        	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	notificationManager.cancel(C.notif.ID_PREGNANCY_WEEK_NOTIFICATION);
        }
    }
    
    /**
     * Builds and posts a notification whose tap starts the given intent. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras. setWhen only
     * sets the displayed timestamp; the notification is posted at once, and posting again with the
     * same id replaces the earlier one.
     */
    public static void showNotification(Intent intent, int id, String alertTitle, String contentText, Bitmap largeIcon, int smallIcon, long timeToDisplayNotification)
    {
        Context context = MTApp.getContext();
        PendingIntent detailsIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder mNotifyBuilder;
        mNotifyBuilder = new NotificationCompat.Builder(context);
        mNotifyBuilder.setContentTitle(alertTitle)
        		.setContentText(contentText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The large icon is only set from Honeycomb (API 11) on
            mNotifyBuilder.setLargeIcon(largeIcon);
            // The small icon is required for the notification to show, so it is set on every API
            // level.
            mNotifyBuilder.setSmallIcon(smallIcon);
        } else {
            mNotifyBuilder.setSmallIcon(smallIcon);
        }
        mNotifyBuilder.setContentIntent(detailsIntent);
        mNotifyBuilder.setWhen(timeToDisplayNotification);
        nm.notify(id, mNotifyBuilder.build());
    }

    /**
     * Each reminder type passes its own action string, so each gets its own pending intent.
     * Setting an alarm again with an equal pending intent replaces the earlier alarm instead of
     * adding a second one. The id and time ride along as extras for the started activity.
     */
    private static void setNotification(int notificationId, long timeToDisplayNotification, String intentString)
    {
    	Context context = MTApp.getContext();
    	
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	Intent i = new Intent(intentString);
        i.putExtra("notification_id", notificationId);
        i.putExtra("notification_time", timeToDisplayNotification);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

        // RTC takes wall-clock milliseconds and does not wake the device; a due alarm fires when
        // the device next wakes.
        alarmManager.set(AlarmManager.RTC, timeToDisplayNotification, pendingIntent);
    }
    
    /**
     * Schedules a reminder at timeOfDay hours, for example 20 for 20:00. If lastNotificationDate
     * is not today's "yyyy-MM-dd" string, it uses today; otherwise it uses tomorrow. With a null
     * context nothing is scheduled.
     */
    private static void setDailyNotification(String lastNotificationDate, long timeOfDay, int notificationId, String intentString) 
    {
    	Context context = MTApp.getContext();

        if(context != null) {

            Calendar now = Calendar.getInstance();

            String todayString = MHDateUtil.formatDate(now.getTime(), "yyyy-MM-dd");

            // This starting value is always overwritten by one of the two branches below.
            long timeToDisplayNotification = new Date().getTime();

            if(!lastNotificationDate.equals(todayString)) {
                timeToDisplayNotification = DateUtil.getTodayMidnightInMilliseconds() + timeOfDay * 3600l * 1000l;
            } else {
            	// Adding a day before taking local midnight gives the start of tomorrow, so the
            	// hour offset lands on the next day.
            	Calendar c = Calendar.getInstance();
            	c.add(Calendar.DAY_OF_MONTH, 1);
            	Calendar tomorrow = DateUtil.getLocalMidnight(c);
            	
            	timeToDisplayNotification = tomorrow.getTimeInMillis() + timeOfDay * 3600l * 1000l;
            }

            setNotification(notificationId, timeToDisplayNotification, intentString);

        }
    }
    
    /**
     * The symptoms reminder is daily at 20:00. When it is disabled or the pregnancy status is not
     * DUE, only the posted notification is removed.
     */
    public static void setSymptomsNotification()
    {
    	Context context = MTApp.getContext();
    	if(isNotifySymptoms()
    			&& PreferenceUtil.getPregnancyStatus() ==
                PreferenceUtil.PREG_FINAL_STATUS.DUE) {
            setDailyNotification(getLastSymptomsNotificationDate(), 20, C.notif.ID_SYMPTOMS_NOTIFICATION, 
            		"org.renbenex.iamexpecting.activity.notification.SymptomsNotification");

        } else {
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	nm.cancel(C.notif.ID_SYMPTOMS_NOTIFICATION);
        }
    }
    
    /**
     * The prenatal vitamins reminder is daily at 12:00 and has its own id and action string.
     */
    public static void setPrenatalsNotification()
    {
    	Context context = MTApp.getContext();
    	if(isNotifyPrenatalVitamins()
    			&& PreferenceUtil.getPregnancyStatus() ==
                PreferenceUtil.PREG_FINAL_STATUS.DUE) {
            setDailyNotification(getLastPrenatalsNotificationDate(), 12, C.notif.ID_PRENATALS_NOTIFICATION, 
            		"org.renbenex.iamexpecting.activity.notification.PrenatalsNotification");

        } else {
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	nm.cancel(C.notif.ID_PRENATALS_NOTIFICATION);
        }
    }
    
    /**
     * The medications reminder is daily at 15:00. It shares that hour with the baby kicks reminder
     * but has a separate id and action, so the two alarms do not replace each other.
     */
    public static void setMedicationsNotification()
    {
    	Context context = MTApp.getContext();
    	if(isNotifyMedications()
    			&& PreferenceUtil.getPregnancyStatus() ==
                PreferenceUtil.PREG_FINAL_STATUS.DUE) {
            setDailyNotification(getLastMedicationsNotificationDate(), 15, C.notif.ID_MEDICATIONS_NOTIFICATION,
            		"org.renbenex.iamexpecting.activity.notification.MedicationsNotification");

        } else {
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	nm.cancel(C.notif.ID_MEDICATIONS_NOTIFICATION);
        }
    }
    
    /**
     * The baby kicks reminder is daily at 15:00, keyed by its own last-shown date.
     */
    public static void setBabyKicksNotification()
    {
    	Context context = MTApp.getContext();
    	if(isNotifyBabyKicks()
    			&& PreferenceUtil.getPregnancyStatus() ==
                PreferenceUtil.PREG_FINAL_STATUS.DUE) {
            setDailyNotification(getLastBabyKicksNotificationDate(), 15, C.notif.ID_BABY_KICKS_NOTIFICATION,
            		"org.renbenex.iamexpecting.activity.notification.BabyKicksNotification");

        } else {
        	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	nm.cancel(C.notif.ID_BABY_KICKS_NOTIFICATION);
        }
    }
    
    /**
     * Each flag is cleared before its scheduler runs, so the scheduler reads false and goes
     * straight to cancelling that notification id.
     */
    public static void turnOffAllNotification()
    {
    	setNotifyWeekly(false);
    	setPregnancyWeekNotification();
    	
    	setNotifySymptoms(false);
    	setSymptomsNotification();
    	
    	setNotifyPrenatalVitamins(false);
    	setPrenatalsNotification();
    	
    	setNotifyMedications(false);
    	setMedicationsNotification();
    	
    	setNotifyBabyKicks(false);
    	setBabyKicksNotification();
    }

}
