/*
 * A home-list cell that lets the user record the baby's arrival date. A click logs an analytics
 * event and asks a yes/cancel question. Yes opens a date picker set to today, and the picker's
 * listener rejects future dates, stores the chosen date in preferences, confirms it in a toast,
 * logs a second event and asks the owning fragment to refresh the home list. setData and setUp do
 * nothing, so the fragment passed to the constructor is the only state the cell needs.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.fragment.PregnancyFragment;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTViewUtil;

public class IAEAskBabyArrivedView extends IAEHomeListCellView {

    /**
     * Used only at the end of a successful date save. It must not be null by then, or the refresh
     * throws NullPointerException.
     */
    PregnancyFragment pregnancyFragment;

    public IAEAskBabyArrivedView(Context context,
            PregnancyFragment pregnancyFragment) {
        super(context);
        this.pregnancyFragment = pregnancyFragment;
    }

    @Override
    public void setData(long week, Calendar calendar,
            IAEPregnancyData pregnancyData, IAESymptomData symptomData,
            IAEForumData forumData) {

    }

    @Override
    public void setUp() {

    }

    @Override
    public void performClickAction() {

        List<Object> postData = new ArrayList<Object>();
        postData.add(new GoogleAnalyticsEvent("ui_action", "button_click",
                "baby_arrived", 0L));

        MTInternalEventManager.getInstance().sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_IE_BABY_ARRIVED, postData);
        
        // Cancel passes a null listener, so it only closes the dialog and nothing is saved.
        AlertDialog.Builder questionDialog = new AlertDialog.Builder(mContext);
        questionDialog.setMessage(mContext
                .getString(R.string.set_arrival_date_q));
        questionDialog.setPositiveButton(
                mContext.getString(R.string.General_Yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The picker opens on the current day. The month from Calendar is
                        // zero-based, which is the same convention DatePickerDialog uses.
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog datePickerDialog = new DatePickerDialog(
                                mContext, dateSetListener, year, month, day);
                        datePickerDialog.show();
                    }
                });
        questionDialog.setNegativeButton(mContext.getString(R.string.General_Cancel),
                null);
        questionDialog.create().show();
    }
    
    @SuppressLint("SimpleDateFormat")
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public synchronized void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {

            // Work is done only while the picker widget is shown. A callback that arrives for a
            // picker that is not shown returns without saving.
            if (view.isShown()){
                
                Calendar selectedCal = new GregorianCalendar(year, monthOfYear,
                        dayOfMonth);
                Calendar currentCal = Calendar.getInstance();
                
                // Today is rebuilt at midnight so the check compares days, not times. The chosen
                // day is also at midnight, so picking today gives two equal calendars and after()
                // is false. Picking tomorrow is after today and is rejected.
                int currentYear = currentCal.get(Calendar.YEAR);
                int currentMonth = currentCal.get(Calendar.MONTH);
                int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);
                Calendar currentComparedCal =  new GregorianCalendar(currentYear, currentMonth,currentDay);

                if(selectedCal.after(currentComparedCal)){
                    
                    MTViewUtil.showToast(
                            (Activity) mContext,
                            mContext.getString(R.string.baby_arrival_date_invalid_message));
                    return;
                }
                
                // The pattern gives the full month name, a two-digit day and a four-digit year, in
                // the device's default locale.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "MMMM dd, yyyy");
                String arrivalDate = formatter.format(selectedCal.getTime());

                // The month is stored zero-based, exactly as the picker delivered it.
                PreferenceUtil.setArrivalDate(year, monthOfYear, dayOfMonth);
 
                MTViewUtil.showToast(
                        (Activity) mContext,
                        mContext.getString(R.string.baby_arrival_date_set_to)
                                + " " + arrivalDate);
                
                List<Object> postData = new ArrayList<Object>();
                postData.add(new GoogleAnalyticsEvent("ui_action",
                        "button_click", "baby_birthdate_save", 0L));

                MTInternalEventManager
                        .getInstance()
                        .sendInternalEvent(
                                MTInternalEventManager.EVENT_NAME.GA_IE_BABY_BIRTH_DATE_SAVE,
                                postData);
                // Runs last, after the date is stored and the save event is sent.
                pregnancyFragment.refreshHomeListView();
            }
        }
    };

    @Override
    public void showLoading() {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_ask_baby_arrived;
    }

}
