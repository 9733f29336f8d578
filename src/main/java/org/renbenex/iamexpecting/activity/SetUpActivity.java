/*
 * Lets the user pick or calculate a due date, stores it through PreferenceUtil, and finishes setup
 * by opening IAEMainActivity. The first instance in a process also starts a background task that
 * builds and fills the database behind a non-cancelable loading dialog. The due date fields mirror
 * the stored date, or hold -1 when an arrival date marks an earlier pregnancy, and both the picker
 * and the button label read them. A due date from either the picker or DueDateCalculatorActivity
 * goes through setDuedate, which saves it, refreshes the label, enables Done and updates widgets.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.appwidget.WidgetUtil;
import org.renbenex.iamexpecting.model.DBInitializor;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;

public class SetUpActivity extends MTBaseActivity implements View.OnClickListener, C.PreferenceData {

    private Button btnSetDueDate, btnDone;
    private final static int DATE_PICKER = 0;
    /**
     * Static, so it outlives a single activity instance: the database task starts only on the
     * first onCreate in the process, and nothing in this class resets it.
     */
    private static boolean databaseLoading = false;
    /**
     * Month is zero-based, as Calendar and DatePicker use it. A value of -1 in the three fields
     * means there is no current due date, so the picker opens at today and the label is left as it
     * is.
     */
    private int mDueYear, mDueMonth, mDueDay;
    MTLoadingDialog mLoadingDialog;

    /**
     * Accepts the picked date only if DateUtil judges it to be within the next nine months;
     * otherwise a toast is shown and nothing is stored. When an arrival date exists, the old
     * pregnancy's data is reset before the new due date is saved.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            Calendar enteredDueDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
            if (DateUtil.isDateWithinNext9Months(enteredDueDate)) {
                if (PreferenceUtil.getArrivalDate() != null) {
                    PreferenceUtil.resetPreferenceDataForNewPregnancy();
                }
                setDuedate(year, monthOfYear, dayOfMonth);
            } else {
                MTViewUtil.showToast(SetUpActivity.this,
                        SetUpActivity.this.getString(R.string.due_date_invalid_message));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duedate);
        // The flag is set right after the task starts, so a recreated activity, for example after
        // rotation, does not start a second initialization.
        if (!databaseLoading) {
            new InitializeDBTask().execute("");
            databaseLoading = true;
        }
        btnSetDueDate = (Button) findViewById(R.id.btn_enter_due_date);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setVisibility(View.VISIBLE);

        Calendar dueDate = MTPreferenceUtil.getDueDate();
        // Done stays disabled until a date is picked when none is stored, or when an arrival date
        // shows that the stored one belongs to an earlier pregnancy; setDuedate enables it.
        if (dueDate == null || PreferenceUtil.getArrivalDate() != null) {
            btnDone.setEnabled(false);
        }
        btnSetDueDate.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        findViewById(R.id.btn_calculate_due_date).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the fields on each start so the label and picker match the stored date.
        if (PreferenceUtil.getArrivalDate() == null) {
            mDueYear = PreferenceUtil.getDueDateYear();
            mDueMonth = PreferenceUtil.getDueDateMonth();
            mDueDay = PreferenceUtil.getDueDateDay();
            setDisplayDate(mDueYear, mDueMonth, mDueDay);
        } else {
            mDueYear = -1;
            mDueMonth = -1;
            mDueDay = -1;
        }
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // Setup is flagged complete and the status set to DUE only on this path; picking a
                // date alone does not finish setup.
                MTMixPanel.track("Entered Due Date", "Entered Due Date", new HashMap<String, Object>());
                startActivity(new Intent(this, IAEMainActivity.class));
                PreferenceUtil.setSetupDone(true);
                PreferenceUtil.setPregnancyStatus(PreferenceUtil.PREG_FINAL_STATUS.DUE);
                finish();
                break;
            case R.id.btn_enter_due_date:
                showDialog(DATE_PICKER);
                break;
            case R.id.btn_calculate_due_date:
                Intent intent = new Intent(this, DueDateCalculatorActivity.class);
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, C.requestCodes.DUE_DATE_CALCULATOR_RESULT_CODE);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // The managed dialog mechanism builds this once; onPrepareDialog resets the date on
            // every later showing.
            case DATE_PICKER:
                if (mDueYear < 0 || mDueMonth < 0 || mDueDay < 0) {
                    Calendar calendar = Calendar.getInstance();
                    dialog = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    dialog = new DatePickerDialog(this, dateSetListener, mDueYear, mDueMonth, mDueDay);
                }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_PICKER:
                if (mDueYear < 0 || mDueMonth < 0 || mDueDay < 0) {
                    Calendar calendar = Calendar.getInstance();
                    ((DatePickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    ((DatePickerDialog) dialog).updateDate(mDueYear, mDueMonth, mDueDay);
                }
        }
    }

    private void setDisplayDate(int year, int monthOfYear, int dayOfMonth) {
        // Checks the fields, not the arguments, so callers must assign the fields first; onStart
        // and setDuedate both do.
        if (mDueYear < 0 || mDueMonth < 0 || mDueDay < 0) {
            return;
        }
        // Full month name, two-digit day and four-digit year.
        String dateDisplayFormat = "MMMM dd, yyyy";
        SimpleDateFormat sd = new SimpleDateFormat(dateDisplayFormat);
        Calendar c = Calendar.getInstance();
        // Only year, month and day are set; the time of day comes from now and does not affect the
        // formatted text.
        c.set(year, monthOfYear, dayOfMonth);
        String dueDate = sd.format(c.getTime());
        btnSetDueDate.setText(dueDate);
        btnDone.setText(getString(R.string.done));
    }

    private void setDuedate(int year, int monthOfYear, int dayOfMonth) {
        // The fields are set before setDisplayDate because its guard reads them; setting them
        // afterwards would skip the label update when they were -1.
        mDueDay = dayOfMonth;
        mDueMonth = monthOfYear;
        mDueYear = year;
        PreferenceUtil.setDueDate(year, monthOfYear, dayOfMonth);
        setDisplayDate(year, monthOfYear, dayOfMonth);
        btnDone.setEnabled(true);
        btnDone.setText(getString(R.string.done));
        // update widget too!
        new WidgetUtil().updateWidgets(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == C.requestCodes.DUE_DATE_CALCULATOR_RESULT_CODE) {
                // This path skips the nine-month check that the picker path applies.
                Calendar dueDate = Calculator.calculateDueDate();
                // An arrival date means this result starts a new pregnancy, so old data is reset
                // here as it is in the picker path.
                if (PreferenceUtil.getArrivalDate() != null) {
                    // The reset also clears the last period the calculator just stored; keep it.
                    int lpYear = PreferenceUtil.getLastPeriodYear();
                    int lpMonth = PreferenceUtil.getLastPeriodMonth();
                    int lpDay = PreferenceUtil.getLastPeriodDay();
                    PreferenceUtil.resetPreferenceDataForNewPregnancy();
                    PreferenceUtil.setLastPeriodDate(lpYear, lpMonth, lpDay);
                }
                setDuedate(dueDate.get(Calendar.YEAR), dueDate.get(Calendar.MONTH),
                        dueDate.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    @Override
    public void showLoadingDialog() {
        // Non-cancelable, so the user cannot dismiss it while the database task runs;
        // onPostExecute, onCancelled and onDestroy dismiss it.
        mLoadingDialog = new MTLoadingDialog(this);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    /**
     * Creates the database and repopulates it off the UI thread, then closes the initializer when
     * the work finishes or is cancelled.
     */
    private class InitializeDBTask extends AsyncTask<String, Integer, Void> {

        private DBInitializor dbInitializor;

        public InitializeDBTask() {
            dbInitializor = DBInitializor.getInstance(SetUpActivity.this);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected synchronized Void doInBackground(String... query) {
            // Existing weekly symptom rows are removed before insertData, so the inserts start
            // from an empty table.
            dbInitializor.createDB();
            int weeklySymptomCount = dbInitializor.getWeeklySymptomsCount();
            if (weeklySymptomCount > 0) {
                dbInitializor.emptyWeeklySymptoms();
            }
            // insert data
            dbInitializor.insertData(getApplicationContext());
            weeklySymptomCount = dbInitializor.getWeeklySymptomsCount();
            return null;
        }

        @Override
        protected void onCancelled() {
            dbInitializor.close();
            dismissLoadingDialog();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            /* Database inserts done */
            dbInitializor.close();
            dismissLoadingDialog();
            super.onPostExecute(result);
        }
    }
}
