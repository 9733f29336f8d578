/*
 * Shows the title and stored text for one symptom. The symptom name comes from the "symptom_id"
 * intent extra, or else from the saved state, and onSaveInstanceState writes it back under the
 * same key. onStart passes it to displaySymtom, which looks it up in a map from display names to
 * raw resource ids. If an entry exists, it reads that resource into the details view; if not, it
 * shows a toast and clears the details.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.renbenex.iamexpecting.R;

public class SymptomDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvSymptomTitle;
	private TextView tvSymptomDetails;

	private String mSymptomId;

	/**
	 * Built again for each instance when it is constructed. Lookups are exact and case-sensitive,
	 * so "nausea" does not match "Nausea".
	 */
	private HashMap<String, Integer> symptomsFiles = getSymptomFiles();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom_details);
		tvSymptomTitle = (TextView) findViewById(R.id.titleTextView);
		tvSymptomDetails = (TextView) findViewById(R.id.tv_symptom_details);
		// The same string serves as the map key and as the text shown in the title.
		mSymptomId = getIntent().getStringExtra("symptom_id");
		
		if (mSymptomId == null) {
			// The bundle is null on a first launch, so a missing extra leads straight to finish().
			mSymptomId = savedInstanceState == null ? null : savedInstanceState.getString("symptom_id");
			if (mSymptomId == null) {
				finish();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		displaySymtom(mSymptomId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void displaySymtom(String symptomTitle) {
		if (symptomTitle == null) {
			finish();
		}
		// A name with no entry gives null here, which leads to the toast branch.
		Integer file = symptomsFiles.get(symptomTitle);
		// The title is set before the lookup result is checked, so it shows even when no details
		// exist.
		tvSymptomTitle.setText(symptomTitle);
		if (file != null) {
			InputStream inputStream = getResources().openRawResource(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder details = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// Adds a newline after each line; the trim below removes the final newline and
					// any surrounding whitespace.
					details.append(line).append("\n");
				}
			} catch (IOException e) {
				// If reading fails partway, the lines read so far are still shown.
				e.printStackTrace();
			}
			tvSymptomDetails.setText(details.toString().trim());
		}
		else {
			Toast.makeText(this, "Sorry, detailed Information for this symptom is not available at this time.", Toast.LENGTH_SHORT).show();
			// Clears any text left from an earlier symptom.
			tvSymptomDetails.setText("");
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate){
		outstate.putString("symptom_id", mSymptomId);
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, so the restored value only affects later displays.
        mSymptomId = savedInstanceState.getString("symptom_id");
    }
	
	/**
	 * Maps each display name to its raw text resource. The keys must match the names sent in the
	 * intent extra exactly.
	 */
	private static HashMap<String, Integer> getSymptomFiles () {
		HashMap<String, Integer> files = new HashMap<String, Integer>();
		files.put("Nausea", R.raw.symptom_001_nausea);
		files.put("Fatigue", R.raw.symptom_002_fatigue);
		files.put("Bloating", R.raw.symptom_003_bloating);
		files.put("Breast tenderness", R.raw.symptom_004_breast_tenderness);
		files.put("Food cravings", R.raw.symptom_005_food_cravings);
		files.put("Acid reflux", R.raw.symptom_007_acid_reflux);
		files.put("Back pain", R.raw.symptom_008_back_pain);
		files.put("BP increase", R.raw.symptom_009_bp_increase);
		files.put("Cervical thinning", R.raw.symptom_010_cervical_thinning);
		files.put("Constipation", R.raw.symptom_011_constipation);
		files.put("Contractions", R.raw.symptom_012_contractions);
		files.put("Cramps", R.raw.symptom_013_cramps);
		files.put("Diarehea", R.raw.symptom_014_diarrhea);
		files.put("Dizziness", R.raw.symptom_015_dizziness);
		files.put("Fainting", R.raw.symptom_016_fainting);
		files.put("Food Aversion", R.raw.symptom_017_food_aversion);
		files.put("Headache", R.raw.symptom_018_headache);
		files.put("Heartburn", R.raw.symptom_019_heartburn);
		files.put("Hemorrhoids", R.raw.symptom_020_hemorrhoids);
		files.put("Indigestion", R.raw.symptom_021_indigestion);
		files.put("Itching", R.raw.symptom_022_itching);
		files.put("Leg Cramps", R.raw.symptom_023_leg_cramps);
		files.put("Morning sickness", R.raw.symptom_024_morning_sickness);
		files.put("Nasal congestion", R.raw.symptom_025_nasal_congestion);
		files.put("Nipple soreness", R.raw.symptom_026_nipple_soreness);
		files.put("Nosebleed", R.raw.symptom_027_nosebleed);
		files.put("Numbness/tingling", R.raw.symptom_028_numbness_tingling);
		files.put("Spotting", R.raw.symptom_029_spotting);
		files.put("Stretch marks", R.raw.symptom_030_stretch_marks);
		files.put("Swelling", R.raw.symptom_031_swelling);
		files.put("Urination", R.raw.symptom_032_urination);
		files.put("Vaginal bleeding", R.raw.symptom_033_vaginal_bleeding);
		files.put("Varicose veins", R.raw.symptom_034_varicose_veins);
		files.put("Vomiting", R.raw.symptom_035_vomiting);
		return files;
	}
}
