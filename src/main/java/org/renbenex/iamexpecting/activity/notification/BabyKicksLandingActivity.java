/*
 * Invisible landing screen for a tap on the baby kicks reminder. It dismisses that notification,
 * opens BabyInfoActivity for today, records an analytics event and finishes at once. The
 * transparent layout keeps this screen from showing during the handoff.
 */
package org.renbenex.iamexpecting.activity.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.BabyInfoActivity;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class BabyKicksLandingActivity extends MTBaseActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(C.notif.ID_BABY_KICKS_NOTIFICATION);

		Intent babyInfoIntent = new Intent(this, BabyInfoActivity.class);
		// Passes today's local midnight in milliseconds so BabyInfoActivity opens on the current
		// day.
		babyInfoIntent.putExtra("date", DateUtil.getTodayMidnightInLocal().getTimeInMillis());
		startActivity(babyInfoIntent);

		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("ui_acyion", "ActOnNotificationAlert", "Baby Kicks Reminder"));
		MTInternalEventManager.getInstance().sendInternalEvent(
				MTInternalEventManager.EVENT_NAME.GA_IE_BABY_KICK_REMINDER, eventData);

		// Finishing at once keeps this screen out of the back stack, so pressing Back on the baby
		// info screen does not return to it.
		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
