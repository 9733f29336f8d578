/*
 * Edits one health value for one field on one day, on top of MTSingleDataEntryActivity. onCreate
 * reads the field name and day from the intent extras, or from the saved state when there are
 * none. onResume queries the stored record through DBQuery, keeps it in mHealthData and shows it
 * with setValue. valueUpdated converts the entered number to the standard unit and saves it in the
 * background, creating a record for the field and day if none was found.
 */
package org.renbenex.medtracker.activity.data;

import android.os.Bundle;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTHealthDataEntryActivity extends MTSingleDataEntryActivity {

	protected String mFieldName;
	protected Date mDate;
	
	private MTHealthData mHealthData;
	
	public void setFieldName(String fieldName) {
		this.mFieldName = fieldName;
	}

	public MTHealthData getHealthData() {
		return mHealthData;
	}
	
	public void setHealthData(MTHealthData healthData) {
		this.mHealthData = healthData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MTDebug.log("onCreate ");
		
		Bundle extras = this.getIntent().getExtras();
		
		if(extras != null) {
			MTDebug.log("extras are not null");
			readBundledData(extras);
		}else if(savedInstanceState != null) {
			MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
			readBundledData(savedInstanceState);
		}else {
			MTDebug.log("BOTH BUNDLES ARE NULL");
		}
	}
	
	private void readBundledData(Bundle bundle) {
		MTDebug.log(".");
		
		if(bundle != null) {
			mFieldName = bundle.getString("field_name");
			
			long timeInMillis = bundle.getLong("date",-1);
			
			// A missing or non-positive "date" means today. Any other value is moved to local
			// midnight, so the query and new records use the start of the day.
			if(timeInMillis > 0) {
				mDate = MTDateUtil.getLocalMidnight(timeInMillis).getTime();
			}else {
				mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.refreshViewContent();
	}
	
	private void refreshViewContent() {
		
		DBQuery.query(mFieldName, mDate, new DBQuery.DBHealthDataListener() {
			
			@Override
			public void onHealthData(MTHealthData healthData) {
				MTHealthDataEntryActivity.this.setHealthData(healthData);
				updateUI(healthData);
			}
		});
	}
	
	public void updateUI(MTHealthData healthData) {
		// Reads the mHealthData field, which was set just before this call, rather than the
		// parameter. When there is no record, it shows 0.0 for the field.
		setValue((mHealthData == null) ? MTViewUtil.getViewForValue(0.0f, mFieldName) :
			MTViewUtil.getViewForData(mHealthData));
	}

	@Override
	protected boolean valueUpdated(float value) {
		
		boolean result = false;
		
		MTDebug.log("VALUE UPDATED: " + mFieldName + " to: " + value);
		
		float resultValue = MTViewUtil.convertValueToStandard(value,mFieldName);
		
		// A converted result of -1 counts as invalid, so nothing is saved and false is returned.
		if(resultValue != -1) {
			if(this.mHealthData == null) {
				this.mHealthData = new MTHealthData();
				this.mHealthData.setDate(mDate);
				this.mHealthData.setFieldId(mFieldName);
			}
			// Clears the deleted flag, so entering a value for a record marked deleted brings it
			// back with the new value.
			mHealthData.setDeleted(false);
			this.mHealthData.setValue(resultValue);
			// save health data in background.
			this.mHealthData.saveInBackground();
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	protected String getUnits() {
		return MTPreferenceUtil.getUnits(mFieldName);
	}

	@Override
	protected int getInvalidValueResponse() {
		return R.string.Android_Category_Please_enter_a_valid_value;
	}
}
