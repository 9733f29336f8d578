package org.renbenex.medtracker.activity.fragment;

import java.util.Calendar;

/**
 *
 * Used to listen to the top data of a given chart
 */
public interface MTChartTopListener {

    /**
     * A call that indicates the top data needs to be changed.
     *
     * @param mStartDate
     * @param mEndDate
     */
    void chartTopNeedUpdate(Calendar mStartDate, Calendar mEndDate);
}
