/*
 * Form screen that edits the health data fields of one definition section for one day. onCreate
 * reads section, app key, title and date from the intent extras or saved state, builds a tracker
 * list from MHDataDefManager's definitions and fills it once MTQuery returns the stored data. Each
 * edit goes through onValueChanged, which updates or creates an item in dataList and records it by
 * key in mChangedDataMap. Done checks the childbirth and miscarriage flags and asks for
 * confirmation where needed. HealthDataSaveTask then saves the changes in the background and
 * finishes with a result.
 */
package org.renbenex.medtracker.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTDataDefinitionListAdapter;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;
import org.renbenex.medtracker.view.MTTrackerItemsListView;

public class MTDataDrivenInputActivity extends MTBaseActivity implements View.OnClickListener {
	private String mSection;
	private String mAppKey;
	private MTDataDefinitionListAdapter ddAdapter;
	/**
	 * Edited items by field key; a key edited twice keeps only one entry, so the saved count is a
	 * count of fields, not of edits.
	 */
	private Map<String, MTHealthData> mChangedDataMap;
	/**
	 * Items loaded for the section's fields plus items created by edits; replaced by the query
	 * result.
	 */
	private List<MTHealthData> dataList = new ArrayList<MTHealthData>();
	private String mTitle;
	/**
	 * Local midnight of the edited day; new items are dated with it.
	 */
	private Date mDate = null;

	private ViewGroup formContentContainer = null;
	
	MTConfirmationDialog mConfirmationDialog;

	private String getSection() {
		return mSection; 
	}

	private String getAppKey() {
		return mAppKey;
	}

	/**
	 * Called after the health data is saved. You can get the count of items saved from savedDataCount.
	 * 
	 * @param savedDataCount
	 */
	protected void onHealthDataSaved(int savedDataCount) {
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		if (savedDataCount > 0) {
			resultIntent.putExtra("data_changed", true);
		}
		finish();
	}
	
	protected Date getDate(){
		return mDate;
	}

