/*
 * Runs the settings screen, whose preferences are inflated from the settings XML and bound to the
 * named shared-preferences file. onCreate looks up five preferences and attaches click and change
 * listeners, and onStart rebuilds their summaries from PreferenceUtil each time the screen becomes
 * visible. A due-date click opens another activity, while height and pre-pregnancy weight clicks
 * open dialogs whose OK handlers save through PreferenceUtil and then refresh the matching
 * summary. Unit changes redraw summaries from the incoming value, and the shared dialog field
 * links the keyboard focus listeners with onStop, which dismisses it.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class PreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {

	Preference dueDate;
	Preference height;
	Preference prePregnancyWeight;
	ListPreference weightUnits;
	ListPreference lengthUnits;
	
	/**
	 * Holds the most recently built dialog. Focus listeners read it only when a field gains focus,
	 * which is after create() has assigned it, and onStop dismisses it.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Must come before addPreferencesFromResource so the inflated preferences read and write
		// this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("i_am_expecting_preferences");
		addPreferencesFromResource(R.xml.settings);

		// findPreference returns null for a key the XML lacks, and the listener calls below would
		// then throw NullPointerException.
		dueDate = (Preference) findPreference("due_date");
		height = (Preference) findPreference("height");
		prePregnancyWeight = (Preference) findPreference("pre_pregnancy_weight");
		weightUnits = (ListPreference) findPreference("weight_units");
		lengthUnits = (ListPreference) findPreference("length_units");

		weightUnits.setOnPreferenceChangeListener(this);
		lengthUnits.setOnPreferenceChangeListener(this);

		dueDate.setOnPreferenceClickListener(this);
		height.setOnPreferenceClickListener(this);
		prePregnancyWeight.setOnPreferenceClickListener(this);

	}

	/**
	 * Summaries are refreshed here rather than in onCreate so they reflect changes made in
	 * DueDateActivity after returning from it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		dueDate.setSummary(PreferenceUtil.getDueDateString(this, "MMMM dd, yyyy"));
		weightUnits.setSummary(PreferenceUtil.getWeightUnits(this));
		lengthUnits.setSummary(PreferenceUtil.getLengthUnits(this));

		updateHeightSummary();
		updatePrePregWeightSummary();
	}

	/**
	 * Format 1 is chosen when the stored length unit is "in", and format 2 for any other unit. A
	 * null result leaves the previous summary in place.
	 */
	private void updateHeightSummary() {
		String heightString = "";
		if (PreferenceUtil.getLengthUnits(this).equals("in")) {
			heightString = PreferenceUtil.getHeightString(this, 1);
		} else {
			heightString = PreferenceUtil.getHeightString(this, 2);
		}
		if (heightString != null)
			height.setSummary(heightString);
	}

	/**
	 * A stored weight of zero or less leaves weightString empty, which clears the summary.
	 * Otherwise float concatenation gives, for example, "140.5 lb".
	 */
	private void updatePrePregWeightSummary() {
		String weightString = "";
		if (PreferenceUtil.getWeightUnits(this).equals("lb")) {
			float weightInLb = PreferenceUtil.getPrePregWeightInLb(this);
			if (weightInLb > 0)
				weightString = weightInLb + " lb";
		} else {
			float weightInKG = PreferenceUtil.getPrePregWeightInKG(this);
			if (weightInKG > 0)
				weightString = weightInKG + " kg";
		}
		if (weightString != null)
			prePregnancyWeight.setSummary(weightString);
	}

	/**
	 * Returning false leaves the click to the framework's default handling after the action chosen
	 * by key.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if ("login".equals(preference.getKey())) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		} else if ("due_date".equals(preference.getKey())) {
			Intent i = new Intent(this, DueDateActivity.class);
			startActivity(i);
		} else if ("height".equals(preference.getKey())) {
			displayHeightDialog();
		} else if ("pre_pregnancy_weight".equals(preference.getKey())) {
			displayPrePregnancyWeightDialog();
		} else if ("baby_announcement".equals(preference.getKey())) {
			startActivity(new Intent(this, BabyAnnouncementActivity.class));
		}
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("weight_units")) {
			weightUnits.setSummary((String) newValue);

			String weightString = null;
			if (((String) newValue).equals("lb")) {
				float weightInLb = PreferenceUtil.getPrePregWeightInLb(this);
				if (weightInLb >= 0)
					weightString = weightInLb + " lb";
			} else {
				float weightInKG = PreferenceUtil.getPrePregWeightInKG(this);
				if (weightInKG >= 0)
					weightString = weightInKG + " kg";
			}
			if (weightString != null)
				prePregnancyWeight.setSummary(weightString);

		} else if (preference.getKey().equals("length_units")) {
			lengthUnits.setSummary((String) newValue);

			String heightString = "";
			if (((String) newValue).equals("in")) {
				heightString = PreferenceUtil.getHeightString(this, 1);
			} else {
				heightString = PreferenceUtil.getHeightString(this, 2);
			}
			if (heightString != null)
				height.setSummary(heightString);

		} else {
			// For any other key the change is accepted only when the key is "sync", so changes to
			// any other key are not persisted.
			return preference.getKey().equals("sync");
		}
		return true;
	}

	/**
	 * Builds either a feet/inches dialog or a centimetre dialog from the stored length unit, and
	 * stores the result in the dialog field before showing it.
	 */
	private void displayHeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (PreferenceUtil.getLengthUnits(this).equals("in")) {
			View layout = inflater.inflate(R.layout.height_dialog_ft,
					(ViewGroup) findViewById(R.id.height_dialog_ft));
			builder.setView(layout);
			builder.setTitle("Enter your height");
			final EditText feetField = (EditText) layout.findViewById(R.id.et_ft);
			final EditText inchesField = (EditText) layout.findViewById(R.id.et_in);
			// Forces the soft keyboard open once the feet field takes focus.
			feetField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			inchesField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Inches above 12 are reset to "12". That setText runs this watcher again, but
					// 12 is not greater than 12, so it stops there.
					if (s != null && s.toString() != null && s.toString().trim().length() >= 1) {
						if (Integer.valueOf(s.toString()) > 12) {
							inchesField.setText("12");
						}
					}
				}
			});

			// For example, 65.7 inches gives 5 feet with a remainder of 5.7, which rounds to 6, so
			// 5 ft 6 in. For 71.6 the remainder 11.6 rounds to 12, which the next check carries
			// into 6 ft 0 in.
			float heightInInches = PreferenceUtil.getHeightInInches(this);
			int heightFeet = (int) (heightInInches / 12);
			int heightInches = Math.round(heightInInches - (heightFeet * 12));
			if (heightInches == 12) {
				heightFeet++;
				heightInches = 0;
			}
			// When no height is stored (zero or less), both fields stay empty.
			if (heightInInches > 0) {
				feetField.setText("" + heightFeet);
				inchesField.setText("" + heightInches);
			}
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						int feet = 0;
						float inches = 0;
						String ft = feetField.getText().toString();
						// An empty field counts as zero feet, and the same holds for inches below.
						if (ft != null && ft.length() >= 1) {
							feet = Integer.valueOf(feetField.getText().toString());
						}
						String in = inchesField.getText().toString();
						if (in != null && in.length() >= 1) {
							inches = Float.valueOf(in);
						}

						// For example, 5 ft and 6.5 in gives 66.5 inches, stored in inches
						// whatever unit is displayed.
						float heightInInches = feet * 12 + inches;
						PreferenceUtil.setHeightInInches(PreferencesActivity.this, heightInInches);
						updateHeightSummary();
					}
				}
			});

			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(R.string.cancel, null);

		} else {
			View layout = inflater.inflate(R.layout.height_dialog_cm,
					(ViewGroup) findViewById(R.id.height_dialog_cm));
			builder.setView(layout);
			builder.setTitle("Enter your height");
			final EditText heightField = (EditText) layout.findViewById(R.id.et_cm);
			heightField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});

			float heightInCm = PreferenceUtil.getHeightInCm(this);
			if (heightInCm > 0) {
				// Shown as a float string, so 165 appears as "165.0".
				heightField.setText("" + heightInCm);
			}
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						float height = 0;
						String heightString = heightField.getText().toString();
						// An empty field saves 0, while text that cannot be parsed returns without
						// saving or refreshing.
						if (heightString != null && heightString.length() >= 1) {
							try {
								height = Float.valueOf(heightString);
							} catch (NumberFormatException e) {
								return;
							}
						}
						PreferenceUtil.setHeightInCm(PreferencesActivity.this, height);
						updateHeightSummary();
					}
				}
			});

			builder.setNegativeButton(R.string.cancel, null);
		}

		dialog = builder.create();
		dialog.show();
	}

	private void displayPrePregnancyWeightDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater
				.inflate(R.layout.weight_dialog, (ViewGroup) findViewById(R.id.weight_dialog));
		builder.setView(layout);
		builder.setTitle(getResources().getString(R.string.pre_pregnancy_weight));
		final EditText weightField = (EditText) layout.findViewById(R.id.et_weight);
		final TextView tvUnits = (TextView) layout.findViewById(R.id.tv_units);
		weightField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		// The unit is captured when the dialog opens, so the OK handler reads the input in that
		// unit.
		final String units = PreferenceUtil.getWeightUnits(this);
		if (units.equals("lb")) {
			tvUnits.setText("lb");
			float weightInLb = PreferenceUtil.getPrePregWeightInLb(this);
			if (weightInLb > 0) {
				weightField.setText("" + weightInLb);
			}
		} else {
			tvUnits.setText("kg");
			float weightInKG = PreferenceUtil.getPrePregWeightInKG(this);
			if (weightInKG > 0) {
				weightField.setText("" + weightInKG);
			}
		}
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Deal with validation.
					float weight = 0;
					String weightString = weightField.getText().toString();
					// An empty field gives 0. Unparseable text becomes -1, which fails both range
					// checks and shows the invalid-entry toast.
					if (weightString != null && weightString.length() >= 1) {
						try {
							weight = Float.valueOf(weightString);
						} catch (NumberFormatException e) {
							weight = -1;
						}
					}
					if (units.equals("lb")) {
						if (weight >= 0 && weight <= 1500) {
							PreferenceUtil.setPrePregWeightInLb(PreferencesActivity.this, weight);
						} else {
							Toast.makeText(
									PreferencesActivity.this,
									getResources().getString(
											R.string.invalid_weight_entry_message),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// A kilogram entry is converted to pounds only to check it against the
						// same 1500 lb ceiling; the stored value stays in kilograms. For example,
						// 700 kg converts to about 1543.2 lb and is rejected.
						double convertedWeight = weight * 2.20462262;
						if (convertedWeight >= 0 && convertedWeight <= 1500) {							
							PreferenceUtil.setPrePregWeightInKG(PreferencesActivity.this, weight);
						} else {
							Toast.makeText(
									PreferencesActivity.this,
									getResources().getString(
											R.string.invalid_weight_entry_message),
									Toast.LENGTH_SHORT).show();
						}
					}
					// Runs whether or not the value was saved, so the summary always shows what is
					// stored.
					updatePrePregWeightSummary();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, null);

		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onStop() {
		// Only the latest dialog is referenced, and it is dismissed so it does not outlive the
		// stopped activity's window.
		if (dialog != null)
			dialog.dismiss();
		super.onStop();
	}
}
