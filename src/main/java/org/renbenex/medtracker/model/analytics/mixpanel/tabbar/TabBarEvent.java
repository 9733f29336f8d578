/*
 * Counts taps on tab bar modules and turns each tap into an analytics event that carries
 * per-module counters. trackEventForModuleName maps a supported module name to a subclass
 * instance, wraps it in a list and passes it to the internal event manager. The two-argument
 * constructor runs incrementCounters, which reads the stored lifetime count, this-month count and
 * last-increment date through overridable getters, then writes new values back through overridable
 * setters; subclasses bind these to preferences. populatePropertiesMapping later copies the
 * counters, a "T"/"F" first-time flag and the first-event date into the event's property map.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Base Mixpanel event for taps on a tab bar module. Subclasses load and save the
 * per-module counters.
 */
public class TabBarEvent extends MixpanelEvent {

    /***********************************
     **        INSTANCE VARIABLES     **
     ***********************************/

    private String firstTime;
    /**
     * Cached together with firstTime by populatePropertiesMapping; only when both are non-null is
     * the preference lookup skipped.
     */
    private Timestamp dateOfFirstEvent;
    /**
     * Drives both the counter property keys and the preference keys for first-time state, so each
     * module's first-time flag is tracked separately.
     */
    private String eventName;
    private String permanentName;

    /**
     * Filled either by incrementCounters through the setters or directly by the four-argument
     * constructor.
     */
    private long numCardTabLifeTime;
    private long numCardTabThisMonth;


    /***********************************
     **        STATIC METHODS         **
     ***********************************/

