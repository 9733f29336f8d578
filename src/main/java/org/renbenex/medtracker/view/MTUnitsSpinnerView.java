/*
 * Spinner for choosing Imperial or Metric units, inflated from merge_units_spinner. The initial
 * choice follows the stored weight unit. Each selection writes both the height and weight unit
 * preferences through notifyUnitChanged, then tells an optional MTUnitSelectListener.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTUnitsSpinnerView extends MTRelativeLayout{

	private Spinner unitSpinner;
	private MTUnitSelectListener listener;
	
	/**
	 * These strings are both the displayed labels and the values notifyUnitChanged compares
	 * against. They are public and not final, so changing them after a spinner is built leaves its
	 * labels and the comparison out of step.
	 */
	public static String US_UNIT = "Imperial";
	public static String METRIC_UNIT = "Metric";
	
	public MTUnitsSpinnerView(Context context) {
		super(context);
		init();
	}
	
	public MTUnitsSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		unitSpinner = (Spinner)findViewById(R.id.unit_spinner);
		
		List<String> option = new ArrayList<String>();
		option.add(US_UNIT);
		// Order matters: position 0 is Imperial and position 1 is Metric, matching the
		// setSelection calls below.
		option.add(METRIC_UNIT);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MTApp.getContext(), R.layout.data_entry_spinner_item, option);
		adapter.setDropDownViewResource(R.layout.data_entry_spinner_dropdown_item);
		unitSpinner.setAdapter(adapter);
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The label at the chosen position is passed on, not the index.
				String selected = (String)unitSpinner.getItemAtPosition(arg2);
				notifyUnitChanged(selected);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Only the weight unit decides the starting position; anything other than LB starts on
		// Metric. Spinner also reports this initial selection through onItemSelected once laid
		// out, so the height preference is rewritten to match.
		if(MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.LB)
			unitSpinner.setSelection(0);
		else
			unitSpinner.setSelection(1);
	}	
	
	protected void notifyUnitChanged(String selected){
		// Any label other than US_UNIT is treated as metric.
		if(selected.equals(US_UNIT)){
			// Height is stored as the localized unit string, and weight as an MTUnits.Weight
			// value.
			MTPreferenceUtil.setHeightUnits(MTValues.getString(R.string.DataDef_Unit_in));
			MTPreferenceUtil.setWeightUnits(MTUnits.Weight.LB);
		}
		else{
			MTPreferenceUtil.setHeightUnits(MTValues.getString(R.string.DataDef_Unit_cm));
			MTPreferenceUtil.setWeightUnits(MTUnits.Weight.KG);
		}
		
		if(listener!=null)
			listener.onUnitChanged(selected);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_units_spinner;
	}

	public void setListener(MTUnitSelectListener listener) {
		this.listener = listener;
	}
	
	public static interface MTUnitSelectListener{
		public void onUnitChanged(String unit);
	}
}
