/*
 * Builds a blood-pressure entry analytics event from readings and counts supplied by the caller,
 * adding a first-entry flag and date kept in preferences. The counts are neither computed nor
 * stored here; only the first-time flag and its date are shared state across events.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.bloodpressure;

import java.util.Date;
import java.util.Map;

import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class BPEvent extends MixpanelEvent {
  protected static final String BLOOD_PRESSURE_EVENT_NAME = "BPEntry";
  protected static final String BLOOD_PRESSURE_EVENT_PERM_NAME = "BPEntry";

  protected int sysValue;
  protected int diaValue;
  protected String rangeValue;
  protected int numBPEnteredLifeTime;
  protected int numBPEnteredThisMonth;

  public BPEvent(int sysValue, int diaValue, String rangeValue, int numBPEnteredLifeTime, int numBPEnteredThisMonth) {
    super();
    this.sysValue = sysValue;
    this.diaValue = diaValue;
    this.rangeValue = rangeValue;
    this.numBPEnteredLifeTime = numBPEnteredLifeTime;
    this.numBPEnteredThisMonth = numBPEnteredThisMonth;
  }

  protected int getSysValue() {
    return this.sysValue;
  }

  protected int getDiaValue() {
    return this.diaValue;
  }

  protected String getRangeValue() {
    return this.rangeValue;
  }

  protected int getCountThisMonth() {
    return this.numBPEnteredThisMonth;
  }

  protected int getCountLifeTime() {
    return this.numBPEnteredLifeTime;
  }

  @Override
  public String getPermanentName() {
    return BLOOD_PRESSURE_EVENT_PERM_NAME;
  }

  @Override
  public String getEventName() {
    return BLOOD_PRESSURE_EVENT_NAME;
  }

  /**
   * Has a side effect: the first call ever stores false and today's date, so it returns "T" once
   * and "F" afterwards, and any call, including one made by getDateOfFirstEntry, can consume that
   * first "T".
   */
  protected String isFirstTime() {
    boolean isFirstTime = MTPreferenceUtil.getBooleanForKey("BP_FirstTime_Entry", true);
    if (isFirstTime) {
      MTPreferenceUtil.setBooleanForKey(false, "BP_FirstTime_Entry");
      MTPreferenceUtil.setDateForKey(new Date(), "BP_FirstTime_Entry_Date");
    }
    return isFirstTime ? "T" : "F";
  }

  protected Date getDateOfFirstEntry() {
    // Called first so that on the very first entry the date is stored before it is read.
    isFirstTime();
    return MTPreferenceUtil.getDateForKey("BP_FirstTime_Entry_Date");
  }

  @Override
  protected void populatePropertiesMapping(Map<String, Object> eventProps) {
    eventProps.put("sysValue", getSysValue());
    eventProps.put("diaValue", getDiaValue());
    eventProps.put("rangeValue", getRangeValue());
    eventProps.put("numBPEnteredLifeTime", getCountLifeTime());
    eventProps.put("numBPEnteredThisMonth", getCountThisMonth());
    // Runs before the date lookup below, so a first entry reports "T" and also gets today's date;
    // the later isFirstTime calls see the flag already false.
    eventProps.put("FirstTime", isFirstTime());
    Date date = getDateOfFirstEntry();
    // The key is left out when no date is stored, and a present date is sent as the string
    // MTDateUtil formats rather than as a Date.
    if (date != null) {
      eventProps.put("DateOfFirstEntry", MTDateUtil.getMixpanelFormattedDate(getDateOfFirstEntry()));
    }
  }

}
