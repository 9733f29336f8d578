/*
 * Records that a tip's "do not show again" option was chosen, with its source and the count it was
 * dismissed after.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Map;

/**
 * The permanent name and the event name differ here, unlike most of these events.
 */
public class BGTipDoNotShowEvent extends MixpanelEvent {

	protected static final String BG_TIP_DONOTSHOW_EVENT_PERM_NAME = "BGTipDoNotShowAgain";
	protected static final String BG_TIP_DONOTSHOW_EVENT_EVENT_NAME = "SelectedBGTipDoNotShowAgain";

	protected String mSource;
	protected int mCount;

	public BGTipDoNotShowEvent(String source, int count) {
		mSource = source;
		mCount = count;
	}
	
	@Override
	public String getPermanentName() {
		return BG_TIP_DONOTSHOW_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return BG_TIP_DONOTSHOW_EVENT_EVENT_NAME;
	}

	@Override
	protected void populatePropertiesMapping(Map<String, Object> props) {
		props.put("source", mSource);
		// The count is reported under the key DismissedAfter.
		props.put("DismissedAfter", mCount);
	}

}
