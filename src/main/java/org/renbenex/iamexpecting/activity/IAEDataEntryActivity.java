/*
 * A data-entry screen whose extra date text is the pregnancy week and days for the chosen date,
 * worked out by DateUtil.
 */
package org.renbenex.iamexpecting.activity;

import java.util.Calendar;

import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.activity.data.MTDataEntryActivity;

public class IAEDataEntryActivity extends MTDataEntryActivity {
	
	@Override
	protected String getAdditionalDateInfo(Calendar selectDate) {
		return DateUtil.getPregnancyWeekAndDays(selectDate);
	}

}
