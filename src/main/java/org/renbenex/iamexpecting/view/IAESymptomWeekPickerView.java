/*
 * Week picker variant for top symptoms that labels weeks as the top-symptoms string followed by
 * the week number, and stops increments at week 40 whatever the pregnancy status.
 */
package org.renbenex.iamexpecting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.util.MTValues;

public class IAESymptomWeekPickerView extends IAEWeekPickerView {

	public IAESymptomWeekPickerView(Context context) {
		super(context);
	}

	public IAESymptomWeekPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public String getFormattedDate(long week) {
		String result = "";

		if (week ==0){
			// Don't show default text
		} else {
			// A stored week above 40, such as one set by the inherited date tap, is still labelled
			// as week 40; week 0 was already turned into an empty label above.
			if (week >= 40) {
				week = 40;
			} else if (week <= 0) {
				week = 0;
			}

			String weekStr = MTValues.getString(R.string.top_symptoms_for_week);
			result = weekStr + " " + week;

		}

		return result;

	}

	@Override
	protected void incrementDate() {
		if (week < 40) {
			week++;
			notifyListener();
		}
	}


}
