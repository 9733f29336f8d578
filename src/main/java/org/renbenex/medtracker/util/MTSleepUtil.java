/*
 * Supports manual sleep entry and the JSON value stored for a sleep record. The entry dialog
 * offers a start-day and an end-day choice. Picking one opens a time picker that starts at 23:00
 * on the start day or 07:00 on the end day, and the chosen date and time go to SleepTimeListener.
 * generateSleepData stores the duration in seconds, and getEndTime reverses it by adding duration
 * × 1000 ms to the record's start time.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;

public class MTSleepUtil {

	public static interface SleepTimeListener {
		public void onTimeSelected(Date time);
	}

	/**
	 * Only the upper bound of 24 hours is checked, so an end time before the start time also
	 * returns true.
	 */
	public static boolean isSleepIntervalValid(Date startTime, Date endTime) {
		long limit = DateUtils.DAY_IN_MILLIS;
		return (endTime.getTime() - startTime.getTime()) <= limit;
	}

	/**
	 * Defaults the range to yesterday through now.
	 */
	public static AlertDialog getSleepEntryDialog(Activity activity,
			String title, SleepTimeListener listener) {
		return getSleepEntryDialog(activity, title,
				MTDateUtil.getYesterday(), new Date(), listener);
	}

	public static AlertDialog getSleepEntryDialog(
			Context mContext,
			String title,
			final Date startDate,
			final Date endDate,
			final SleepTimeListener listener) {
		SimpleDateFormat sd = MTViewUtil.getSimpleDateFormat("EEE, MMMM d");
		
		MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[2];
		String startDateStr;
		String endDateStr;
		// When the start is yesterday, the end label is prefixed with "Today" whatever day endDate
		// falls on.
		if (MTDateUtil.isSameDay(startDate, MTDateUtil.getYesterday())) {
			startDateStr = MTValues.getString(R.string.Android_Category_Yesterday) + " "
					+ sd.format(MTDateUtil.getYesterday());
			endDateStr = MTValues.getString(R.string.DAHome_Today) + " " + sd.format(endDate);
		} else {
			startDateStr = sd.format(startDate);
			endDateStr = sd.format(endDate);
		}
		final String startDateStrFinal = startDateStr;
		items[0] = new MTAlertDialogListViewItem(startDateStr, true);
		items[1] = new MTAlertDialogListViewItem(endDateStr, true);
		
		int preSelectedIndex = 0;
		// The end item is preselected only when the title equals the localized end-date string.
		if (MTValues.getString(R.string.Android_Category_End_date).equals(title)){
			preSelectedIndex = 1;
		}
		
		AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(mContext, title, items, preSelectedIndex,
				new MTViewUtil.MTSingleSelectAlertDialogListener() {
					
					@Override
					public void onItemSelected(int position, MTInternationalizedString internationalizedChanges) {
						String changes = internationalizedChanges
								.getBaseString();
						
						// The choice is recognized by comparing label text, not position. If both
						// labels are equal, the start branch is always taken.
						if (changes.equals(startDateStrFinal)) {
							Date preSelectedTime = MTDateUtil
										.getDateInParticularHoursAndMinute(startDate,
												23, 0);
							
							MTViewUtil
									.showTimePicker(mContext, preSelectedTime,
											new MTViewUtil.MTDataEntryTimePickerChangeListener() {
												
												@Override
												public void onTimeChanged(long time) {
													// Combines the picked time of day with the chosen
													// day's date.
													Calendar cal = MTDateUtil
															.getDateFromTimeofDay(
																	time,
																	startDate);
													listener.onTimeSelected(cal.getTime());
												}
											});
						} else {
							Date preSelectedTime = MTDateUtil
										.getDateInParticularHoursAndMinute(endDate,
												7, 0);
							MTViewUtil
									.showTimePicker(mContext, preSelectedTime,
										new MTViewUtil.MTDataEntryTimePickerChangeListener() {
											
											@Override
											public void onTimeChanged(long time) {
												Calendar cal = MTDateUtil
														.getDateFromTimeofDay(
													time, endDate);
												listener.onTimeSelected(cal.getTime());
											}
										});
						}
					}
				});
		return dialog;
	}
	
	/*
	 * { "phase": "Sleep", "quality": "Normal", "duration": 6000 }
	 */
	public static JSONObject generateSleepData(Date startTime, Date endTime) {
		// On a JSONException the method returns null instead of a partly filled object.
		JSONObject data = new JSONObject();
		try {
			data.put("phase", "Sleep");
			data.put("quality", "Normal");
			data.put("duration",
					MTDateUtil.getDifferencesInSecond(startTime, endTime));
		} catch (JSONException e) {
			data = null;
		}

		return data;

	}
	
	/**
	 * Returns null when there is no JSON value or no readable duration. Example: a 23:00 start
	 * with a duration of 28800 s ends at 07:00.
	 */
	public static Date getEndTime(MTHealthData data) {
		JSONObject json = data.getValueAsJSON();
		Date date = null;
		if (json != null) {
			try {
				long duration = json.getLong("duration");
				long endTime = data.getDateTime().getTime() + duration * 1000;
				date = new Date(endTime);
			} catch (JSONException e) {
			}
		}
		return date;
	}
	
	public static boolean isSleepEndOnPassInDate(MTHealthData data, Date checkDate) {
		Date endTime = MTSleepUtil.getEndTime(data);
		return MTDateUtil.isSameDay(endTime,
				checkDate);
	}

	public static boolean isSleepStartOnPassInDate(MTHealthData data, Date checkDate) {
		// Uses getDate, while getEndTime starts from getDateTime.
		Date startDate = data.getDate();
		return MTDateUtil.isSameDay(startDate,
				checkDate);
	}
	
}
