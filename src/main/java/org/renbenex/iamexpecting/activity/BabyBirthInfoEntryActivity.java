/*
 * Form screen for the announcement values. onCreate binds the text fields and the gender switch,
 * fills them from PreferenceUtil, and adds a next action that opens BabyAnnouncementActivity and
 * finishes this screen. onPause writes every field back under the same keys, and it runs before
 * the next screen is created, so the announcement reads the just-typed values.
 * populateDataFromSharePreference and saveData must keep their key lists in step, and the keys
 * must match those the announcement reads.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSwitch;

public class BabyBirthInfoEntryActivity extends MTBaseActivity implements View.OnClickListener, C.baby_info_for_share_preference {

	private TextView nextView;
	private EditText parentOneName;
	private EditText parentTwoName;
	private EditText babyName;
	private EditText weight;
	private EditText length;
	private EditText hospital;
	private EditText cityOfBirth;
	private EditText country;
	private EditText aboutBaby;
	private MTSwitch gender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baby_birth_entry_info);
		setTitle(getString(R.string.baby_info_activity_title));

		parentOneName = (EditText) findViewById(R.id.et_parent_one_name);
		parentTwoName = (EditText) findViewById(R.id.et_parent_two_name);
		babyName = (EditText) findViewById(R.id.et_baby_name);
		weight = (EditText) findViewById(R.id.et_enter_baby_weight);
		length = (EditText) findViewById(R.id.et_enter_baby_length);
		hospital = (EditText) findViewById(R.id.et_hospital);
		cityOfBirth = (EditText) findViewById(R.id.et_city_of_birth);
		country = (EditText) findViewById(R.id.et_country);

		// Checked means boy and unchecked means girl; the labels and initial state are set in
		// populateDataFromSharePreference.
		gender = (MTSwitch) findViewById(R.id.switch_baby_gender);

		aboutBaby = (EditText) findViewById(R.id.et_about_baby);

		// Must run after every findViewById above, since it writes into each bound field.
		populateDataFromSharePreference();

		nextView = getDecoratedTextView(this);
		nextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving through this action triggers onPause, which saves the form; there is no
				// separate save step.
				startActivity(new Intent(BabyBirthInfoEntryActivity.this, BabyAnnouncementActivity.class));
				BabyBirthInfoEntryActivity.this.finish();
			}
		});
		nextView.setText(MTValues.getString(R.string.baby_info_next));
		addActionItem(nextView);

		FullScreenAdapter.assistActivity(this);
	}

	private void populateDataFromSharePreference() {
		parentOneName.setText(PreferenceUtil.getBabyEntryInfo("baby_parent_one_name"));
		parentTwoName.setText(PreferenceUtil.getBabyEntryInfo("baby_parent_two_name"));
		babyName.setText(PreferenceUtil.getBabyEntryInfo("baby_name"));
		weight.setText(PreferenceUtil.getBabyEntryInfo("baby_weight"));
		length.setText(PreferenceUtil.getBabyEntryInfo("baby_length"));
		hospital.setText(PreferenceUtil.getBabyEntryInfo("baby_hospital"));
		cityOfBirth.setText(PreferenceUtil.getBabyEntryInfo("baby_city_of_birth"));
		country.setText(PreferenceUtil.getBabyEntryInfo("baby_country"));
		aboutBaby.setText(PreferenceUtil.getBabyEntryInfo("baby_about"));

		gender.setTextOn(getString(R.string.baby_info_gender_boy));
		gender.setTextOff(getString(R.string.baby_info_gender_girl));

		String genderStr = PreferenceUtil.getBabyEntryInfo("baby_gender");
		// With no saved gender the switch defaults to checked (boy); any stored text other than
		// the boy label unchecks it.
		if (genderStr == null || genderStr.equals(getString(R.string.baby_info_gender_boy))) {
			gender.setChecked(true);
		} else {
			gender.setChecked(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the values whether the user taps next, goes back, or leaves
		// the app.
		saveData();
	}

	/**
	 * Each field's current text is stored as is, so a cleared field is saved as an empty string
	 * rather than removed. Gender is stored as the boy or girl label, which
	 * populateDataFromSharePreference compares against and the announcement displays.
	 */
	private void saveData() {
		PreferenceUtil.saveBabyEntryInfo("baby_parent_one_name", parentOneName.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_parent_two_name", parentTwoName.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_name", babyName.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_weight", weight.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_length", length.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_hospital", hospital.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_city_of_birth", cityOfBirth.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_country", country.getText().toString());
		PreferenceUtil.saveBabyEntryInfo("baby_about", aboutBaby.getText().toString());

		if (gender.isChecked()) {
			PreferenceUtil.saveBabyEntryInfo("baby_gender", getString(R.string.baby_info_gender_boy));
		} else {
			PreferenceUtil.saveBabyEntryInfo("baby_gender", getString(R.string.baby_info_gender_girl));
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
