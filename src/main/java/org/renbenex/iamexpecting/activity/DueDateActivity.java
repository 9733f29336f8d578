/*
 * Lets the user set the pregnancy due date, either with a date picker or through the due date
 * calculator screen. Each path stores the date in fields and preferences, shows it in the spinner,
 * refreshes home-screen widgets and closes the screen. onStart reloads the stored date every time
 * the screen becomes visible, and negative parts mean no date is set. The two congratulation lines
 * show the current week and the matching baby size when the week has an entry.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.appwidget.WidgetUtil;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTTextSpinner;

public class DueDateActivity extends MTBaseActivity {

    /**
     * Dialog id used by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DATE_PICKER = 0;

    private TextView congrats1;
    private TextView congrats2;
    private MTTextSpinner dateSpinner;

    /**
     * The pattern gives the full month name, a two-digit day and a four-digit year.
     */
    SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");

    /**
     * Calendar-style parts with a zero-based month; any negative part means no date is stored.
     */
    private int mDueYear;
    private int mDueMonth;
    private int mDueDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duedate);

        congrats1 = (TextView) findViewById(R.id.congrats_line1);
        congrats2 = (TextView) findViewById(R.id.congrats_line2);
        congrats1.setVisibility(View.VISIBLE);
        congrats2.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_calculate_due_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DueDateActivity.this, DueDateCalculatorActivity.class);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, C.requestCodes.DUE_DATE_CALCULATOR_RESULT_CODE);
            }
        });

        dateSpinner = (MTTextSpinner) findViewById(R.id.date_spinner);
        // Starts with empty spinner text; onStart fills it in when a stored date exists.
        setDueDate("");

        findViewById(R.id.date_spinner_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_PICKER);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reread on every start, so a date saved while the screen was hidden is picked up.
        mDueYear = MTPreferenceUtil.getDueDateYear();
        mDueMonth = MTPreferenceUtil.getDueDateMonth();
        mDueDay = MTPreferenceUtil.getDueDateDay();
        setDisplayDate(mDueYear, mDueMonth, mDueDay);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_PICKER:

                // onCreateDialog runs only the first time this id is shown, so the initial date is
                // chosen here: today when no date is stored.
                if (mDueYear < 0 || mDueMonth < 0 || mDueDay < 0) {
                    Calendar c = Calendar.getInstance();
                    dialog = new DatePickerDialog(this, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                } else {
                    dialog = new DatePickerDialog(this, dateSetListener, mDueYear, mDueMonth, mDueDay);
                }
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_PICKER:
                // onPrepareDialog runs before every showing, so a reused picker still shows the
                // latest stored date or today.
                if (mDueYear < 0 || mDueMonth < 0 || mDueDay < 0) {
                    Calendar c = Calendar.getInstance();
                    ((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                } else {
                    ((DatePickerDialog) dialog).updateDate(mDueYear, mDueMonth, mDueDay);
                }
                break;
        }
    }

    private void setDisplayDate(int year, int monthOfYear, int dayOfMonth) {
        // The guard reads the fields rather than the parameters; every call here passes those same
        // fields.
        if (mDueYear >= 0 && mDueMonth >= 0 && mDueDay >= 0) {
            Calendar c = Calendar.getInstance();
            // set keeps the current time of day, which the date-only format ignores.
            c.set(year, monthOfYear, dayOfMonth);

            String dueDate = this.format.format(c.getTime());

            setDueDate(dueDate);
        }
    }

    /**
     * Unlike setDueDate(String), this one stores, persists, displays, then updates home-screen
     * widgets.
     */
    private void saveDueDate(int year, int monthOfYear, int dayOfMonth) {
        // The fields are assigned before setDisplayDate, whose guard reads them, so a first save
        // also shows up on screen.
        mDueDay = dayOfMonth;
        mDueMonth = monthOfYear;
        mDueYear = year;
        PreferenceUtil.setDueDate(mDueYear, mDueMonth, mDueDay);
        setDisplayDate(mDueYear, mDueMonth, mDueDay);
        new WidgetUtil().updateWidgets(this.getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the calculator counts, and the date comes from
        // Calculator.calculateDueDate rather than from the returned intent.
        if (resultCode == Activity.RESULT_OK && requestCode == C.requestCodes.DUE_DATE_CALCULATOR_RESULT_CODE) {
            Calendar mCal = Calculator.calculateDueDate();

            saveDueDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
            finish();
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar mDueDateCal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            // A picked date outside DateUtil's next-nine-months window gets a toast and the screen
            // stays open for another choice; a valid date saves and closes.
            if (DateUtil.isDateWithinNext9Months(mDueDateCal)) {
                DueDateActivity.this.saveDueDate(year, monthOfYear, dayOfMonth);
                DueDateActivity.this.finish();
            } else {
                MTViewUtil.showToast(DueDateActivity.this, getString(R.string.due_date_invalid_message));
            }
        }
    };

    /**
     * optionStr becomes the spinner text, so the empty string from onCreate leaves it blank.
     */
    private void setDueDate(String optionStr) {
        long week = PreferenceUtil.getWeeksForWeeklyInfo();
        // BasySizeArray is indexed from week 3, so week 3 reads entry 0 and week 10 reads entry 7.
        // Below week 3, or past the last size (week 40), the lines keep their layout text.
        if (week >= 3 && week - 3 < PreferenceUtil.BasySizeArray.length) {
            congrats1.setText(MTValues.getString(R.string.congratulations_line_1) + " " + week + ":");
            // week is a long, so it is cast to int before being used as the array index.
            congrats2.setText(MTValues.getString(R.string.congratulations_line_2) + " " + PreferenceUtil.BasySizeArray[(int) week - 3]);
        }

        dateSpinner.setText(optionStr);
    }
}
