/*
 * Shows and edits six baby measurements for one day. onCreate takes the day from the intent extra
 * or saved state, normalizes it to local midnight, and loads that day's records through IAEDAO.
 * The callback builds mBabyInfoDataMap with IAEDataUtil and fills the six text views. Tapping a
 * row opens a numeric dialog whose result updates the map, the view and the stored record
 * together. The save button only reports RESULT_OK with data_changed and closes.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.MTNumericInputDialog;

public class BabyInfoActivity extends MTBaseActivity{
			
	/**
	 * Bundle key for the day in milliseconds; it is the same string as the intent extra read in
	 * onCreate.
	 */
	public final static String SAVED_INSTANCE_DATE = "date";
	
	/**
	 * Unit labels shown after values in the numeric dialog and the display fields.
	 */
	public static final String UNITS_KICKS = "kicks";
	public static final String UNITS_OZ = "oz";
	public static final String UNITS_CM = "cm";
	
	private Date date = null;
	
	private TextView kicksDisplay;
	private TextView weightDisplay;
	private TextView bpdDisplay;
	private TextView headSizeDisplay; 
	private TextView abdominalSizeDisplay;
	private TextView femurDisplay;
	
	List<MTHealthData> mBabyInfoDataList;
	/**
	 * Keyed by the same strings used to look up each MHDataDef and set as the field id of new
	 * records, for example "Baby kicks", so these keys must match the data-definition names.
	 */
	Map<String, MTHealthData> mBabyInfoDataMap;
	MTLoadingDialog mLoadingDialog;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.baby_info);
	    
		setTitle("Details");
		getPreviousButton().setVisibility(View.VISIBLE);
		getDrawerButton().setVisibility(View.GONE);
		 
	    findViewById(R.id.rl_baby_info_kicks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(kicksDisplay, UNITS_KICKS, "Baby kicks");
			}
	    });
	    
	    findViewById(R.id.rl_baby_info_weight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(weightDisplay, UNITS_OZ, "Baby's weight");
			}
	    });
	    
	    
	    findViewById(R.id.rl_baby_info_bpd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(bpdDisplay, UNITS_CM, "BPD");
			}
	    });
	    
	    findViewById(R.id.rl_baby_info_head_size).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(headSizeDisplay, UNITS_CM, "Head size");
			}
	    });
	    
	    findViewById(R.id.rl_baby_info_abdominal_size).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(abdominalSizeDisplay, UNITS_CM, "Abdominal size");
			}
	    });
	    
	    findViewById(R.id.rl_baby_info_femur).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputDialog(femurDisplay, UNITS_CM, "Baby's femur");
			}
	    });
	    
	    findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClick();
			}
		});    
			    	    	    
		kicksDisplay = (TextView) findViewById(R.id.tv_description_kicks);
		weightDisplay = (TextView) findViewById(R.id.tv_description_weight);
		bpdDisplay = (TextView) findViewById(R.id.tv_description_bpd);
		headSizeDisplay = (TextView) findViewById(R.id.tv_description_head_size);
		abdominalSizeDisplay = (TextView) findViewById(R.id.tv_description_abdominal_size);
		femurDisplay = (TextView) findViewById(R.id.tv_description_femur);
		
		// -1 marks a missing extra, in which case the day comes from saved state; a non-positive
		// day closes the screen.
		long dateTime = getIntent().getLongExtra("date", -1);
	    if (dateTime == -1)
	    	dateTime = savedInstanceState.getLong(SAVED_INSTANCE_DATE);
	    
	    if (dateTime > 0){
	    	// Local midnight gives every time within a day the same date for the query and for new
	    	// records.
	    	date = MTDateUtil.getLocalMidnight(dateTime).getTime();
	    }else {
	    	finish();
	    }
		
	    updateUIWithData();
	}
	
	private void updateUIWithData(){
		
		// The loading dialog stays up until the DAO callback runs.
		mLoadingDialog = new MTLoadingDialog(BabyInfoActivity.this);
		mLoadingDialog.show();		
		
		IAEDAO dao = IAEDAO.getInstance();		
		// Start and end are both the day's midnight; whenever the listener fires, it replaces the
		// list and map and redraws all six fields.
		dao.getBabyInfoData(date, date, new MTQuery.MTHealthDataListListener() {
			
			@Override
			public void onHealtHData(List<MTHealthData> data, boolean new_data) {
				mBabyInfoDataList = data;
				mBabyInfoDataMap = IAEDataUtil.getHealthDataMapWithLatestData(mBabyInfoDataList);
				
				setDisplayText("Baby kicks", kicksDisplay, "kicks");
				setDisplayText("Baby's weight", weightDisplay, "oz");
				setDisplayText("BPD", bpdDisplay, "cm");
				setDisplayText("Head size", headSizeDisplay, "cm");
				setDisplayText("Abdominal size", abdominalSizeDisplay, "cm");
				setDisplayText("Baby's femur", femurDisplay, "cm");
				
				dismissLoadingDialog();
			}
		});
	}
	
	private void setDisplayText(String ddKey, TextView displayField, String units){
		
		// A record that exists but is flagged deleted is treated as absent, so its field is hidden
		// and cleared.
		if(mBabyInfoDataMap.containsKey(ddKey) && !mBabyInfoDataMap.get(ddKey).isDeleted()){
			displayField.setVisibility(View.VISIBLE);
			// Shows the stored string value followed by the unit; for example, value 12.0 with cm
			// shows "12.0 cm".
			displayField.setText(mBabyInfoDataMap.get(ddKey).getValue() + " " + units );
		}else{
			displayField.setVisibility(View.GONE);
			displayField.setText("");
		}
	}
	
	private void dismissLoadingDialog(){
		
		// Skipped once the activity is finishing.
		if(mLoadingDialog!=null && !isFinishing()){
			mLoadingDialog.dismiss();
		}
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putLong(SAVED_INSTANCE_DATE, date.getTime());
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    date = new Date(savedInstanceState.getLong(SAVED_INSTANCE_DATE));
	}
	
	private void showInputDialog(final TextView displayText, final String units, final String ddKey){

		// The definition for ddKey supplies the dialog title and the allowed min and max.
		final MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(ddKey);
		// The dialog starts at 0 when no record exists; otherwise it starts at the stored value,
		// even if that record is flagged deleted.
		float defaultValue = 0;
		MTHealthData healthData = mBabyInfoDataMap.get(ddKey);
		if(healthData != null){
			defaultValue = healthData.getValueAsFloat();
		}

		MTNumericInputDialog.showNumericInputDialog(
				BabyInfoActivity.this,
				dataDef.getName(),
				defaultValue, // default value 
				units,
				new MTNumericInputDialog.MTNumericInputDialogInterface() {
				
				@Override
				public void dialogDidFinishWithValue(float value) {
					
					MTHealthData hd = mBabyInfoDataMap.get(ddKey);
					
					// Zero or a negative value means clear: the field is hidden, and an existing
					// record is flagged deleted and saved rather than removed. With no record,
					// nothing is stored.
					if(value > 0){
						// Bounds are inclusive; for example, with min 1 and max 50, entries of 0.5
						// or 51 only show the toast and change nothing, while 1 and 50 are
						// accepted.
						if(value < dataDef.getMin() || value > dataDef.getMax()){							
							MTViewUtil.showToast(BabyInfoActivity.this,"Only values between " + dataDef.getMin() + " - " + dataDef.getMax()
									+ " are allowed for " + dataDef.getName());
						}else{
							// A new record gets the screen's midnight date and ddKey as its field
							// id; an existing one is reused, so saving updates it and clears any
							// deleted flag.
							if(hd==null){
								hd = new MTHealthData();
								hd.setDate(date);
								hd.setFieldId(ddKey);
							}
							
							hd.setDeleted(false);
							// Stored as the float's string form, so 3.5 becomes "3.5" and 3
							// becomes "3.0".
							hd.setValue(""+value);
							mBabyInfoDataMap.put(ddKey, hd);												
							
							displayText.setVisibility(View.VISIBLE);
							displayText.setText( value + " " + units );
							// The map and view are updated before the background save, so the
							// screen shows the value before storage finishes.
							hd.saveInBackground();
						}
					}else{
						displayText.setVisibility(View.GONE);
						displayText.setText( "" );
						if(hd!=null){
							hd.setDeleted(true);
							mBabyInfoDataMap.put(ddKey, hd);
							hd.saveInBackground();
						}
					}
				}
				
				@Override
				public void dialogDidCancel() {
				}
			});
	}
	
	private void onSaveClick(){
		
		// Values are already saved as each dialog closes, so this only signals the caller through
		// data_changed and closes.
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		resultIntent.putExtra("data_changed", true);
		finish();
	}
}
