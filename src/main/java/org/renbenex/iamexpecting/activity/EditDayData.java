/*
 * Day-detail screen for one calendar date. It shows the stored weight, symptoms, treatments,
 * events, notes, baby measurements and doctor-appointment flag, and lets the user change them. The
 * date arrives as a key into TransientDataStore and is also put into the saved instance state so a
 * recreated activity can recover it. onStart reloads the day's record from KeyValueDayDataDAO each
 * time, so edits made in the sub-screens it launches show up on return. Weight and the appointment
 * flag are edited here and saved at once, while the other sections pass their data and the date to
 * separate activities through TransientDataStore.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.KeyValueDayData;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.model.TransientDataStore;
import org.renbenex.iamexpecting.util.DataFormatUtils;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;

// Class that is used to allow user to edit all info for a day
// Along with the date, symptoms, treatments, weight and notes are launched.
public class EditDayData extends BaseActivity implements View.OnClickListener
{
	/**
	 * This key and the others like it are JSON keys read from the baby-info string in
	 * populateBabyInfo; the UNITS_ constants are the labels appended to their values.
	 */
	private static final String ABDOMINAL_SIZE = "abdominal_size";
	private static final String BPD = "bpd";
	/**
	 * Used both as the intent extra, which holds a TransientDataStore key, and as the saved-state
	 * key, which holds the date in epoch milliseconds.
	 */
	public static final String EXTRA_DATE = "date";
	public static final String EXTRA_TYPE = "type";
	private static final String FEMUR = "femur";
	private static final String HEAD_SIZE = "head_size";
	private static final String KICKS = "kicks";
	private static final String UNITS_CM = "cm";
	private static final String UNITS_KICKS = "kicks";
	private static final String UNITS_OZ = "oz";
	private static final String WEIGHT = "weight";
	private Button btnWeight;          // Button for selecting weight.
	private Button btnSymptoms;		   // Button for selecting symptoms
	private Button btnTreatments;      // Button for selecting treatments
	private Button btnEvents;          // Button for selecting events
	private Button btnBabyInfo;        // Button for selecting baby info.
	private Button btnNotes;           // Button for entering notes
	private TextView dateText;
	private TextView weeksText;
	/**
	 * The record for the current day. It is reloaded in onStart and again before each write, and
	 * an empty record stands in when the DAO has none.
	 */
	private KeyValueDayData keyValueDayData = null;
	private KeyValueDayDataDAO keyValDAO = null;
	/**
	 * The date being edited; every lookup, save and sub-screen launch uses it.
	 */
	private Date date = null;
	/**
	 * The weight dialog, kept so that onStop can dismiss it and the focus listener can reach its
	 * window.
	 */
	private AlertDialog dialog;
	private CheckBox appoinmentCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_day_data);		
		btnWeight = (Button) findViewById(R.id.btn_weight);
		btnSymptoms = (Button) findViewById(R.id.btn_symptoms);
		btnTreatments = (Button) findViewById(R.id.btn_treatments);
		btnEvents = (Button) findViewById(R.id.btn_events);
		btnBabyInfo = (Button) findViewById(R.id.btn_baby_info);
		btnNotes = (Button) findViewById(R.id.btn_notes);
		dateText = (TextView) findViewById(R.id.tv_date);
		weeksText = (TextView) findViewById(R.id.tv_weeks);
		
		// Attach the click handlers
		btnWeight.setOnClickListener(this);
		btnSymptoms.setOnClickListener(this);
		btnTreatments.setOnClickListener(this);
		btnEvents.setOnClickListener(this);
		btnBabyInfo.setOnClickListener(this);
		btnNotes.setOnClickListener(this);		
		
		// The extra is a key into TransientDataStore, not the date itself. If that lookup yields
		// nothing, the saved state is read instead, and a stored value of 0 or less closes the
		// screen.
		date = (Date) TransientDataStore.retrieveData
			(getIntent().getStringExtra(EXTRA_DATE));
		if (date == null) {
			long dat = savedInstanceState.getLong(EXTRA_DATE);
			if (dat > 0)
				date = new Date(dat);
			else
				finish();
		}
		
		appoinmentCheckBox = (CheckBox) findViewById(R.id.cb_doctor_appointment);
	}
    
    @Override
    public void onStart()
    {
		super.onStart();
		// Set the date string in dateText
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
		if(date != null) dateText.setText(sdf.format(date));
		
		// Set up weeksText
		Calendar pregnancyDate = PreferenceUtil.getPregnancyDate(this);
		if (pregnancyDate != null)
		{
			Calendar displayWeeksDate = Calendar.getInstance();
			displayWeeksDate.setTime(date);
			
			// A date before the pregnancy date gets an empty week label. Otherwise the label is
			// the day count from the pregnancy date to this date, turned into text by
			// DataFormatUtils.
			if (!displayWeeksDate.before(pregnancyDate))
			{
				long daysPassed = DateUtil.getDifferenceInDays
					(pregnancyDate, displayWeeksDate);
				String weeksString = DataFormatUtils.getWeeksAndDays(daysPassed);
				weeksText.setText(weeksString);
			}
			else
			{
				weeksText.setText("");
			}
		}
		
		// Reloading on every start makes changes saved by the sub-screens appear on return. The
		// empty fallback record lets the getters below run without null checks.
		keyValDAO = KeyValueDayDataDAO.getInstance(this);	
		keyValueDayData = keyValDAO.getKeyValueDayData(date);
		
		if (keyValueDayData == null)
			keyValueDayData = new KeyValueDayData(date);
			
		// Populate the symptoms
		populateTexts(btnSymptoms, keyValueDayData.getSymptoms());
	
		// Populate the treatments
		populateTexts(btnTreatments, keyValueDayData.getTreatments());
		
		// Populate the events
		populateTexts(btnEvents, keyValueDayData.getEvents());
		
		populateWeight();
		populateNotes();
		populateBabyInfo();
		boolean appointment = keyValueDayData.getDoctorAppointment();
		// The checkbox starts from the stored flag, and from then on each change by the user is
		// saved at once through setDoctorAppointment.
		appoinmentCheckBox.setChecked(appointment);
		appoinmentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setDoctorAppointment(isChecked);
			}
		});
	}
    
	/**
	 * Weight is stored in pounds, and any unit preference other than "lb" shows kilograms. For
	 * example, 150 lb with kg units gives 150 × 0.45359237 = 68.0388555, shown as "68.04 kg". A
	 * stored weight of 0 or less leaves the button text unchanged.
	 */
	private void populateWeight()
	{
		String lbsOrKgs = PreferenceUtil.getWeightUnits(this);
		double weightLbs = keyValueDayData.getWeight();
		if (weightLbs > 0)
		{
			if (lbsOrKgs.equals("lb"))
			{
				DecimalFormat myFormatter = new DecimalFormat("####.##");
				btnWeight.setText("" + myFormatter.format(weightLbs) + " lb");
			}
			else 
			{
				double weightKg = weightLbs * 0.45359237;
				DecimalFormat myFormatter = new DecimalFormat("####.##");
				btnWeight.setText("" + myFormatter.format(weightKg) + " kg");
			}
		}
	}
	
    // Displays the text for the passed button
    // converts property name-value pairs of userData into separate lines
    // usually symptoms, treatments and events
    private void populateTexts(Button button, Properties userData)
    {
    	if(userData != null)
    	{
			// Populate the button with symptoms
			// order alphabetically and populate the text with each on a separate line
			List<Object> keys = Collections.list(userData.keys());
			// Sorting uses String.compareTo, so names starting with a capital letter come before
			// names starting with a lowercase one.
			Collections.sort(keys, new Comparator<Object>(){
				public int compare(Object key1, Object key2) {
					String name1 = ((String)key1);
					String name2 = ((String)key2);
					return name1.compareTo(name2);
				}
			});
			String data = "";
			for(Object key: keys) {
				String name = (String)key;
				String value = userData.getProperty(name);
				// A value of "true", in any case, marks a plain checked item, so only the name is
				// shown. Any other value is appended after a space, so Nausea=mild shows as
				// "Nausea mild".
				if("true".equalsIgnoreCase(value))
					data = data + name + "\n";
				else
					data = data + name + " " + value + "\n";
			}
			// trim drops the trailing newline. An empty Properties sets empty text, while null
			// leaves the button unchanged.
			button.setText(data.trim());
    	}
    }
    
    private void populateNotes()
    {
    	btnNotes.setText(null);
    	btnNotes.setText(keyValueDayData.getNote());
    }
    
    private void populateBabyInfo()
    {
    	/**
		 * Baby Kicks, Weight, BPD, Head Size, Abdominal Size, Femur
		 */
    	String babyInfoJSONString = keyValueDayData.getBabyInfoJSONString();
    	// With no stored JSON the button keeps its current text.
    	if(babyInfoJSONString == null || babyInfoJSONString.length() <= 0)
    		return;
    	
    	try {
			JSONObject babyInfoJSON = new JSONObject(babyInfoJSONString);
			String babyInfo = "";
			if(babyInfoJSON != null) {
				// optString returns an empty string for a missing key, so the blank checks below
				// skip items that were never entered.
				String itemValue = babyInfoJSON.optString(KICKS);
				if(itemValue != null && itemValue.trim().length() > 0) {
					babyInfo = babyInfo + "Baby kicks:  " + itemValue + " " + 
					UNITS_KICKS + "\n";
				}
				itemValue = babyInfoJSON.optString(WEIGHT);
				if(itemValue != null && itemValue.trim().length() > 0) {
					babyInfo = babyInfo + "Baby's weight:  " + itemValue + " " + 
					UNITS_OZ + "\n";
				}
				itemValue = babyInfoJSON.optString(BPD);
				if(itemValue != null && itemValue.trim().length() > 0) {
					babyInfo = babyInfo + "BPD:  " + itemValue + " " + 
					UNITS_CM + "\n";
				}
				itemValue = babyInfoJSON.optString(HEAD_SIZE);
				if(itemValue != null && itemValue.trim().length() > 0) {
					babyInfo = babyInfo + "Head size:  " + itemValue + " " + 
					UNITS_CM + "\n";
				}
				itemValue = babyInfoJSON.optString(ABDOMINAL_SIZE);
				if(itemValue != null && itemValue.trim().length() > 0) {
					babyInfo = babyInfo + "Abdominal Size:  " + itemValue + " " + 
					UNITS_CM + "\n";
				}
				itemValue = babyInfoJSON.optString(FEMUR);
				if(itemValue != null && itemValue.trim().length() > 0) {
					// Femur, the last item, adds no newline. The final trim removes the trailing
					// newline left when femur is absent.
					babyInfo = babyInfo + "Femur:  " + itemValue + " " + 
					UNITS_CM;
				}
			}
			if(babyInfo.length() > 0)
				btnBabyInfo.setText(babyInfo.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    

    @Override
    public void onClick(View v)
    {
    	// Each sub-screen receives keys from TransientDataStore.storeData rather than the objects
    	// themselves, and resolves them back the same way onCreate resolves the date.
    	switch(v.getId())
    	{
    		case R.id.btn_weight:
    			displayWeightDialog();
    			break;
    		case R.id.btn_symptoms:
    			Intent symptomsIntent = new Intent(this, SelectSymptoms.class);
    			symptomsIntent.putExtra("userData", TransientDataStore.storeData
    				(keyValueDayData.getSymptoms()));
    			symptomsIntent.putExtra(EXTRA_DATE, TransientDataStore.storeData(date));
    			startActivity(symptomsIntent);
    			break;
    		case R.id.btn_treatments:
    			Intent treatmentsIntent = new Intent(this, SelectTreatments.class);
    			treatmentsIntent.putExtra("userData", TransientDataStore.storeData
    				(keyValueDayData.getTreatments()));
    			treatmentsIntent.putExtra(EXTRA_DATE, TransientDataStore.storeData(date));
    			startActivity(treatmentsIntent);
    			break;
    		case R.id.btn_events:
    			Intent eventsIntent = new Intent(this, SelectEvents.class);
    			eventsIntent.putExtra("userData", TransientDataStore.storeData
    				(keyValueDayData.getEvents()));
    			eventsIntent.putExtra(EXTRA_DATE, TransientDataStore.storeData(date));
    			startActivity(eventsIntent);
    			break;
    		case R.id.btn_notes:
    			Intent notesIntent =  new Intent(this, NotesActivity.class);
    			notesIntent.putExtra(EXTRA_DATE, TransientDataStore.storeData(date));
    			startActivity(notesIntent);
    			break;
    		case R.id.btn_baby_info:
    			Intent babyInfoIntent = new Intent(this, BabyInfoActivity.class);
    			babyInfoIntent.putExtra(EXTRA_DATE, TransientDataStore.storeData(date));
    			startActivity(babyInfoIntent);
    			break;
    	}
    }    
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The date is saved as epoch milliseconds, which onCreate and onRestoreInstanceState turn
		// back into a Date after recreation.
		outState.putLong(EXTRA_DATE, date.getTime());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces whatever date onCreate set with the one from the saved state.
		date = new Date(savedInstanceState.getLong(EXTRA_DATE));
	}
	
	@Override
	public void onStop() {
		// The weight dialog is closed whenever the screen stops.
		if(dialog != null)
			dialog.dismiss();
		super.onStop();
	}

	private void displayWeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.weight_dialog, 
		        (ViewGroup) findViewById(R.id.weight_dialog));
		builder.setView(layout);
		builder.setTitle("Weight");
		final EditText weightField = (EditText) layout.findViewById(R.id.et_weight);
		TextView tvUnits = (TextView) layout.findViewById(R.id.tv_units);
		
		weightField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
				{
					// Show the soft keyboard while the weight field has focus
					dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		
		final String units = PreferenceUtil.getWeightUnits(this);
		double weightLbs = -1;
		if(keyValueDayData != null)
			weightLbs = keyValueDayData.getWeight();
		// The field is prefilled in the chosen units, converting the stored pounds when kg is
		// selected.
		if (units.equals("lb")) {
			tvUnits.setText("lb");
			if (weightLbs > 0) {
				DecimalFormat myFormatter = new DecimalFormat("####.##");
				weightField.setText(""		+ myFormatter.format(weightLbs));
			}
		} else {
			tvUnits.setText("kg");
			
			if (weightLbs > 0)
			{
				double weightKg = weightLbs * 0.45359237;
				DecimalFormat myFormatter = new DecimalFormat("####.##");
				weightField.setText(""		+ myFormatter.format(weightKg));
			}
		}

		builder.setPositiveButton(R.string.ok,
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						// Starts at 0, so an empty field saves a weight of 0. populateWeight only
						// shows weights above 0, so the button then keeps its earlier text.
						double weight = 0;
						// Get the weight
						String editValue = weightField.getText().toString();
						if (editValue == null || editValue.length() < 1)
						{
							// Do not do anything
						}
						else
						{
							try {
								weight = Double.valueOf(editValue);
							} catch (NumberFormatException e) {
								// Unparsable entry is rejected by the validation below
								weight = -1;
							}
						}
						// Convert from kg to lbs, if required
						if(units.equals("kg")) 
							weight = weight * 2.20462262;
						// Validation
						if (weight < 0 || weight > 1500)
						{
							// Reached for a negative weight or one above 1500, checked in pounds
							// after the kg conversion. For example, 700 kg becomes about 1543.2 lb
							// and lands here, and the parse-failure value of -1 stays negative
							// after conversion.
							Toast.makeText(EditDayData.this,
								EditDayData.this.getResources().getString
								(R.string.invalid_weight_entry_message),
								Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Valid weights are always passed in pounds; for example, 70 kg is
							// saved as about 154.32 lb.
							updateWeight(weight);
						}
					}
				}
			});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);
	
		// The field must be set here, because the focus listener and onStop read it.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Reads the day's record again before writing, so the save starts from what is stored rather
	 * than the copy loaded in onStart. It then refreshes the weight button.
	 */
	private void updateWeight(double weight)
	{
		if(keyValDAO == null)
			keyValDAO = KeyValueDayDataDAO.getInstance(this);
		
		keyValueDayData = keyValDAO.getKeyValueDayData(date);
		if (keyValueDayData == null)
			keyValueDayData = new KeyValueDayData(date);
		keyValueDayData.setWeight(weight);
		// Persist the data
		keyValDAO.saveOrUpdateKeyValueDayData(keyValueDayData);
		populateWeight();
	}
	
	/**
	 * Uses the same read-modify-write as updateWeight; each change is saved at once and confirmed
	 * with a toast.
	 */
	private void setDoctorAppointment(boolean add) {
		if(keyValDAO == null)
			keyValDAO = KeyValueDayDataDAO.getInstance(this);
		
		keyValueDayData = keyValDAO.getKeyValueDayData(date);
		if (keyValueDayData == null)
			keyValueDayData = new KeyValueDayData(date);
		
		keyValueDayData.setDoctorAppointment(add);
		
		// Persist the data
		keyValDAO.saveOrUpdateKeyValueDayData(keyValueDayData);
		if(add)
			Toast.makeText(this, "Added doctor appointment", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "Removed doctor appointment", Toast.LENGTH_SHORT).show();
	}
}
