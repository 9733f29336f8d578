/*
 * Extends the base date helpers with the app's calendar math: it builds a six-week month grid,
 * finds month boundaries and today's midnight in local time or UTC, counts and lists days, and
 * converts between times of day, millisecond instants and short time strings. It also computes age
 * and chains a date picker into a time picker. Most results are normalized to a midnight by
 * getLocalMidnight or getUTCMidnight before they are compared or stepped, so day counts and ranges
 * ignore the time of day. Every method is static and the class keeps no state; the "current"
 * methods read the clock and the default time zone on each call.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.renbenex.hapi.util.MHDateUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDateUtil extends MHDateUtil {

    /**
     * Returns the day-of-month numbers for a Sunday-first month view of 42 cells that contains
     * calDayInMonth. The leading cells count up to the previous month's last day, then come 1..N
     * of this month, then 1, 2, ... of the next month. Only numbers are returned, so callers must
     * use the position to tell which month a cell belongs to. For example, a 30-day month that
     * starts on a Wednesday and follows a 31-day month gives 29, 30, 31, then 1..30, then 1..9.
     */
    public static int[] getDaysInCurrentGrid(Calendar calDayInMonth) {

        // The grid is made up of 42 cells: 6 weeks with 7 days in each
        int[] daysInGrid = new int[42];

        // Rebuilding from the input's year and month drops its day and time, so the weekday and
        // the month length are those of the first of the month.
        Calendar calFirstDayOfTheMonth = new GregorianCalendar(calDayInMonth.get(Calendar.YEAR),
                calDayInMonth.get(Calendar.MONTH), 1);

        int daysInCurrentMonth = calFirstDayOfTheMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // If the first day of this month is a Wednesday for example, it means
        // that weeks 1 and 2 contain days from the PREVIOUS month: Sun, Mon, Tue.
        // Those days compose the first 3 spaces in the array.
        // If and only if first day of month is a Sunday, dayOfWeek returns 1, so we translate to 0
        int firstDayOfMonth = calFirstDayOfTheMonth.get(Calendar.DAY_OF_WEEK) - 1;

        // We need the maximum number of days of the PREVIOUS month.
        // This is because the first few spaces of the array are occupied by days
        // belonging to the previous month.
        Calendar calPreviousMonth = new GregorianCalendar(calFirstDayOfTheMonth.get(Calendar.YEAR),
                calFirstDayOfTheMonth.get(Calendar.MONTH), 1);
        // Adding -1 month to the first of a month lands on the first of the previous month, and
        // this also holds from January back to December of the year before.
        calPreviousMonth.add(Calendar.MONTH, -1);
        int daysInPreviousMonth = calPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Fill in the first spaces with the starting days of the PREVIOUS month
        int i;
        // A month that starts on Sunday gives firstDayOfMonth 0, so this loop adds nothing. Trace
        // with firstDayOfMonth 3 and a 31-day previous month: i=0 gives 31-2=29, i=1 gives 30, i=2
        // gives 31.
        for (i = 0; i < firstDayOfMonth; i++) {
            // Count backwards from the last day of the previous month
            daysInGrid[i] = daysInPreviousMonth - (firstDayOfMonth - i - 1);
        }

        // Fill in the rest of the grid with the days of THIS month
        for (i = 0; i < daysInCurrentMonth; i++) {
            // The largest possible offset is 6 + 31 = 37, so the current month always fits inside
            // the 42 cells and at least five trailing cells remain.
            daysInGrid[firstDayOfMonth + i] = i + 1;
        }

        // Offset counter will tell us how many spaces were already occupied
        int offset = firstDayOfMonth + daysInCurrentMonth;

        // The remaining spaces are filled with the days of the NEXT month, starting at 1
        int j = 0;
        // j is incremented before use, so the first trailing cell gets 1.
        for (i = offset; i < 42; i++) {
            j++;
            daysInGrid[i] = j;
        }

        return daysInGrid;
    }

    /**
     * Checks an inclusive range against the current month in the default time zone, where begin is
     * midnight on the 1st.
     */
    public static boolean isLocalDateInCurrentMonth(Calendar day) {
        Calendar begin = MTDateUtil.getCurrentMonthStartDayMidnightInLocal();
        Calendar end = MTDateUtil.getCurrentMonthEndDayMidnightInLocal();
        // Adding a day and then taking back one millisecond turns the last day's midnight into the
        // last instant of that day, so times on the last day still count as inside.
        end.add(Calendar.DATE, 1);
        end.add(Calendar.MILLISECOND, -1);
        return isDateWithinRange(day, begin, end);
    }

    /**
     * Works like the local check, but both bounds are built in UTC. The comparison uses instants,
     * so the zone of the passed calendar does not change the result.
     */
    public static boolean isUTCDateInCurrentMonth(Calendar day) {
        Calendar begin = MTDateUtil.getCurrentMonthStartDayMidnightInUTC();
        Calendar end = MTDateUtil.getCurrentMonthEndDayMidnightInUTC();
        end.add(Calendar.DATE, 1);
        end.add(Calendar.MILLISECOND, -1);
        return isDateWithinRange(day, begin, end);
    }

    /**
     * Both ends are inclusive: a calendar equal to begin or to end counts as inside.
     */
    public static boolean isDateWithinRange(Calendar c, Calendar begin, Calendar end) {
        return !c.before(begin) && !c.after(end);
    }

    public static Calendar getTodayMidnightInUTC() {
        return getUTCMidnight(Calendar.getInstance());
    }

    public static Calendar getTodayMidnightInLocal() {
        return getLocalMidnight(Calendar.getInstance());
    }

    /**
     * Moves the UTC wall-clock reading to the same reading in the default zone, then truncates
     * that to local midnight.
     */
    public static Calendar getLocalMidnightCalendarFromUTC(Calendar utcCal) {
        Calendar localCal = MTDateUtil.getLocalFromUTC(utcCal);
        return MTDateUtil.getLocalMidnight(localCal);
    }

    /**
     * The result shows the same wall-clock reading in UTC, so it is a different instant whenever
     * the default zone is not UTC.
     */
    public static Calendar getUTCFromLocal(Calendar localCal) {
        return convertCalendar(localCal, getDefault(), getTimeZone("UTC"));
    }

    public static Calendar getLocalFromUTC(Calendar utcCal) {
        return convertCalendar(utcCal, getTimeZone("UTC"), getDefault());
    }

    /**
     * Copies the wall-clock fields, read in originalTimeZone, into a new calendar in
     * destinationTimeZone, so the clock reading is kept and the instant moves. For example, 09:00
     * in a UTC+2 zone becomes 09:00 UTC, which is two hours later. As a side effect, the caller's
     * calendar has its time zone replaced by originalTimeZone.
     */
    private static Calendar convertCalendar(Calendar originalCal, TimeZone originalTimeZone,
                                            TimeZone destinationTimeZone) {
        originalCal.setTimeZone(originalTimeZone);
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(destinationTimeZone);
        cal.set(Calendar.YEAR, originalCal.get(Calendar.YEAR));
        // The new calendar starts at the current time. DAY_OF_YEAR is the last date field set, so
        // it decides the date over the month and day-of-month left over from now.
        cal.set(Calendar.DAY_OF_YEAR, originalCal.get(Calendar.DAY_OF_YEAR));
        cal.set(Calendar.HOUR_OF_DAY, originalCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, originalCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, originalCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, originalCal.get(Calendar.MILLISECOND));

        return cal;
    }


    public static Calendar getMonthStartDayMidnightInUTC(Calendar calendar) {
        TimeZone timezone = getTimeZone("UTC");
        return getMonthStartDayMidnightInTZ(calendar, timezone);
    }

    public static Calendar getMonthStartDayMidnightInLocal(Calendar calendar) {
        TimeZone timezone = getDefault();
        return getMonthStartDayMidnightInTZ(calendar, timezone);
    }

    /**
     * Reads the year and month from the input in its own time zone, then builds midnight of the
     * 1st in the target zone. Calendar fields are only resolved when read, so setting MONTH while
     * today is the 31st does not roll over before DATE is set.
     */
    private static Calendar getMonthStartDayMidnightInTZ(Calendar calendar, TimeZone timezone) {
        GregorianCalendar cal = new GregorianCalendar(timezone);
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static Calendar getMonthEndDayMidnightInUTC(Calendar calendar) {
        TimeZone timezone = getTimeZone("UTC");
        return getMonthEndDayMidnightInTZ(calendar, timezone);
    }

    public static Calendar getMonthEndDayMidnightInLocal(Calendar calendar) {
        TimeZone timezone = getDefault();
        return getMonthEndDayMidnightInTZ(calendar, timezone);
    }

    private static Calendar getMonthEndDayMidnightInTZ(Calendar calendar, TimeZone timezone) {
        GregorianCalendar cal = new GregorianCalendar(timezone);
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        // getActualMaximum is taken from the input calendar, so it is the length of the input's
        // month (28 or 29 for February), not of the current month.
        cal.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }


    /**
     * The date is first reduced to UTC midnight, so its month is taken in UTC; near a month
     * boundary this can differ from the local month.
     */
    public static Calendar getMonthStartDayMidnightInUTC(Date dateInMonth) {
        Calendar cal = MTDateUtil.getUTCMidnight(dateInMonth.getTime());
        return getMonthStartDayMidnightInUTC(cal);
    }

    /**
     * The current-month helpers take the month from the present moment in the default time zone.
     */
    public static Calendar getCurrentMonthStartDayMidnightInLocal() {
        return getMonthStartDayMidnightInLocal(Calendar.getInstance());
    }

    public static Calendar getCurrentMonthStartDayMidnightInUTC() {
        return getMonthStartDayMidnightInUTC(Calendar.getInstance());
    }

    public static Calendar getCurrentMonthEndDayMidnightInLocal() {
        return getMonthEndDayMidnightInLocal(Calendar.getInstance());
    }

    public static Calendar getCurrentMonthEndDayMidnightInUTC() {
        return getMonthEndDayMidnightInUTC(Calendar.getInstance());
    }

    /**
     * Moves by calendar days, so a shift across a daylight-saving change still lands on the right
     * date; the result is then truncated to local midnight.
     */
    public static Date getDaysAfter(Date referenceDate, int daysAfter) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(referenceDate);
        calendar.add(Calendar.DATE, daysAfter);

        return MTDateUtil.getLocalMidnight(calendar.getTime()).getTime();
    }

    /**
     * @param date1
     * @param date2
     * @return Number of whole days between the two dates, or 0 if either is null
     */
    public static long getDifferenceInDays(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return 0;
        }

        // The long overload uses the absolute difference, so the order of the arguments does not
        // matter.
        return getDifferenceInDays(date1.getTime(), date2.getTime());
    }

    public static boolean isToday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return isToday(cal);
    }

    public static boolean isToday(Calendar cal) {
        // Both sides are normalized to local midnight, so any earlier or later time on the same
        // local day gives 0.
        return getDifferenceInDays(cal, Calendar.getInstance()) == 0;
    }

    public static boolean isYesterday(Date date) {
        // Yesterday is taken as local midnight of the previous day. isSameDay then compares only
        // the year and the day of year, so any time on that day matches.
        Date yesterday = MTDateUtil.addDates(new Date(), -1);
        return MTDateUtil.isSameDay(yesterday, date);
    }

    /**
     * @param cal1
     * @param cal2
     * @return Number of days normalized to the unique LOCAL calendar day, without time differences
     */
    public static long getDifferenceInDays(Calendar cal1, Calendar cal2) {
        long days = 0;
        if (cal1 != null && cal2 != null) {
            // Example: 23:00 on one day and 01:00 on the next are two hours apart, but they
            // normalize to midnights exactly one day apart, which gives 1.
            Calendar localMidnight1 = getLocalMidnight(cal1);
            Calendar localMidnight2 = getLocalMidnight(cal2);
            days = getDifferenceInDays(localMidnight1.getTimeInMillis(), localMidnight2
                    .getTimeInMillis());

        }
        return days;
    }

    /**
     * Divides the absolute millisecond gap by the length of a day, then turns the fractional
     * result into a long through the integer formatter's text. For example, a gap of 172,800,000
     * ms is 2.0 days and gives 2.
     */
    public static long getDifferenceInDays(long to, long from) {
        DecimalFormat df = MTViewUtil.getIntegerFormatter();
        // Milliseconds per day, as a double so the formatter can round the result
        return Long.valueOf(df.format(Math.abs(to - from) / 86400000.0));
    }

    /**
     * Delegates to the Date overload for the current moment and logs the value it returns.
     */
    public static long getTimeOfDay() {
        long time_of_day = getTimeOfDay(new Date());
        MTDebug.log("Time of day: " + time_of_day);
        return time_of_day;
    }

    /**
     * Sets today's date to the given clock time and subtracts today's local midnight, which gives
     * milliseconds since midnight. For example, 2, 0, 0, 0 gives 7,200,000 on a day without a
     * clock change.
     */
    public static long getSpecificTimeOfDayInMilliSeconds(int hourOfDay, int minute,
                                                          int second, int millis) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millis);

        return cal.getTimeInMillis() - MTDateUtil.getTodayMidnightInLocal().getTimeInMillis();
    }

    /**
     * Uses whole days first. Only when the day count is 0 does it fall back to hours, then
     * minutes, both taken from the raw gap. "N/A" is returned when neither the hour branch nor the
     * minute branch matches.
     */
    public static String getFormatedElapseTime(long occurredTime) {
        String result = "N/A";
        long now = System.currentTimeMillis();

        long daysDifferences = MTDateUtil.getDifferenceInDays(now, occurredTime);
        if (daysDifferences >= 1) {
            result = daysDifferences + "d ago";
        } else {
            long timeDifferences = now - occurredTime;
            long hours = timeDifferences / MTC.time.MILLISECONDS_IN_HOUR;
            if (hours >= 1 && hours <= 24) {
                result = hours + "h ago";
            } else if (hours < 1) {
                long minutes = timeDifferences / MTC.time.MILLISECONDS_IN_MINUTE;
                result = minutes + "m ago";
            }
        }
        return result;
    }

    /**
     * month is a zero-based index, as in Calendar.MONTH, and the names come from the default
     * locale; an index outside the array throws.
     */
    public static String getMonthInString(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }

    /**
     * Returns each local midnight from the start day through the end day, both included. It
     * returns null if either date is null or if the start is after the end. For example, a start
     * at 15:00 on one day and an end at 09:00 two days later give three midnights, and two times
     * on the same day give a one-element list.
     */
    public static List<Date> getDateRange(Date startDay, Date endDay) {
        ArrayList<Date> dateRangeList = new ArrayList<Date>();
        if (startDay == null || endDay == null) {
            dateRangeList = null;
        } else {
            if (startDay.after(endDay)) {
                dateRangeList = null;
            } else {
                Calendar dateOne = MTDateUtil.dateToCalendar(startDay);
                Calendar dateTwo = MTDateUtil.dateToCalendar(endDay);

                dateOne = MTDateUtil.getLocalMidnight(dateOne);
                dateTwo = MTDateUtil.getLocalMidnight(dateTwo);

                dateRangeList.add(dateOne.getTime());

                // Both ends are truncated to midnight first, so the loop stops exactly on the end
                // day instead of adding an extra day for a later end time.
                while (dateOne.before(dateTwo)) {
                    dateOne.add(Calendar.DATE, 1);
                    dateRangeList.add(dateOne.getTime());
                }
            }
        }
        return dateRangeList;
    }

    /**
     * Add date with number of days given
     * @param date
     * @param numDays Positive numbers is date+numDay, negative numbers is date-numDay
     * @return Local midnight of the resulting day, or null if date is null
     */
    public static Date addDates(Date date, int numDays) {
        Date result = null;
        if (date == null) {
            result = null;
        } else {
            // Truncating before adding means the result is always a midnight. For example, 18:30
            // with numDays -1 gives midnight of the previous day.
            Calendar cal = MTDateUtil.dateToCalendar(date);
            cal = MTDateUtil.getLocalMidnight(cal);
            cal.add(Calendar.DATE, numDays);
            result = cal.getTime();
        }

        return result;
    }

    public static String convertDateToHourAndMinuteString(Date date) {
        DateFormat df = MTViewUtil.getTimeFormatter(DateFormat.SHORT);
        return df.format(date);
    }

    public static String convertHourAndMinuteToString(long time) {
        Date date = new Date(time);
        return MTDateUtil.convertDateToHourAndMinuteString(date);
    }

    /**
     * timeInSecond counts seconds since today's local midnight. For example, 7200 is formatted as
     * today's 2:00 in the short time style.
     */
    public static String convertHourAndMinuteByTimeOfDayInSecondToString(long timeInSecond) {
        long timeInMilisecond = timeInSecond * 1000;
        long midnightInMiliseconds = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis();

        return MTDateUtil.convertHourAndMinuteToString(timeInMilisecond + midnightInMiliseconds);
    }

    /**
     * Does the same conversion without formatting and returns the instant in milliseconds.
     */
    public static long convertHourAndMinuteByTimeOfDayInSecond(long timeInSecond) {
        long timeInMilisecond = timeInSecond * 1000;
        long midnightInMiliseconds = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis();

        return timeInMilisecond + midnightInMiliseconds;
    }

    /**
     * @param time
     * @return Time of day in seconds (2:00 am would be 7200 seconds)
     */
    public static long convertHourAndMinuteStringToSecondLong(String time) {
        // Empty or null text gives 0. If parsing fails, d keeps the moment of the call, so the
        // result is the time of day at that moment.
        long seconds;
        if (TextUtils.isEmpty(time)) {
            seconds = 0;
        } else {
            Date d = new Date();
            DateFormat formatter = MTViewUtil.getTimeFormatter(DateFormat.SHORT);
            try {
                d = formatter.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // convert milliseconds to seconds
            seconds = getTimeOfDay(d) / 1000;
        }
        return seconds;
    }

    /**
     * @param time
     * @return Time of day in seconds (2:00 am would be 7200 seconds)
     */
    public static long convertHourAndMinuteStringToSecondLong(String time, Date todayDate) {
        // Works like the one-argument version, but the parsed time is first moved onto todayDate's
        // year, month and day. getTimeOfDay therefore reads a date on that day rather than the
        // parser's default date. If parsing fails, d stays at now and the date copy is skipped.
        long seconds;
        if (TextUtils.isEmpty(time)) {
            seconds = 0;
        } else {
            Date d = new Date();
            DateFormat formatter = MTViewUtil
                    .getTimeFormatter(DateFormat.SHORT);
            try {
                d = formatter.parse(time);
                d.setYear(todayDate.getYear());
                d.setMonth(todayDate.getMonth());
                d.setDate(todayDate.getDate());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // convert milliseconds to seconds
            seconds = getTimeOfDay(d) / 1000;

        }
        return seconds;
    }

    public static String getFormatedTime(Date date) {
        // A local timestamp with no zone suffix; 2:05:09 pm appears as ...T14:05:09.
        SimpleDateFormat df = MTViewUtil.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return df.format(date);
    }

    public static String getFormatedTimeInMonthAndDate(Date date) {
        // Gives a short month name and a two-digit day, so day 5 becomes 05.
        SimpleDateFormat df = MTViewUtil.getSimpleDateFormat("MMM dd");
        return df.format(date);
    }

    /**
     * HHmm is 24-hour time with no separator, so 2:05 pm gives 1405.
     */
    public static String getFormatedTimeInHourAndMinute(Date date) {
        SimpleDateFormat df = MTViewUtil.getSimpleDateFormat("HHmm");
        return df.format(date);
    }

    /**
     * Uses the same pattern as getFormatedTime but fixed to GMT, so the text does not depend on
     * the device's zone.
     */
    public static String getMixpanelFormattedDate(Date date) {
        return MTDateUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", TimeZone
                .getTimeZone("GMT"));
    }

    public static String getNoteFormatedTime(Date date) {
        DateFormat formatter = MTViewUtil.getTimeFormatter(DateFormat.SHORT);
        return formatter.format(date);
    }

    public static class format implements MHDateUtil.format {
    }

    /**
     * Both dates are read in the default time zone. Matching both the year and the day of year
     * keeps the same date in different years from counting as equal.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        boolean isSame;

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        isSame = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return isSame;
    }

    public static Date getYesterday() {
        return MTDateUtil.addDates(new Date(), -1);
    }

    /**
     * Adds the hour and minute to local midnight as a fixed millisecond count. For example, 8 and
     * 30 add (8*60+30)*60*1000 = 30,600,000 ms. The int product stays in range for hours up to 595
     * with minutes under 60.
     */
    public static Date getDateInParticularHoursAndMinute(Date date,
                                                         int hour, int minute) {

        long totalMilliSeconds = MTDateUtil.getLocalMidnight(date)
                .getTimeInMillis();
        totalMilliSeconds += ((hour * 60 + minute) * 60 * 1000);
        return new Date(totalMilliSeconds);
    }

    /**
     * The result is signed, so an end before the start gives a negative value. Integer division
     * truncates toward zero: 1,500 ms gives 1 and -1,500 ms gives -1.
     */
    public static long getDifferencesInSecond(Date startTime, Date endTime) {
        long start = startTime.getTime();
        long end = endTime.getTime();
        return (end - start) / 1000;
    }

    /**
     * Receives the combined date and time chosen in pickDateAndTime.
     */
    public static interface DateTimeCallback {
        public void DateTimeSelected(Date date);
    }

    public static Date getYesterdayMidnightInLocal() {
        return MTDateUtil.getLocalMidnight(MTDateUtil.getYesterday())
                .getTime();
    }

    /**
     * This method will calculate the 'age' given a date the person was
     * born and date to find the age on. A null or non-positive onDate
     * means today.
     * @param dateOfBirth
     * @param onDate
     * @return Age in whole years, or 0 if dateOfBirth is null
     */
    public static int getAge(Date dateOfBirth, Date onDate) {
        int diff = 0;

        if (dateOfBirth == null) {
            return diff;
        }

        if (onDate == null || onDate.getTime() <= 0) {
            onDate = new Date();
        }

        // Both dates are taken at UTC midnight, so the year, month and day compared below all come
        // from UTC.
        Calendar birthdayCal = MTDateUtil.getUTCMidnight(dateOfBirth);
        Calendar onDateCal = MTDateUtil.getUTCMidnight(onDate);

        // Starts from the gap in years and subtracts one if the birthday's month and day have not
        // yet come in onDate's year. For example, someone born on the 10th of a month and checked
        // on the 9th of that month 30 years later gives 30 - 1 = 29.
        diff = onDateCal.get(Calendar.YEAR) - birthdayCal.get(Calendar.YEAR);

        if (birthdayCal.get(Calendar.MONTH) > onDateCal.get(Calendar.MONTH) ||
                (birthdayCal.get(Calendar.MONTH) == onDateCal.get(Calendar.MONTH) && birthdayCal.get(Calendar.DAY_OF_MONTH) > onDateCal.get(Calendar.DAY_OF_MONTH))) {
            diff--;
        }

        return diff;
    }

    /**
     * Opens a date dialog preset to today. When a date is set, it shows a time picker that starts
     * at the current time; when a time is chosen, the date and time are merged and passed to
     * callback. newDate is shared by both listeners, so the day set in the first step carries into
     * the second.
     */
    public static void pickDateAndTime(final Activity activity,
                                       final DateTimeCallback callback) {
        final Calendar rightNow = Calendar.getInstance();
        final Calendar newDate = Calendar.getInstance();

        final DatePickerDialog mDatePickerDialog = new DatePickerDialog(
                activity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                newDate.set(year, monthOfYear, dayOfMonth);
                MTViewUtil.showTimePicker(activity,
                        rightNow.getTime(),
                        new MTViewUtil.MTDataEntryTimePickerChangeListener() {

                            @Override
                            public void onTimeChanged(long settingTime) {
                                // settingTime is read as milliseconds since midnight and applied
                                // as an hour and a minute to the picked day.
                                Calendar cal = MTDateUtil.getDateFromTimeofDay(
                                        settingTime,
                                        newDate.getTime());
                                newDate.setTimeInMillis(cal.getTimeInMillis());
                                callback.DateTimeSelected(newDate.getTime());
                            }
                        });
            }
        }, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
                rightNow.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.show();
    }

    /**
     * Seven localized short day names in Monday-first order, unlike the Sunday-first grid above.
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove items.
     */
    public static List<String> getDatesInWeekInList() {
        List<String> result = Arrays.asList(MTValues.getString(R.string.General_Mon),
                MTValues.getString(R.string.General_Tue), MTValues.getString(R.string.General_Wed),
                MTValues.getString(R.string.General_Thu), MTValues.getString(R.string.General_Fri),
                MTValues.getString(R.string.General_Sat), MTValues.getString(R.string.General_Sun));
        return result;
    }

    /**
     * Splits time into whole hours and the leftover minutes, then sets them on date in the default
     * zone. minute subtracts the hours already counted, so it is the remainder within the hour.
     * The seconds and milliseconds keep date's values.
     */
    public static Calendar getDateFromTimeofDay(long time, Date date) {
        long hour = time / MTC.time.MILLISECONDS_IN_HOUR;
        long minute = time / MTC.time.MILLISECONDS_IN_MINUTE - 60 * hour;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, (int) hour);
        cal.set(Calendar.MINUTE, (int) minute);
        return cal;
    }
}
