/*
 * Debug screen that shows how many health records are stored and how many are still marked dirty,
 * with buttons to act on them. One button deletes all records and clears sync state, one lists the
 * dirty records in a dialog, and one pushes data to the server. Background work goes through
 * MTAsyncTaskUtil handlers: runOnBackground does the work off the UI thread, then runOnPostExecute
 * finishes on the UI side. The summary view is bound in onActivityCreated, and displayStat writes
 * to it both then and after each sync.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDBUtil;
import org.renbenex.medtracker.util.MTDateUtil;

public class MTDebugDBFragment extends MTFragment {
	
	
	/**
	 * Summary text bound in onActivityCreated and rewritten by displayStat, so displayStat cannot
	 * run before this is assigned.
	 */
	TextView tvSummary;
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_db;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before displayStat, which writes straight into tvSummary.
		tvSummary = (TextView)findViewById(R.id.tv_summary);
		displayStat();
		initButtons();
		
	}
	
	private void displayStat()
	{
		// Spans the whole time range with Integer.MAX_VALUE as the limit, so the count covers
		// every stored record; a null result counts as zero below.
		List<MTHealthData> allData = DBQuery.queryAll(null, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(), Integer.MAX_VALUE, "", true);
		int allCount = 0;
		if(allData != null)
		{
			allCount = allData.size();
		}
		// Same null-as-zero rule for dirty records. With 10 stored and 3 dirty, the summary reads
		// "...in DB: 10" and "...syned: 3" on two lines.
		List<MTHealthData> dirtyData = DBQuery.getDirtyData(Integer.MAX_VALUE);
		int dirtyCount = 0;
		if(dirtyData != null)
		{
			dirtyCount = dirtyData.size();
		}
		String totalCount = "Total # of DB records in DB: " + allCount + "\n";
		String displayCount = "Total # of DB records that have not been syned: " + dirtyCount + "\n";
		tvSummary.setText(totalCount + displayCount);
	}
	
	
	protected void initButtons() {
		initResetUserDataBtn();
		initDisplayDirtyData();
		initSynBtn();
	}
	
	/**
	 * Reset user data: deletes all DB records and clears the sync data.
	 */
	private void initResetUserDataBtn() {
		findViewById(R.id.btn_reset_userdata).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Shown on the UI thread before the background task starts; only
						// runOnPostExecute hides it again.
						showLoadingDialog();
						MTAsyncTaskUtil
								.generateAsyncTaskForHandler(
										new MTAsyncTaskUtil.MTAsyncHandler<Void>() {

											@Override
											public Void runOnBackground() {

												DBQuery.deleteAll();
												
												// Sync state is cleared together with the records,
												// so the two are wiped in the same task.
												MTAPIDateManager.clearSyncData(MTApp.getContext());

												return null;
											}

											@Override
											public void runOnPostExecute(
													Void result) {

												// Only hides the dialog. The summary counts are not
												// recomputed here and keep their old numbers until
												// displayStat runs again.
												hideLoadingDialog();
											}
										}).execute();

					}
				});

	}
	
	
	private void initDisplayDirtyData()
	{
		findViewById(R.id.btn_display_dirty_data).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = getActivity().getLayoutInflater();
				
			    List<String> dirtyRecordList = new ArrayList<String>();
				// Queried on the UI thread at click time, so the dialog shows the dirty set as it
				// is now.
				List<MTHealthData> dirtyData = DBQuery.getDirtyData(Integer.MAX_VALUE);
				for(MTHealthData dirtyRecord : dirtyData)
				{
					// Each row holds the field id, the value key string and the record's formatted
					// time, separated by " : " and a space.
					String data = dirtyRecord.getFieldId() + " : " + dirtyRecord.getValueAsStringKey() + " " + MTDateUtil.getFormatedTime(dirtyRecord.getDate());
					dirtyRecordList.add(data);
				}
				
				// Inflated without a parent because the dialog becomes its host through setView.
				View dialogView = inflater.inflate(R.layout.debug_db_dirty_records, null);
				ListView dirtyRecordListView = (ListView)dialogView.findViewById(R.id.dirty_record_list);
				ArrayAdapter<String> dirtyRecordAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, dirtyRecordList);
				dirtyRecordListView.setAdapter(dirtyRecordAdapter);
			    
			    alertDialogBuilder.setTitle("Records Not Syn");
			    
			    alertDialogBuilder.setView(dialogView);
			    AlertDialog dialog = alertDialogBuilder.create();
			    // show it
			    dialog.show();
			}
		});
		
	}
	
	private void initSynBtn()
	{
		findViewById(R.id.btn_syn_data).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Void>(){

					@Override
					public Void runOnBackground() {
						// The sync runs off the UI thread. runOnPostExecute then calls
						// displayStat, so the summary reflects whatever the sync changed.
						MTDBUtil.syncDBDataToServer();
						return null;
					}

					@Override
					public void runOnPostExecute(Void result) {
						displayStat();
					}}).execute();
			}
		});
	}

}
