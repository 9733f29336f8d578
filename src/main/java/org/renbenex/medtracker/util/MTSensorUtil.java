/*
 * Turns a running step total from the device step counter into a per-day count and saves it as a
 * "Total Steps" health record. Three preference values hold the shared state: the last recorded
 * running total, the total taken as the start of the current day, and the date of the last record.
 * recordStep calls calculateTodayStep, which reads the stored values, before
 * updateAccumulatedCount overwrites them. startStepSensoring schedules two repeating alarms: one
 * starts the step counting service every 15 minutes, and one starts the midnight service once a
 * day. updateMidnightStep then moves the start-of-day baseline forward and sends a steps analytics
 * event.
 */
package org.renbenex.medtracker.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.mixpanel.StepsEvent;
import org.renbenex.medtracker.service.MTRecordMidnightStepCountServices;
import org.renbenex.medtracker.service.MTStepCountingServices;

public class MTSensorUtil {
	
	/**
	 * Compared with a strict greater-than in updateMidnightStep, so a day of exactly 10000 steps
	 * does not count as reaching the goal.
	 */
	private static float DAILY_STEP_GOAL = 10000;
	
	public static boolean isStepCounterSupported(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
	}
	
	/**
	 * Uses only stored values and never reads the sensor, so it reflects the last recorded total.
	 * Example: a stored total of 12500 and a baseline of 9000 give 3500.
	 */
	public static float getStepsForToday(){
		float total_to_now = getLastRecordedStepsTillNow();
		float total_to_yesterday = getLastRecordedStepsTillYesterday();
		
		float total_for_today = total_to_now - total_to_yesterday;
		return total_for_today;
	}
	
	public interface MTSensorUtilQueryStepInDBListener {
	    void onResult(float result);
	}
	
	/**
	 * Runs the query on MHAsyncTask's background step and hands the result to the listener in
	 * onPostExecute. The listener receives -1 when no device step row exists for the date.
	 */
	public static void getPhoneStepInDB(final Date date, final MTSensorUtilQueryStepInDBListener listener){
		MHAsyncTask<Float> steps = new MHAsyncTask<Float>(){

			@Override
			public Float doInBackground() {
				MTHealthData todayStep = DBQuery.queryDeviceSteps(date);
				if(todayStep!=null){
					return todayStep.getValueAsFloat();
				}else {
					return -1f;
				}
			}

			@Override
			public void onPostExecute(Float result) {
				listener.onResult(result);
			}
		};
		steps.execute();
	}
	
	/**
	 * Nothing is stored when calculateTodayStep returns -1, although calculateTodayStep may
	 * already have reset the baselines itself. The row is written only when both preference checks
	 * pass. An existing row for the date is updated in place; otherwise a new device-origin row is
	 * created.
	 */
	public static void recordStep(float steps, Date date) {
		float todaySteps = calculateTodayStep(steps, date);
		if (todaySteps != -1) {
			updateAccumulatedCount(steps, date);
			if (MTPreferenceUtil.isStepCounterEnable()
					&& MTPreferenceUtil.isDBEncryptionVerified2()) {
				MTHealthData existingTodayStep = DBQuery.queryDeviceSteps(date);
				if (existingTodayStep != null) {
					existingTodayStep.setValue(todaySteps);
					existingTodayStep.saveInBackground();
				} else {
					MTHealthData data = new MTHealthData();
					data.setOrigin("device");
					data.setSourceId(MTValues.getAppID());
					data.setDate(date);
					data.setFieldId("Total Steps");
					data.setValue(todaySteps);
					data.saveInBackground();
				}
			}
		}
	}
	
