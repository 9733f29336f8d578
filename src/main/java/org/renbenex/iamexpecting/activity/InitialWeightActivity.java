/*
 * Collects height, pre-pregnancy weight and current weight, then stores them. onCreate takes a
 * date from the intent extras or saved state, and finishes at once if all three values are already
 * stored. Otherwise it attaches text watchers that parse each input into the height, preWeight and
 * currentWeight fields. onStart reloads those fields from preferences and the newest weight record
 * and writes them back into the inputs. A unit change swaps the feet/inches and centimetre
 * layouts, stores the chosen units and redraws the values. Save checks the fields, stores height
 * and pre-pregnancy weight as preferences, saves the weight record in the background and finishes
 * with RESULT_OK when its done callback runs.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTUnitsSpinnerView;

public class InitialWeightActivity extends MTBaseActivity implements MTUnitsSpinnerView.MTUnitSelectListener {

	private MTUnitsSpinnerView unitSpinner;

	/**
	 * Holds one of the spinner's US or metric constants; refreshUnit and updateHeight branch on
	 * it, and onCreate overwrites it from the stored height unit.
	 */
	private String				unitType	= MTUnitsSpinnerView.US_UNIT;

	private View		heightInUsUnit;
	private View		heightInMetricUnit;

	private EditText	heightFeetInput;
	private EditText	heightInchesInput;
	private EditText	heightCmInput;

	private EditText	prePregancyWeightInput;
	private EditText	currentWeightInput;

	private TextView	tvSave;
	/**
	 * The watchers write these three values, onStart reloads them and onSave reads them; zero or
	 * less means not entered, which onSave rejects.
	 */
	private float		height			= 0;
	private float		preWeight		= 0;
	private float		currentWeight	= 0;
	
	/**
	 * Set by readBundledData to a local midnight; stays null when neither bundle is present.
	 */
	private Date mDate;
	
	AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		 Bundle extraBundle = intent.getExtras();

		// Intent extras win over saved instance state.
		if (extraBundle != null){
			MTDebug.log("extras are not null");
			readBundledData(extraBundle);
		}else if (savedInstanceState != null){
			MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
			readBundledData(savedInstanceState);
		}else{
			MTDebug.log("BOTH BUNDLES ARE NULL");
		}
		//no need to show 'my weight' page if both height and pre pregnancy weight are already set up by user
		if(PreferenceUtil.getHeightInInches() > 0 && PreferenceUtil.getPrePregWeightInLb() > 0 &&
				IAEDAO.getInstance().getMostRecentWeight() != null){
			// Finishing here skips the layout, the view lookups and every listener. This happens
			// when height, pre-pregnancy weight and a recent weight are all already stored.
			finish();
			return;
		}

		setContentView(R.layout.my_weight);
		setTitle(R.string.Android_Category__Weight);
		unitSpinner = (MTUnitsSpinnerView) findViewById(R.id.units_spinner);

		heightInUsUnit = findViewById(R.id.height_us_unit);
		heightInMetricUnit = findViewById(R.id.height_metric_unit);


		heightFeetInput = (EditText) heightInUsUnit.findViewById(R.id.et_ft);
		heightInchesInput = (EditText) heightInUsUnit.findViewById(R.id.et_in);

		heightCmInput = (EditText) heightInMetricUnit.findViewById(R.id.et_cm);

		prePregancyWeightInput = (EditText) findViewById(R.id.et_pre_weight);
		currentWeightInput = (EditText) findViewById(R.id.et_weight);


		final String heightUnit = MTPreferenceUtil.getHeightUnits();

		// Any stored height unit other than the inches string (compared ignoring case) selects
		// metric. refreshUnit is not called here, so the layouts change visibility only when
		// onUnitChanged fires.
		if (heightUnit.equalsIgnoreCase(MTValues.getString(R.string.Settings_in))){
			unitType = MTUnitsSpinnerView.US_UNIT;
		}else{
			unitType = MTUnitsSpinnerView.METRIC_UNIT;
		}
		unitSpinner.setListener(this);

		heightCmInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// Blank text leaves height unchanged, so emptying the field keeps the last value.
				if (s != null && s.toString() != null && s.toString().trim().length() >= 1){

					float h = 0;
					// A parse failure leaves h at 0 before the conversion.
					try {
						h = Float.valueOf(s.toString());
					} catch (Exception e) {
						
					}

					float inches = MTViewUtil.convertValueToStandard(h, "Height");

					// limit the height in centimeters
					if (h > 250){
						// Clearing re-fires this watcher with empty text, which the length check
						// skips; for example "260" empties the field and sets height to 0.
						s.clear();
						inches = 0;
					}

					// A non-positive conversion stores 0, so onSave reports the height as missing.
					if (inches > 0){

						height = inches;
					} else{
						height = 0;
					}

				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});



		heightFeetInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Once the feet field holds one character, focus jumps to inches; a single-digit
				// foot count like 5 moves straight on.
				if (heightFeetInput.getText().toString().length() == 1){
					heightInchesInput.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (s != null && s.toString() != null && s.toString().trim().length() >= 1){

					// This sets height from the feet plus any value in the inches field, for
					// example "5" with an empty inches field gives 60.
					int feet = Integer.valueOf(s.toString());
					int extraInches = 0;
					try{
						extraInches = Integer.valueOf(heightInchesInput.getText().toString().trim());
					}catch(NumberFormatException e){

					}
					//update last height by update feet
					height = (feet * 12) + extraInches;

				}
			}
		});

		heightInchesInput.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				if (s != null && s.toString() != null && s.toString().trim().length() >= 1){

					int inches = Integer.valueOf(s.toString());
					// Only values above 12 are cleared, so 12 itself passes: 5 feet 12 inches
					// gives 72. After clearing, the re-fired watcher sees empty text and skips,
					// which leaves height at feet times 12.
					if (inches > 12){
						s.clear();
						inches = 0;
					}
					int feet = 0;
					// An empty or non-numeric feet field counts as 0 feet, so "7" inches alone
					// gives 7.
					try{
						feet = Integer.valueOf(heightFeetInput.getText().toString().trim());
					}catch(NumberFormatException e){

					}
					height = feet * 12 + inches;

				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		prePregancyWeightInput.addTextChangedListener(new TextWatcher() {


			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.toString() != null && s.toString().trim().length() >= 1){

					// Non-numeric text leaves preWeight at its previous value instead of resetting
					// it.
					try{
						float w = Float.valueOf(s.toString());

						// Uses the same "Weight" conversion as the current weight input.
						w = MTViewUtil.convertValueToStandard(w, "Weight");
						preWeight = w;

					}catch(NumberFormatException e){

					}
				}
			}
		});

		currentWeightInput.addTextChangedListener(new TextWatcher() {


			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}


			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.toString() != null && s.toString().trim().length() >= 1){
					try{
						float w = Float.valueOf(s.toString());

						w = MTViewUtil.convertValueToStandard(w, "Weight");

						currentWeight = w ;
					}catch(NumberFormatException e){

					}

				}
			}
		});


		// Save hides the soft keyboard from the focused view before onSave runs its checks.
		tvSave = getDecoratedTextView(this);
		tvSave.setText("Save");
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				onSave();

			}
		});
		addActionItem(tvSave);
		getPreviousButton().setVisibility(View.VISIBLE);
		getDrawerButton().setVisibility(View.GONE);
	}
	
	private void readBundledData(Bundle savedBundle){
		
		if(savedBundle != null){
			
			// A missing "date" key reads as 0, which falls through to today's local midnight.
			long longDate = savedBundle.getLong("date");
			if(longDate > 0){
				mDate = MTDateUtil.getLocalMidnight(longDate).getTime();
			}else{
				mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
			}
		}
	}

	protected void refreshUnit(){

		// The unit preferences are written before the three update calls, so the redraw runs after
		// the stored units have changed.
		if (unitType.equals(MTUnitsSpinnerView.US_UNIT)){
			heightInUsUnit.setVisibility(View.VISIBLE);
			heightInMetricUnit.setVisibility(View.GONE);

			// set unit to pref
			MTPreferenceUtil.setHeightUnits(MTValues.getString(R.string.Settings_in));
			MTPreferenceUtil.setWeightUnits(MTUnits.Weight.LB);
		}else{
			heightInUsUnit.setVisibility(View.GONE);
			heightInMetricUnit.setVisibility(View.VISIBLE);

			MTPreferenceUtil.setHeightUnits(MTValues.getString(R.string.Settings_cm));
			MTPreferenceUtil.setWeightUnits(MTUnits.Weight.KG);
		}

		updateHeight();
		updatePreWeight();
		updateWeight();
	}

	@Override
	public void onStart() {

		super.onStart();
		heightFeetInput.requestFocus();

		// Runs on every start, so the fields come from stored data rather than unsaved typing.
		// setText in the update methods then re-fires the watchers.
		height = PreferenceUtil.getHeightInInches();
		preWeight = PreferenceUtil.getPrePregWeightInLb();
		// A null most-recent weight, meaning no weight record, gives 0.
		currentWeight = IAEDAO.getInstance().getMostRecentWeight() != null ? IAEDAO.getInstance().getMostRecentWeight().getValueAsFloat() : 0;
		updateHeight();
		updatePreWeight();
		updateWeight();

	}

	private void updateHeight(){


		MTViewUtil.MTValueUnitView hView = MTViewUtil.getViewForValue(height,
				"Height");
		if (unitType.equals(MTUnitsSpinnerView.US_UNIT)){
			// A zero value leaves the US inputs untouched. Rounding happens after the split, so 67
			// gives 5 and 7, while 71.6 gives 5 feet and 12 inches. The metric branch writes
			// mValue even for zero.
			if (hView.mValueInUnits > 0){

				int foot =  (int)(hView.mValueInUnits / 12);
				int inch = Math.round (hView.mValueInUnits % 12);
				heightFeetInput.setText(foot + "");
				heightInchesInput.setText(inch + "");
			}
		}
		else{
			heightCmInput.setText(hView.mValue);
		}
	}



	private void updateWeight(){

		MTViewUtil.MTValueUnitView wView = MTViewUtil.getViewForValue(currentWeight,
				"Weight");

		// The input text is written only for a positive value, but the unit label is always
		// updated.
		if(wView.mValueInUnits > 0){
			currentWeightInput.setText(wView.mValue);
		}
		TextView tv = (TextView) findViewById(R.id.tv_weight_unit);
		tv.setText(wView.mUnit);
	}
	
	private void updatePreWeight(){
		
		MTViewUtil.MTValueUnitView wView = MTViewUtil.getViewForValue(preWeight,
				"Weight");
		
		if(wView.mValueInUnits > 0){
			prePregancyWeightInput.setText(wView.mValue);
		}
		TextView tv = (TextView) findViewById(R.id.tv_pre_weight_unit);
		tv.setText(wView.mUnit);
		
	}

	@Override
	public void onDestroy() {
		if(mDialog != null){
			mDialog.dismiss();
		}
		super.onDestroy();

		// Checks the stored values, not the inputs. Closing after a successful save sends nothing,
		// while backing out after typing without saving sends the event.
		if(PreferenceUtil.getHeightInInches() == 0 || PreferenceUtil.getPrePregWeightInLb() == 0 ||
				IAEDAO.getInstance().getMostRecentWeight() == null){
			//screen closed without height and weight having been saved
			List<Object> eventData = new ArrayList<Object>();
			eventData.add(new GoogleAnalyticsEvent("ui_action", "First_time_weight", "close_prepregnancy_weight_Screen"));
			MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_CLOSE_PREGNANCY_WEIGHT, eventData);
		}

	}

	private void onSave() {
		//show a toast if any of the inputs is left empty
		if(height <= 0 && preWeight <= 0 && currentWeight <= 0){
			MTViewUtil.showToast(this, getString(R.string.please_enter_height_and_pre_preg_weight));
			return;
		}else if(height <= 0){
			MTViewUtil.showToast(this, getString(R.string.please_enter_height));
			return;
		}else if(preWeight <= 0 || currentWeight <= 0){
			MTViewUtil.showToast(this, getString(R.string.please_enter_pre_preg_weight));
			return;
		}

		// Preferences are written right away, before the background save completes; finish waits
		// for done().
		PreferenceUtil.setHeightInInches(height);
		PreferenceUtil.setPrePregWeightInLb(preWeight);
		MTHealthData weightData = new MTHealthData();
		// The record is dated today's local midnight, and the value is the float as text, for
		// example 150.0f becomes "150.0".
		weightData.setDate(DateUtil.getTodayMidnightInLocal().getTime());
		weightData.setFieldId("Weight");
		weightData.setDeleted(false);
		weightData.setValue(currentWeight + "");
		weightData.saveInBackground(new MHCallback() {

			@Override
			public void done() {
				//log event before finish
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("ui_action", "First_time_weight", "Add_prepregnancy_weight"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_ADD_PREGNANCY_WEIGHT, eventData);
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});


	}

	@Override
	public void onUnitChanged(String unit) {

		// Spinner callback: stores the new unit, then refreshUnit switches layouts, stores the
		// units and redraws all three inputs.
		unitType = unit;
		refreshUnit();
	}
}
