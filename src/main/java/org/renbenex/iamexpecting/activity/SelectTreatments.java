/*
 * Uses the shared XML-driven input screen for treatments, setting type 12 before the superclass
 * onCreate and supplying its title and raw XML resource.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;

import org.renbenex.iamexpecting.R;

public class SelectTreatments extends XMLDrivenInputActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = 12;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected CharSequence getActivityTitleText() {		
		return "Treatments";
	}
	
	@Override
	protected int getXMLResourceId() {
		return R.raw.treatments;
	}
}
