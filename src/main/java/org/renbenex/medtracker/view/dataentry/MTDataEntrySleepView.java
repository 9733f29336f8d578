/*
 * Records one night's sleep as a start time and an end time picked through dialogs, shows both
 * with the total duration, and saves them as one MTHealthData record. populateData loads both
 * times from a stored record. Each container click opens a picker bounded from the day before
 * mDate to mDate, and the picked time must pass checkInputValidity before it is displayed and
 * saved. startTime and endTime are the shared state: save writes only once both are set, and the
 * record's date and dateTime follow startTime. refreshUI greys out the text of records that came
 * from a device.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTSleepUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTDataEntrySleepView extends MTDataEntryView {

    private TextView mSleepAtDisplay;
    private TextView mAwakeAtDisplay;
    private TextView mTotalSleepTimeDisplay;

    private TextView mInBedTitle, mAwakeTitle, mTotalTimeTile;

    private RelativeLayout mSleepAtContainer;
    private RelativeLayout mAwakeAtContainer;

    /**
     * Null until loaded or picked; while either is null the validity check passes and save writes
     * nothing.
     */
    private Date startTime, endTime;


    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_sleep;
    }

    public MTDataEntrySleepView(Context context) {
        super(context);
    }

    @Override
    public void refreshUI() {
        // Records from a device only change colour here; the pickers stay active.
        if (savedData != null && savedData.isDeviceData()) {
            mSleepAtDisplay.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mAwakeAtDisplay.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTotalSleepTimeDisplay.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mInBedTitle.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mAwakeTitle.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
            mTotalTimeTile.setTextColor(MTValues.getColor(R.color.default_suggest_grey));
        }
    }

    @Override
    public void setUpUIResources() {
        mSleepAtContainer = (RelativeLayout) findViewById(R.id.in_bed_time_entry_container);
        mAwakeAtContainer = (RelativeLayout) findViewById(R.id.awake_entry_container);

        mSleepAtDisplay = (TextView) findViewById(R.id.in_bed_time_entry);
        mAwakeAtDisplay = (TextView) findViewById(R.id.awake_time_entry);
        mTotalSleepTimeDisplay = (TextView) findViewById(R.id.total_sleep_time_display);

        mInBedTitle = (TextView) findViewById(R.id.in_bed_title);
        mAwakeTitle = (TextView) findViewById(R.id.awake_title);
        mTotalTimeTile = (TextView) findViewById(R.id.total_time_title);
    }

    @Override
    public void setUpListener() {
        mSleepAtContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the start picker, bounded from the day before mDate to mDate.
                AlertDialog dialog = MTSleepUtil.getSleepEntryDialog(
                        getContext(),
                        MTValues.getString(R.string.Android_Category_Start_date),
                        MTDateUtil.addDates(mDate, -1),
                        mDate,
                        new MTSleepUtil.SleepTimeListener() {
                            @Override
                            public void onTimeSelected(Date date) {
                                // startTime goes back to its previous value when the check fails,
                                // so it matches the display and the next pick of the other end is
                                // checked against that value.
                                Date previousStart = startTime;
                                startTime = date;
                                // With only one end set the check passes, so the first pick is
                                // shown but nothing is saved until the other end is chosen.
                                if (checkInputValidity()) {
                                    mSleepAtDisplay.setText(formatDate(date));
                                    // save runs only after a passing check, so an invalid pair
                                    // never reaches the record.
                                    save();
                                } else {
                                    startTime = previousStart;
                                }
                            }
                        });
                dialog.show();
            }
        });

        mAwakeAtContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = MTSleepUtil.getSleepEntryDialog(
                        getContext(),
                        MTValues.getString(R.string.Android_Category_End_date),
                        MTDateUtil.addDates(mDate, -1),
                        mDate,
                        new MTSleepUtil.SleepTimeListener() {
                            @Override
                            public void onTimeSelected(Date date) {
                                // Uses the same restore-on-failure pattern as the start picker,
                                // applied to the end time.
                                Date previousEnd = endTime;
                                endTime = date;
                                if (checkInputValidity()) {
                                    mAwakeAtDisplay.setText(formatDate(date));
                                    save();
                                } else {
                                    endTime = previousEnd;
                                }
                            }
                        });
                dialog.show();
            }
        });
    }

    @Override
    public void populateData(MTHealthData data) {
        if (data != null) {
            // The start comes from the record's dateTime and the end from MTSleepUtil.getEndTime;
            // the duration is shown without running the validity check.
            Date startTime = data.getDateTime();
            Date endTime = MTSleepUtil.getEndTime(data);
            this.startTime = startTime;
            this.endTime = endTime;
            mSleepAtDisplay.setText(formatDate(startTime));
            mAwakeAtDisplay.setText(formatDate(endTime));
            displayDuration();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing until both ends are set. A new record gets the field id, and each save sets
     * date and dateTime to startTime, so the record is filed under the time sleep began.
     */
    private void save() {
        if (endTime != null && startTime != null) {
            if (savedData == null) {
                savedData = new MTHealthData();
                savedData.setFieldId(dataDef.getId());
                savedData.setDeleted(false);
            }

            savedData.setDate(startTime);
            savedData.setDateTime(startTime);

            // The stored value is the string form of whatever generateSleepData builds from the
            // two times.
            String value = MTSleepUtil.generateSleepData(startTime, endTime).toString();
            savedData.setValue(value);
            savedData.saveInBackground();
        }
    }

    /**
     * Checks that start is before end and that the sleep interval is valid.
     *
     * @return true if start or end is not set yet, or if the checks above are passed.
     */
    private boolean checkInputValidity() {
        if (endTime == null || startTime == null) {
            return true;
        } else {
            boolean valid = false;
            // Equal times also fail because before is strict. Only a passing check refreshes the
            // duration and tells recordChangeListener, with false, that the data changed.
            if (!startTime.before(endTime)) {
                displayBadEntry(MTValues.getString(R.string.Android_Category_Please_make_sure_the_end_time_is_after_the_start_time));
            } else if (!MTSleepUtil.isSleepIntervalValid(startTime, endTime)) {
                displayBadEntry(MTValues.getString(R.string.Calendar_Please_make_sure_that_sleep_duration_is_not_more_than_24_hours));
            } else {
                displayDuration();
                valid = true;
                if (recordChangeListener != null) {
                    recordChangeListener.onDataChanged(false);
                }
            }
            return valid;
        }
    }

    /**
     * Shows a text that indicates the difference between the start time and end time.
     */
    private void displayDuration() {
        // Needs both times set; it is reached only from populateData with a record or after a
        // passing check.
        String displayDuration = getTotalSleepTimeDisplay(startTime, endTime);
        mTotalSleepTimeDisplay.setText(displayDuration);
    }

    private void displayBadEntry(String message) {
        // The toast is shown on the current activity, not through this view's own context.
        MTViewUtil.showToast(MTApp.getCurrentActivity(), message);
    }

    private String formatDate(Date date) {
        String dateIndicator;
        // The relative labels Today and Yesterday are used only when the entry day mDate is today;
        // any other entry day shows the abbreviated month and day of the month.
        if (MTDateUtil.isToday(mDate)) {
            if (MTDateUtil.isToday(date)) {
                dateIndicator = MTValues.getString(R.string.DAHome_Today);
            } else if (MTDateUtil.isYesterday(date)) {
                dateIndicator = MTValues.getString(R.string.Android_Category_Yesterday);
            } else {
                SimpleDateFormat sf = MTViewUtil.getSimpleDateFormat("MMM dd");
                dateIndicator = sf.format(date);
            }
        } else {
            SimpleDateFormat sf = MTViewUtil.getSimpleDateFormat("MMM dd");
            dateIndicator = sf.format(date);
        }

        SimpleDateFormat sdf = MTViewUtil.getSimpleDateFormat("h:mm a");
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Forces lower-case markers, so a time of 22:05 shows as "10:05 pm".
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        sdf.setDateFormatSymbols(symbols);

        // Joins the day label and the time with a comma, for example "Yesterday, 10:05 pm".
        return dateIndicator + ", " + sdf.format(date);
    }

    /**
     * @param startDate start time
     * @param endDate   end time
     * @return the duration string so that it can be displayed to the user
     */
    private String getTotalSleepTimeDisplay(Date startDate, Date endDate) {
        String result = "";

        long start = startDate.getTime();
        long end = endDate.getTime();

        //in milliseconds
        long differences = end - start;

        // Whole hours are taken first, then the leftover minutes, and seconds are dropped; for
        // example 27,000,000 ms gives hours 7 and minutes 30, shown as "7" with the hrs label and
        // "30" with the mins label.
        long hours = differences / MTC.time.MILLISECONDS_IN_HOUR;
        long minutes = (differences - hours * MTC.time.MILLISECONDS_IN_HOUR) / MTC.time.MILLISECONDS_IN_MINUTE;

        // Zero hours adds no hour part, so 45 minutes gives only the minutes part, and a
        // difference under one minute gives an empty string.
        if (hours == 1) {
            result = Long.toString(hours) + " " + MTValues.getString(R.string.Android_Category_hr);
        } else if (hours > 1) {
            result = Long.toString(hours) + " " + MTValues.getString(R.string.Android_Category_hrs);
        }

        if (minutes != 0) {
            // A space separates the two parts only when an hour part already exists.
            if (!result.equals("")) {
                result += " ";
            }

            if (minutes == 1) {
                result += Long.toString(minutes) + " " + MTValues.getString(R.string.Android_Category_min);
            } else {
                result += Long.toString(minutes) + " " + MTValues.getString(R.string.Android_Category_mins);
            }
        }

        return result;
    }
}
