/*
 * Base type for the Mixpanel events. Each subclass supplies a permanent name, an event name and
 * its own properties, and getEventProperties assembles those properties into a new map.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.HashMap;
import java.util.Map;

public abstract class MixpanelEvent {

	public abstract String getPermanentName();

	public abstract String getEventName();

	protected abstract void populatePropertiesMapping(
			Map<String, Object> properties);

	/**
	 * Final, so every event builds its properties the same way: a fresh HashMap on each call,
	 * which accepts the null values several subclasses put.
	 */
	public final Map<String, Object> getEventProperties() {
		Map<String, Object> eventProps = new HashMap<String, Object>();

		populatePropertiesMapping(eventProps);

		return eventProps;
	}
}
