/*
 * Shows the terms text from a raw resource with accept and decline buttons. Both buttons write the
 * "termsAgreed" flag to the "i_am_expecting_preferences" file and then finish the activity.
 * Accepting also opens the setup screen when PreferenceUtil returns no due date, and the home
 * screen when it returns one.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;

/**
 * The Class TermsActivity.
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	/** The terms text. */
	private TextView termsText;
	
	/** The shared preferences. */
	private SharedPreferences sharedPreferences;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		termsText = (TextView) findViewById(R.id.tv_terms);
		// If reading fails, the exception is printed and the view keeps its layout text.
		try {
			termsText.setText(getTerms());
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_accept).setOnClickListener(this);
		findViewById(R.id.btn_decline).setOnClickListener(this);
	}
	
	/**
	 * Gets the terms.
	 *
	 * @return the terms
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private CharSequence getTerms() throws IOException {
		InputStream inputStream = getResources().openRawResource(R.raw.terms);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		}  finally {
			// The reader is closed even when readLine throws; the exception still reaches
			// onCreate.
			reader.close();
		}
		// Drops the last newline added in the loop. For example, lines "a" and "b" build "a\nb\n"
		// of length 4, and subSequence(0, 3) gives "a\nb".
		return builder.subSequence(0, builder.length()-1);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accept:
			sharedPreferences = getSharedPreferences("i_am_expecting_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = sharedPreferences.edit();
			prefEditor.putBoolean("termsAgreed", true);
			// commit writes synchronously, so the flag is stored before the next activity starts.
			prefEditor.commit();
			Calendar c = PreferenceUtil.getDueDate(this);
			// A null due date sends the user to setup; any stored date goes to home.
			if (c == null) {
				startActivity(new Intent(this, SetUpActivity.class));
			}
			else {
				startActivity(new Intent(this, HomeActivity.class));
			}
			// Finishing removes this screen from the back stack after either choice.
			finish();
			break;
		case R.id.btn_decline:
			sharedPreferences = getSharedPreferences("i_am_expecting_preferences", Context.MODE_PRIVATE);
			prefEditor = sharedPreferences.edit();
			prefEditor.putBoolean("termsAgreed", false);
			prefEditor.commit();
			finish();
			break;
		}
	}
}
