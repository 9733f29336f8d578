/*
 * Returns the number of whole weeks since the pregnancy start date, taken as the stored due date
 * minus 280 days, or -1 when no due date is stored or when today is before that start.
 */
package org.renbenex.medtracker.util;

import java.util.Calendar;

public class IAEDataUtil extends MTHealthDataUtil{


    public static int getCurrentPregnancyWeek(){
        int pWeek = -1;
        Calendar dueDate = MTPreferenceUtil.getDueDate();

        if (dueDate != null){
            Calendar today = MTDateUtil.getTodayMidnightInLocal();

            Calendar pDate = MTCalculator.calculatePregnancyDate(dueDate);

            if (!today.before(pDate)){
                // Integer division truncates, so 20 days gives week 2.
                pWeek =(int) MTDateUtil.getDifferenceInDays(pDate, today) / 7;
            }
        }
        return pWeek;
    }
}
