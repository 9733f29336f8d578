/*
 * Supplies a steps progress bar with the current step count and the daily steps goal through a
 * listener callback. updateHealthDataAndGoal loads goal records across all time, takes the most
 * recently updated one or falls back to defaultGaol, then chains into updateDB. updateDB loads
 * step records for mDate, takes the latest-updated value or 0, and passes value and goal to the
 * listener. Save and delete events from health data observation rerun only updateDB and reuse the
 * cached stepsGoal, so updateHealthDataAndGoal must finish first or the listener sees a goal of 0.
 */
package org.renbenex.medtracker.controller;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * 
 *         This is helper class to provide common logic for the steps dashboard
 *         progress bar. It queries the db for the steps data and goal and
 *         notifies its data listener.
 * 
 * 
 */
public class MTStepsDashboardProgressBarController implements MTHealthDataObservationManager.MTHealthDataObserver {
	
	/**
	 * Static and non-final, so the field id is shared by every instance; updateDB does nothing
	 * while it is null.
	 */
	public static String mFieldID = "Total Steps";
	public static String mGoalID = "Goal Daily Steps";
	/**
	 * Goal used when no goal record is found.
	 */
	private float defaultGaol = 10000;

	private MTStepsDashboardProgressBarDataListener mDataListener;

	/**
	 * Cached between refreshes; updateDB reads it without reloading, and it stays 0 until a goal
	 * query returns.
	 */
	private float stepsGoal;
	private float stepsValue;
	private Context mContext;
	/**
	 * Set once at construction and passed as the only date to the steps query, so later refreshes
	 * keep using that moment.
	 */
	private Date mDate = new Date();
	
	public MTStepsDashboardProgressBarController(Context context, MTStepsDashboardProgressBarDataListener dataListener) {
		super();
		mContext = context;
		mDataListener = dataListener;
	}
	
	@Override
	public void onDataSaved(MTHealthData healthdata) {
		// Only the step value is reloaded here; the goal keeps its cached value.
		updateDB();
	}

	@Override
	public void onDataDeleted() {
		updateDB();
	}
	
	public void onAddPressed() {

	}


	public void updateHealthDataAndGoal() {
		MTQuery.getAllHealthData(mGoalID, MTDateUtil.getBeginningOfTime(),
				MTDateUtil.getEndOfTime(), new MTQuery.MTHealthDataListListener() {

					@Override
					public void onHealtHData(List<MTHealthData> dataArray,
							boolean anyLocalData) {
						// Sorted by update time, newest first, so get(0) below takes the
						// latest-updated goal record as the daily goal.
						Collections.sort(dataArray, new Comparator<MTHealthData>() {
				            public int compare(MTHealthData obj1, MTHealthData obj2) {
				                // ## Descending order
				            	return new Date(obj2.getUpdatedAt()).compareTo(new Date(obj1.getUpdatedAt()));
				            }
				        });
						 // Stays null when the list is empty, which selects the default goal
						 // below.
						 MTHealthData healthData = null;
						if (dataArray != null ) {
							if (dataArray.size() > 0) {
								healthData = dataArray.get(0);
								stepsGoal = getGoal(healthData);
								
							} 
						}
						if(healthData == null){
							stepsGoal = defaultGaol;
						}
						// Chained here so the listener receives the goal just loaded rather than a
						// stale one.
						updateDB();
					}
				});

	}
	
	public void updateDB() {
		if(mFieldID != null && mDate != null){
			MTQuery.getAllHealthData(mFieldID, mDate, new MTQuery.MTHealthDataListListener() {
						@Override
						public void onHealtHData(List<MTHealthData> dataArray,
								boolean anyLocalData) {
							Collections.sort(dataArray, new Comparator<MTHealthData>() {
					            // Arguments are swapped to sort newest first: updatedAt 100 versus
					            // 200 gives a positive result, so the 200 record comes first.
					            public int compare(MTHealthData obj1, MTHealthData obj2) {
					                // ## Descending order
					            	return new Date(obj2.getUpdatedAt()).compareTo(new Date(obj1.getUpdatedAt()));
					            }
					        });
							 MTHealthData healthData = null;
							// With no steps record, stepsValue is 0.
							stepsValue = 0;
							if (dataArray != null ) {
								if (dataArray.size() > 0) {
									healthData = dataArray.get(0);
									stepsValue = healthData.getValueAsFloat();
									
								} 
							}
						
							// For example, 4500 steps with no goal record gives
							// notifyDataChanged(4500, 10000).
							mDataListener.notifyDataChanged(stepsValue, stepsGoal);
						}
					});
		
		}
		
	}
	
	private float getGoal(MTHealthData data){
		if (data != null) {
			return data.getValueAsFloat();
		}
		return defaultGaol;

	}

	public interface MTStepsDashboardProgressBarDataListener {

		public void notifyDataChanged(float stepsValue, float stepsGoal);
	}

}
