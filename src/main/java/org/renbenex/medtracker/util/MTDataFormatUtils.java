/*
 * Turns a day count into localized text of whole weeks plus leftover days, choosing singular or
 * plural words for each part.
 */
package org.renbenex.medtracker.util;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

public class MTDataFormatUtils {

	public static String getWeeksAndDays(long days){

		if(days < 0)
			return null;

                
		// Integer division splits the count, e.g. 10 gives weeks = 1 and days = 3, so the singular
		// week and plural day strings are used.
		long weeks = days / 7;
		days = days - (weeks * 7);

		String weeksAndDays = "";

               
                // The week part is always written, so 3 days gives "0" followed by the plural week
                // word.
                if (weeks == 1) {
                    weeksAndDays += weeks + " " + MTApp.getContext().getString(R.string.Android_Category_week).toLowerCase();
                }else{                    
                    weeksAndDays += weeks + " " + MTApp.getContext().getString(R.string.Android_Category_weeks).toLowerCase();
                }

		if (days == 1) {
                    weeksAndDays += " " + days + " " + MTApp.getContext().getString(R.string.Android_Category_day).toLowerCase();
                }else{
                    weeksAndDays += " " + days + " " + MTApp.getContext().getString(R.string.Android_Category_days).toLowerCase();
                }

		return weeksAndDays;
	}

}
