/*
 * Works as a pass-through screen for the pregnancy week notification. It shows a transparent
 * layout, removes that notification by its id, and opens the main activity with a request for the
 * week-by-week tab. It then reports a "Pregnancy Week" analytics event through the internal event
 * manager and finishes, leaving only the main screen visible. The click handler has no cases.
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
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class PregnancyWeekLandingActivity extends MTBaseActivity implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.transparent);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(C.notif.ID_PREGNANCY_WEEK_NOTIFICATION);

        // CLEAR_TOP closes any activities above an existing IAEMainActivity in the task, so the
        // main screen is not stacked again. The "display_tab" extra carries which tab to show.
        Intent i = new Intent(this, IAEMainActivity.class);
        i.putExtra("display_tab", "week_by_week");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        
        List<Object> data = new ArrayList<Object>();
    	
    	// The event is wrapped in a list because sendInternalEvent takes a list of objects
    	// together with the event name.
    	GoogleAnalyticsEvent mGAEvent = new GoogleAnalyticsEvent("ui_action", "ActOnNotificationAlert", "Pregnancy Week");
        data.add(mGAEvent);
    	
    	// We are sending the event
    	MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_PREGNANCY_WEEK, data);
        
        // Finishing right after startActivity removes this transparent screen, so Back does not
        // return to it.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }
}
