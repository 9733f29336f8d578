/*
 * Date helpers for the pregnancy views: today's local midnight, a check that a date falls between
 * today and 282 days ahead, and a weeks-and-days label measured from the stored pregnancy date.
 */
package org.renbenex.iamexpecting.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.renbenex.medtracker.util.MTDataFormatUtils;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class DateUtil extends MTDateUtil {

    public static long getTodayMidnightInMilliseconds() {
        Calendar c = Calendar.getInstance();
        // Rebuilding from only year, month and day drops the hour, minute, second and millisecond,
        // so the result is midnight today in the default time zone.
        c = new GregorianCalendar(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DATE));

        return c.getTimeInMillis();
    }

    public static boolean isDateWithinNext9Months(Calendar c) {
        Calendar today = Calendar.getInstance();
        today = new GregorianCalendar(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DATE));
        // Dates before today's midnight fail at once, so past dates never count as within range.
        if (!c.before(today)) {
            long diffInDays = MTDateUtil.getDifferenceInDays(today, c);
            // 282 days is 40 weeks and 2 days, and the day 282 days from today still passes.
            if (diffInDays <= 282) {
                return true;
            }
        }

        return false;
    }

    public static String getPregnancyWeekAndDays(Calendar selectDate) {
        String weeksString = "";
        Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
        long daysPassed = MTDateUtil.getDifferenceInDays(pregnancyDate,
                selectDate);

        // The label is made only for dates strictly after the pregnancy date and less than 43 * 7
        // = 301 days from it. Any other date gets the empty string.
        if (selectDate.after(pregnancyDate) && daysPassed < 43 * 7) {
            weeksString = MTDataFormatUtils.getWeeksAndDays(daysPassed);
        }
        return weeksString;
    }
}
