/*
 * Describes a blood-glucose entry for Mixpanel, with the reading, the range label and the entry
 * counts for this month and in total. The first-time flag and first-entry date are not taken by
 * the constructor; they stay null unless the caller sets them before the properties are read.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.sql.Timestamp;
import java.util.Map;

public class BGEvent extends MixpanelEvent {

	protected static final String BG_EVENT_PERM_NAME = "BGEntry";
	protected static final String BG_EVENT_EVENT_NAME = BG_EVENT_PERM_NAME;

	private Timestamp dateOfFirstEntry;

	private String firstTime;

	private float bgValue;

	private int totalData;

	private int totalThisMonthData;

	private String bgRange;

	public BGEvent(float val, int totalData, int totalThisMonthData,
			String bgRange) {
		this.bgValue = val;
		this.totalData = totalData;
		this.totalThisMonthData = totalThisMonthData;
		this.bgRange = bgRange;
	}

	public Timestamp getDateOfFirstEntry() {
		return dateOfFirstEntry;
	}

	public void setDateOfFirstEntry(Timestamp dateOfFirstEntry) {
		this.dateOfFirstEntry = dateOfFirstEntry;
	}

	public float getBgValue() {
		return bgValue;
	}

	public int getTotalData() {
		return totalData;
	}

	public int getTotalThisMonthData() {
		return totalThisMonthData;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getBgRange() {
		return bgRange;
	}

	@Override
	public String getPermanentName() {
		return BG_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return BG_EVENT_EVENT_NAME;
	}

	/**
	 * Renames fields to the reported keys, so the total count goes out as numBGEnteredLifetime and
	 * the monthly count as numBGEnteredThisMonth. A null first-entry date or first-time flag is
	 * put as a null value, not left out.
	 */
	@Override
	protected void populatePropertiesMapping(Map<String, Object> eventProps) {
		eventProps.put("bgValue", getBgValue());
		eventProps.put("numBGEnteredLifetime", getTotalData());
		eventProps.put("DateOfFirstEntry", getDateOfFirstEntry());
		eventProps.put("FirstTime", getFirstTime());
		eventProps.put("numBGEnteredThisMonth", getTotalThisMonthData());
		eventProps.put("rangeValue", getBgRange());
	}
}
