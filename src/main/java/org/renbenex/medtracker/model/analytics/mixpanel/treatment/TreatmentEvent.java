/*
 * Base for treatment-entry analytics events: subclasses add their own properties, then first-entry
 * flags from a stored preference are appended under one shared event name.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public abstract class TreatmentEvent extends MixpanelEvent {

	@Override
	public final String getEventName() {
		return "TreatmentEntry";
	}

	@Override
	protected final void populatePropertiesMapping(
			Map<String, Object> mixPanelParams) {
		populateTreatments(mixPanelParams);

		mixPanelParams.put("FirstTime",
				MTPreferenceUtil.getBooleanForKey(
						"treatment_first_time_entry", true) ? "T"
						: "F");

		// The flag is read again here before it is cleared below; clearing it earlier would report
		// even the first entry as "F" with no first-entry date.
		if (MTPreferenceUtil.getBooleanForKey(
				"treatment_first_time_entry", true)) {
			mixPanelParams.put("DateOfFirstEntry", new Timestamp(new Date()
					.getTime()));
		}

		MTPreferenceUtil.setBooleanForKey(false,
				"treatment_first_time_entry");

	}

	protected abstract void populateTreatments(
			Map<String, Object> mixPanelParams);
}