	/**
	 * Flags are read from the latest item per key in dataList, which includes this form's edits; a
	 * deleted or false flag does not count. Both set shows a message and saves nothing, either one
	 * alone needs confirmation, and neither saves at once. An empty dataList does nothing.
	 */
	protected void onDone(Map<String, MTHealthData> changedData) {
		mChangedDataMap = changedData;
		if (dataList != null && dataList.size() > 0) {
			Map<String, MTHealthData> dataMap = MTHealthDataUtil.getHealthDataMapWithLatestData(dataList);
			boolean childBirth = false;
			boolean miscarriage = false;

			if (dataMap.containsKey("Childbirth")
					&& !dataMap.get("Childbirth").isDeleted() 
					&& dataMap.get("Childbirth").getValueAsBoolean()){
				childBirth = true;
			}

			if (dataMap.containsKey("Miscarriage")
					&& !dataMap.get("Miscarriage").isDeleted()
					&& dataMap.get("Miscarriage").getValueAsBoolean()){
				miscarriage = true;
			}

			if (childBirth && miscarriage) {
				showMessageDialog(getResources().getString(R.string.childbirth_or_miscarriage_alert));
			} else if (childBirth) {
				showConfirmationDialog(getResources().getString(R.string.childbirth_alert), true);
			} else if (miscarriage) {
				showConfirmationDialog(getResources().getString(R.string.miscarriage_alert), true);
			} else {
				new HealthDataSaveTask().execute();
			}
		}
	}
	protected void onCancel() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_driven_form);
		MTDebug.log("onCreate ");
		// Intent extras take precedence over saved state.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			MTDebug.log("extras are not null");
			readBundledData(extras);
			
		} else if (savedInstanceState != null) {
			MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
			readBundledData(savedInstanceState);
		}else{
			MTDebug.log("BOTH BUNDLES ARE NULL");
		}
		getDrawerButton().setVisibility(View.GONE);
		getPreviousButton().setVisibility(View.VISIBLE);

		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// Reset after the bundles are read, so each create starts with no pending changes.
		mChangedDataMap = new HashMap<String, MTHealthData>();

		formContentContainer = (ViewGroup) findViewById(R.id.formContentView);
		
		MHDataDefManager ddManager = MHDataDefManager.getInstance();
		final MTTrackerItemsListView trackerItemsView = new MTTrackerItemsListView(this, ddManager.getSectionDefinitions(getSection(), getAppKey()));

		// The adapter sees the latest item per key and reports each edit through onValueChanged;
		// the list view is added to the form only once data arrives.
		MTQuery.getAllHealthData(
				MHDataDefManager.getInstance().getFieldKeys(getSection(), getAppKey()), mDate,
				new MTQuery.MTHealthDataListListener() {

					@Override
					public void onHealtHData(List<MTHealthData> data, boolean new_data) {
						dataList = data;
						ddAdapter = new MTDataDefinitionListAdapter(
								MTDataDrivenInputActivity.this,
								getSection(), getAppKey(),
								MTHealthDataUtil.getHealthDataMapWithLatestData(dataList),
								new MTDataDefinitionListAdapter.OnUserInputDataChanged() {
									@Override
									public MTHealthData onUserInputDataChanged(String key,
											String value) {
										return onValueChanged(key, value);
									}
								});

						trackerItemsView.setAdapter(ddAdapter);
						formContentContainer.addView(trackerItemsView);
					}
				});
		setTitle(mTitle);
	}

	/**
	 * Dates are moved to local midnight; a missing or non-positive "date" means today.
	 */
	private void readBundledData(Bundle bundle) {
		MTDebug.log(".");
		if (bundle != null) {
			mSection = bundle.getString("section");
			mAppKey = bundle.getString("app_key");
			mTitle = bundle.getString("title");
			long timeInMillis = bundle.getLong("date", -1);
			if (timeInMillis > 0) {
				mDate = MTDateUtil.getLocalMidnight(timeInMillis).getTime();
			} else {
				mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
			}
		}
	}

	@Override
	protected void onDestroy() {
	    if (mConfirmationDialog != null) {
	        mConfirmationDialog.dismiss();
	    }
	    super.onDestroy();
	}



	private class HealthDataSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			MTViewUtil.showToast(MTDataDrivenInputActivity.this, getString(R.string.saving_data_));
		}

		@Override
		protected Void doInBackground(Void... args) {
			List<MTHealthData> changedData = MTHealthDataUtil.getHealthDataList(mChangedDataMap);
			
			// size is read before the loop, so rows appended for deleted fields are not examined
			// again.
			int size = changedData.size();
	        for (int i = 0; i < size; i++) {
	            MTHealthData hd = changedData.get(i);
	            //If data is deleted then make all values for this field of current day deleted
	            if(hd.isDeleted()){
	                // Every stored item of that field on that day is marked deleted and joins the
	                // same batch.
	                List<MTHealthData> currentDayItemsForField = DBQuery.queryAll(hd.getFieldId(), hd.getDate());
                    if (currentDayItemsForField.size() > 0) {
                        for(MTHealthData data : currentDayItemsForField){
                            data.setDeleted(true);
                        }
                        changedData.addAll(currentDayItemsForField);
                    }
	            }
	        }
			
	        // All changes, including the extra deletions, go to MTBatch.save in one call on the
	        // background thread.
	        MTBatch.save(changedData);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reports the number of edited keys, not the number of rows saved, which can be larger
			// after deletions.
			onHealthDataSaved(mChangedDataMap.size());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_done) {
			onDone(mChangedDataMap);
		} else if (id == R.id.btn_cancel) {
			onCancel();
		}
	}


	/**
	 * Sends analytics events for the edit; a null key or value skips only the events. It then
	 * reuses the latest item for the key, undeleting it and setting the value, or creates one
	 * dated getDate() and appends it to dataList. Either way the item becomes the pending change
	 * for the key.
	 */
	protected MTHealthData onValueChanged(String key, String value) {
		if (key != null && value != null) {
			if (key.equals("BCP") && value.toLowerCase().equals("true")) {
				MTEasyTracker.sendEvent("BCPAdd");
			}
			
			if( getSection() != null ) {
				MTEasyTracker.sendEvent(getSection() + "Add");
				if( getSection().equals("Events") && key.equals("Intercourse") && value.toLowerCase().equals("true")) {
					MTEasyTracker.sendEvent("EventAdd_Intercourse");
				}
			}
		}
		MTHealthData hd = MTHealthDataUtil.getHealthDataMapWithLatestData(dataList).get(key);
		if (hd == null) {
			hd = new MTHealthData(getDate(), key, value);
			dataList.add(hd);
		} else {
			hd.setDeleted(false);
			hd.setValue(value);
		}
		mChangedDataMap.put(key, hd);
		return hd;
	}

	/**
	 * Keeps the edited day across recreation; onRestoreInstanceState turns it back into local
	 * midnight.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("date", getDate().getTime());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        mDate = MTDateUtil.getLocalMidnight(savedInstanceState.getLong("date")).getTime();
	}

	/**
	 * OK saves only when saveData is true and closes the dialog either way; Cancel closes it
	 * without saving and leaves the form open.
	 */
	private void showConfirmationDialog(String text, final boolean saveData){
	    mConfirmationDialog = new MTConfirmationDialog(this, R.style.Theme_CustomDialogWithBorder);
	    mConfirmationDialog.setMessage(text);
	    mConfirmationDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            if(saveData) {
	                new HealthDataSaveTask().execute();
	            }
	            
	            mConfirmationDialog.dismiss();
	        }
	    });
	    
	    mConfirmationDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               mConfirmationDialog.dismiss();                
            }
        });
	    
	    mConfirmationDialog.findViewById(R.id.tv_title).setVisibility(View.GONE);
	    if(!isFinishing())
	        mConfirmationDialog.show();
	}


}
