/*
 * Binds the More tab's counters to More-specific preference accessors. Its event name
 * "TabBar_More" gives the keys "numCard_TabBarMore_LifeTime" and "numCard_TabBarMore_ThisMonth".
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import java.util.Date;

import org.renbenex.medtracker.util.MTPreferenceUtil;

public class TabBarMoreEvent extends TabBarEvent {

    protected static final String TAB_BAR_MORE_EVENT_EVENT_NAME = "TabBar_More";
    protected static final String TAB_BAR_MORE_EVENT_PERM_NAME = "TabBarMoreEvent";


	
	/**************************
	* Constructors **
	***************************/
	
	public TabBarMoreEvent()
	{
		// Construction increments and persists the More counters through the overrides below.
		super(TAB_BAR_MORE_EVENT_PERM_NAME, TAB_BAR_MORE_EVENT_EVENT_NAME);
	}
    /**
     * Builds an event from given counts without touching preferences.
     */
    public TabBarMoreEvent(long numCardTabLifetime, long numCardTabThisMonth)
    {
        super(TAB_BAR_MORE_EVENT_PERM_NAME, TAB_BAR_MORE_EVENT_EVENT_NAME, numCardTabLifetime, numCardTabThisMonth);
    }


    @Override
    public long getPreviousNumCardTabLifeTime() {
        return MTPreferenceUtil.getTabBarMoreLifeTime();
    }
    /**
     * The value is persisted before the in-memory field is updated.
     */
    @Override
    public void setNumCardTabLifeTime(long lifeTimeCount)
    {
        MTPreferenceUtil.setTabBarMoreLifeTime(lifeTimeCount);
        super.setNumCardTabLifeTime(lifeTimeCount);
    }

    @Override
    public long getPreviousNumCardTabThisMonth() {
        return MTPreferenceUtil.getTabBarMoreThisMonth();
    }
    @Override
    public void setNumCardTabThisMonth(long thisMonthCount)
    {
        MTPreferenceUtil.setTabBarMoreThisMonth(thisMonthCount);
        super.setNumCardTabThisMonth(thisMonthCount);
    }

    @Override
    public Date getNumCardTabLastIncrementedDate()
    {
        return MTPreferenceUtil.getTabBarMoreLastIncrementedDate();
    }
    @Override
    public void setNumCardTabLastIncrementedDate(Date date)
    {
        // The date is only persisted; the instance does not keep it.
        MTPreferenceUtil.setTabBarMoreLastIncrementedDate(date);
    }



}
