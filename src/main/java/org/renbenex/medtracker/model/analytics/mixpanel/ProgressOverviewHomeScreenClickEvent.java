/*
 * Reports a tap on the home-screen progress overview, with a first-time value and a click count.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Map;

public class ProgressOverviewHomeScreenClickEvent extends MixpanelEvent {

	protected static final String PROGRESS_HOMESCREEN_CLICK_EVENT_PERM_NAME = "ProgressOverviewHomeScreen";
	protected static final String PROGRESS_HOMESCREEN_CLICK_EVENT_EVENT_NAME = "ProgressOverviewHomescreenClick";

	protected String mFirstTime;
	protected int mCount;

	public ProgressOverviewHomeScreenClickEvent(String firstTime, int count) {
		mFirstTime = firstTime;
		mCount = count;
	}
	
	@Override
	public String getPermanentName() {
		return PROGRESS_HOMESCREEN_CLICK_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return PROGRESS_HOMESCREEN_CLICK_EVENT_EVENT_NAME;
	}

	@Override
	protected void populatePropertiesMapping(Map<String, Object> trackingProps) {
		trackingProps.put("FirstTime", mFirstTime);
		// The count is reported under the key Counter.
		trackingProps.put("Counter", mCount);
	}
}
