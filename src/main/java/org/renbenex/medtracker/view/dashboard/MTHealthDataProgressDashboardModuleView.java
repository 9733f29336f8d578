package org.renbenex.medtracker.view.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * Dashboard module view displaying single health data item.
 * 
 * This module displays input for number of units in a form of filling
 * circle. It obtains health data and goal health data from the DB.
 * Each time health data or goal health data are updated, this module will recalculate progress.
 */
public abstract class MTHealthDataProgressDashboardModuleView 
	extends MTProgressDashboardModuleView implements MTHealthDataObservationManager.MTHealthDataObserver
{
	/**
	 * Defaults to the moment of construction. updateDB skips the query while this is null.
	 */
	protected Date mDate = new Date();
	protected String mFieldID;
	protected String mGoalID;

	public MTHealthDataProgressDashboardModuleView(Context context)
	{
		// Passes null attributes, so both constructors install the same add listener.
		this(context, null);
	}

	/**
	 * Constructor. Pressing add opens data entry for the health data field
	 * and refreshes progress afterwards.
	 * 
	 * @param context Context.
	 * @param attrs Attributes.
	 */
	public MTHealthDataProgressDashboardModuleView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setListener(new MTHealthDataDashboardModuleListener()
		{
			@Override
			public void onAddPressed()
			{
				// Data entry needs an Activity to deliver a result. With any other context,
				// pressing add does nothing.
				if (context instanceof Activity)
					MTNavigation.navigateToWebDataEntry((Activity) context, mFieldID, new MTBaseActivity.ActivityResultCallback()
					{
						@Override
						public void onResult(int resultCode, Intent data)
						{
							// Refreshes progress whatever the result code, including a cancelled
							// entry.
							updateDB();
						}
					});
			}
		});
	}

	/**
	 * Set health data field ID and observe changes to it.
	 * 
	 * @param heatlhDataID Health data field ID.
	 */
	public void setHealthDataFieldID(String heatlhDataID)
	{
		// Drops the observer for the previous field before switching, so saves to the old field
		// stop refreshing this view.
		MTHealthDataObservationManager.getSharedManager().unregisterObserverForFieldName(mFieldID, this);

		mFieldID = heatlhDataID;

		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName(mFieldID, this);

		setViewIdentifier(mFieldID);
	}

	public void setGoalID(String goalHealthDataID)
	{
		MTHealthDataObservationManager.getSharedManager().unregisterObserverForFieldName(mGoalID, this);

		mGoalID = goalHealthDataID;

		MTHealthDataObservationManager.getSharedManager().registerObserverForFieldName(mGoalID, this);
	}

	/**
	 * Call this method after setting id to update goal. It is safe to change set health data field id and goal
	 * update ID.
	 */
	public void updateHealthDataAndGoal()
	{
		// Reads every goal entry over the whole time range, not only the selected date.
		MTQuery.getAllHealthData(mGoalID, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(),
				new MTQuery.MTHealthDataListListener()
		{
			@Override
			public void onHealtHData(List<MTHealthData> healthDataList, boolean isNewData)
			{
				// Sorted by update time, oldest first, so the last index below is the most recently
				// updated goal entry.
				Collections.sort(healthDataList, new Comparator<MTHealthData>()
				{
					@Override
					public int compare(MTHealthData lhs, MTHealthData rhs)
					{
						Date date1 = new Date(lhs.getUpdatedAt());
						Date date2 = new Date(rhs.getUpdatedAt());

						return date1.compareTo(date2);
					}
				});

				if (healthDataList.size() > 0)
					setGoalValue(getGoal(healthDataList.get(healthDataList.size() - 1)));
				else
					setGoalValue(getDefaultGoal());
				
				// Runs after the goal is set, so progress is measured against the new goal.
				updateDB();
			}
		});
	}

	/**
	 * Set the date for which health data is pulled from the DB and refresh progress.
	 * 
	 * @param date Date to be used for pulling data from the DB
	 */
	public void setHealthDataDate(Date date)
	{
		mDate = date;
		updateDB();
	}

	/**
	 * Convert goal health data to float, falling back to the default goal.
	 * @param goalData goal health data.
	 * @return return setting for goal.
	 */
	protected float getGoal(MTHealthData goalData)
	{
		return goalData != null ? goalData.getValueAsFloat() : getDefaultGoal();
	}

	protected void updateDB()
	{
		// Both the field and the date must be set. Until then nothing is queried and progress
		// keeps its last value.
		if (mFieldID == null || mDate == null)
			return;

		MTQuery.getAllHealthData(mFieldID, mDate, new MTQuery.MTHealthDataListListener()
		{
			@Override
			public void onHealtHData(List<MTHealthData> healthDataList, boolean isNewData)
			{
				float progress = getProgressFromHealthData(healthDataList);

				setProgressValue(progress);
			}
		});
	}

	/**
	 * Get progress from the health data. Health data will return list for a today's date.
	 * @param dataForToday health data for today's date.
	 * @return return setting for progress.
	 */
	protected float getProgressFromHealthData(List<MTHealthData> dataForToday)
	{
		float progress = 0;
		// Entries are summed, e.g. 2 and 3.5 give 5.5. An empty list gives 0.
		for (MTHealthData healthDate : dataForToday)
			progress += healthDate.getValueAsFloat();

		return progress;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Goal and progress are reloaded every time the view is attached.
		updateHealthDataAndGoal();
	}

	// -------- //
	// Observer //
	// -------- //

	@Override
	public void onDataSaved(MTHealthData healthData)
	{
		// The view observes both the field and the goal ID, so a goal save also lands here. Only
		// progress is refreshed; the goal is reread only through updateHealthDataAndGoal.
		updateDB();		
	}

	@Override
	public void onDataDeleted()
	{
	}
}
