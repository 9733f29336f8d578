/*
 * Debug screen that creates one sample health record for each entry of the debug_data_list array
 * and saves each record in the background. A radio group chooses whether records are marked as
 * user-entered or as coming from a device, and a date picker sets their timestamp; both choices
 * sit in fields that are read when Create is pressed. The create button runs the generation on a
 * background task and hides the loading dialog afterwards. Entries with no matching generator are
 * only logged.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTGenericExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTSleepUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTDebugCreateDataFragment extends MTFragment {

	/**
	 * APP maps to origin "user" and DEVICE to "device"; meal size and exercise intensity also
	 * depend on the type.
	 */
	enum dataType{
		APP,
		DEVICE
	}
	
	private dataType mDataType = dataType.APP;
	private RadioGroup radioGroup ;
	private RadioButton radioButton1;
	/**
	 * Defaults to the moment the fragment was built, until the picker replaces it.
	 */
	private Date dataDate = new Date();
	

	private View dateContainer;
	private TextView dateText;
	private TextView createBtn;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioButton1= (RadioButton)findViewById(R.id.radioButton1);
		dateContainer = findViewById(R.id.data_time_container);
		dateText= (TextView) findViewById(R.id.data_time);
		createBtn = (TextView)findViewById(R.id.btn_create_data);
		
	
		// Checked before initInteraction attaches the listener, so this first selection never
		// reaches onCheckedChanged; the APP default of mDataType already matches it.
		radioGroup.check(radioButton1.getId());
		
		initInteraction();
	}
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_create_data;
	}
	
	private void initInteraction(){
		initTypeSelection();
		initDateSelection();
		initCreate();
	}
	
	private void initTypeSelection(){
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
								// This will get the radiobutton that has changed in its check
				    // state
				    RadioButton rb = (RadioButton)group.findViewById(checkedId);
				    // checkedId is -1 when the group is cleared; in that case the previous type is
				    // kept.
				    if (null != rb && checkedId > -1) {
				        // Any button other than radioButton1 means DEVICE.
				        if(checkedId== radioButton1.getId()){
				        	mDataType = dataType.APP;
				        }else{
				        	mDataType = dataType.DEVICE;
				        }
				    }

			}
		});
	}

	private void initDateSelection(){
		dateContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MTDateUtil.pickDateAndTime(getActivity(), new MTDateUtil.DateTimeCallback() {
					
					@Override
					public void DateTimeSelected(Date date) {
						dataDate = date;
						// Timestamp.toString shows the date in yyyy-mm-dd hh:mm:ss.fffffffff form.
						dateText.setText(new Timestamp(date.getTime()).toString());
						
					}
				});
				
			}
		});
	}
	
	private void initCreate(){
		createBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 showLoadingDialog();
				
				 MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Void>() {
					
		            @Override
		            public Void runOnBackground() {
		            	
		            	// Reads the resource array on the worker thread; each ID produces at most
		            	// one record.
		            	List<String> debugDataList = MTValues.getStringArrayAsList(R.array.debug_data_list);
		            	for(String fieldId : debugDataList){
		            		createData(fieldId);
		            	}
		            	
		            	return null;
		            }
		            
		            @Override
		            public void runOnPostExecute(Void result) {
		            	// This sleep runs on the UI thread and keeps the dialog visible for one
		            	// more second after generation.
		            	try{ Thread.sleep(1000);} catch(Exception e){}
		            	hideLoadingDialog();
		            }
		        }).execute(); 
				 
			}


		});
	
	}
	
	private void createData(String fieldId){
		MTHealthData data = null; 
		
		// The checks are separate ifs, so if two resource strings were equal, the later generator
		// would win.
		if(fieldId.equals(MTValues.getString(R.string.debug_id_bg))){
			data = generateBloodGlucoseData();
		}
		
		if(fieldId.equals(MTValues.getString(R.string.debug_id_meal))){
			data = generateMealData();
		}
		
		if(fieldId.equals(MTValues.getString(R.string.debug_id_sleep))){
			data = generateSleepData();
		}
		
		if(fieldId.equals(MTValues.getString(R.string.debug_id_exercise))){
			data = generateExerciseData();
		}
		
		// IDs that match none of the four resource strings are logged and skipped.
		if(data == null){
			MTDebug.log("Need to support: " + fieldId);
		}else{
			configureHealthDataAsUserOrDevice(data,mDataType);
			data.saveInBackground();
		}
		
	}
	
	protected MTHealthData generateBloodGlucoseData(){	
		 MTBloodGlucoseData currentBSData =null;
	       currentBSData = new MTBloodGlucoseData(dataDate);           
	      
	       currentBSData.setGlucoseType("");
	       
	      currentBSData.setGlucoseValue(100f);
	      
	      currentBSData.setDateTime(dataDate);
	      
	      currentBSData.setDeleted(false);
		return currentBSData;
		
	}
	
	protected MTHealthData generateMealData(){	

		 MTMealData currentCarbData =null;
		 
		 currentCarbData = new MTMealData(dataDate, "Meal"); 
		 
		    
		      
		      currentCarbData.setMealType(MTMealData.MealType.BREAKFAST);
		      
		      // DEVICE records get MealSize.NONE and APP records get MEDIUM.
		      currentCarbData.setMealSize(mDataType == dataType.APP?MTMealData.MealSize.MEDIUM:MTMealData.MealSize.NONE);
		      
		      currentCarbData.setOtherNutritionCarbs(0);
		      
		      currentCarbData.setDateTime(dataDate);
		      
		      currentCarbData.setMealTime(dataDate.getTime());
		      currentCarbData.setDeleted(false);
		      
		return currentCarbData;
		
	}
	

	
	protected MTHealthData generateSleepData(){

        MTHealthData savedData = new MTHealthData();
         
        savedData.setFieldId("Sleep Session");
        savedData.setDate(dataDate);
        savedData.setDateTime(dataDate);
        savedData.setDeleted(false);
        
        Date endTime = new Date();
        // The session covers the eight hours before now, 8*3600*1000 = 28,800,000 ms, whatever
        // dataDate is; dataDate only sets the record's date fields.
        Date startTime = new Date(endTime.getTime() - 8*3600*1000);
       
        savedData.setValue(MTSleepUtil.generateSleepData(startTime, endTime));

        return savedData;

	
	}
	
	protected MTHealthData generateExerciseData(){
		
		MTGenericExerciseData healthData = null;
		
		healthData =  new MTGenericExerciseData(dataDate);
		healthData.setDate(dataDate);
		healthData.setDateTime(dataDate);
		healthData.setExerciseDuration(30f);
		
		
		// Intensity stays null for DEVICE records.
		healthData.setExerciseIntensity(mDataType == dataType.APP?MTGenericExerciseData.Intensity.MODERATE:null);
		
		
		healthData.setDeleted(false);
		
		
		
		return healthData;
	
	}
	
	
	
	
	
	
    protected void configureHealthDataAsUserOrDevice(MTHealthData healthData, dataType type){
    	// Sets the origin string that the record is saved with.
    	healthData.setOrigin(type == dataType.APP?"user":"device");
    }

}
