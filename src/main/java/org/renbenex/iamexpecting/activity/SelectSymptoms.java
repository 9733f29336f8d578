/*
 * Uses the shared XML-driven input screen for symptoms, setting type 11 before the superclass
 * onCreate and supplying its title and raw XML resource.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;

import org.renbenex.iamexpecting.R;

public class SelectSymptoms extends XMLDrivenInputActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = 11;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected CharSequence getActivityTitleText() {
		return "Symptoms";
	}

	@Override
	protected int getXMLResourceId() {		
		return R.raw.symptoms;
	}
}
