/*
 * Shows and edits one day's pregnancy-tracking records: weight, a doctor-visit flag, symptoms,
 * treatments, events, baby measurements and notes. The day comes from the date extra, or from
 * saved state when the extra is missing, and is cut to local midnight. Every query and every new
 * record uses that day. updateUIWithData loads all app fields for the day into mDayDataMap, keyed
 * by field id, and fills the buttons from that map. It runs in onCreate and again in onResume, so
 * changes made in the editors this screen opens show when the user comes back. Weight and the
 * doctor-visit flag are edited here: each change updates the map and the record is saved in the
 * background.
 */
package org.renbenex.iamexpecting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.util.DataFormatUtils;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTNumericInputDialog;

@SuppressLint("NewApi")
public class DayDataDetailsActivity extends BaseActivity implements
	View.OnClickListener {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATE = "date";

    /**
     * Day shown by this screen, always set to local midnight here so that range queries and new
     * records line up on the same day.
     */
    private Date date = null;

    private Button mWeightBtn;

    private Button mSymptomsBtn;

    private Button mTreatmentsBtn;

    private Button mEventsBtn;

    private Button mBabyInfoBtn;

    private Button mNotesBtn;

    private CheckBox mDocApptChecker;

    private TextView weeksText;

    /**
     * Not read or written anywhere in this class.
     */
    List<MTHealthData> mDayDataList = new ArrayList<MTHealthData>();

    /**
     * Current records for the day, keyed by field id such as "Weight" or "Doctor visit".
     * updateUIWithData replaces this map, and the weight and appointment handlers put their edited
     * records back into it.
     */
    Map<String, MTHealthData> mDayDataMap = new HashMap<String, MTHealthData>();
    /**
     * Set by onClick so that the onStop that follows navigation away skips the reminder toast;
     * onStop clears it again.
     */
    private boolean noToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.day_data_details);

	// -1 marks a missing extra. Saved state is only consulted in that case, which covers
	// recreation when the intent carries no date.
	long dateTime = getIntent().getLongExtra(EXTRA_DATE, -1);
	if (dateTime == -1 && savedInstanceState != null) {
	    dateTime = savedInstanceState.getLong(EXTRA_DATE);
	}
	// Without a positive time there is no day to show, so the screen closes before any views are
	// bound.
	if (dateTime > 0) {
	    date = DateUtil.getLocalMidnight(dateTime).getTime();
	} else {
	    finish();
	    return;
	}

	mWeightBtn = (Button) findViewById(R.id.btn_weight);
	mSymptomsBtn = (Button) findViewById(R.id.btn_symptoms);
	mTreatmentsBtn = (Button) findViewById(R.id.btn_treatments);
	mEventsBtn = (Button) findViewById(R.id.btn_events);
	mBabyInfoBtn = (Button) findViewById(R.id.btn_baby_info);
	mNotesBtn = (Button) findViewById(R.id.btn_notes);
	weeksText = (TextView) findViewById(R.id.tv_weeks);

	mWeightBtn.setOnClickListener(this);
	mSymptomsBtn.setOnClickListener(this);
	mTreatmentsBtn.setOnClickListener(this);
	mEventsBtn.setOnClickListener(this);
	mBabyInfoBtn.setOnClickListener(this);
	mNotesBtn.setOnClickListener(this);

	mDocApptChecker = (CheckBox) findViewById(R.id.cb_doctor_appointment);

	if (date != null)
	    setTitle(DateUtil.formatDateToLocal(date, "MMMM d, yyyy") + " - "
		    + getString(R.string.details));
	// Loads the map and fills the buttons before the checkbox listener is attached, so setting the
	// restored check state here cannot trigger a save.
	updateUIWithData();

	mDocApptChecker
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
			    boolean isChecked) {
			setDoctorAppointment(isChecked);
		    }
		});
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Reloads after returning from the notes, baby info or health data editors so that their
	// changes appear.
	updateUIWithData();

    }

    @Override
    protected void onStart() {
	super.onStart();

	// When the day is on or after the stored pregnancy date, the day difference is shown as weeks
	// and days. Earlier days hide the label. With no pregnancy date the label is left as it is.
	Calendar pregnancyDate = PreferenceUtil.getPregnancyDate();
	if (pregnancyDate != null) {

	    Calendar displayWeeksDate = Calendar.getInstance();
	    displayWeeksDate.setTime(date);

	    if (displayWeeksDate.before(pregnancyDate)) {
		weeksText.setText("");
		weeksText.setVisibility(View.GONE);
	    } else {
		long daysPassed = DateUtil.getDifferenceInDays(pregnancyDate,
			displayWeeksDate);
		String weeksString = DataFormatUtils.getWeeksAndDays(daysPassed);
		weeksText.setText(weeksString);
		weeksText.setVisibility(View.VISIBLE);
	    }
	}

    }

    /**
     * Weight is always stored in pounds and only converted for display. Nothing happens for zero
     * or negative values.
     */
    private void populateWeight(double weightInLb) {
	String units = PreferenceUtil.getWeightUnits();
	String LB = getResources().getString(R.string.units_lb);
	if (weightInLb > 0) {
	    // A fixed English locale with '.' as the separator keeps the decimal point regardless of
	    // the device locale. "#.##" allows at most two decimals and drops trailing zeros, so 150.0
	    // shows as "150".
	    DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale(
		    "en", "en"));
	    symbols.setDecimalSeparator('.');
	    DecimalFormat df = new DecimalFormat("#.##", symbols);
	    if (units.equals(LB)) {
		mWeightBtn.setText(df.format(weightInLb) + " " + units);
	    } else {
		// Pounds to kilograms. For example, 150 lb × 0.45359236 = 68.0388, shown as "68.04" plus
		// the unit label.
		double weightInKG = (weightInLb * 0.45359236001968384);
		mWeightBtn.setText(df.format(weightInKG) + " " + units);
	    }
	}
    }

    @Override
    public void onClick(View v) {

	int vid = v.getId();
	// Each button leads to another screen or dialog, so the next onStop should not show the
	// calendar reminder.
	noToast = true;

	switch (vid) {
	case R.id.btn_weight:
	    displayWeightDialog();
	    break;

	case R.id.btn_symptoms:
	    MTNavigation.editHealthData(this, date, "Symptoms");
	    break;

	case R.id.btn_treatments:
	    MTNavigation.editHealthData(this, date, "Treatments");
	    break;

	case R.id.btn_events:
	    MTNavigation.editHealthData(this, date, "Events");
	    break;

	case R.id.btn_notes: {

	    // Both editors get the day as epoch milliseconds under "date" and share request code 1001.
	    // The screen refreshes in onResume rather than by reading their result.
	    Intent notesIntent = new Intent(this, NotesEditorActivity.class);
	    notesIntent.putExtra("date", date.getTime());
	    startActivityForResult(notesIntent, 1001);
	}
	    break;

	case R.id.btn_baby_info: {

	    Intent babyInfoIntent = new Intent(this, BabyInfoActivity.class);
	    babyInfoIntent.putExtra("date", date.getTime());
	    startActivityForResult(babyInfoIntent, 1001);
	}

	    break;

	case R.id.ll_up: {

	    // Sends a back key press and release, so the up control behaves like the hardware back
	    // button.
	    KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN,
		    KeyEvent.KEYCODE_BACK);
	    dispatchKeyEvent(k);
	    k = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
	    dispatchKeyEvent(k);
	}
	default:
	    break;
	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

	// Saved so that recreation can rebuild the day when the intent extra is missing.
	outState.putLong(EXTRA_DATE, date.getTime());

	super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

	super.onRestoreInstanceState(savedInstanceState);
	// Normalized again to local midnight, the same as in onCreate.
	date = DateUtil.getLocalMidnight(savedInstanceState.getLong(EXTRA_DATE))
		.getTime();
    }

    @Override
    public void onStop() {
	super.onStop();
	// Shown only when the screen stops without going through onClick first, for example when
	// leaving by back. Otherwise the flag is reset and the toast is skipped.
	if (!noToast)
	    MTViewUtil.showToast(this,
		    getString(R.string.save_info_to_calendar));
	else
	    noToast = false;
    }

    MTNumericInputDialog mWeightDialog;

    /**
     * Builds a numeric dialog with the current weight converted to the user's units. On OK the
     * entry is converted back to pounds before it is checked and saved. Empty input deletes the
     * record. Cancel closes the dialog without changes.
     */
    private void displayWeightDialog() {

	mWeightDialog = new MTNumericInputDialog(this,
		R.style.Theme_CustomDialogWithBorder, getResources()
			.getString(R.string.weight), getResources().getString(
			R.string.units_lb), 0, null);

	final String LB = getResources().getString(R.string.units_lb);
	DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en",
		"en"));
	symbols.setDecimalSeparator('.');
	final DecimalFormat df = new DecimalFormat("#.##", symbols);

	EditText weightText = (EditText) mWeightDialog
		.findViewById(R.id.et_value);
	final TextView unitsDisplay = (TextView) mWeightDialog
		.findViewById(R.id.tv_units);

	weightText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	    public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
		    mWeightDialog.getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	    }
	});

	final String selectedWeightUnits = PreferenceUtil.getWeightUnits();
	// An existing weight only fills the field when the record is not marked deleted; otherwise the
	// field starts empty.
	MTHealthData weightData = mDayDataMap.get("Weight");
	Double weight = Double.valueOf(0);
	if (weightData != null && !weightData.isDeleted()) {

	    weight = Double.valueOf(mDayDataMap.get("Weight")
		    .getValueAsStringValue());
	    if (!selectedWeightUnits.equalsIgnoreCase(LB)) {
		weight = weight * 0.45359236001968384;
	    }
	    weightText.setText("" + df.format(weight));
	}

	unitsDisplay.setText(selectedWeightUnits);
	final EditText weightText_ = weightText;
	// Puts the cursor after any prefilled text.
	weightText.setSelection(weightText.getText().length());

	mWeightDialog.findViewById(R.id.btn_ok).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			String weightText = weightText_.getText().toString();
			// Clearing the field marks any existing weight record deleted and saves it, then
			// blanks the button. An empty entry is never stored as zero.
			if (TextUtils.isEmpty(weightText)) {
			    MTHealthData weightData = mDayDataMap
				    .get("Weight");
			    if (weightData != null) {
				weightData.setDeleted(true);
				mDayDataMap.put("Weight", weightData);

				weightData.saveInBackground();
			    }

			    mWeightDialog.dismiss();
			    mWeightBtn.setText("");
			} else {
			    double weight = 0;
			    try {
				// The "0" prefix lets an entry such as ".5" parse as 0.5. Text that still fails to
				// parse keeps the dialog open and shows a toast.
				weight = Double.valueOf("0" + weightText);
			    } catch (NumberFormatException e) {
				e.printStackTrace();
				MTViewUtil
					.showToast(
						DayDataDetailsActivity.this,
						getString(R.string.invalid_number));
				return;
			    }
			    // Bounds are in pounds and inclusive, so 0 is accepted. They apply after
			    // conversion, so an entry of 700 kg (≈1543 lb) is rejected.
			    double MIN_WEIGHT_LB = 0;
			    double MAX_WEIGHT_LB = 1500;

			    // Kilograms to pounds. For example, 68 kg × 2.2046225 ≈ 149.91 lb is what gets
			    // stored.
			    if (!selectedWeightUnits.equalsIgnoreCase(LB)) {
				weight = weight * 2.204622507095337;
			    }
			    if (weight >= MIN_WEIGHT_LB
				    && weight <= MAX_WEIGHT_LB) {
				MTHealthData weightData = mDayDataMap
					.get("Weight");
				// No record for the day yet, so a new one is created for this date and field.
				if (weightData == null) {
				    weightData = new MTHealthData();
				    weightData.setDate(date);
				    weightData
					    .setFieldId("Weight");
				}

				weightData.setDeleted(false);
				weightData.setValue("" + weight);
				mDayDataMap.put("Weight", weightData);

				// Called with the value in pounds, which populateWeight expects.
				populateWeight(weight);

				weightData.saveInBackground();
				mWeightDialog.dismiss();
			    } else {
				MTViewUtil
					.showToast(
						DayDataDetailsActivity.this,
						R.string.invalid_weight_entry_message);
			    }
			}
		    }
		});

	mWeightDialog.findViewById(R.id.btn_cancel).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			mWeightDialog.dismiss();
		    }
		});

	mWeightDialog.show();

    }

    /**
     * Stores the checkbox state as "true" or "false" on the day's "Doctor visit" record, creating
     * the record when needed, and saves it in the background.
     */
    private void setDoctorAppointment(boolean appointment) {

	MTHealthData docApptData = mDayDataMap.get("Doctor visit");

	if (docApptData == null) {
	    docApptData = new MTHealthData();
	    docApptData.setDate(date);
	    docApptData.setFieldId("Doctor visit");
	}
	docApptData.setValue("" + appointment);
	// Checking clears a deleted mark so that the record shows again. Unchecking keeps any deleted
	// state and stores "false".
	if (appointment) {
	    docApptData.setDeleted(false);
	}

	mDayDataMap.put("Doctor visit", docApptData);

	docApptData.saveInBackground();

    }

    /**
     * Queries every app field for the single day (start and end are both date). The callback
     * combines the results with local records, rebuilds the map and refreshes each button from it.
     */
    private void updateUIWithData() {

	IAEDAO.getInstance();
	List<String> fieldNames = IAEDataUtil.getAllFieldsInApp();
	IAEDAO.getAllHealthData(fieldNames, date, date,
		new MTQuery.MTHealthDataListListener() {

		    @Override
		    public void onHealtHData(List<MTHealthData> data,
			    boolean new_data) {

			// Local records, including unsaved edits, are moved into the query result and the map
			// is emptied. The rebuilt map below is then made from both sources.
			for (Iterator<Map.Entry<String, MTHealthData>> iterator = mDayDataMap
				.entrySet().iterator(); iterator.hasNext();) {
			    Map.Entry<String, MTHealthData> entry = iterator.next();
			    data.add(mDayDataMap.get(entry.getKey()));
			    iterator.remove();
			}

			// Replaces the map with the object returned by this helper; the handlers above keep
			// working on this new map.
			mDayDataMap = IAEDataUtil.getHealthDataMapWithLatestData(data);
			// Deleted or missing records leave the button text unchanged, not blank.
			if (mDayDataMap.containsKey("Weight")
				&& !mDayDataMap.get("Weight")
					.isDeleted()) {
			    try {
				double weight = mDayDataMap.get("Weight")
					.getValueAsDouble();
				populateWeight(weight);
			    } catch (ClassCastException e) {
				MTDebug.log("Weight is string. Unable to convert to double ");
			    }
			}

			// Only sets the checkbox from a non-deleted record. The listener is attached in
			// onCreate after the first load, so later loads that change the state also call
			// setDoctorAppointment and save.
			if (mDayDataMap.containsKey("Doctor visit")
				&& !mDayDataMap.get("Doctor visit")
					.isDeleted()) {
			    mDocApptChecker
				    .setChecked(mDayDataMap
					    .get("Doctor visit")
					    .getValueAsBoolean());
			}

			populateTexts(mSymptomsBtn, "Symptoms");
			populateTexts(mTreatmentsBtn, "Treatments");
			populateTexts(mEventsBtn, "Events");

			if (mDayDataMap.containsKey("PregnancyNotes")
				&& !mDayDataMap.get("PregnancyNotes")
					.isDeleted()) {
			    mNotesBtn.setText(mDayDataMap.get("PregnancyNotes")
				    .getValueAsStringValue());
			}

			populateBabyInfo();

		    }
		});

    }

    /**
     * Puts one line per baby measurement present for the day into the button, in the fixed order
     * below. Trimming removes the final newline.
     */
    private void populateBabyInfo() {
	String babyInfoDisplayString = "";
	babyInfoDisplayString += getBabyDataDisplayString("Baby kicks",
		"kicks");
	babyInfoDisplayString += getBabyDataDisplayString(
		"Baby's weight", "oz");
	babyInfoDisplayString += getBabyDataDisplayString("BPD", "cm");
	babyInfoDisplayString += getBabyDataDisplayString(
		"Head size", "cm");
	babyInfoDisplayString += getBabyDataDisplayString(
		"Abdominal size", "cm");
	babyInfoDisplayString += getBabyDataDisplayString(
		"Baby's femur", "cm");

	mBabyInfoBtn.setText(babyInfoDisplayString.trim());

    }

    /**
     * Returns "name value units\n" for a non-deleted record, for example "Baby kicks 12 kicks\n",
     * and an empty string when there is no usable record. The label comes from the data definition
     * for ddKey.
     */
    private String getBabyDataDisplayString(String ddKey, String units) {

	DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en",
		"en"));
	symbols.setDecimalSeparator('.');

	final DecimalFormat df = new DecimalFormat("#.##", symbols);

	String babyInfoDisplayString = "";
	MHDataDef dd = (MHDataDef) MHDataDefManager.getInstance().getDataDefinitions()
		.get(ddKey);

	if (mDayDataMap.containsKey(ddKey) && !mDayDataMap.get(ddKey).isDeleted()) {
	    // Integer-typed definitions are read as int, so no decimals appear. Other types are read
	    // as double and shown with at most two decimals.
	    if (dd.getType().equalsIgnoreCase("integer")) {
		babyInfoDisplayString += dd.getName()
			+ " "
			+ df.format(mDayDataMap.get(ddKey).getValueAsInt())
			+ " " + units + "\n";
	    } else {
		babyInfoDisplayString += dd.getName()
			+ " "
			+ df.format(mDayDataMap.get(ddKey).getValueAsDouble())
			+ " " + units + "\n";
	    }

	}
	return babyInfoDisplayString;
    }

    /**
     * Lists each field of a section that has a meaningful value for the day, one per line and
     * sorted, as the button text.
     */
    private void populateTexts(Button button, String section) {

	MHDataDefManager ddManager = MHDataDefManager.getInstance();
	List<MHDataDef> sectionDefinitions = ddManager
		.getSectionDefinitions(section);

	List<String> displayValues = new ArrayList<String>();

	for (MHDataDef dd : sectionDefinitions) {

	    MTHealthData hd = mDayDataMap.get(dd.getId());
	    if (hd != null && !hd.isDeleted()) {

		String value = hd.getValueAsStringValue();
		// Empty, "false" and "None" values count as unset. "true" shows only the field name (for
		// example "Nausea"); any other value is added after the name (for example "Headache 3").
		if (!TextUtils.isEmpty(value)
			&& !value.equalsIgnoreCase("false")
			&& !value.equalsIgnoreCase("None")) {
		    if (value.equalsIgnoreCase("true"))
			displayValues.add(dd.getName());
		    else
			displayValues.add(dd.getName() + " " + value);
		}
	    }
	}

	// Alphabetical order of the display strings, not the section's definition order.
	Collections.sort(displayValues);

	String selectedItems = "";
	// Joined with newlines, with no leading separator.
	for (String s : displayValues) {
	    if (selectedItems.length() == 0)
		selectedItems += s;
	    else
		selectedItems += "\n" + s;
	}
	button.setText(selectedItems.trim());

    }
}
