/*
 * A week-step picker: it reuses the date-picker layout and moves the inherited calendar seven days
 * forward or back per step, notifying the listener after each step; Calendar.add carries across
 * month and year ends.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

import org.renbenex.medtracker.R;

public class MTWeekPickerView extends MTTimePickerView{

	
	public MTWeekPickerView(Context context) {
		super(context);
	}

	public MTWeekPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_date_picker;
	}
	
	@Override
	protected void incrementDate() {
	
		date.add(Calendar.DATE, 7);
		notifyListener();
	}

	
	@Override
	protected void decrementDate() {
				
		date.add(Calendar.DATE, -7);
		notifyListener();
	}

}
