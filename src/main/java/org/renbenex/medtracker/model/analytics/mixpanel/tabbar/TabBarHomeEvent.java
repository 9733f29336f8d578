/*
 * Binds the Home tab's counters to Home-specific preference accessors. Its event name
 * "TabBar_Home" gives the keys "numCard_TabBarHome_LifeTime" and "numCard_TabBarHome_ThisMonth".
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import java.util.Date;

import org.renbenex.medtracker.util.MTPreferenceUtil;

public class TabBarHomeEvent extends TabBarEvent {

    protected static final String TAB_BAR_HOME_EVENT_EVENT_NAME = "TabBar_Home";
    protected static final String TAB_BAR_HOME_EVENT_PERM_NAME = "TabBarHomeEvent";
	
	/**************************
	* Constructors **
	***************************/
	
	public TabBarHomeEvent()
	{
		// Construction increments and persists the Home counters through the overrides below.
		super(TAB_BAR_HOME_EVENT_PERM_NAME, TAB_BAR_HOME_EVENT_EVENT_NAME);
	}
    /**
     * Builds an event from given counts without touching preferences.
     */
    public TabBarHomeEvent(long numCardTabLifetime, long numCardTabThisMonth)
    {
        super(TAB_BAR_HOME_EVENT_PERM_NAME, TAB_BAR_HOME_EVENT_EVENT_NAME, numCardTabLifetime, numCardTabThisMonth);
    }


    @Override
    public long getPreviousNumCardTabLifeTime() {
        return MTPreferenceUtil.getTabBarHomeLifeTime();
    }
    /**
     * The value is persisted before the in-memory field is updated.
     */
    @Override
    public void setNumCardTabLifeTime(long lifeTimeCount)
    {
        MTPreferenceUtil.setTabBarHomeLifeTime(lifeTimeCount);
        super.setNumCardTabLifeTime(lifeTimeCount);
    }

    @Override
    public long getPreviousNumCardTabThisMonth() {
        return MTPreferenceUtil.getTabBarHomeThisMonth();
    }
    @Override
    public void setNumCardTabThisMonth(long thisMonthCount)
    {
        MTPreferenceUtil.setTabBarHomeThisMonth(thisMonthCount);
        super.setNumCardTabThisMonth(thisMonthCount);
    }

    @Override
    public Date getNumCardTabLastIncrementedDate()
    {
        return MTPreferenceUtil.getTabBarHomeLastIncrementedDate();
    }
    @Override
    public void setNumCardTabLastIncrementedDate(Date date)
    {
        // The date is only persisted; the instance does not keep it.
        MTPreferenceUtil.setTabBarHomeLastIncrementedDate(date);
    }


}
