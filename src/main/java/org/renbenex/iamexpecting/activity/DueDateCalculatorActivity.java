/*
 * Lets the user set the start date of the last period and the average cycle length. Both values
 * are kept in PreferenceUtil and reloaded into the fields in onStart. The two buttons open managed
 * dialogs through showDialog: onCreateDialog builds either a date picker or a single-choice list
 * once per id, and onPrepareDialog resets the date picker to the current fields before each
 * showing. Each dialog's listener validates the choice, stores it and refreshes the display. Done
 * finishes with a success result only once a last period date is set.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTTextSpinner;

/**
 * Suppresses the warnings from the managed-dialog calls (showDialog, onCreateDialog,
 * onPrepareDialog), which Android has deprecated.
 */
@SuppressWarnings("deprecation")
public class DueDateCalculatorActivity extends MTBaseActivity {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	protected static final int DATE_PICKER = 0;
	protected static final int AVERAGE_PERIOD_PICKER = 1;

	/**
	 * Bounds on the cycle length that setAverageCycleLength accepts. MIN_AVERAGE_CYCLE is also the
	 * offset between a cycle length and its row in the picker list.
	 */
	private static final int MIN_AVERAGE_CYCLE = 22;
	private static final int MAX_AVERAGE_CYCLE = 44;

	protected View btnLastPeriod;
	protected View btnAveragePeriod;

	protected MTTextSpinner mLastPeriod;
	protected MTTextSpinner mAvgPeriod;

	/**
	 * Cycle length in days, read from preferences in onStart and again when the list dialog is
	 * built.
	 */
	protected int mAverageCycleLength;
	/**
	 * Last period date in Calendar terms, with the month counted from 0. A negative value in any
	 * of the three means no date is set, and every guard below checks all three.
	 */
	protected int mLastPeriodYear;
	protected int mLastPeriodMonth;
	protected int mLastPeriodDay;

