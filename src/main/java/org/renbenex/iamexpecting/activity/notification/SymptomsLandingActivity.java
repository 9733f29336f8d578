/*
 * Works as a pass-through screen for the symptoms reminder notification. It shows a transparent
 * layout, removes that notification by its id, and opens health data editing for today's local
 * midnight under "Symptoms". It then reports a "Symptoms Reminder" analytics event and finishes,
 * so only the editing screen stays. The click handler has no cases.
 */
package org.renbenex.iamexpecting.activity.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;

public class SymptomsLandingActivity extends MTBaseActivity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.transparent);
        
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(C.notif.ID_SYMPTOMS_NOTIFICATION);
        
        // Today's date at local midnight is passed so the edit opens on the current day's record,
        // matching the day the daily reminder refers to.
        MTNavigation.editHealthData(this, DateUtil.getTodayMidnightInLocal().getTime(), "Symptoms");
        
        List<Object> data = new ArrayList<Object>();
    	
    	GoogleAnalyticsEvent mGAEvent = new GoogleAnalyticsEvent("ui_action", "ActOnNotificationAlert", "Symptoms Reminder");
        data.add(mGAEvent);
    	
    	// We are sending the event
    	MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_SYMPTOMS_REMINDER, data);
        
        // Finishing here removes the transparent screen once the editor has been started.
        finish();
        
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }
}
