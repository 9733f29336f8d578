/*
 * Works as a pass-through screen for the prenatal vitamins notification. It shows a transparent
 * layout, removes that notification by its id, and starts SplashActivity with CLEAR_TOP so that
 * any activities above an existing splash instance are closed. It then reports a "Prenatal
 * Vitamins" analytics event and finishes, so the user lands on the splash flow with this screen
 * gone. The click handler has no cases.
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

public class PrenatalsLandingActivity extends MTBaseActivity implements View.OnClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.transparent);
        
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(C.notif.ID_PRENATALS_NOTIFICATION);
        
        // Unlike the pregnancy week screen, this one starts at the splash activity rather than a
        // specific tab.
        Intent mIntent = new Intent(this, SplashActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        
        List<Object> data = new ArrayList<Object>();
    	
    	GoogleAnalyticsEvent mGAEvent = new GoogleAnalyticsEvent("ui_action", "ActOnNotificationAlert", "Prenatal Vitamins");
        data.add(mGAEvent);
    	
    	// We are sending the event
    	MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_PRENATAL_VITAMIN, data);
        
        // Finishing here keeps this transparent screen out of the back stack.
        finish();
        
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }
}
