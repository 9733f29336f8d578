package org.renbenex.iamexpecting.util;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.MTApp;

public class DataFormatUtils
{
	/**
	 * Formats a long representing the number of days to a string representing weeks
	 * and days.
	 * @param appDays A long representing number of days.
	 * @return formatted days and weeks based on a long.
	 */
	public static String getWeeksAndDays(long appDays)
	{
		// Negative input yields null, not a string.
		if (appDays < 0) return null;
		
		long weeks = appDays / 7;
		// For example, 45 days gives 6 weeks and 3 days, formatted as "6 weeks 3 days". Zero uses
		// the plural, giving "0 weeks 0 days".
		long days = appDays - (weeks * 7);
		
		String strWeeksText = "";
		String strDaysText = "";
		
		if (weeks == 1)
			strWeeksText = weeks + " " + MTApp.getContext().getString(R.string.week).toLowerCase();
		else
			strWeeksText = weeks + " " + MTApp.getContext().getString(R.string.weeks).toLowerCase();
		
		if (days == 1)
			strDaysText = days + " " + MTApp.getContext().getString(R.string.day).toLowerCase();
		else
			strDaysText = days + " " + MTApp.getContext().getString(R.string.days).toLowerCase();
		
		return strWeeksText + " " + strDaysText;
	}
}
