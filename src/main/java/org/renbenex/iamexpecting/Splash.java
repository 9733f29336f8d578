package org.renbenex.iamexpecting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.util.Calendar;

import org.renbenex.iamexpecting.activity.HomeActivity;
import org.renbenex.iamexpecting.activity.SetUpActivity;
import org.renbenex.iamexpecting.activity.TermsActivity;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class Splash extends Activity 
{
	// Set the display time, in milliseconds (or extract it out as a configurable parameter)
	private final static long SPLASH_TIME = 1500;
	/**
	 * Static, so it is shared by every Splash instance. onCreate sets it and onStop clears it, so
	 * a user who leaves during the delay is not sent on to the next screen.
	 */
	private static boolean isSplashActive = true;
	
	// Handle to SharedPreferences for this app
	private SharedPreferences sharedPreferences;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		
		isSplashActive = true;
		
		// First-run defaults are written before the delayed launch is scheduled, so they already
		// exist when the next screen opens.
		if (PreferenceUtil.isFirstRun(this))
		{
			doFirstRunInitialization();
		}
		showHome();
	}
	
	private void showHome()
	{
		Handler handler = new Handler();
		/* 
 		 * Splash screen will be shown for SPLASH_TIME milliseconds, 
 		 * then start the main activity and release resources for Splash activity. 
 		 */
		handler.postDelayed(new Runnable(){
			// After SPLASH_TIME, the next screen is launched only if the splash is still in front.
			// The splash finishes either way, so it never stays on the back stack.
			public synchronized void run() 
			{
				if(isSplashActive)
				{	
					startApplication();
				}
				finish();
				}
				}, SPLASH_TIME); 
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		isSplashActive = false;
	}
	
	/**
	 * Routing order: terms not yet agreed goes to Terms, no due date goes to setup, otherwise
	 * Home. A missing "termsAgreed" value counts as not agreed.
	 */
	private void startApplication()
	{
		// Get the Shared Preferences
		sharedPreferences = getSharedPreferences(
	        "i_am_expecting_preferences", Activity.MODE_PRIVATE);
		
		// Have user agree to Terms of Use
		if(!sharedPreferences.getBoolean("termsAgreed", false))
		{
			startActivity(new Intent(this, TermsActivity.class));
		}
		else
		{
			Calendar dueDate = PreferenceUtil.getDueDate(this);
			if (dueDate == null)
			{
				// Launch setup, since no due date is recorded
				startActivity(new Intent(this, SetUpActivity.class));
			}
			else
			{
				// Launch activities normally
				startActivity(new Intent(this, HomeActivity.class));
			}
		}
	}
	
	/**
	 * The first-run flag is marked only after all nine icon properties (indices 0 to 8) are
	 * written. An interrupted run repeats the same writes on the next launch.
	 */
	private void doFirstRunInitialization()
	{
		// Initialize the calendar day image icon properties
		PreferenceUtil.setCalendarIconProperty(this, 0, "Back pain");
		PreferenceUtil.setCalendarIconProperty(this, 1, "Fatigue");
		PreferenceUtil.setCalendarIconProperty(this, 2, "Constipation");
		PreferenceUtil.setCalendarIconProperty(this, 3, "Cramps");
		PreferenceUtil.setCalendarIconProperty(this, 4, "Urination");
		PreferenceUtil.setCalendarIconProperty(this, 5, "Bloating");
		PreferenceUtil.setCalendarIconProperty(this, 6, "Breast tenderness");
		PreferenceUtil.setCalendarIconProperty(this, 7, "Mood swings");
		PreferenceUtil.setCalendarIconProperty(this, 8, "Nausea");
		
		// Mark that first run is complete
		PreferenceUtil.markFirstRun(this);
	}
}