	/**
	 * The cycle-length dialog last built in onCreateDialog; the local variable of the same name
	 * there shadows this field.
	 */
	AlertDialog dialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.duedate_calculator);

		btnLastPeriod = findViewById(R.id.btn_last_period);
		btnAveragePeriod = findViewById(R.id.btn_period_days);

		mAvgPeriod = (MTTextSpinner) findViewById(R.id.tv_period_days);
		mLastPeriod = (MTTextSpinner) findViewById(R.id.tv_last_period);

		btnLastPeriod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showDialog(DATE_PICKER);
			}
		});
		btnAveragePeriod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(AVERAGE_PERIOD_PICKER);
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onClickDone();
			}
		});
		setTitle("Calculate Due Date");

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloaded on every start, so values saved by the dialogs come back after the activity is
		// stopped and restarted.
		mLastPeriodYear = PreferenceUtil.getLastPeriodYear();
		mLastPeriodMonth = PreferenceUtil.getLastPeriodMonth();
		mLastPeriodDay = PreferenceUtil.getLastPeriodDay();
		setDisplayDate(mLastPeriodYear, mLastPeriodMonth, mLastPeriodDay);

		mAverageCycleLength = PreferenceUtil.getAverageCycleLength();
		setAverageCycleDisplay(mAverageCycleLength);

		setCalculatedDueDateString();
	}

	protected void onClickDone() {

		// Without a date there is nothing to calculate from, so the user is asked for one instead
		// of the screen closing.
		if (mLastPeriodDay > -1 && mLastPeriodMonth > -1 && mLastPeriodYear > -1) {

			finishWithSuccessResult();

		}
		else {
			MTViewUtil.showToast(this, getString(R.string.enter_last_period_date));
		}
	}

	protected void setCalculatedDueDateString() {

		if (mLastPeriodDay > -1 && mLastPeriodMonth > -1 && mLastPeriodYear > -1) {
			// calculateDueDate takes no arguments, so the fields act only as the guard here; both
			// dialog listeners save their value through PreferenceUtil before calling this.
			Calendar newDueDate = Calculator.calculateDueDate();

			SimpleDateFormat expectedFormat = new SimpleDateFormat("MMMM dd, yyyy");
			expectedFormat.format(newDueDate.getTime());

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case DATE_PICKER:

			// With a saved date the picker opens on it; otherwise it opens on today.
			if (mLastPeriodYear >= 0 && mLastPeriodMonth >= 0 && mLastPeriodDay >= 0) {
				DatePickerDialog datePicker = new DatePickerDialog(this, dateSetListener, mLastPeriodYear, mLastPeriodMonth,
						mLastPeriodDay);
				dialog = datePicker;
				// DatePickerDialog is itself the button listener, so pressing Set reports the
				// picker's date to dateSetListener.
				datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Set", datePicker);
			}
			else {
				Calendar c = Calendar.getInstance();
				DatePickerDialog datePicker = new DatePickerDialog(this, dateSetListener, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dialog = datePicker;
				datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Set", datePicker);
			}
			break;

		case AVERAGE_PERIOD_PICKER:
			final CharSequence[] items = MTValues.getStringArray(R.array.average_period_length);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.pick_average_period_cycle));
			// Read again from preferences so the checked row matches the stored value: for 28 days
			// the checked index is 28 - 22 = 6.
			mAverageCycleLength = PreferenceUtil.getAverageCycleLength();
			builder.setSingleChoiceItems(items, mAverageCycleLength - MIN_AVERAGE_CYCLE, dialogClickListener);
			dialog = builder.create();
			this.dialog = (AlertDialog) dialog;
			break;
		default:

			break;
		}

		return dialog;
	}

	protected DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int item) {

			CharSequence[] days = MTValues.getStringArray(R.array.average_period_length);
			// Takes the first two characters of the chosen label as the number, trimmed so a
			// one-digit number followed by a space still parses; "28 days" gives 28. A label that
			// does not start with digits throws NumberFormatException.
			mAverageCycleLength = Integer.valueOf(days[item].subSequence(0, 2).toString().trim());
			// Values below 22 or above 44 are neither saved nor shown by setAverageCycleLength.
			setAverageCycleLength(mAverageCycleLength);
			if (dialog != null) {
				dialog.dismiss();
			}

			setCalculatedDueDateString();
		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DATE_PICKER:

			// Managed dialogs are built once and reused, so each showing resets the picker to the
			// current fields or to today.
			if (mLastPeriodYear >= 0 && mLastPeriodMonth >= 0 && mLastPeriodDay >= 0) {
				((DatePickerDialog) dialog).updateDate(mLastPeriodYear, mLastPeriodMonth, mLastPeriodDay);
			}
			else {
				Calendar c = Calendar.getInstance();
				((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

			}
			break;
		default:

			break;

		}
	}

	protected void setAverageCycleDisplay(int days) {
		// A length of zero or less leaves the previous text; 28 shows as "28 " followed by the
		// days string.
		if (days > 0) {
			mAvgPeriod.setText(days + " " + getString(R.string.days));
		}
	}

	protected void setDisplayDate(int year, int monthOfYear, int dayOfMonth) {

		// The guard reads the fields, not the parameters, so setLastPeriodDate has to assign the
		// fields before calling this.
		if (mLastPeriodYear >= 0 && mLastPeriodMonth >= 0 && mLastPeriodDay >= 0) {
			SimpleDateFormat expectedFormat = new SimpleDateFormat("MMMM dd, yyyy");
			// The month is counted from 0, so (year, 0, 5) is formatted with the pattern as
			// "January 05, " followed by the year.
			Calendar c = DateUtil.getLocalMidnight(new GregorianCalendar(year, monthOfYear, dayOfMonth));
			String lastPeriodDate = expectedFormat.format(c.getTime());
			mLastPeriod.setText(lastPeriodDate);
		}
	}

	protected void setAverageCycleLength(int averageCycleLength) {

		// Only lengths from 22 to 44 inclusive are saved, kept and displayed; any other value is
		// ignored without a message.
		if (averageCycleLength >= MIN_AVERAGE_CYCLE && averageCycleLength <= MAX_AVERAGE_CYCLE) {
			PreferenceUtil.setAverageCycleLength(averageCycleLength);
			mAverageCycleLength = averageCycleLength;
			setAverageCycleDisplay(averageCycleLength);
		}
	}

	protected void setLastPeriodDate(int year, int monthOfYear, int dayOfMonth) {

		mLastPeriodDay = dayOfMonth;
		mLastPeriodMonth = monthOfYear;
		mLastPeriodYear = year;
		// The fields are set first, then saved, then shown; setDisplayDate relies on the fields
		// already holding the new date.
		PreferenceUtil.setLastPeriodDate(year, monthOfYear, dayOfMonth);
		setDisplayDate(year, monthOfYear, dayOfMonth);
	}

	protected DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// Both sides are at local midnight, so only the day counts: today is accepted, and
			// tomorrow is rejected with a toast.
			final Calendar selectedDate = DateUtil.getLocalMidnight(new GregorianCalendar(year, monthOfYear, dayOfMonth));

			final Calendar today = DateUtil.getTodayMidnightInLocal();

			if (!selectedDate.after(today)) {
				setLastPeriodDate(year, monthOfYear, dayOfMonth);
				setCalculatedDueDateString();
			}
			else {

				// invalid start date
				MTViewUtil.showToast(DueDateCalculatorActivity.this,
						getString(R.string.last_period_start_day_invalid_message));

			}

		}
	};

}