    public static void trackEventForModuleName(String moduleName)
    {
        // A null name only trips an assertion; with assertions disabled the method returns and no
        // event is sent.
        if (moduleName == null)
        {
            assert (false) : "MIXPANEL ERROR: moduleName cannot be null!";
        }
        else
        {
            MTDebug.log("MIXPANEL: tab onClick event triggered for [" + moduleName + "]");
            
            // Names outside SUPPORTED_NAMES are rejected before dispatch; a supported name that
            // matches none of the branches below reaches the final else.
            if (!MTC.analytics.mixpanel.tab_bar_module_names.SUPPORTED_NAMES.contains(moduleName))
            {
                assert (false) : "MIXPANEL ERROR: Unsupported module name [" + moduleName + "]" ;
            }
            else
            {
                // Building the subclass instance already increments and stores its counters, so
                // those counters are updated before sendInternalEvent is called.
                List<Object> eventData = new ArrayList<Object>();
                // Matching is exact and case-sensitive, so "home" falls through to the final
                // assertion.
                if (moduleName.equals("Home"))
                {
                    eventData.add(new TabBarHomeEvent());
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.TAB_BAR_HOME, eventData);
                }
                else if (moduleName.equals("Logbook"))
                {
                    eventData.add(new TabBarLogBookEvent());
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.TAB_BAR_LOG_BOOK, eventData);
                }
                else if (moduleName.equals("Progress"))
                {
                    eventData.add(new TabBarProgressEvent());
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.TAB_BAR_PROGRESS, eventData);
                }
                else if (moduleName.equals("Report"))
                {
                    eventData.add(new TabBarReportEvent());
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.TAB_BAR_REPORT, eventData);
                }
                else if (moduleName.equals("More"))
                {
                    eventData.add(new TabBarMoreEvent());
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.TAB_BAR_MORE, eventData);
                }
                else
                {
                    assert (false) : "MIXPANEL ERROR: Mixpanel tracking not implemented for tab bar module name [" + moduleName + "]" ;
                }

            }
        }
    }

    /***********************************
     **         CONSTRUCTORS          **
     ***********************************/

    public TabBarEvent(String permanentName, String eventName)
    {
        // Counters are incremented during construction. incrementCounters calls the subclass
        // overrides before the subclass constructor body runs; the overrides shown use only static
        // constants and MTPreferenceUtil. On the base class the sentinel getters make it assert
        // and write nothing.
        this.permanentName = permanentName;
        this.eventName = eventName;
        incrementCounters();
    }

    /**
     * Takes the counts as given, with no increment and no preference access; firstTime and
     * dateOfFirstEvent stay null until populatePropertiesMapping fills them.
     */
    public TabBarEvent(String permanentName, String eventName, long numCardTabLifeTime, long numCardTabThisMonth)
    {
        this.permanentName = permanentName;
        this.eventName = eventName;
        this.numCardTabLifeTime = numCardTabLifeTime;
        this.numCardTabThisMonth = numCardTabThisMonth;
    }



    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public Timestamp getDateOfFirstEvent() {
        return dateOfFirstEvent;
    }

    public void setDateOfFirstEvent(Timestamp dateOfFirstEntry) {
        this.dateOfFirstEvent = dateOfFirstEntry;
    }



    /**
     * Methods to get/set the previous/new values associated with our various
     * counter properties. The expectation is that subclasses will override these
     * methods and implement the type-specific preference-loading/saving logic that we need so
     * that this base class doesn't have to.
     *
     * @return
     */
    public long getPreviousNumCardTabLifeTime() { return Long.MIN_VALUE; } // abstract method for tests to fail

    /**
     * The value last set by incrementCounters or the constructor, not a fresh preference read.
     */
    public long getNumCardTabLifeTime() {
        return numCardTabLifeTime;
    }
    /**
     * The base version only stores the field; the shown subclasses persist the value first and
     * then call this.
     */
    public void setNumCardTabLifeTime(long lifeTimeCount)
    {
        this.numCardTabLifeTime = lifeTimeCount;
    }

    /**
     * Long.MIN_VALUE is a sentinel that incrementCounters treats as "not overridden".
     */
    public long getPreviousNumCardTabThisMonth() { return Long.MIN_VALUE; } // abstract method for tests to fail

    public long getNumCardTabThisMonth() {
        return numCardTabThisMonth;
    }
    public void setNumCardTabThisMonth(long thisMonthCount)
    {
        this.numCardTabThisMonth = thisMonthCount;
    }

    /**
     * The sentinel is a Date at Long.MIN_VALUE milliseconds, which incrementCounters detects with
     * equals; null is a separate case that means "never incremented".
     */
    public Date getNumCardTabLastIncrementedDate()
    {
        // abstract method for tests to fail
        return new Date(Long.MIN_VALUE);
    }

    /**
     * The base version keeps nothing, so the date is only retained where a subclass stores it.
     */
    public void setNumCardTabLastIncrementedDate(Date date)
    {
        // abstract method for tests to fail
        assert(false) : "MIXPANEL ERROR: setNumCardTabLastIncrementedDate not implemented by subclass!";
    }

    /**
     * replaceAll takes "_" as a regex and removes every underscore, e.g. "TabBar_Home" gives
     * "numCard_TabBarHome_LifeTime".
     */
    public String getLifeTimePropertyKey()
    {
        String eventPropertyKey = eventName.replaceAll("_","");
        String lifeTimePropertyKey = "numCard_" + eventPropertyKey + "_LifeTime";
        return lifeTimePropertyKey;
    }

    /**
     * Same derivation, e.g. "TabBar_Progress" gives "numCard_TabBarProgress_ThisMonth".
     */
    public String getThisMonthPropertyKey()
    {
        String eventPropertyKey = eventName.replaceAll("_","");
        String thisMonthPropertyKey = "numCard_" + eventPropertyKey + "_ThisMonth";
        return thisMonthPropertyKey;
    }

    /**
     * Each of the three sentinel checks below stops the whole update, so counters and date are
     * either all written or none are.
     */
    public void incrementCounters() {
        long previousLifeTime = getPreviousNumCardTabLifeTime();
        if (previousLifeTime == Long.MIN_VALUE)
        {
            // Abstract method for tests to fail
            assert (false) : "MIXPANEL ERROR: getPreviousNumCardTabLifeTime not implemented by subclass!";
        }
        else
        {
            long previousThisMonth = getPreviousNumCardTabThisMonth();
            if (previousThisMonth == Long.MIN_VALUE)
            {
                // Abstract method for tests to fail
                assert (false) : "MIXPANEL ERROR: getPreviousNumCardTabThisMonth not implemented by subclass!";
            }
            else
            {
                Date previousIncrementedDate = getNumCardTabLastIncrementedDate();
                if (new Date(Long.MIN_VALUE).equals(previousIncrementedDate))
                {
                    // Abstract method for tests to fail
                    assert (false) : "MIXPANEL ERROR: getNumCardTabLastIncrementedDate not implemented by subclass!";
                }
                else
                {
                    // A stored -1 is treated as unset and counting starts from 0, so the first tap
                    // gives 1. Other values are incremented as they are, e.g. 7 becomes 8.
                    if (previousLifeTime == -1)
                    {
                        MHDebug.log("MIXPANEL: previousLifeTime wasn't set! Starting at 0.");
                        previousLifeTime = 0;
                    }

                    previousLifeTime++;
                    long nextLifeTime = previousLifeTime;
                    MHDebug.log("MIXPANEL: " + eventName + " lifeTime was incremented, new value [" + nextLifeTime + "]");
                    
                    long nextThisMonth;
                    // With no previous date the monthly count restarts at 1, whatever monthly
                    // value is stored.
                    if (previousIncrementedDate == null)
                    {
                        MHDebug.log("MIXPANEL: " + eventName + " previous incremented date was never set!");
                        nextThisMonth = 1;
                        MHDebug.log("MIXPANEL: " + eventName + " thisMonth is now [" + nextThisMonth + "]");
                    }
                    else
                    {
                        MHDebug.log("MIXPANEL: " + eventName + " previous incremented date [" + previousIncrementedDate + "]");

                        Calendar previousCalendar = Calendar.getInstance();
                        previousCalendar.setTime(previousIncrementedDate);

                        Date today = new Date();
                        Calendar currentCalendar = Calendar.getInstance();
                        currentCalendar.setTime(today);

                        // Months are compared across years, e.g. from December of one year to
                        // January of the next: yearDiff 1, monthDiff 12 + 0 - 11 = 1, so the count
                        // resets. The same month in different years gives 12 and also resets.
                        // Math.abs means a stored date later than today also resets. Both
                        // calendars use the default time zone.
                        int yearDiff = currentCalendar.get(Calendar.YEAR) - previousCalendar.get(Calendar.YEAR);
                        int monthDiff = ((yearDiff) * 12) + currentCalendar.get(Calendar.MONTH) - previousCalendar.get(Calendar.MONTH);
                        if (Math.abs(monthDiff) > 0)
                        {
                            MHDebug.log("MIXPANEL: " + eventName + " previous incremented date is from a previous month from today's date. Resetting thisMonth...");
                            nextThisMonth = 1;
                        }
                        else
                        {
                            MHDebug.log("MIXPANEL: " + eventName + " previous incremented date is from the same month and year as the current date. Incrementing thisMonth...");

                            // Same -1 handling as for the lifetime count; a stored 3 in the same
                            // month becomes 4.
                            if (previousThisMonth == -1)
                            {
                                MHDebug.log("MIXPANEL: " + eventName + " previousThisMonth wasn't set! Starting at 0.");
                                previousThisMonth = 0;
                            }

                            previousThisMonth++;
                            nextThisMonth = previousThisMonth;
                        }

                        MHDebug.log("MIXPANEL: " + eventName + " thisMonth is now [" + nextThisMonth + "]");
                    }

                    // The date is written first, then the two counts. Each count setter also
                    // updates the instance field that populatePropertiesMapping reads.
                    Date today = new Date();
                    MHDebug.log("MIXPANEL: " + eventName + " updating previous incremented date to today [" + today + "]");
                    setNumCardTabLastIncrementedDate(today);
                    setNumCardTabLifeTime(nextLifeTime);
                    setNumCardTabThisMonth(nextThisMonth);
                }
            }
        }
    }

	
	/**************************
	* Inherited from MixpanelEvent **
	***************************/
	
	@Override
	public String getPermanentName()
	{
		return permanentName;
	}
	
	@Override
	public String getEventName()
	{
		return eventName;
	}

    @Override
    public void populatePropertiesMapping(Map<String, Object> eventProps)
    {
        // The counts are autoboxed to Long values under the derived or overridden keys.
        eventProps.put(getLifeTimePropertyKey(), getNumCardTabLifeTime());
        eventProps.put(getThisMonthPropertyKey(), getNumCardTabThisMonth());
        
        // If either cached value is missing, both are rebuilt from preferences.
        if ((getFirstTime() == null) || (getDateOfFirstEvent() == null))
        {
            String firstTimeKey = eventName + "_first_time_entry";
            String dateOfFirstEventKey = eventName + "_date_of_first_event";
            
            // The default of true means the first event for this eventName reports "T".
            boolean isFirstTime = MTPreferenceUtil.getBooleanForKey(firstTimeKey, true);
            setFirstTime(isFirstTime ? "T" : "F");
            eventProps.put("FirstTime", getFirstTime());

            if (isFirstTime)
            {
                // The flag is cleared and today's date stored, so later events for this eventName
                // report "F" with this date.
                MTPreferenceUtil.setBooleanForKey(false, firstTimeKey);

                Date today = new Date();

                Timestamp todayTimeStamp = new Timestamp(today.getTime());
                setDateOfFirstEvent(todayTimeStamp);
                eventProps.put("dateOfFirstEvent", getDateOfFirstEvent());

                MTPreferenceUtil.setDateForKey(today, dateOfFirstEventKey);
            }
            else
            {
                // If the stored date is missing, only the assertion fires and no
                // "dateOfFirstEvent" entry is added.
                Date dateOfFirstEvent = MTPreferenceUtil.getDateForKey(dateOfFirstEventKey);

                if (dateOfFirstEvent == null)
                {
                    assert (false) : "MIXPANEL ERROR: dateOfFirstEvent is not set yet AND firstTime is false!";
                }
                else
                {
                    Timestamp timestampOfFirstEvent = new Timestamp(dateOfFirstEvent.getTime());
                    setDateOfFirstEvent(timestampOfFirstEvent);
                    eventProps.put("dateOfFirstEvent", timestampOfFirstEvent);
                }
            }
        }
        else
        {
            // Reuses the cached values without touching preferences.
            eventProps.put("FirstTime", getFirstTime());
            eventProps.put("dateOfFirstEvent", getDateOfFirstEvent());
        }
    }
}
