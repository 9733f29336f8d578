/*
 * Binds the Progress tab's counters to Progress-specific preference accessors. Its event name
 * "TabBar_Progress" gives the keys "numCard_TabBarProgress_LifeTime" and
 * "numCard_TabBarProgress_ThisMonth".
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import java.util.Date;

import org.renbenex.medtracker.util.MTPreferenceUtil;

public class TabBarProgressEvent extends TabBarEvent {

    protected static final String TAB_BAR_PROGRESS_EVENT_EVENT_NAME = "TabBar_Progress";
    protected static final String TAB_BAR_PROGRESS_EVENT_PERM_NAME = "TabBarProgressEvent";
	
	/**************************
	* Constructors **
	***************************/
	
	public TabBarProgressEvent()
	{
		// Construction increments and persists the Progress counters through the overrides below.
		super(TAB_BAR_PROGRESS_EVENT_PERM_NAME, TAB_BAR_PROGRESS_EVENT_EVENT_NAME);
	}
    /**
     * Builds an event from given counts without touching preferences.
     */
    public TabBarProgressEvent(long numCardTabLifetime, long numCardTabThisMonth)
    {
        super(TAB_BAR_PROGRESS_EVENT_PERM_NAME, TAB_BAR_PROGRESS_EVENT_EVENT_NAME, numCardTabLifetime, numCardTabThisMonth);
    }


    @Override
    public long getPreviousNumCardTabLifeTime() {
        return MTPreferenceUtil.getTabBarProgressLifeTime();
    }
    /**
     * The value is persisted before the in-memory field is updated.
     */
    @Override
    public void setNumCardTabLifeTime(long lifeTimeCount)
    {
        MTPreferenceUtil.setTabBarProgressLifeTime(lifeTimeCount);
        super.setNumCardTabLifeTime(lifeTimeCount);
    }

    @Override
    public long getPreviousNumCardTabThisMonth() {
        return MTPreferenceUtil.getTabBarProgressThisMonth();
    }
    @Override
    public void setNumCardTabThisMonth(long thisMonthCount)
    {
        MTPreferenceUtil.setTabBarProgressThisMonth(thisMonthCount);
        super.setNumCardTabThisMonth(thisMonthCount);
    }

    @Override
    public Date getNumCardTabLastIncrementedDate()
    {
        return MTPreferenceUtil.getTabBarProgressLastIncrementedDate();
    }
    @Override
    public void setNumCardTabLastIncrementedDate(Date date)
    {
        // The date is only persisted; the instance does not keep it.
        MTPreferenceUtil.setTabBarProgressLastIncrementedDate(date);
    }


}
