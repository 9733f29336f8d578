/*
 * Handles a tap on the home-screen widget using a transparent layout. With no stored due date it
 * opens setup; otherwise it opens the main activity on the week-by-week tab. It finishes itself in
 * both cases.
 */
package org.renbenex.iamexpecting.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.activity.SetUpActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class WidgetRedirectActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        
        redirectActivity();
	}
	
	private void redirectActivity() {
        Calendar dueDate = MTPreferenceUtil.getDueDate();
        
        if (dueDate == null) {
    		Intent setupIntent = new Intent(this, SetUpActivity.class); 
    		startActivity(setupIntent); 

        } else {
	        Intent homeIntent = new Intent(this, IAEMainActivity.class); 
	        // IAEMainActivity reads this extra to pick its tab.
	        homeIntent.putExtra("display_tab", "week_by_week");
			// If the main activity is already in the task, the activities above it are cleared so
			// it comes to the front.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent); 	
        }
        
        finish();
	}

}
