/*
 * Records launch statistics in preferences each time the app opens and relays the event onward.
 * didAppOpen stores the launch time, bumps the lifetime usage count and updates the per-month open
 * count, then notifies listeners added through addNewLaunchStatUpdateListener. The month counter
 * keeps the last-seen month number under one key and that month's count under another, resetting
 * the count to 1 when the month changes.
 */
package org.renbenex.medtracker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTLaunchStatManager implements MTAppOpenManager.MTAppOpenListener
{
    private static MTLaunchStatManager instance;
    private static String appOpenMonth = "APP_OPEN_MONTH";
    private static String recordedMonth = "RECORDED_MONTH";

    /**
     * A copy-on-write list lets listeners be added while didAppOpen iterates, without a
     * ConcurrentModificationException.
     */
    private List<MTAppOpenManager.MTAppOpenListener> listeners = new CopyOnWriteArrayList<MTAppOpenManager.MTAppOpenListener>();

    public static synchronized MTLaunchStatManager getInstance()
    {
        if(instance == null)
            instance = new MTLaunchStatManager();

        return instance;
    }

    private MTLaunchStatManager()
    {
    }

    public void addNewLaunchStatUpdateListener(MTAppOpenManager.MTAppOpenListener newListener)
    {
        listeners.add(newListener);
    }

    public void setLastLaunchDate(long time)
    {
        MTPreferenceUtil.setLastLaunchTime(time);
    }

    public Date getLastLaunchDate()
    {
        return new Date(MTPreferenceUtil.getLastLaunchTime());
    }

    public Date getFirstLaunchDate()
    {
        return MTPreferenceUtil.getInstallationTime();
    }

    public int getLifeTimeAppOpenCount()
    {
        return (int)MTPreferenceUtil.getUsageCount();
    }

    public void increaseMonthOpenCount()
    {
        // With the current month as the default, a first call with nothing stored counts as
        // same-month and raises the count from its default 0 to 1.
        int recordedMonthValue = MTPreferenceUtil.getIntForKey(recordedMonth, Calendar.getInstance().get(Calendar.MONTH));
        // Only the month number (0–11) is compared, so the same month in a later year counts as
        // unchanged, e.g. a recorded March followed by the next year's March keeps adding to the
        // old count.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        //Check if this month is the same as recorded month
        if(currentMonth == recordedMonthValue)
        {
            //if the month is the same, increase the count regularly
            increaseMonthRealValue();
        }
        else
        {
            //if the month value is not the same, reset the open for this month to 1 and set recorded month to current month.
            MTPreferenceUtil.setIntForKey(1, appOpenMonth);
            MTPreferenceUtil.setIntForKey(currentMonth, recordedMonth);
        }
    }

    public int getMonthAppOpenCount()
    {
        return MTPreferenceUtil.getIntForKey(appOpenMonth, 0);
    }

    private void increaseMonthRealValue()
    {
        int count = getMonthAppOpenCount();
        count++;
        MTPreferenceUtil.setIntForKey(count, appOpenMonth);
    }

    @Override
    public void didAppOpen()
    {
        setLastLaunchDate(Calendar.getInstance().getTimeInMillis());
        MTPreferenceUtil.incrementUsageCount();
        increaseMonthOpenCount();
        for(MTAppOpenManager.MTAppOpenListener listener : listeners)
            listener.didAppOpen();
    }
}
