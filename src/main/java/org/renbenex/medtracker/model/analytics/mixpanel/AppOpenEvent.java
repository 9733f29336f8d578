/*
 * Describes an app launch for Mixpanel, with a new-user flag, the first-launch date and the open
 * counts for this month and in total. The permanent name marks new users, while the event name is
 * the shared "App Open".
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Date;
import java.util.Map;

public class AppOpenEvent extends MixpanelEvent {

 	protected static final String APP_OPEN_EVENT_PERM_NAME_NEW_USER = "AppOpenEventNewUser";
 	protected static final String APP_OPEN_EVENT_EVENT_NAME = "App Open";
 	
	private boolean mNewUser;
	private Date dateOfFirstLaunch;
	private int numAppOpenThisMonth;
	private int numAppOpenLifeTime;

	public AppOpenEvent(boolean newUser, Date dateOfFirstLaunch, int numAppOpenThisMonth, int numAppOpenLifeTime) {
		mNewUser = newUser;
		this.numAppOpenThisMonth = numAppOpenThisMonth;
		this.dateOfFirstLaunch = dateOfFirstLaunch;
		this.numAppOpenLifeTime = numAppOpenLifeTime;
	}

	/**
	 * Returns the string "true" for a new user but null, not "false", otherwise, so the "New User"
	 * property holds null for a returning user.
	 */
	public String getNewUser() {
		return mNewUser ? Boolean.toString(true) : null;
	}

	public Date getDateOfFirstLaunch() {
		return dateOfFirstLaunch;
	}

	public int getNumAppOpenThisMonth() {
		return numAppOpenThisMonth;
	}

	public int getNumAppOpenLifeTime() {
		return numAppOpenLifeTime;
	}

	@Override
	public String getPermanentName() {
		return APP_OPEN_EVENT_PERM_NAME_NEW_USER;
	}

	@Override
	public String getEventName() {
		return APP_OPEN_EVENT_EVENT_NAME;
	}

	@Override
	public void populatePropertiesMapping(Map<String, Object> props) {
		// The date goes in as a Date object, not a formatted string, unlike ArticleReadEvent.
		props.put("New User", getNewUser());
		props.put("dateOfFirstLaunch", getDateOfFirstLaunch());
		props.put("numAppOpenThisMonth", getNumAppOpenThisMonth());
		props.put("numAppOpenLifeTime", getNumAppOpenLifeTime());
	}
}
