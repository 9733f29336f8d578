/*
 * Posts reminder notifications, decides from the message text whether and how to show them, and
 * schedules or cancels their alarms through AlarmManager; it also builds the reminder delete, edit
 * and create dialogs. setupNotificationIntent packs title, message, icons, type and action suffix
 * into extras, and the scheduling methods register that intent with AlarmManager as a service
 * PendingIntent keyed by the notification id. The showNotification overloads chain from the
 * module-level entry down to the Context/Intent overload, which posts through NotificationManager
 * under the same id. The id therefore links the alarm, the posted notification and the entry in
 * MTNotificationListManager. Shared state is the MTNotificationListManager list, the
 * "med_daily_log" counter and the boolean flags in the "mt_preferences" file.
 */
package org.renbenex.medtracker.notification;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTNotificationUtil {
    /**
     * Posts first through the seven-argument overload. Then, only when specialIntervalType
     * resolves to Monthly, it replaces every stored blood sugar model with this id by a copy that
     * has a fresh unique id and the same schedule type, title, time, day of week and week of
     * month, and is marked as requiring notification.
     */
    public static void showNotification(String specialIntervalType, int notificationId, String title,
            String message, int largeIcon, int smallIcon,
            MTModule module, String actionSuffix) {
        showNotification(notificationId, title, message, largeIcon, smallIcon, module, actionSuffix);
        
        if (specialIntervalType != null) {
            MTBloodSugarNotificationModel.BgScheduleType typeEnum = MTBloodSugarNotificationModel.BgScheduleType.getEnumByString(specialIntervalType);
            if (typeEnum == MTBloodSugarNotificationModel.BgScheduleType.Monthly) {
                List<MTNotificationModel> notificationList = MTNotificationListManager.getAllNotifications();
                List<MTNotificationModel> notificationToAdd = new ArrayList<>();
                // Additions and removals are collected here and applied after the loop, so the
                // list returned by getAllNotifications is not changed while it is being iterated.
                List<MTNotificationModel> notificationToRemove = new ArrayList<>(); 
                if (notificationList != null) {
					for (MTNotificationModel model : notificationList) {
						if (notificationId == model.getNotificationId() && model instanceof MTBloodSugarNotificationModel) {
							// Only the id changes from the source model; the schedule fields are
							// copied through the getters, so the copy keeps the same monthly slot.
							MTBloodSugarNotificationModel nextModel = new MTBloodSugarNotificationModel(((MTBloodSugarNotificationModel) model).getBgScheduleType(),
									model.getTitle(), model.getNotificationTime(), MTNotificationListManager.getUniqueNotificationId(), 
									((MTBloodSugarNotificationModel) model).getmNotificationDayOfWeek(), 
									((MTBloodSugarNotificationModel) model).getmNotificationWeekOfMonth(),
									true, "Blood glucose");
							nextModel.setNotificationRequired(true);
							
							notificationToAdd.add(nextModel);
							notificationToRemove.add(model);
						}
					}
					// The copies are added before the originals are removed, and removal passes
					// false, unlike the daily-log and cancel-all paths, which pass true.
					if (notificationToAdd.size() > 0) {
						for (MTNotificationModel newModel : notificationToAdd) {
							MTNotificationListManager.addNotification(newModel);
						}
					}
					if (notificationToRemove.size() > 0) {
						for (MTNotificationModel removeModel : notificationToRemove) {
							MTNotificationListManager.removeNotification(removeModel, false);
						}
					}
                }
            }
        }
        
    }
    
	/**
	 * Builds the launch intent from MTAuthRouter, using the "home" suffix when actionSuffix is
	 * null or empty, then chooses the posting path by message prefix. A1C messages post only on
	 * the last day of the month, and daily-log messages post silently at most twice. A message
	 * that is empty or only whitespace posts nothing, and any other message posts with sound and
	 * vibration.
	 */
	public static void showNotification(int notificationId, String title,
                                        String message, int largeIcon, int smallIcon,
                                        MTModule module, String actionSuffix) {
        Intent intent = MTAuthRouter.getIntentWithActionSuffix(
                MTApp.getContext().getPackageName(), (actionSuffix == null || actionSuffix.length() == 0) ? "home" : actionSuffix);
        
        // The intent is launched from a notification rather than from an activity, and an activity
        // started outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras are added before any branch runs, so every path that posts carries the id, the
        // module and the tracking fields.
        setupExtra(intent, notificationId, module, message);
        
        if (message.startsWith("Your A1C level")) {
        	// A1C reminders only show on the last day of the month
        	long lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        	// getActualMaximum gives the length of the current month. In a 30-day month only day
        	// 30 matches, and on every other day the A1C message is dropped without being posted.
        	long today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        	if (today == lastDay) {
        		showNotification(MTApp.getContext(), intent, notificationId, title, message, largeIcon, smallIcon);
        	}
        } else if (message.startsWith(MTValues.getString(R.string.Android_Category_Make_sure_to_log_your_events_for_today))) {
			// The counter starts at 0 when unset. With count 0 the reminder posts and 1 is stored,
			// with 1 it posts and 2 is stored, and with 2 it posts nothing and the matching
			// daily-log models are removed instead. Nothing in this method resets the counter.
			int count = MTPreferenceUtil.getIntForKey("med_daily_log", 0);
        	if (count < 2) {
        		showNotificationSilently(MTApp.getContext(), intent, notificationId, title, message, largeIcon, smallIcon);
        		count++;
        		MTPreferenceUtil.setIntForKey(count, "med_daily_log");
        	} else {
        		List<MTNotificationModel> notificationList = MTNotificationListManager.getAllNotifications();
        		List<MTNotificationModel> notificationToRemove = new ArrayList<>();
        		if (notificationList != null) {
					for (MTNotificationModel model : notificationList) {
						// Only MTNotificationDailyLogModel entries with this exact id are removed,
						// so other reminders that share the message are left alone.
						if (notificationId == model.getNotificationId() && model instanceof MTNotificationDailyLogModel) {
							notificationToRemove.add(model);
						}
					}
					if (notificationToRemove.size() > 0) {
						for (MTNotificationModel removeModel : notificationToRemove) {
							MTNotificationListManager.removeNotification(removeModel, true);
						}
					}
        		}
        	}
        } else if (message == null || message.trim().length() == 0) {
        } else {
			showNotification(MTApp.getContext(), intent, notificationId, title, message, largeIcon, smallIcon);
		}
    }
	
	/**
	 * Always stores the notification id. The module string is stored only for INTERNAL_LINK
	 * modules. For a non-null message it tags the tracker event and maps known reminder texts to a
	 * second property label.
	 */
	private static void setupExtra(Intent intent, int notificationId, MTModule module, String message) {
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        if (module != null
                && module.getModuleType().equals(
                        MTModule.ModuleType.INTERNAL_LINK))
            intent.putExtra("extra_notification_module",
                    module.toString());

		if (message != null) {

			intent.putExtra("extra_tracker_event_name", "ActOnNotificationAlert");

			// Each check is an exact equals against the string resource in the current locale, so
			// a message with extra text, or one built under another locale, gets no second
			// property. The checks run independently, so if two resources held the same text, the
			// later label would overwrite the earlier one.
			if (message.equals(MTValues.getString(R.string.Android_Category_Time_to_take_your_birth_control_pill))) {
				intent.putExtra("extra_tracker_event_second_property", "BirthControlReminder");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_The_flowers_are_about_to_bloom))) {
				intent.putExtra("extra_tracker_event_second_property", "BeforeFertileWindow");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Get_the_candles_and_smooth_jazz_ready))) {
				intent.putExtra("extra_tracker_event_second_property", "BeforeOvulation");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Aunt_Flo_is_coming_to_town))) {
				intent.putExtra("extra_tracker_event_second_property", "BeforeAPeriod");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Log_your_meals_for_today_Develop_a_regular_pattern_of_healthy_eating_and_eat_3_meals_daily))) {
				intent.putExtra("extra_tracker_event_second_property", "3 Daily Meals");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Log_your_exercise_Get_150_minutes_of_moderate_physical_activityweek))) {
				intent.putExtra("extra_tracker_event_second_property", "Weekly Exercises");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Morning_sunshine_Remember_to_record_your_breakfast))) {
				intent.putExtra("extra_tracker_event_second_property", "Breakfast");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Postlunch_lull_Log_your_lunch_and_stay_on_track))) {
				intent.putExtra("extra_tracker_event_second_property", "Lunch");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Cooking_up_something_good))) {
				intent.putExtra("extra_tracker_event_second_property", "Dinner");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Snack_attack_Dont_forget_to_log_your_snacks))) {
				intent.putExtra("extra_tracker_event_second_property", "Snack");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_On_your_way_to_buns_of_steel_Dont_forget_to_log_your_exercise))) {
				intent.putExtra("extra_tracker_event_second_property", "Daily Exercise");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Guzzle_guzzle_Treat_your_body_to_some_H20))) {
				intent.putExtra("extra_tracker_event_second_property", "Water");
			}

			if (message.equals(MTValues.getString(R.string.Android_Category_Time_for_your_weigh_in))) {
				intent.putExtra("extra_tracker_event_second_property", "Weight");
			}
		}
	}

	/**
	 * Same as the default overload but uses SILENT mode, so the notification has no sound and no
	 * vibration.
	 */
	public static void showNotificationSilently(Context c, Intent intent, int notificationId,
			String title, String message, int largeIcon, int smallIcon) {
		
		showNotification(c, intent, notificationId, title, message, largeIcon, smallIcon, NotificationMode.SILENT);
	}
	
	/**
	 * Uses DEFAULT_ALARM, which adds the default notification sound and a vibration pattern.
	 */
	public static void showNotification(Context c, Intent intent, int notificationId, 
			String title, String message, int largeIcon, int smallIcon) {
		showNotification(c, intent, notificationId, title, message, largeIcon, smallIcon, NotificationMode.DEFAULT_ALARM);	
	}
	
	/**
	 * Chooses only the sound and vibration settings in the final showNotification; every other
	 * notification setting is the same in both modes.
	 */
	public static enum NotificationMode {
		SILENT, DEFAULT_ALARM
	}
	
	/**
	 * Wraps the intent in an activity PendingIntent that uses notificationId as its request code.
	 * FLAG_UPDATE_CURRENT makes a later call with the same id and a matching intent replace the
	 * extras of the existing PendingIntent. The notification is posted under the same id, so
	 * reposting replaces the earlier notification rather than adding another.
	 */
	public static void showNotification(Context c, Intent intent, int notificationId, 
			String title, String message, int largeIcon, int smallIcon, NotificationMode mode) {
		PendingIntent detailsIntent = PendingIntent.getActivity(
				c, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(c);
        // Auto-cancel removes the notification from the shade once the user taps it.
        mNotifyBuilder.setAutoCancel(true);
        // Set the content for Notification 
        mNotifyBuilder.setContentTitle(title)
            .setContentText(message);
            // Set the Notification small icons
        try {
            // getDrawable is called only to test that the small icon id exists. An invalid id
            // throws, and the catch falls back to ic_header.
            c.getResources().getDrawable(smallIcon);
            mNotifyBuilder.setSmallIcon(smallIcon);
		} catch (Exception e) {
			mNotifyBuilder.setSmallIcon(R.drawable.ic_header);
		}
        
		Drawable drawable;
		try {
			// Same check for the large icon, falling back to ic_launcher. The resource must be a
			// BitmapDrawable because of the cast below.
			drawable = c.getResources().getDrawable(largeIcon);
		} catch (Exception e) {
			drawable = c.getResources().getDrawable(R.drawable.ic_launcher);
		}
		if (drawable != null) {
			Bitmap large_icon_bmp =((BitmapDrawable) drawable).getBitmap();
			mNotifyBuilder.setLargeIcon(large_icon_bmp);
		}
		
		mNotifyBuilder.setContentIntent(detailsIntent);
		mNotifyBuilder.setTicker(message);
		// From API 16, BigTextStyle lets the expanded notification show the whole message. Below
		// that, the content text already set is set again and shows a single line.
		if (MTUtil.isAndroidOSAtLeast(16)) {
			mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle()
		    .bigText(message));
			
		} else {
			mNotifyBuilder.setContentText(message);
		}
		
		if (NotificationMode.DEFAULT_ALARM.equals(mode)) {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mNotifyBuilder.setSound(alarmSound);
			// In an Android vibration pattern the first value is the delay before vibrating, so
			// this waits 500 ms and then vibrates for 1500 ms.
			mNotifyBuilder.setVibrate(new long[] { 500, 1500 } );
		} else if (NotificationMode.SILENT.equals(mode)) {
			
		}
		
	    // Gets an instance of the NotificationManager service
	    mNotificationManager =
	        (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Builds the notification and issues it.
	    
	    mNotificationManager.notify(notificationId, mNotifyBuilder.build());
		
    }
    
	/**
	 * Anchors the start at local midnight of the given date plus hour_of_day whole hours; for
	 * example, hour 9 adds 32,400,000 ms. setCustomIntervalNotification then moves that start past
	 * the current time.
	 */
	protected static void setCustomIntervalAtSpecificTimeNotification(
			Date date, long hour_of_day, long repeat_interval,
			int notificationId, String notificationName, Intent intent) {

		final long oneHour = 60 * 60 * 1000;

		long time = MTDateUtil.getLocalMidnight(date).getTime().getTime();
		time += hour_of_day * oneHour;

		setCustomIntervalNotification(time, repeat_interval, notificationId,
				notificationName, intent);
	}
    
    /**
     * Sets a one-shot RTC_WAKEUP alarm at the calendar's time. Any alarm for a matching intent
     * under this id is cancelled first, and any notification already posted with this id is
     * cleared.
     */
    protected static void setExactDateTimeNotification(Calendar calendar, 
			int notificationId, String notificationName, Intent intent) {

		AlarmManager alarmManager = (AlarmManager) MTApp.getContext().getSystemService(
				Context.ALARM_SERVICE);

		// FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so the alarm fires
		// with this intent's extras. Matching ignores extras and uses the intent's action, data
		// and component together with the request code.
		PendingIntent pendingIntent = PendingIntent.getService(MTApp.getContext(),
				notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		
		//cancel pending notification
		NotificationManager nm = (NotificationManager)MTApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);

		long displayTime = calendar.getTimeInMillis();
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, displayTime, pendingIntent);
		String date_time = MHDateUtil.formatDate(new Date(displayTime),
                "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());
        MTDebug.log("Setting Notification: " + notificationId
                + " : " + notificationName + " : " + date_time);

	}
    
	/**
	 * Cancels any earlier alarm and posted notification for this id, then sets a repeating
	 * RTC_WAKEUP alarm. The start is stepped forward by repeat_interval until it is no longer
	 * before now: a start at 08:00 with a one-hour interval at 10:30 becomes 11:00. When the start
	 * is in the past, repeat_interval must be greater than zero for the loop to end.
	 */
	public static void setCustomIntervalNotification(long display_notification_at, long repeat_interval,
			int notificationId, String notificationName, Intent intent) {

		AlarmManager alarmManager = (AlarmManager) MTApp.getContext().getSystemService(
				Context.ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getService(MTApp.getContext(),
				notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		
		//cancel pending notification
		NotificationManager nm = (NotificationManager)MTApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);

		// Move the first display time forward past the current time
		long rightNow = Calendar.getInstance().getTimeInMillis();
		long displayTime = display_notification_at;
		
		// A start equal to the current millisecond is kept, so it fires immediately rather than
		// one interval later.
		while (displayTime < rightNow) {
			displayTime += repeat_interval;
		}

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, displayTime, repeat_interval, pendingIntent);
        String date_time = MHDateUtil.formatDate(new Date(displayTime),
                "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());
        MTDebug.log("Setting Notification: " + notificationId
                + " : " + notificationName + " : " + date_time
                + " with repeat_interval at " + repeat_interval);

	}
    
    /**
     * Treats display_notification_at as milliseconds after today's local midnight and repeats
     * every 24 hours. For an 8-hour offset (28,800,000 ms), at 10:00 the first alarm is set for
     * 08:00 the next day, and at 07:00 it is set for 08:00 today.
     */
    protected static void setDailyNotification(long display_notification_at,
			int notificationId, Intent intent) {
		final long dayMilliseconds = 24 * 60 * 60 * 1000;

		AlarmManager alarmManager = (AlarmManager) MTApp.getContext().getSystemService(
				Context.ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getService(MTApp.getContext(),
				notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		
		//cancel pending notification
		NotificationManager nm = (NotificationManager)MTApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);

		// Start from today's local midnight and move forward a day at a time past the current time
		long rightNow = Calendar.getInstance().getTimeInMillis();
		long todayMidnight = MTDateUtil.getTodayMidnightInLocal()
				.getTimeInMillis();
		long displayTime = todayMidnight + display_notification_at;
		
		while (displayTime < rightNow) {
			displayTime += dayMilliseconds;
		}

		// Repeat the notification every 24 hrs
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, displayTime, dayMilliseconds, pendingIntent);
        String date_time = MHDateUtil.formatDate(new Date(displayTime),
                "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());
        MTDebug.log("Setting Notification: " + notificationId
                + " :  " + date_time + " with repeat_interval at "
                + dayMilliseconds);

	}
    
    /**
     * Reads the flag stored under the id string in "mt_preferences". It is false when the key was
     * never written.
     */
    protected static boolean shouldNotify(String notificationId) {
		return shouldNotify(notificationId, false);
	}

	private static boolean shouldNotify(String notificationId,
			boolean default_value) {
		SharedPreferences preferences = MTApp.getContext().getSharedPreferences(
				"mt_preferences", Context.MODE_PRIVATE);

		return preferences.getBoolean(notificationId, default_value);
	}

	/**
	 * apply writes to disk asynchronously, but SharedPreferences updates its in-memory value at
	 * once, so a following shouldNotify already sees the new value.
	 */
	protected static void setShouldNotify(String notificationId, boolean notify) {

		SharedPreferences preferences = MTApp.getContext().getSharedPreferences("mt_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(notificationId, notify);
		editor.apply();
	}

    
    /**
     * Cancels the alarm and clears the posted notification. The alarm is only removed if the
     * intent matches the scheduled one in action, data and component and was scheduled under the
     * same notificationId.
     */
    public static void cancelNotification(int notificationId, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) MTApp.getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(MTApp.getContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Context c = MTApp.getContext();
        alarmManager.cancel(pendingIntent);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }
    
    /**
     * Copies every model into a separate list before removing any, so removeNotification never
     * changes the list being iterated. Each removal passes true.
     */
    public static void cancelAllExistingReminders() {
        List<MTNotificationModel> notificationList = MTNotificationListManager.getAllNotifications();
        List<MTNotificationModel> notificationToRemove = new ArrayList<>(); 
        if (notificationList != null) {
              for (MTNotificationModel model : notificationList) {
                  notificationToRemove.add(model);
              }
            
            if (notificationToRemove.size() > 0) {
                for (MTNotificationModel model : notificationToRemove) {
                    MTNotificationListManager.removeNotification(model, true);
                }
            }
        }
    }
    
    /**
     * Convenience overload that leaves the type and action suffix extras null.
     */
    protected static Intent setupNotificationIntent(Context c, int notificationId, 
            long notificationTime, int taskType, 
            String title, String message, int largeIcon, int smallIcon) {
        return setupNotificationIntent(c, notificationId, 
                notificationTime, taskType,
                title, message, largeIcon, smallIcon, null, null);

    }
    
    /**
     * Builds the "notification" navigation intent that the scheduling methods hand to
     * AlarmManager. taskType is applied as the intent flags, and the remaining arguments are
     * stored as extras under fixed keys.
     */
    public static Intent setupNotificationIntent(Context c, int notificationId, 
            long notificationTime, int taskType, 
            String title, String message, int largeIcon, int smallIcon, String type, String actionSuffix) {
        Intent intent = MTNavigation.getIntentForAction("notification");
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.putExtra("notification_time", notificationTime);
        intent.setFlags(taskType);
        
        intent.putExtra("EXTRA_NOTIFICATION_TITLE", 
                title);
        intent.putExtra("EXTRA_NOTIFICATION_MESSAGE", 
                message);
        intent.putExtra("notification_large_icon", largeIcon);
        intent.putExtra("notification_small_icon", smallIcon);
        intent.putExtra("extra_notification_type", type);
        intent.putExtra("extra_notification_action_suffix", actionSuffix);
        return intent;
    }
    
    /**
     * Turns the title into a resource name by replacing spaces with underscores, so "Time to eat"
     * looks up Time_to_eat. getIdentifier returns 0 when no string has that name, and then the
     * message falls back to the app name followed by " notification".
     */
    public static String getNotificationMessageByNotificationTitle(Context context, String title) {
    	String formattedTitle = title.replace(" ", "_");
    	
    	int resID = context.getResources().getIdentifier(formattedTitle , "string", context.getPackageName());
    	String message;
    	if (resID != 0) {
    		message = MTValues.getString(resID);
    	} else {
    		message = MTValues.getAppName() + " notification";
    	}
    	
    	return message;
    }

    /**
     * Returns the dialog without showing it. Yes calls onDeleteConfirmed, and Cancel has no
     * listener, so it only dismisses the dialog.
     */
    public static android.app.AlertDialog getNotificationDeletionDialog(Context context, 
            final MTNotificationDeletionListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.Reminder_Delete_Reminder);
        builder.setMessage(R.string.Android_Category_Would_you_like_to_delete_reminder);
        builder.setPositiveButton(R.string.General_Yes, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDeleteConfirmed();
            }
        });
        
        builder.setNegativeButton(R.string.General_Cancel, null);
        return builder.create();
    }
    
    /**
     * Prefills the type and time from the model and lets the model supply the click listeners that
     * edit both fields. Save passes the current text of both fields to the listener without
     * checking it, and Cancel only dismisses.
     */
    public static Dialog getNotificationTypeAndTimeChangePopUp(Context mContext, final MTNotificationModel notificationModel,
            String reminderHeaderTitle, final MTNotificationTypeTimeChangeListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.notification_change_type_and_time_dialog, null);  
        
        final TextView notificationType = (TextView) view.findViewById(R.id.typeText);
        notificationType.setText(notificationModel.getTitle());
        final TextView notificationTime = (TextView) view.findViewById(R.id.timeText);
        // The stored time is in milliseconds and the formatter takes seconds; for example, 08:30
        // is 30,600,000 ms, which becomes 30,600 s.
        long timeInSeconds = notificationModel.getNotificationTime()/1000;
        String timeInStr = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(timeInSeconds);
        notificationTime.setText(timeInStr);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // When a header is given, the title is the header followed by the localized Reminders
        // label; otherwise it is that label alone.
        if (reminderHeaderTitle != null) {
        	builder.setTitle(reminderHeaderTitle + " " + MTValues.getString(R.string.Settings_Reminders));
        } else {
        	builder.setTitle(MTValues.getString(R.string.Settings_Reminders));
        }
        
        
        
        notificationType.setOnClickListener(notificationModel.getTypeChangeListener(mContext, notificationType));
        notificationTime.setOnClickListener(notificationModel.getTimeChangeListener(mContext, notificationTime));  
        
        builder.setPositiveButton(MTValues.getString(R.string.General_Save), new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			listener.onDataChanged(notificationType.getText().toString(), notificationTime.getText().toString());
    			}
    		});
        
        builder.setNegativeButton(MTValues.getString(R.string.General_Cancel), null);
        builder.setView(view);
        Dialog dialog = builder.create();
        return dialog;
    }
    
    /**
     * Both fields start with their header strings as placeholders, and that placeholder text is
     * what marks a field as not yet chosen. Picking a type fills in its default time from
     * defaultTimeMap, but only while the time still shows its placeholder. Save refuses to report
     * until both fields differ from their placeholders.
     */
    public static Dialog getNewNotificationTypeAndTimePopUp(Context mContext, 
            String reminderHeaderTitle,
            final String typeChangeHeader,
            final String timeChangeHeader,
            final List<String> typeChangeList, 
            final HashMap<String, Long> defaultTimeMap, final MTNotificationTypeTimeChangeListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.notification_change_type_and_time_dialog, null);  
        
        final TextView notificationType = (TextView) view.findViewById(R.id.typeText);
        notificationType.setText(typeChangeHeader);
        final TextView notificationTime = (TextView) view.findViewById(R.id.timeText);
        notificationTime.setText(timeChangeHeader);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (reminderHeaderTitle != null) {
        	builder.setTitle(reminderHeaderTitle);
        } else {
        	builder.setTitle(MTValues.getString(R.string.Settings_Reminders));
        }
        
        notificationType.setOnClickListener(MTViewUtil.getTypeChangeListener(mContext, notificationType,
                                                                             typeChangeHeader, -1, typeChangeList,
                                                                             new MTNotificationTypeSetListener() {

                                                                                 @Override
                                                                                 public void onTypeSet(String type) {
                                                                                     // Comparing with the placeholder keeps a time the
                                                                                     // user has already picked from being overwritten
                                                                                     // when the type changes later.
                                                                                     if (notificationTime
                                                                                                 .getText().toString()
                                                                                                 .equals(timeChangeHeader) && defaultTimeMap != null)
                                                                                     {
                                                                                         Long time = defaultTimeMap.get(type);
                                                                                         if (time != null) {
                                                                                             // Map values are times of day in milliseconds and
                                                                                             // are divided by 1000 for the seconds-based
                                                                                             // formatter.
                                                                                             String timeInStr = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(time.longValue()/1000);
                                                                                             notificationTime.setText(timeInStr);
                                                                                         }
                                                                                     }
                                                                                 }
                                                                             }));
        notificationTime.setOnClickListener(MTViewUtil.getTimeChangeListener(mContext, notificationTime, 0, 0));  
        
        builder.setPositiveButton(MTValues.getString(R.string.General_Save), new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			//type or time not selected yet, ask for both before saving
    		    if (notificationType.getText().toString().equals(typeChangeHeader) || notificationTime.getText().toString().equals(timeChangeHeader)) {
    		    	// The builder's Save button dismisses the popup as it does for any
    		    	// AlertDialog, so this alert shows while the listener is not called and the
    		    	// entries are discarded.
    		    	AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            	    
    		    	String alert = MTValues.getString(R.string.Android_Category_Alert);
            	    alertDialog.setTitle(alert);
                    String alertMessage = mContext.getResources().getString(R.string.Android_Category_Please_select_type_and_time_before_saving);
                    alertDialog.setMessage(alertMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                       }
                    });
                    alertDialog.show();
    		    	
    		    } else {
    		    	// Reached only when neither field still holds its placeholder; the listener
    		    	// receives both texts as they are displayed.
    		    	listener.onDataChanged(notificationType.getText().toString(), notificationTime.getText().toString());
    		    }
    			}
    		});
        
        builder.setNegativeButton(MTValues.getString(R.string.General_Cancel), null);
        builder.setView(view);
        Dialog dialog = builder.create();
        return dialog;
    }
    
    /**
     * Starts at today's local midnight plus timeOfDay, then moves into week weekOfMonth and onto
     * the requested weekday. (dayOfWeek % 7) + 1 maps 0 to Calendar.SUNDAY (1) and 6 to SATURDAY
     * (7), and 7 wraps back to Sunday. The result may be on or before now. In that case weeks are
     * added, and weekOfMonth is reduced only for steps that land in a later month. The first such
     * step lands within days 1 to 7, so the date ends on the weekOfMonth-th occurrence of that
     * weekday in the next month.
     */
    public static Calendar getNotificationDateAndTime(int weekOfMonth, int dayOfWeek, long timeOfDay) {
		long timeInMilli = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + timeOfDay;
		
		Calendar nextNotificationDate = Calendar.getInstance();
		nextNotificationDate.setTimeInMillis(timeInMilli);
		//Calendar's day of week need add 1
		nextNotificationDate.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
		nextNotificationDate.set(Calendar.DAY_OF_WEEK, (dayOfWeek % 7) + 1);
		
		Calendar today = Calendar.getInstance();
		if (nextNotificationDate.getTimeInMillis() <= today.getTimeInMillis()) {
			// With weekOfMonth zero or negative the loop does not run, and the past date is
			// returned unchanged.
			while(weekOfMonth > 0) {
				nextNotificationDate.add(Calendar.DAY_OF_MONTH, 7);
				// compare year and month together so the count also works across the new year
				if (nextNotificationDate.get(Calendar.YEAR) * 12 + nextNotificationDate.get(Calendar.MONTH)
						> today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) {
					weekOfMonth--;
				}
				
			}
		}
		return nextNotificationDate;
	}
    
    /**
     * Sets the weekday within the current calendar week at timeOfDay past today's local midnight,
     * using the same 0-based weekday mapping. If that moment is not after now, one week is added.
     * For example, on Wednesday at 10:00 a Monday 08:00 target falls earlier in the week and moves
     * to next Monday.
     */
    public static Calendar getNotificationDateAndTime(int dayOfWeek, long timeOfDay) {
        long timeInMilli = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + timeOfDay;
        
        Calendar nextNotificationDate = Calendar.getInstance();
        nextNotificationDate.setTimeInMillis(timeInMilli);
        //Calendar's day of week need add 1
        nextNotificationDate.set(Calendar.DAY_OF_WEEK, (dayOfWeek % 7) + 1);
        
        Calendar today = Calendar.getInstance();
        if (nextNotificationDate.getTimeInMillis() <= today.getTimeInMillis()) {
            nextNotificationDate.add(Calendar.DAY_OF_MONTH, 7);
        }
        return nextNotificationDate;
    }


 
    
}