	public static void startStepSensoring(Context context) {
		AlarmManager alarmManager = (AlarmManager)MTApp.getContext().getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(context, MTStepCountingServices.class);
		
		// FLAG_CANCEL_CURRENT replaces any PendingIntent with this request code, and the cancel
		// call removes an alarm already set for it, so repeated calls do not stack alarms.
		PendingIntent pendingIntent = PendingIntent.getService(MTApp.getContext(), MTC.notification.SENSOR_STEP_COUNTER_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		
		NotificationManager nm = (NotificationManager)MTApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(MTC.notification.SENSOR_STEP_COUNTER_ID);
		// The first run is 10 seconds from now, and it then repeats every 900000 ms, which is 15
		// minutes.
		long rightNow = Calendar.getInstance().getTimeInMillis() + 10000L;
		long repeatInterval = 900000L;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, rightNow, repeatInterval, pendingIntent);
		
		String date_time = MHDateUtil.formatDate(new Date(rightNow), "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());
		
		MTDebug.log("Setting Notification: "+date_time+" with repeat_interval at "+repeatInterval);
		
		Intent mIntent = new Intent(context, MTRecordMidnightStepCountServices.class);
		
		PendingIntent mPendingIntent = PendingIntent.getService(MTApp.getContext(), MTC.notification.SENSOR_STEP_COUNTER_MIDNIGHT_RESET, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(mPendingIntent);
		
		nm.cancel(MTC.notification.SENSOR_STEP_COUNTER_MIDNIGHT_RESET);
		// Today's local midnight plus one day plus 1000 ms is one second after the next local
		// midnight, so the daily alarm fires just after each day rolls over.
		long updateTime = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + MTC.time.MILLISECONDS_IN_DAY + 1 * 1000;
		long repeat_interval = MTC.time.MILLISECONDS_IN_DAY;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, updateTime, repeat_interval, mPendingIntent);
	
		String date_time_two = MHDateUtil.formatDate(new Date(updateTime), "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());
		
		MTDebug.log("Setting Reset Notification: "+date_time_two+" with repeat_interval at "+repeat_interval);
		
	}
	
	/**
	 * The last total is read before the baseline is overwritten. The day's count is taken from the
	 * still-old baseline. Only when the day difference is at most 1 does the baseline move up to
	 * the last total, so the new day starts at zero.
	 */
	public static void updateMidnightStep() {
		float last_accumulated_total_recorded = getLastRecordedStepsTillNow();
		float steps_for_day = getStepsForToday();
		Date now = new Date();
		Date lastRecordedDate = getLastRecordedDate();
		long difference = MTDateUtil.getDifferenceInDays(now, lastRecordedDate);
		if(difference <= 1){
			setLastRecordedStepsTillYesterday(last_accumulated_total_recorded);
			setLastRecordedDate(now);
			List<Object> eventData = new ArrayList<Object>();
			// Both goal flags go into the event as "T" or "F".
			boolean dailyGoalWasAchieved = steps_for_day > DAILY_STEP_GOAL;
			boolean firstTimeGoalAchieved = dailyGoalWasAchieved && !MTPreferenceUtil.getBooleanForKey("firstStepGoalMade", false);
			eventData.add(new StepsEvent(new Timestamp(now.getTime()).toString(),steps_for_day, dailyGoalWasAchieved ? "T" : "F", 
			firstTimeGoalAchieved ? "T" : "F" ));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.STEPS_EVENT, eventData);
			// Setting this flag after sending the event makes firstTimeGoalAchieved true on only
			// the first day the goal is passed.
			if(firstTimeGoalAchieved){
				MTPreferenceUtil.setBooleanForKey(true, "firstStepGoalMade");
			}
		}
		
	}
	
	/**
	 * These getters and setters are the only places the three preference keys appear. Each getter
	 * and setter pair must use the identical key string, spelling included.
	 */
	public static float getLastRecordedStepsTillYesterday(){
		return MTPreferenceUtil.getFloatForKey("steps_last_recorded_accumulated_total_from_previous_date");
	}
	
	public static float getLastRecordedStepsTillNow() {
		return MTPreferenceUtil.getFloatForKey("steps_last_recorded_acccumulated_total");
	}
	
	public static Date getLastRecordedDate() {
		return MTPreferenceUtil.getDateForKey("steps_last_recorded_date");
	}
	
	public static void setLastRecordedStepsTillYesterday(float steps){
		MTPreferenceUtil.setFloatForKey(steps, "steps_last_recorded_accumulated_total_from_previous_date");
	}
	
	public static void setLastRecordedStepsTillNow(float steps) {
		MTPreferenceUtil.setFloatForKey(steps, "steps_last_recorded_acccumulated_total");
	}
	
	public static void setLastRecordedDate(Date date) {
		MTPreferenceUtil.setDateForKey(date, "steps_last_recorded_date");
	}
	
	/**
	 * Both totals are set to the same value, so the day's count restarts from zero at this
	 * reading.
	 */
	private static void resetAllSteps(float steps) {
		setLastRecordedStepsTillNow(steps);
		setLastRecordedStepsTillYesterday(steps);
		setLastRecordedDate(new Date());
	}
	
	/**
	 * Returns -1 in two cases: when any stored value is -1 or the date is null, and when more than
	 * a day has passed and the total has dropped. In both cases the baselines are first reset to
	 * the new total. Otherwise it returns the total minus the baseline. Example: a total of 5000
	 * and a baseline of 1000 give 4000.
	 */
	public static float calculateTodayStep(float accumulated_steps, Date date) {
		float todaySteps = -1;
		float last_accumulated_total_from_yesterday = getLastRecordedStepsTillYesterday();
		float last_accumulated_total_recorded = getLastRecordedStepsTillNow();
		Date last_recorded_date = getLastRecordedDate();
		Date now = new Date();
		if(last_accumulated_total_from_yesterday != -1 && last_accumulated_total_recorded != -1 && last_recorded_date != null){
			if (last_recorded_date != null
					&& MTDateUtil.getDifferenceInDays(last_recorded_date,
							new Date()) > 1
					&& accumulated_steps < last_accumulated_total_recorded) {
				resetAllSteps(accumulated_steps);
			} else if (last_recorded_date != null
					&& MTDateUtil.isSameDay(last_recorded_date, new Date())
					&& accumulated_steps < last_accumulated_total_recorded) {

				/**
				 * the sensor total dropped during the same day, so shift the
				 * baseline to keep the steps already counted today
				 */
				float new_yesterday_total_steps = last_accumulated_total_from_yesterday
						- last_accumulated_total_recorded;
				// Worked example: baseline 1000, last total 4000 (3000 counted today), new total
				// 200. The new baseline is 1000 - 4000 = -3000, and today becomes 200 - (-3000) =
				// 3200.
				setLastRecordedStepsTillYesterday(new_yesterday_total_steps);
				todaySteps = accumulated_steps - new_yesterday_total_steps;
			} else {
				todaySteps = accumulated_steps-last_accumulated_total_from_yesterday;
			}
		}else{
			resetAllSteps(accumulated_steps);
		}
		return todaySteps;
	}
	
	/**
	 * Stores the raw total and its date, which the next calculateTodayStep call compares against.
	 */
	private static void updateAccumulatedCount(float accumulated_steps, Date date){
		setLastRecordedDate(date);
		setLastRecordedStepsTillNow(accumulated_steps);
	}
	
}
