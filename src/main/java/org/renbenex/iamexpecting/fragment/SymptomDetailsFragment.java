/*
 * Shows one symptom: its id as the view and activity title, optional occurrence and description
 * text, and a web page looked up by id in C.symptom_url. The id comes from a constructor or, after
 * recreation, from the "symptom_id" key written in onSaveInstanceState. Occurrence and description
 * come only from the constructor and are not saved, so after recreation both views are hidden.
 * Views are found in onActivityCreated and filled in onStart.
 */
package org.renbenex.iamexpecting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * The argument constructors trip the lint check for fragments, which is suppressed here; a
 * system-recreated instance uses the empty constructor.
 */
@SuppressLint("ValidFragment")
public class SymptomDetailsFragment extends MTFragment implements
		View.OnClickListener {

	private String mSymptomId;
	private String occurance = null;
	private String desc = null;

	private TextView symptomTitle;
	private TextView symptomOccurance;
	private TextView symptomDesc;

	public SymptomDetailsFragment() {
	}

	public SymptomDetailsFragment(String id) {
		mSymptomId = id;
	}

	public SymptomDetailsFragment(String id, String occurance,
			String desc) {
		this(id);
		this.occurance = occurance;
		this.desc = desc;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.symptom_details;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		symptomTitle = (TextView) findViewById(R.id.information_symptom_title);
		symptomOccurance = (TextView) findViewById(R.id.information_symptom_occurrences);
		symptomDesc = (TextView) findViewById(R.id.information_symptom_desc);

		// The bundle is read only when no id came from a constructor; if the key is also missing,
		// the fragment logs and calls finish().
		if (mSymptomId == null && savedInstanceState != null) {
			mSymptomId = savedInstanceState.getString("symptom_id");
			if (mSymptomId == null) {
				MTDebug.log("No Symptom ID");
				finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		displaySymptom(mSymptomId);
	}

	@Override
	public void onClick(View v) {

	}

	private void displaySymptom(String id) {
		if (id == null) {
			finish();
		}

		symptomTitle.setText(id);
		if (occurance != null) {
			symptomOccurance.setVisibility(View.VISIBLE);
			symptomOccurance.setText(occurance);
		} else {
			// INVISIBLE keeps the view's layout space, unlike GONE.
			symptomOccurance.setVisibility(View.INVISIBLE);
		}
		if (desc != null) {
			symptomDesc.setVisibility(View.VISIBLE);
			symptomDesc.setText(desc);
		} else {
			symptomDesc.setVisibility(View.INVISIBLE);
		}
		getActivity().setTitle(id);

		WebView wv = (WebView) findViewById(R.id.symptom_detail_web_view);
		// The map value is cast to String; an id with no entry hides the web view.
		String symUrl = (String) C.symptom_url.get(id);
		if (symUrl != null) {
			wv.loadUrl(symUrl);
			wv.setVisibility(View.VISIBLE);
		} else {
			wv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id is saved, under the same key that onActivityCreated reads.
		outState.putString("symptom_id", mSymptomId);
		super.onSaveInstanceState(outState);
	}

}
