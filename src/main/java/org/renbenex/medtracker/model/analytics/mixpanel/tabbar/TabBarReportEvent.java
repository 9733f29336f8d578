/*
 * Ties a tab-bar event to the report tab. The superclass constructors receive this class's
 * permanent name and event name. Each counter override reads and writes the report-tab entries of
 * MTPreferenceUtil.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.tabbar;

import java.util.Date;

import org.renbenex.medtracker.util.MTPreferenceUtil;

public class TabBarReportEvent extends TabBarEvent{

	protected static final String TAB_BAR_REPORT_EVENT_PERM_NAME = "TabBarReportEvent";
	protected static final String TAB_BAR_REPORT_EVENT_EVENT_NAME = "TabBar_Report";

	public TabBarReportEvent(){
		super(TAB_BAR_REPORT_EVENT_PERM_NAME, TAB_BAR_REPORT_EVENT_EVENT_NAME);
	}
	
	public TabBarReportEvent(long numCardTabLifetime, long numCardTabThisMonth){
		super(TAB_BAR_REPORT_EVENT_PERM_NAME, TAB_BAR_REPORT_EVENT_EVENT_NAME, numCardTabLifetime, numCardTabThisMonth);
	}

	@Override
	public long getPreviousNumCardTabLifeTime(){
		return MTPreferenceUtil.getTabBarReportLifeTime();
	}

	/**
	 * Writes the stored value before updating the superclass state, so the next
	 * getPreviousNumCardTabLifeTime call returns this count.
	 */
	@Override
	public void setNumCardTabLifeTime(long lifeTimeCount){
		MTPreferenceUtil.setTabBarReportLifeTime(lifeTimeCount);
		super.setNumCardTabLifeTime(lifeTimeCount);
	}

	@Override
	public long getPreviousNumCardTabThisMonth(){
		return MTPreferenceUtil.getTabBarReportThisMonth();
	}

	@Override
	public void setNumCardTabThisMonth(long thisMonthCount){
		MTPreferenceUtil.setTabBarReportThisMonth(thisMonthCount);
		super.setNumCardTabThisMonth(thisMonthCount);
	}

	@Override
	public Date getNumCardTabLastIncrementedDate(){
		return MTPreferenceUtil.getTabBarReportLastIncrementedDate();
	}
	
	@Override
	public void setNumCardTabLastIncrementedDate(Date date){
		MTPreferenceUtil.setTabBarReportLastIncrementedDate(date);
	}
}
