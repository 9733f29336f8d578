/*
 * Debug screen for browsing stored health records one field id at a time. Tapping the field
 * container opens a single-select dialog whose entries come from the debug_data_list string array.
 * Choosing an entry other than the current one clears the list, stores and shows the new id, and
 * calls updateUI. updateUI reloads that field's records and shows each one as readable JSON.
 * fieldId is the state that the dialog callback and updateUI share, and it stays null until the
 * first choice.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTDebugDataFragment extends MTFragment {

	ListView allDataLv;
	TextView fieldIdTv;
	/**
	 * Set only by the dialog callback; updateUI queries with whatever it holds.
	 */
	String fieldId;
	View fieldContainer;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fieldIdTv = (TextView)findViewById(R.id.tv_field_id);
		allDataLv = (ListView)findViewById(R.id.data_lv);
		fieldContainer = findViewById(R.id.field_id_type);
		initInteraction();
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_data;
	}
	
	private void initInteraction()
	{
		// The string array is turned into dialog items once per onActivityCreated, and every
		// opening of the dialog reuses the same items array.
		List<String> debugDataList = MTValues.getStringArrayAsList(R.array.debug_data_list);
		final String[] debugDataType = debugDataList.toArray(new String[debugDataList.size()]);
		
		final MTAlertDialogListViewItem[] items = new MTAlertDialogListViewItem[debugDataType.length];
		for (int i = 0; i < debugDataType.length; i++) {
			items[i] = new MTAlertDialogListViewItem(debugDataType[i], true);
		}
		
		fieldContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog dialog = MTViewUtil.getSingleSelectAlertDialog(getActivity(), "Select Field Id", items, -1,
						new MTViewUtil.MTSingleSelectAlertDialogListener() {
							@Override
							public void onItemSelected(int position, MTInternationalizedString internationalizedValue) {
								
								String value = internationalizedValue.getBaseString();
								if(value != fieldId)
								{
									// The old field's rows are dropped before the new query runs,
									// so a slow reload never shows rows under the new id.
									allDataLv.setAdapter(null);
									fieldId = value;
									fieldIdTv.setText(fieldId);
									updateUI();
								}
							}
				});
				
				dialog.show();
			}
		});
	}
	
	private void updateUI()
	{
		// Runs on the UI thread; each record becomes one list row of readable JSON with a trailing
		// newline that spaces out the rows.
		List<MTHealthData> healthDatas = DBQuery.queryAll(fieldId);
		List<String> datas = new ArrayList<String>();
		for(MTHealthData healthData : healthDatas)
		{
			datas.add(healthData.toReadableJsonString() + "\n");
		}
		ArrayAdapter adp = new ArrayAdapter(getActivity(),
                android.R.layout.simple_list_item_1, datas);
		allDataLv.setAdapter(adp);
		adp.notifyDataSetChanged();
	}

}
