/*
 * Reports how a blood-glucose schedule prompt ended, as a single property whose key is the
 * permanent name itself.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Map;

public class BGSchedulePromptEvent extends MixpanelEvent {

	protected static final String BG_SCHEDULE_PROMPT_EVENT_PERM_NAME = "BG_Schedule_Prompt";
	protected static final String BG_SCHEDULE_PROMPT_EVENT_EVENT_NAME = BG_SCHEDULE_PROMPT_EVENT_PERM_NAME;

	protected boolean mAnsweredMixPanel;
	protected boolean mDismissedMixPanel;

	public BGSchedulePromptEvent(boolean answered_mixpanel,
			boolean dismissed_mixpanel) {
		mAnsweredMixPanel = answered_mixpanel;
		mDismissedMixPanel = dismissed_mixpanel;
	}

	@Override
	public String getPermanentName() {
		return BG_SCHEDULE_PROMPT_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return BG_SCHEDULE_PROMPT_EVENT_EVENT_NAME;
	}

	@Override
	public void populatePropertiesMapping(Map<String, Object> eventProps) {
		// Answered wins when both flags are true; Dismissed needs answered false; with both false
		// the outcome is Unanswered.
		eventProps
				.put(BG_SCHEDULE_PROMPT_EVENT_PERM_NAME,
						mAnsweredMixPanel ? "Answered"
								: mDismissedMixPanel ? "Dismissed"
										: "Unanswered");
	}
}
