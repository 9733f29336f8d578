package org.renbenex.medtracker.view.dashboard.welcome;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/***
 * Welcome Widget manager will maintain the state of whether or not the welcome widget is visible.
 */
public class MTWelcomeWidgetManager 
{
	/**
	 * Preference key; renaming it would bring the widget back for users who dismissed it.
	 */
	protected final static String WELCOME_WIDGET_VISIBILITY_KEY = "WELCOME_WIDGET_VISIBILITY_KEY";
	
	protected final static Object mutex = new Object();
	protected static MTWelcomeWidgetManager instance = null;
	
	/**
	 * Protected constructor; use getInstance().
	 */
	protected MTWelcomeWidgetManager() {}
	
	/**
	 * Lazy singleton; creation happens under the mutex so concurrent first calls get one instance.
	 */
	public static MTWelcomeWidgetManager getInstance()
	{
		synchronized (mutex)
		{
			if (instance == null)
				instance = new MTWelcomeWidgetManager();
		}
		
		return instance;
	}
	
	public boolean getIsWelcomeWidgetVisible()
	{
		// Defaults to true, so the widget shows until "Got it" is clicked once.
		return MTPreferenceUtil.getBooleanForKey(WELCOME_WIDGET_VISIBILITY_KEY, true);
	}
	
	public void notifyWelcomeWidgetManager_GotItClicked()
	{
		MTPreferenceUtil.setBooleanForKey(false, WELCOME_WIDGET_VISIBILITY_KEY);
	}
}
