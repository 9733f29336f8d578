/*
 * Builds an analytics event with category "error", the area as action, the description as label
 * and value 0.
 */
package org.renbenex.medtracker.model.analytics.googleanalytics;

public class GoogleAnalyticsErrorEvent extends GoogleAnalyticsEvent {
	public GoogleAnalyticsErrorEvent(String area, String description) {
		super("error", area, description);
	}
}
