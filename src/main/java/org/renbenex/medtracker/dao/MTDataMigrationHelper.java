package org.renbenex.medtracker.dao;

import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

public class MTDataMigrationHelper {

	/**
	 * This method reads all "Generic Exercise" data, sets each exercise
	 * duration again from its raw value and saves it back.
	 */
	public static void convertExerciseMinuteFromSecondsToMinute()
	{
		List<MTHealthData> datas = DBQuery.queryAll("Generic Exercise");
		
		if (datas != null) {
			
			for (MTHealthData data : datas) {
				
				// A record that fails to parse is only logged; the other records are still
				// rewritten.
				try {
					MTGenericExerciseData exercise_data = new MTGenericExerciseData(data);
					
					float minutes = exercise_data.getExerciseDurationAsRawValue();
					
					exercise_data.setExerciseDuration(minutes);
				
					exercise_data.saveInBackground();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}

	
	
	public static void fixTimeOfDayValues() {
		// A null field id, the full date range and no limit select every record.
		List<MTHealthData> datas = DBQuery.queryAll(null, 
				MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(), Integer.MAX_VALUE, "", true);
		
		if (datas != null) {
			
			for (MTHealthData data : datas) {
				
				long time_of_day = data.getTimeOfDay();
				
				// values of a day or more are taken as milliseconds and converted to seconds
				if (time_of_day >= 60L * 60L * 24L) { // a day in seconds
					// For example 3,600,000 is read as milliseconds and saved as 3600 seconds.
					// Values below a day are not saved again.
					data.setTimeOfDay(time_of_day / 1000L);
					
					data.saveInBackground();
				}
				
			}
			
		}
	}
	
	
}
