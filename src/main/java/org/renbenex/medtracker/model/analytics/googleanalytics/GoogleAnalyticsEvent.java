/*
 * Holds one analytics event as a category, action, label and numeric value, each of which can be
 * replaced through a setter. The shorter constructors fill in the rest: the value defaults to 0, a
 * missing label becomes "event", and the single-name form uses the name as both category and
 * label, with "event" as the action.
 */
package org.renbenex.medtracker.model.analytics.googleanalytics;

public class GoogleAnalyticsEvent {

	private String mCategory;
	private String mAction;
	private String mLabel;
	private long mValue;

	public GoogleAnalyticsEvent(String category, String action, String label,
			long value) {
		mCategory = category;
		mAction = action;
		mLabel = label;
		mValue = value;
	}

	public GoogleAnalyticsEvent(String category, String action, String label) {
		mCategory = category;
		mAction = action;
		mLabel = label;
		mValue = 0;
	}

	public GoogleAnalyticsEvent(String category, String action) {
		mCategory = category;
		mAction = action;
		mLabel = "event";
		mValue = 0;
	}

	/**
	 * One name fills two fields: "signup" gives category "signup", action "event" and label
	 * "signup".
	 */
	public GoogleAnalyticsEvent(String name) {
		mCategory = name;
		mAction = "event";
		mLabel = name;
		mValue = 0;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public long getValue() {
		return mValue;
	}

	public void setValue(long value) {
		this.mValue = value;
	}
}
