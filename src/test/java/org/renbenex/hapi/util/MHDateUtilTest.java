/*
 * Exercises MHDateUtil's static date helpers as JUnit 3 tests, where each public method whose name
 * starts with test runs on its own. Every test builds its expected values straight from
 * java.util.Calendar for the current instant. It then compares them with what MHDateUtil returns
 * for the same instant, given as a Calendar, a Date or epoch milliseconds. Midnight tests check
 * calendar fields, and time-of-day tests subtract a midnight taken from getLocalMidnight. The
 * string tests format a value and parse it back, so the round trip can be compared with a
 * truncated Calendar. No state is shared between tests; each reads the clock itself.
 */
package org.renbenex.hapi.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.TestCase;

public class MHDateUtilTest extends TestCase{
	
	/**
	 * Checks that the Calendar overload keeps today's year, month and day while every time field,
	 * down to milliseconds, is zero; the result's fields are read through get in the result's own
	 * zone.
	 */
	public void testGetLocalMidnightFromCalendar(){
		Calendar today = Calendar.getInstance();
		Calendar midnightLocal = MHDateUtil.getLocalMidnight(today);
		assertEquals("Year did not match", today.get(Calendar.YEAR), midnightLocal.get(Calendar.YEAR));
		assertEquals("Month did not match", today.get(Calendar.MONTH), midnightLocal.get(Calendar.MONTH));
		assertEquals("Day did not match", today.get(Calendar.DAY_OF_MONTH), midnightLocal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Hours should be 0 ",0,midnightLocal.get(Calendar.HOUR_OF_DAY));
		assertEquals("Minutes should be 0 ",0,midnightLocal.get(Calendar.MINUTE));
		assertEquals("Seconds should be 0 ", 0, midnightLocal.get(Calendar.SECOND));
		assertEquals("Milliseconds should be 0 ",0,midnightLocal.get(Calendar.MILLISECOND));
	}
	
	/**
	 * Same checks with a Date input; a Date carries only an instant and no zone, so the local
	 * fields must be worked out by the helper.
	 */
	public void testGetLocalMidnightFromDate(){
		Calendar today = Calendar.getInstance();
		Calendar midnightLocal = MHDateUtil.getLocalMidnight(today.getTime());
		assertEquals("Year did not match", today.get(Calendar.YEAR), midnightLocal.get(Calendar.YEAR));
		assertEquals("Month did not match", today.get(Calendar.MONTH), midnightLocal.get(Calendar.MONTH));
		assertEquals("Day did not match", today.get(Calendar.DAY_OF_MONTH), midnightLocal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Hours should be 0 ",0,midnightLocal.get(Calendar.HOUR_OF_DAY));
		assertEquals("Minutes should be 0 ",0,midnightLocal.get(Calendar.MINUTE));
		assertEquals("Seconds should be 0 ", 0, midnightLocal.get(Calendar.SECOND));
		assertEquals("Milliseconds should be 0 ",0,midnightLocal.get(Calendar.MILLISECOND));
	}

	/**
	 * Same checks again, with raw epoch milliseconds from getTimeInMillis as the input.
	 */
	public void testGetLocalMidnightFromTimeInMillis(){
		Calendar today = Calendar.getInstance();
		Calendar midnightLocal = MHDateUtil.getLocalMidnight(today.getTimeInMillis());
		assertEquals("Year did not match", today.get(Calendar.YEAR), midnightLocal.get(Calendar.YEAR));
		assertEquals("Month did not match", today.get(Calendar.MONTH), midnightLocal.get(Calendar.MONTH));
		assertEquals("Day did not match", today.get(Calendar.DAY_OF_MONTH), midnightLocal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Hours should be 0 ",0,midnightLocal.get(Calendar.HOUR_OF_DAY));
		assertEquals("Minutes should be 0 ",0,midnightLocal.get(Calendar.MINUTE));
		assertEquals("Seconds should be 0 ", 0, midnightLocal.get(Calendar.SECOND));
		assertEquals("Milliseconds should be 0 ",0,midnightLocal.get(Calendar.MILLISECOND));
	}
	
	/**
	 * The expected time of day is milliseconds since local midnight, taken from getLocalMidnight,
	 * so this test also depends on that helper; at 09:30:00.000 local the value is 9.5 × 3,600,000
	 * = 34,200,000.
	 */
	public void testTimeOfDayFromCalendar(){
		Calendar today = Calendar.getInstance();
		Calendar midnightLocal = MHDateUtil.getLocalMidnight(today);
		long timeOfDay = today.getTimeInMillis()-midnightLocal.getTimeInMillis();
		assertEquals("Time of day from calendar is not correct", timeOfDay, MHDateUtil.getTimeOfDay(today));
	}

	/**
	 * The expected value uses the Calendar overload of getLocalMidnight, while getTimeOfDay gets a
	 * Date, so both overloads must agree for the same instant.
	 */
	public void testTimeOfDayFromDate(){
		Calendar today = Calendar.getInstance();
		Calendar midnightLocal = MHDateUtil.getLocalMidnight(today);
		long timeOfDay = today.getTimeInMillis()-midnightLocal.getTimeInMillis();
		assertEquals("Time of day from date is not correct", timeOfDay, MHDateUtil.getTimeOfDay(today.getTime()));
	}

	/**
	 * Same comparison, with epoch milliseconds passed to getTimeOfDay.
	 */
	public void testTimeOfDayFromTimeInMilliseconds(){
		Calendar today = Calendar.getInstance();
		Calendar midnightLocal = MHDateUtil.getLocalMidnight(today);
		long timeOfDay = today.getTimeInMillis()-midnightLocal.getTimeInMillis();
		assertEquals("Time of day from time in millis is not correct", timeOfDay, MHDateUtil.getTimeOfDay(today.getTimeInMillis()));
	}
	
	/**
	 * Reads getUTCMidnight's result through get, comparing year, month and day with today's local
	 * calendar and the time fields with zero.
	 */
	public void testGetUTCMidnightFromCalendar(){
		Calendar today = Calendar.getInstance();
		// cal copies today's local year, month and day into a UTC calendar; only its day of month
		// is checked, against today's.
		GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
		Calendar midnightLocal = MHDateUtil.getUTCMidnight(today);
		assertEquals("Day did not match",today.get(Calendar.DAY_OF_MONTH) , cal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Year did not match", today.get(Calendar.YEAR), midnightLocal.get(Calendar.YEAR));
		assertEquals("Month did not match", today.get(Calendar.MONTH), midnightLocal.get(Calendar.MONTH));
		assertEquals("Day did not match", today.get(Calendar.DAY_OF_MONTH), midnightLocal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Hours should be 0 ",0,midnightLocal.get(Calendar.HOUR_OF_DAY));
		assertEquals("Minutes should be 0 ",0,midnightLocal.get(Calendar.MINUTE));
		assertEquals("Seconds should be 0 ", 0, midnightLocal.get(Calendar.SECOND));
		assertEquals("Milliseconds should be 0 ",0,midnightLocal.get(Calendar.MILLISECOND));
	}

	/**
	 * Same checks as the Calendar case, with a Date input.
	 */
	public void testGetUTCMidnightFromDate(){
		Calendar today = Calendar.getInstance();
		GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
		Calendar midnightLocal = MHDateUtil.getUTCMidnight(today.getTime());
		assertEquals("Day did not match",today.get(Calendar.DAY_OF_MONTH) , cal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Year did not match", today.get(Calendar.YEAR), midnightLocal.get(Calendar.YEAR));
		assertEquals("Month did not match", today.get(Calendar.MONTH), midnightLocal.get(Calendar.MONTH));
		assertEquals("Day did not match", today.get(Calendar.DAY_OF_MONTH), midnightLocal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Hours should be 0 ",0,midnightLocal.get(Calendar.HOUR_OF_DAY));
		assertEquals("Minutes should be 0 ",0,midnightLocal.get(Calendar.MINUTE));
		assertEquals("Seconds should be 0 ", 0, midnightLocal.get(Calendar.SECOND));
		assertEquals("Milliseconds should be 0 ",0,midnightLocal.get(Calendar.MILLISECOND));
	}

	/**
	 * Same checks, with epoch milliseconds as the input.
	 */
	public void testGetUTCMidnightFromTimeInMilliseconds(){
		Calendar today = Calendar.getInstance();
		GregorianCalendar cal = new GregorianCalendar( TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.YEAR, today.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, today.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
		Calendar midnightLocal = MHDateUtil.getUTCMidnight(today.getTimeInMillis());
		assertEquals("Day did not match",today.get(Calendar.DAY_OF_MONTH) , cal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Year did not match", today.get(Calendar.YEAR), midnightLocal.get(Calendar.YEAR));
		assertEquals("Month did not match", today.get(Calendar.MONTH), midnightLocal.get(Calendar.MONTH));
		assertEquals("Day did not match", today.get(Calendar.DAY_OF_MONTH), midnightLocal.get(Calendar.DAY_OF_MONTH));
		assertEquals("Hours should be 0 ",0,midnightLocal.get(Calendar.HOUR_OF_DAY));
		assertEquals("Minutes should be 0 ",0,midnightLocal.get(Calendar.MINUTE));
		assertEquals("Seconds should be 0 ", 0, midnightLocal.get(Calendar.SECOND));
		assertEquals("Milliseconds should be 0 ",0,midnightLocal.get(Calendar.MILLISECOND));
	}
	
	/**
	 * Expects true once the time since the start passes the duration. With 0 ms, a start 200 ms
	 * ago counts as elapsed. Now minus 4000 ms against 3000 ms gives 4000 > 3000, so true. Now
	 * minus 8000 ms against 9000 ms gives 8000 < 9000, so false.
	 */
	public void testHasTimeelapsed(){
		boolean elapsed = false;
		elapsed =  MHDateUtil.hasTimeElapsed(System.currentTimeMillis() - 200, 0);
		assertTrue("Bad program", elapsed);
		elapsed =  MHDateUtil.hasTimeElapsed(System.currentTimeMillis() - 4000, 3000);
		assertTrue("start time is (now - 4) and time duration is 3 seconds. So it should be elapsed by now", elapsed);
		elapsed =  MHDateUtil.hasTimeElapsed(System.currentTimeMillis() - 8000, 9000);
		assertFalse("start time is (now - 8) and time duration is 9 seconds. So it should not be elapsed by now"
				, elapsed);
	}
	
	/**
	 * Patterns are java.text.SimpleDateFormat letters; yyyy must render the local year exactly as
	 * Calendar.YEAR prints it.
	 */
	public void testFormatDate1(){
		Calendar today = Calendar.getInstance();
		String formatted = MHDateUtil.formatDate(today.getTime(), "yyyy");
		assertEquals("Formatted value for year is not right", ""+today.get(Calendar.YEAR)
				, formatted);
	}

	/**
	 * Calendar.MONTH is zero-based, so 1 is added; for March get returns 2 and the expected text
	 * is 3, so the single M must give no leading zero.
	 */
	public void testFormatDate2(){
		Calendar today = Calendar.getInstance();
		String formatted = MHDateUtil.formatDate(today.getTime(), "M");
		assertEquals("Formatted value for month is not right", ""+(today.get(Calendar.MONTH)+1)
				, formatted);
	}

	/**
	 * With a single d the day is expected unpadded, for example 7 rather than 07.
	 */
	public void testFormatDate3(){
		Calendar today = Calendar.getInstance();
		String formatted = MHDateUtil.formatDate(today.getTime(), "d");
		assertEquals("Formatted value for day is not right", ""+today.get(Calendar.DAY_OF_MONTH)
				, formatted);
	}

	/**
	 * H is the 0 to 23 hour, matched against HOUR_OF_DAY rather than the 12-hour HOUR field.
	 */
	public void testFormatDate4(){
		Calendar today = Calendar.getInstance();
		String formatted = MHDateUtil.formatDate(today.getTime(), "H");
		assertEquals("Formatted value for hour is not right", ""+today.get(Calendar.HOUR_OF_DAY)
				, formatted);
	}
	
	public void testFormatDate5(){
		Calendar today = Calendar.getInstance();
		String formatted = MHDateUtil.formatDate(today.getTime(), "m");
		assertEquals("Formatted value for minute is not right", ""+today.get(Calendar.MINUTE)
				, formatted);
	}

	public void testFormatDate6(){
		Calendar today = Calendar.getInstance();
		String formatted = MHDateUtil.formatDate(today.getTime(), "s");
		assertEquals("Formatted value for second is not right", ""+today.get(Calendar.SECOND)
				, formatted);
	}

	/**
	 * Formats a local calendar's instant but expects UTC field values, so formatDateToUTC must
	 * render the instant in UTC whatever the default zone; utcToday is a separate clock read taken
	 * right after today.
	 */
	public void testFormatDateToUTC1(){
		Calendar today = Calendar.getInstance();
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(today.getTime(), "yyyy");
		assertEquals("Formatted value for year is not right", ""+utcToday.get(Calendar.YEAR)
				, formatted);
	}

	/**
	 * Month is again shifted by one from the zero-based Calendar.MONTH, now read in UTC.
	 */
	public void testFormatDateToUTC2(){
		Calendar today = Calendar.getInstance();
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(today.getTime(), "M");
		assertEquals("Formatted value for month is not right", ""+(utcToday.get(Calendar.MONTH)+1)
				, formatted);
	}

	/**
	 * The UTC day of month can differ from the local day near midnight, and the expected value
	 * here is the UTC one.
	 */
	public void testFormatDateToUTC3(){
		Calendar today = Calendar.getInstance();
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(today.getTime(), "d");
		assertEquals("Formatted value for day is not right", ""+utcToday.get(Calendar.DAY_OF_MONTH)
				, formatted);
	}

	/**
	 * A Date holds no zone, so the UTC calendar's Date is the same instant any other zone would
	 * give; input and expected day come from one calendar.
	 */
	public void testFormatDateToUTC3_2(){
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(utcToday.getTime(), "d");
		assertEquals("Formatted value for day is not right", ""+utcToday.get(Calendar.DAY_OF_MONTH)
				, formatted);
	}

	/**
	 * Hour in UTC; for example, 14:00 local at UTC+2 is expected as 12.
	 */
	public void testFormatDateToUTC4(){
		Calendar today = Calendar.getInstance();
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(today.getTime(), "H");
		assertEquals("Formatted value for hour is not right", ""+utcToday.get(Calendar.HOUR_OF_DAY)
				, formatted);
	}
	/**
	 * Same hour check, with input and expected value from one UTC calendar.
	 */
	public void testFormatDateToUTC4_2(){
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(utcToday.getTime(), "H");
		assertEquals("Formatted value for hour is not right", ""+utcToday.get(Calendar.HOUR_OF_DAY)
				, formatted);
	}
	
	public void testFormatDateToUTC5(){
		Calendar today = Calendar.getInstance();
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(today.getTime(), "m");
		assertEquals("Formatted value for minute is not right", ""+utcToday.get(Calendar.MINUTE)
				, formatted);
	}

	public void testFormatDateToUTC6(){
		Calendar today = Calendar.getInstance();
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		String formatted = MHDateUtil.formatDateToUTC(today.getTime(), "s");
		assertEquals("Formatted value for second is not right", ""+utcToday.get(Calendar.SECOND)
				, formatted);
	}
	
	/**
	 * Round trip: the local instant is written as UTC text at second precision and parsed back as
	 * UTC, so it should equal the UTC calendar with the same fields.
	 */
	public void testGetUTCDateFromString1(){
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Milliseconds are cleared and seconds pinned to 20 on both calendars, because the pattern
		// drops milliseconds and the two clock reads may fall in different seconds.
		utcToday.set(Calendar.MILLISECOND, 0);
		utcToday.set(Calendar.SECOND, 20);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.SECOND, 20);
		Date utcDate = MHDateUtil.getUTCDateFromString(MHDateUtil.formatDateToUTC(today.getTime(), "yyyy-MM-dd HH:mm:ss"),
				"yyyy-MM-dd HH:mm:ss");
		assertEquals("Dates did not match", utcToday.getTime(), utcDate);
	}
	
	/**
	 * Both calendars are cut to midnight in their own zone. The local midnight is formatted as a
	 * UTC date only and parsed back as UTC midnight of that date, and the test expects that to
	 * equal the UTC calendar's midnight.
	 */
	public void testGetUTCDateFromString2(){
		Calendar utcToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcToday.set(Calendar.MILLISECOND, 0);
		utcToday.set(Calendar.SECOND, 0);
		utcToday.set(Calendar.MINUTE, 0);
		utcToday.set(Calendar.HOUR_OF_DAY, 0);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		Date utcDate = MHDateUtil.getUTCDateFromString(MHDateUtil.formatDateToUTC(today.getTime(), "yyyy-MM-dd"),
				"yyyy-MM-dd");
		assertEquals("Dates did not match", utcToday.getTime(), utcDate);
	}
	
	/**
	 * Local round trip at date precision with null as the third argument; the parsed value is
	 * expected to be the local midnight built above.
	 */
	public void testGetDateFromString1(){
		Calendar today = Calendar.getInstance();
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		Date date = MHDateUtil.getDateFromString(MHDateUtil.formatDate(today.getTime(), "yyyy-MM-dd"),
				"yyyy-MM-dd", null);
		assertEquals("Dates did not match", today.getTime(), date);
	}
	
	/**
	 * Local round trip at second precision; only milliseconds are cleared, since the pattern keeps
	 * seconds.
	 */
	public void testGetDateFromString2(){
		Calendar today = Calendar.getInstance();
		today.set(Calendar.MILLISECOND, 0);
		Date date = MHDateUtil.getDateFromString(MHDateUtil.formatDate(today.getTime(), "yyyy-MM-dd HH:mm:ss"),
				"yyyy-MM-dd HH:mm:ss", null);
		assertEquals("Dates did not match", today.getTime(), date);
	}
}
