/*
 * Opens a screen titled with the reminder notifications string and places a GCM notification
 * fragment in it through setFragment.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.util.MTValues;

/**
 * Activity which holds the push notification preference page
 */
public class MTNotificationActivity extends MTBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(MTValues.getString(R.string.Reminder_Notifications));

		// A new fragment is created on every onCreate, including each re-creation of the activity.
		MTGCMNotificationFragment fragment = new MTGCMNotificationFragment();
		setFragment(fragment);
	}

}
