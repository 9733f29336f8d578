/*
 * Uses the shared XML-driven input screen for events, setting type 13 before the superclass
 * onCreate and supplying its title and raw XML resource.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;

import org.renbenex.iamexpecting.R;

public class SelectEvents extends XMLDrivenInputActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = 13;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected CharSequence getActivityTitleText() {
		return "Events";
	}

	@Override
	protected int getXMLResourceId() {
		return R.raw.events;
	}

}
