/*
 * Invisible landing screen for a tap on the medications reminder. It dismisses that notification,
 * reopens the app through SplashActivity, records an analytics event and finishes at once.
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
import org.renbenex.iamexpecting.activity.SplashActivity;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class MedicationsLandingActivity extends MTBaseActivity implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(C.notif.ID_MEDICATIONS_NOTIFICATION);

        Intent intent = new Intent(this, SplashActivity.class);
        // Clears any activities above an existing SplashActivity in the task, so the app comes
        // back through the splash flow instead of stacking a new screen on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("ui_action", "ActOnNotificationAlert", "Medications Reminder"));
        // Sends the analytics event under the medication reminder event name before this screen
        // closes.
        MTInternalEventManager.getInstance().sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_IE_MEDICATION_REMINDER, eventData);

        finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
