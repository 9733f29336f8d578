/*
 * Shows an about screen whose title, logo and body text are chosen by the "about" string extra of
 * the intent that launched it.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;

public class AboutCompanyActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_text);
		Bundle extras = getIntent().getExtras();
		// Only the "about" extra is read; its value picks which set of resources fills the three
		// views below.
		String about = extras.getString("about");
		
		ImageView logo = (ImageView) findViewById(R.id.about_logo);
		TextView title = (TextView) findViewById(R.id.titleTextView);
		TextView aboutText = (TextView) findViewById(R.id.about_text); 
		
		// With no "about" value the screen closes at once, and the return keeps the code below
		// from calling equals on null.
		if(about == null) {
			finish();
			return;
		}
		
		// Any value other than "ge" or "renbenex" leaves the layout's default views unchanged.
		if(about.equals("ge")) {
			// Each branch sets all three views together, so the title, logo and text always come
			// from the same set.
			title.setText(getResources().getString(R.string.about_ge));
			logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_gehealthymagination));
			aboutText.setText(getResources().getString(R.string.about_ge_text));
		} else if(about.equals("renbenex")) {
			title.setText(getResources().getString(R.string.about_renbenex));
			logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_renbenex));
			aboutText.setText(getResources().getString(R.string.about_renbenex_text));
		}
	}
}
