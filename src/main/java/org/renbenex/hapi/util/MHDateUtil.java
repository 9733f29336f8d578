/*
 * Converts between instants, calendars and formatted strings, keeping a lazily cached default time
 * zone and a per-ID cache of TimeZone objects, both guarded by one lock. The midnight and
 * time-of-day helpers use the cached default zone, while the UTC midnight helpers copy calendar
 * fields into a UTC calendar. Formatting and parsing build a fresh US-locale SimpleDateFormat per
 * call, fall back to the date-time pattern in format when none is given, and resolve zone IDs
 * through the same cache.
 */
package org.renbenex.hapi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.renbenex.hapi.RenbeNex;

public class MHDateUtil {
    
    /**
     * Keyed by the exact string passed in; an ID that TimeZone does not know resolves to GMT and
     * is cached under that string too.
     */
    protected static Map<String, TimeZone> mTimeZoneHash = new HashMap<String, TimeZone>();
    /**
     * Null means the next getDefault call reloads the zone from the JVM default.
     */
    protected static TimeZone mDefaultTZ = null;
    
    protected static final Object tz_mutex = new Object();

    /**
     * Loads the JVM default once and reuses it until setDefaultTimeZone or resetCachedTimeZone
     * clears it.
     */
    public static TimeZone getDefault() {
        synchronized(tz_mutex) {
            if (mDefaultTZ == null) {
                mDefaultTZ = TimeZone.getDefault();
            }
        }
        return mDefaultTZ;
    }
    
    public static void setDefaultTimeZone(String timezoneID) {
        synchronized(tz_mutex) {
            TimeZone.setDefault(TimeZone.getTimeZone(timezoneID));
            // Cleared rather than assigned, so the next getDefault reads back the zone the JVM
            // actually holds.
            mDefaultTZ = null;
        }
    }

    /**
     * Needed when the JVM default changes by other means, since getDefault otherwise keeps
     * returning the old zone.
     */
    public static void resetCachedTimeZone() {
        synchronized(tz_mutex) {
            mDefaultTZ = null;
        }
    }
    
    public static TimeZone getTimeZone(String abbr) {
        // HashMap is not thread-safe, so the lookup and the insert share the lock with the
        // default-zone cache.
        synchronized(tz_mutex) {
            TimeZone tz = mTimeZoneHash.get(abbr);
            if (tz == null) {
                tz = TimeZone.getTimeZone(abbr);
                mTimeZoneHash.put(abbr,tz);
            }
            return tz;
        }
    }
    
    public static Calendar getLocalMidnight(Calendar cal) {
        return cal == null ? null : getLocalMidnight(cal.getTime().getTime());
    }

    public static Calendar getLocalMidnight(Date date) {
        return date == null ? null : getLocalMidnight(date.getTime());
    }

    /**
     * Finds the start of the day in the cached default zone by zeroing the time fields on a
     * calendar set to the instant.
     */
    public static Calendar getLocalMidnight(long timeInMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(getDefault());
        cal.setTimeInMillis(timeInMillis);
        
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        return cal;
    }    

    public static long getTimeOfDay(Calendar cal) {
        return getTimeOfDay(cal.getTimeInMillis());
    }
    
    public static long getTimeOfDay(Date date) {
        return getTimeOfDay(date.getTime());
        
    }
    
    /**
     * Milliseconds since local midnight: for 14:30 local time this is 14.5 h × 3,600,000 =
     * 52,200,000.
     */
    public static long getTimeOfDay(long timeInMillis) {
        Calendar cal = getLocalMidnight(timeInMillis);
        return timeInMillis - cal.getTime().getTime();        
    }    
    
    /**
     * Keeps the year, month and day as seen in the given calendar's own zone and returns midnight
     * of that day in UTC, so a calendar at 23:00 on the 5th in UTC-5 yields 00:00 UTC on the 5th,
     * although that instant is already the 6th in UTC.
     */
    public static Calendar getUTCMidnight(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        
        GregorianCalendar cal = new GregorianCalendar(MHDateUtil.getTimeZone("UTC"));
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
    
    public static Calendar getUTCMidnight(Date date) {
        return date == null ? null : getUTCMidnight(date.getTime());
    }
    
    /**
     * The day is read in the JVM default zone, not the cached one from getDefault.
     */
    public static Calendar getUTCMidnight(long timeInMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeInMillis);
        return getUTCMidnight(calendar);
    }
    
    /**
     * Integer division truncates, so 1999 ms gives 1 s.
     */
    public static long getCurrentTimeInSeconds() {
        return new Date().getTime() / 1000;
    }

    public static boolean hasTimeElapsed(long startTimeInMilliseconds, long durationInMilliseconds){

        long now = System.currentTimeMillis();

        // Inclusive at the boundary: a start of 1000, a duration of 500 and now at 1500 give true.
        if(startTimeInMilliseconds + durationInMilliseconds <= now){
            return true;
        }
        return false;
    }

    public static String formatDate(Date date, String dateFormat) {
        return formatDate(date, dateFormat, getDefault());
    }
    
    public static String formatDate(Date date, String dateFormat, String timeZone) {
        return formatDate(date, dateFormat, getTimeZone(timeZone));
    }

    public static String formatDate(Date date, String dateFormat, TimeZone tz) {
        
        if (date == null) {
        	return null;
        }
        
        String result = null;
        // A null pattern falls back to the date-time pattern in format.
        if (dateFormat == null) {
            dateFormat = format.YYYY_MM_DD__HH_MM_SS;
        }

        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // digits and names independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,Locale.US);
        // A null tz leaves the formatter in the JVM default zone.
        if (tz != null) {
            sdf.setTimeZone(tz);
        }
        result = sdf.format(date);
        return result;
    }

    public static String formatDateToUTC(Date date, String dateFormat) {
        return formatDate(date, dateFormat, "UTC");
    }

    public static Date getUTCDateFromString(String dateString, String dateFormat) {
        return getDateFromString(dateString, dateFormat, "UTC");
    }

    public static Date getLocalDateFromString(String dateString, String dateFormat) {
        // Passes the cached default zone's ID, which getTimeZone resolves back through the ID
        // cache.
        return getDateFromString(dateString, dateFormat, getLocalTimeZoneAbbr());
    }

    public static Date getDateFromString(String dateString, String dateFormat, String timeZone) {
        if (dateString == null) { return null; }

        if (dateFormat == null) {
            dateFormat = format.YYYY_MM_DD__HH_MM_SS;
        }

        SimpleDateFormat df = new SimpleDateFormat(dateFormat,Locale.US);

        if (timeZone != null) {
            df.setTimeZone(MHDateUtil.getTimeZone(timeZone));
        }

        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            RenbeNex.notifyHandledException("getDateFromString", e);
        }

        return date;
    }


    public static Date getBeginningOfTime() {
        return new Date(0);
    }

    /**
     * Keeps the current month, day and time of day in the JVM default zone and replaces only the
     * year.
     */
    public static Date getEndOfTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2030);
        return calendar.getTime();
    }

    public static String formatDateToLocal(Date date, String dateFormat) {

        // Returns an empty string for null, unlike formatDate, which returns null.
        if (date == null) {
            return "";
        }

        return formatDate(date, dateFormat, getDefault());
    }


    public static Calendar dateToCalendar(Date date){
        // Uses the JVM default zone and locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * HH is the 24-hour field, so afternoon times format as 12 to 23.
     */
    public interface format {
        String YYYY_MM_DD = "yyyy-MM-dd";
        String YYYY_MM_DD__HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    }

    public static String getLocalTimeZoneAbbr(){
        return MHDateUtil.getDefault().getID();
    }
    
}
