/*
 * Blood-sugar reminder that schedules or cancels its alarm according to a daily, weekly or monthly
 * schedule type. It also supplies a random reminder message picked from a string array. The
 * week-of-month and day-of-week fields feed the date calculation in MTNotificationUtil, and mType
 * selects which schedule applies.
 */
package org.renbenex.medtracker.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTBloodSugarNotificationModel extends MTNotificationModel {

	/**
	 * Stored and exposed through accessors; updateNotification itself does not read it.
	 */
	boolean mNeedNextMonthNotification;
	int mNotificationWeekOfMonth;
	int mNotificationDayOfWeek;
	BgScheduleType mType;
	
	
	
	public BgScheduleType getBgScheduleType(){
		return mType;
	}
	
	public void setBgScheduleType(BgScheduleType type){
		 mType=type;
	}
	
	public MTBloodSugarNotificationModel(){		
	}
	
	/**
	 * Full constructor; the category is always Type.BG, and the schedule fields are stored for use
	 * by updateNotification.
	 */
	public MTBloodSugarNotificationModel(BgScheduleType type, String title, long notificationTime,
			int notificationId, int notificationDayOfWeek, int notificationWeekOfMonth, 
			boolean needNextMonthNotification, String suffix) {
		
		super(title, notificationTime, notificationId, Type.BG, suffix);
		
		mNeedNextMonthNotification = needNextMonthNotification;
		mNotificationDayOfWeek = notificationDayOfWeek;
		mNotificationWeekOfMonth = notificationWeekOfMonth;
		mType = type;
	}
	
	/**
	 * Short form: mType and the schedule fields stay at their defaults, so updateNotification
	 * needs setBgScheduleType to be called first.
	 */
	public MTBloodSugarNotificationModel(String title, long notificationTime, int id) {
		super(title, notificationTime, id, MTNotificationModel.Type.BG, "");
	}

	public boolean ismNeedNextMonthNotification() {
		return mNeedNextMonthNotification;
	}

	public void setmNeedNextMonthNotification(boolean mNeedNextMonthNotification) {
		this.mNeedNextMonthNotification = mNeedNextMonthNotification;
	}

	public int getmNotificationDayOfWeek() {
		return mNotificationDayOfWeek;
	}

	public void setmNotificationDayOfWeek(int mNotificationDayOfWeek) {
		this.mNotificationDayOfWeek = mNotificationDayOfWeek;
	}

	public int getmNotificationWeekOfMonth() {
		return mNotificationWeekOfMonth;
	}

	public void setmNotificationWeekOfMonth(int mNotificationWeekOfMonth) {
		this.mNotificationWeekOfMonth = mNotificationWeekOfMonth;
	}

	@Override
	public void updateNotification(boolean isFromDeleteAction) {
		
		// The same intent is used both to schedule and to cancel, so the cancel matches the alarm
		// that was set.
		Intent intent = retrieveIntent();
		
		// mType must not be null here, because a switch on a null enum throws
		// NullPointerException.
		switch (mType) {
		case Daily:
			if(!isFromDeleteAction)
				MTNotificationUtil.setDailyNotification(notificationTime, getNotificationId(), intent);
			else
				MTNotificationUtil.cancelNotification(getNotificationId(), intent);
			break;

		case Weekly:
			if(!isFromDeleteAction){
				// One week in milliseconds: 7 × 86,400,000 = 604,800,000, which still fits in an
				// int before it is widened to long.
				long repeatInterval =  7 * 86400000;
				// Computes the next date that falls on mNotificationDayOfWeek at the stored time,
				// and the repeat interval runs on from there.
				Calendar nextNotificationDate = MTNotificationUtil.getNotificationDateAndTime(mNotificationDayOfWeek, 
					notificationTime);
				MTNotificationUtil.setCustomIntervalNotification(nextNotificationDate.getTimeInMillis(),
						repeatInterval, getNotificationId(), "BG_reminder_weekly", intent);
				}
			else
				MTNotificationUtil.cancelNotification(getNotificationId(), intent);
			break;
		// Monthly falls through with default, so any other value is scheduled as monthly. Because
		// the repeat is not fixed, one exact date is set here instead.
		case Monthly:
		default:
			if(!isFromDeleteAction){
				Calendar nextNotificationDate = MTNotificationUtil.getNotificationDateAndTime(mNotificationWeekOfMonth, 
					mNotificationDayOfWeek, notificationTime);
				MTNotificationUtil.setExactDateTimeNotification(nextNotificationDate, getNotificationId(),
						"BG_reminder_monthly", intent);
				}
			else
				MTNotificationUtil.cancelNotification(getNotificationId(), intent);
			break;
		}
	}

	@Override
	public String getNotificationMessage() {

		ArrayList<String> strings = MTValues.getStringArrayAsList(R.array.bg_reminder_msg);
		Random rand = new Random();
		// nextInt(6) yields 0 to 5, so bg_reminder_msg must contain at least six entries. Any
		// entries beyond the sixth are never chosen.
		int randomNumber = rand.nextInt(6);
		
		return strings.get(randomNumber);
	}


	public enum BgScheduleType {
		Monthly("Month"), Weekly("Week"), Daily("Day");

		private final String name;

		private BgScheduleType(String s) {
			name = s;
		}

		public String toString() {
			return this.name;
		}

		/**
		 * Matches against the constant name such as "Weekly", not the toString label such as
		 * "Week". It returns null when nothing matches, and a null code throws.
		 */
		public static BgScheduleType getEnumByString(String code) {

			for (BgScheduleType e : BgScheduleType.values()) {
				if (code.equals(e.name()))
					return e;
			}
			return null;
		}

	}
	
	
	@Override
	public View.OnClickListener getTypeChangeListener(final Context context, final TextView typeView) {
		return null;
	}

	@Override
	public View.OnClickListener getTimeChangeListener(final Context context, final TextView timeView) {
		return null;
	}
	
	/**
	 * Returns the constant name, for example "Daily", which is the form getEnumByString accepts.
	 */
	@Override
	public String retrieveIntervalType(){
		return mType.name();
	}
}
