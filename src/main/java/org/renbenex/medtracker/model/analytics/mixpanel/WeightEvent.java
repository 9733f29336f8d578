/*
 * Builds a weight-entry analytics event and keeps running entry counts in shared preferences. The
 * one-argument constructor calls incrementCounters, which reads the stored lifetime count,
 * this-month count and last-increment date, bumps them and writes them back, so each such
 * construction counts one entry. The three-argument constructor takes the counts as given and
 * touches no stored state. populatePropertiesMapping then adds the weight, its difference from the
 * stored previous weight, both counts and the first-entry flag and date, storing false for the
 * first-time flag on its first run.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class WeightEvent extends MixpanelEvent {

  protected static final String WEIGHT_EVENT_EVENT_NAME = "WeightEntry";
  protected static final String WEIGHT_EVENT_PERM_NAME = "WeightEntry";

  private float weightValue;
  /**
   * Stays 0 unless a previous weight is stored when properties are built, or setDiff is called.
   */
  private float diff;
  private String firstTime;
  private long totalData;
  private long totalThisMonthData;
  private Timestamp dateOfFirstEntry;

  public WeightEvent(float weightValue) {
    this.weightValue = weightValue;
    incrementCounters();
  }

  public WeightEvent(float weightValue, long totalData, long totalThisMonthData) {
    this.weightValue = weightValue;
    this.totalData = totalData;
    this.totalThisMonthData = totalThisMonthData;
  }

  public float getWeightValue() {
    return weightValue;
  }

  public float getDiff() {
    return diff;
  }

  public void setDiff(float diff) {
    this.diff = diff;
  }

  public String getFirstTime() {
    return firstTime;
  }

  public void setFirstTime(String firstTime) {
    this.firstTime = firstTime;
  }

  public Timestamp getDateOfFirstEntry() {
    return dateOfFirstEntry;
  }

  public void setDateOfFirstEntry(Timestamp dateOfFirstEntry) {
    this.dateOfFirstEntry = dateOfFirstEntry;
  }

  public long getPreviousTotalData() {
    return MTPreferenceUtil.getWeightLifeTime();
  }

  public long getTotalData() {
    return totalData;
  }

  /**
   * Writes through to the stored lifetime count as well as this instance, so the next event reads
   * it as its previous total.
   */
  public void setTotalData(long totalData) {
    MTPreferenceUtil.setWeightLifeTime(totalData);
    this.totalData = totalData;
  }

  public long getPreviousTotalThisMonthData() {
    return MTPreferenceUtil.getWeightThisMonth();
  }

  public long getTotalThisMonthData() {
    return totalThisMonthData;
  }

  public void setTotalThisMonthData(long totalThisMonthData) {
    MTPreferenceUtil.setWeightThisMonth(totalThisMonthData);
    this.totalThisMonthData = totalThisMonthData;
  }

  public Date getLastIncrementedDate() {
    return MTPreferenceUtil.getWeightLastIncrementedDate();
  }

  public void setLastIncrementedDate(Date date) {
    MTPreferenceUtil.setWeightLastIncrementedDate(date);
  }

  /**
   * Reads from and writes to preferences at every step, so calling it again on the same instance
   * counts the entry twice.
   */
  public void incrementCounters() {
    long previousLifeTime = getPreviousTotalData();
    long previousThisMonth = getPreviousTotalThisMonthData();
    Date previousIncrementedDate = getLastIncrementedDate();

    long nextLifeTime;
    long nextThisMonth;

    // -1 marks a count that was never stored; it is treated as 0, so the first entry yields 1.
    if (previousLifeTime == -1) {
      MHDebug.log("MIXPANEL: previousLifeTime wasn't set! Starting at 0.");
      previousLifeTime = 0;
    }
    previousLifeTime++;
    nextLifeTime = previousLifeTime;
    MHDebug.log("MIXPANEL: lifeTime was incremented, new value [" + nextLifeTime + "]");

    if (previousIncrementedDate == null) {
      MHDebug.log("MIXPANEL: previous incremented date was never set!");
      nextThisMonth = 1;
      MHDebug.log("MIXPANEL: thisMonth is now [" + nextThisMonth + "]");
    } else {
      MHDebug.log("MIXPANEL: previous incremented date [" + previousIncrementedDate + "]");
      Calendar previousCalendar = Calendar.getInstance();
      previousCalendar.setTime(previousIncrementedDate);
      Date today = new Date();
      Calendar currentCalendar = Calendar.getInstance();
      currentCalendar.setTime(today);
      int yearDiff = currentCalendar.get(Calendar.YEAR) - previousCalendar.get(Calendar.YEAR);
      // Months are compared as absolute indices: a previous date in December (month 11) and today
      // in January of the next year give 1*12 + 0 - 11 = 1, so the month count resets.
      int monthDiff = yearDiff * 12 + currentCalendar.get(Calendar.MONTH) - previousCalendar.get(Calendar.MONTH);

      // The absolute value also resets the count when the stored date lies in a later month than
      // today.
      if (Math.abs(monthDiff) > 0) {
        MHDebug.log("MIXPANEL: previous incremented date is from a previous month from today's date. Resetting thisMonth...");
        nextThisMonth = 1;
      } else {
        MHDebug.log("MIXPANEL: previous incremented date is from the same month and year as the current date. Incrementing thisMonth...");
        if (previousThisMonth == -1) {
          MHDebug.log("MIXPANEL: previousThisMonth wasn't set! Starting at 0.");
          previousThisMonth = 0;
        }
        previousThisMonth++;
        nextThisMonth = previousThisMonth;
      }
      MHDebug.log("MIXPANEL: thisMonth is now [" + nextThisMonth + "]");
    }

    // The date is refreshed on every increment, so the next call compares against this entry's
    // month.
    Date today = new Date();
    MHDebug.log("MIXPANEL: updating previous incremented date to today [" + today + "]");
    setLastIncrementedDate(today);

    setTotalData(nextLifeTime);
    setTotalThisMonthData(nextThisMonth);

  }

  @Override
  public String getPermanentName() {
    return WEIGHT_EVENT_PERM_NAME;
  }

  @Override
  public String getEventName() {
    return WEIGHT_EVENT_EVENT_NAME;
  }

  @Override
  public void populatePropertiesMapping(Map<String, Object> eventProps) {
    
    eventProps.put("weightValue", getWeightValue());

    // -1 means no previous weight is stored, and diff then keeps its current value, 0 by default;
    // for 80.5 now and 82.0 stored the reported difference is -1.5.
    if (MTPreferenceUtil.getPreviousWeight() != -1f) {
      float diff = getWeightValue() - MTPreferenceUtil.getPreviousWeight();
      setDiff(diff);
    }
    
    eventProps.put("diffValueFromPreviousValue", getDiff());

    eventProps.put("numWeightEnteredLifetime", getTotalData());
    eventProps.put("numWeightEnteredThisMonth", getTotalThisMonthData());

    final String firstTimeKey = "FirstTime";
    final String dateOfFirstEntryKey = "DateOfFirstEntry";

    // Both caller-set values must be present to be used; otherwise the flag and date come from
    // preferences.
    if (getFirstTime() != null && getDateOfFirstEntry() != null) {
      eventProps.put(firstTimeKey, getFirstTime());
      eventProps.put(dateOfFirstEntryKey, getDateOfFirstEntry());
    } else {

      // A missing key defaults to true, so the first event built this way reports "T" and stores
      // false, and later ones report "F" while that stored flag stays false.
      boolean isFirstTime = MTPreferenceUtil.getBooleanForKey(firstTimeKey, true);
      setFirstTime(isFirstTime ? "T" : "F");
      eventProps.put(firstTimeKey, getFirstTime());

      if (isFirstTime) {
        MTPreferenceUtil.setBooleanForKey(false, firstTimeKey);
        Date today = new Date();
        Timestamp todayTimeStamp = new Timestamp(today.getTime());
        setDateOfFirstEntry(todayTimeStamp);
        eventProps.put(dateOfFirstEntryKey, getDateOfFirstEntry());
        // Stored so that later events report this same first-entry date.
        MTPreferenceUtil.setDateForKey(today, dateOfFirstEntryKey);
      } else {
        Date dateOfFirstEvent = MTPreferenceUtil.getDateForKey(dateOfFirstEntryKey);
        // With no stored date the key is left out of the map; with assertions enabled this path
        // throws AssertionError instead.
        if (dateOfFirstEvent == null) {
          assert false : "MIXPANEL ERROR: dateOfFirstEntry is not set yet AND firstTime is false!";
        } else {
          Timestamp timestampOfFirstEvent = new Timestamp(dateOfFirstEvent.getTime());
          setDateOfFirstEntry(timestampOfFirstEvent);
          eventProps.put(dateOfFirstEntryKey, timestampOfFirstEvent);
        }
      }
    }

  }

}
