/*
 * Home screen date picker that reuses MTDatePickerView with its own layout and a label that marks
 * the current day.
 */
package org.renbenex.iamexpecting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.view.MTDatePickerView;

public class IAEHomeDatePickerView extends MTDatePickerView {

    public IAEHomeDatePickerView(Context context) {
        super(context);
    }

    public IAEHomeDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_home_date_picker;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String getFormattedDate(Calendar date) {

        String result = "";

        if (date != null) {

            SimpleDateFormat dateFormat;

            Calendar today = Calendar.getInstance();
            // Today is matched on year plus day of year, so the time of day never affects the
            // match.
            boolean isToday = (today.get(Calendar.YEAR) == date.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR));

            // Today leaves out the weekday and gets a "Today, " prefix below; any other day starts
            // with the full weekday name, followed by month, day and year.
            if (isToday) dateFormat = new SimpleDateFormat("MMM d, yyyy");
            else dateFormat = new SimpleDateFormat("EEEE MMM d, yyyy");


            result = dateFormat.format(date.getTime());

            if (isToday) result = "Today, " + result;
        }
        // A null date yields an empty string.
        return result;
    }

}
