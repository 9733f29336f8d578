/*
 * Shows the calendar layout and, until the user has acknowledged it once, a modal hint dialog on
 * top of it. The dialog is built through the activity's managed-dialog callback, and its OK button
 * writes a preference flag that makes later launches skip the hint.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class CalendarActivity extends BaseActivity
{
	/**
	 * Id handed to showDialog and matched in onCreateDialog to build the hint dialog.
	 */
	private static final int DIALOG_CALENDAR_PROMPT = 0;
	private AlertDialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_layout);
		
		// Display the calendar guide prompt, if required
		if (!PreferenceUtil.getIsCalendarPromptDisplayed(this))
		{
			showCalendarPrompt();
		}
	}
	
	private void showCalendarPrompt()
	{
		showDialog(DIALOG_CALENDAR_PROMPT);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case DIALOG_CALENDAR_PROMPT:
				AlertDialog.Builder calendarPromptBuilder = new AlertDialog.Builder(this);
				calendarPromptBuilder.setMessage("Tap on a day to enter data");
				// The dialog cannot be cancelled, so it closes only through OK, and OK is the only
				// path that sets the displayed flag.
				calendarPromptBuilder.setCancelable(false);
				calendarPromptBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
						int which)
					{
						// Mark calendar guide prompt as displayed
						PreferenceUtil.setIsCalendarPromptDisplayed(CalendarActivity.this,
							true);
					}
				});
				// Kept in a field so that onDestroy can dismiss it.
				mDialog = calendarPromptBuilder.create();
				return mDialog;
		}
		
		// Any other id gets no dialog.
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
		
		super.onDestroy();
	}
}
