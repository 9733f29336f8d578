/*
 * Binds the Logbook tab's counters to Logbook-specific preference accessors and, unlike the other
 * subclasses shown, fixes the counter property keys instead of deriving them from the event name.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import java.util.Date;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Mixpanel event for when someone taps the Logbook button.
 */
public class TabBarLogBookEvent extends TabBarEvent {

	
	/**************************
	* Static Fields **
	***************************/

    protected static final String TAB_BAR_LOG_BOOK_EVENT_EVENT_NAME = "TabBar_LogBook";
    /**
     * This permanent name uses "Logbook", while the event name uses "LogBook".
     */
    protected static final String TAB_BAR_LOG_BOOK_EVENT_PERM_NAME = "TabBarLogbookEvent";


	/**************************
	* Constructors **
	***************************/
	
	public TabBarLogBookEvent()
	{
		// Construction increments and persists the Logbook counters through the overrides below.
		super(TAB_BAR_LOG_BOOK_EVENT_PERM_NAME, TAB_BAR_LOG_BOOK_EVENT_EVENT_NAME);
	}

    /**
     * Builds an event from given counts without touching preferences.
     */
    public TabBarLogBookEvent(long numCardTabLifetime, long numCardTabThisMonth)
    {
        super(TAB_BAR_LOG_BOOK_EVENT_PERM_NAME, TAB_BAR_LOG_BOOK_EVENT_EVENT_NAME, numCardTabLifetime, numCardTabThisMonth);
    }


    @Override
    public long getPreviousNumCardTabLifeTime() {
        return MTPreferenceUtil.getTabBarLogbookLifeTime();
    }
    /**
     * The value is persisted before the in-memory field is updated.
     */
    @Override
    public void setNumCardTabLifeTime(long lifeTimeCount)
    {
        MTPreferenceUtil.setTabBarLogbookLifeTime(lifeTimeCount);
        super.setNumCardTabLifeTime(lifeTimeCount);
    }

    @Override
    public long getPreviousNumCardTabThisMonth() {
        return MTPreferenceUtil.getTabBarLogbookThisMonth();
    }
    @Override
    public void setNumCardTabThisMonth(long thisMonthCount)
    {
        MTPreferenceUtil.setTabBarLogbookThisMonth(thisMonthCount);
        super.setNumCardTabThisMonth(thisMonthCount);
    }

    @Override
    public Date getNumCardTabLastIncrementedDate()
    {
        return MTPreferenceUtil.getTabBarLogbookLastIncrementedDate();
    }
    @Override
    public void setNumCardTabLastIncrementedDate(Date date)
    {
        // The date is only persisted; the instance does not keep it.
        MTPreferenceUtil.setTabBarLogbookLastIncrementedDate(date);
    }


    /**
     * The base derivation would give "numCard_TabBarLogBook_LifeTime"; this fixed key uses a
     * lower-case "b".
     */
    @Override
    public String getLifeTimePropertyKey()
    {
        String lifeTimePropertyKey = "numCard_TabBarLogbook_LifeTime";
        return lifeTimePropertyKey;
    }
    /**
     * Fixed for the same reason, in place of the derived "numCard_TabBarLogBook_ThisMonth".
     */
    @Override
    public String getThisMonthPropertyKey()
    {
        String thisMonthPropertyKey = "numCard_TabBarLogbook_ThisMonth";
        return thisMonthPropertyKey;
    }

}
