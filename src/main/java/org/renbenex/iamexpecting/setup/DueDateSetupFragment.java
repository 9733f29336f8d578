/*
 * Two paths lead to a stored due date: the date picker, checked by DateUtil, and the calculator
 * screen, whose due date Calculator derives from the stored period data. Both paths clear an
 * earlier pregnancy's data when an arrival date is stored, then end in setDueDate. setDueDate
 * saves the date, refreshes the button text and Done state through showDueDate, and updates the
 * widgets. showDueDate also runs when the view is created, so a saved date is shown again on
 * return.
 */
package org.renbenex.iamexpecting.setup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.DueDateCalculatorActivity;
import org.renbenex.iamexpecting.appwidget.WidgetUtil;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Setup step for the due date, picked or worked out with the calculator screen as on the other
 * due-date screens. A picked date more than nine months ahead, or in the past, is refused, and Done
 * stays disabled until a due date is stored.
 */
public class DueDateSetupFragment extends MTSetupFragment
{
    /**
     * Request code of the calculator screen, as on the other due-date screens.
     */
    private static final int CALCULATE_DUE_DATE = 1112;

    private Button btnSetDueDate, btnDone;

    /**
     * monthOfYear is zero-based, as Calendar months are, so it goes unchanged to GregorianCalendar
     * and to setDueDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth )
        {
            Calendar enteredDueDate = new GregorianCalendar( year, monthOfYear, dayOfMonth );
            // When this check fails, nothing is stored and only a toast is shown.
            if ( DateUtil.isDateWithinNext9Months( enteredDueDate ) )
            {
                // A stored arrival date means a previous pregnancy ended; its data is reset before
                // the new due date is saved.
                if ( PreferenceUtil.getArrivalDate() != null )
                {
                    PreferenceUtil.resetPreferenceDataForNewPregnancy();
                }
                setDueDate( year, monthOfYear, dayOfMonth );
            }
            else
            {
                MTViewUtil.showToast( getActivity(), getString( R.string.due_date_invalid_message ) );
            }
        }
    };

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.duedate;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // The fields are filled only here, after the layout exists; setDueDate and showDueDate use
        // them, so neither may run earlier.
        btnSetDueDate = (Button) findViewById( R.id.btn_enter_due_date );
        btnDone = (Button) findViewById( R.id.btn_done );
        // Visibility is set once here; showDueDate decides whether the button is enabled.
        btnDone.setVisibility( View.VISIBLE );

        btnSetDueDate.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The picker starts from the stored due date, which is null when none has been
                // saved.
                showDateDialog( dateSetListener, MTPreferenceUtil.getDueDate() );
            }
        } );

        findViewById( R.id.btn_calculate_due_date ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The answer returns through onActivityResult under this request code.
                startActivityForResult( new Intent( getActivity(), DueDateCalculatorActivity.class ), CALCULATE_DUE_DATE );
            }
        } );

        btnDone.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        } );

        showDueDate();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // The calculator stores the last period and cycle; the due date is worked out from them.
        if ( resultCode == Activity.RESULT_OK && requestCode == CALCULATE_DUE_DATE )
        {
            // Computed before any reset, so it uses the period data the calculator has just
            // stored.
            Calendar dueDate = Calculator.calculateDueDate();
            if ( PreferenceUtil.getArrivalDate() != null )
            {
                // The reset also clears the last period the calculator just stored; keep it.
                int lpYear = PreferenceUtil.getLastPeriodYear();
                int lpMonth = PreferenceUtil.getLastPeriodMonth();
                int lpDay = PreferenceUtil.getLastPeriodDay();
                PreferenceUtil.resetPreferenceDataForNewPregnancy();
                PreferenceUtil.setLastPeriodDate( lpYear, lpMonth, lpDay );
            }
            // Calendar.MONTH is zero-based, like the picker's month, so both paths call setDueDate
            // the same way.
            setDueDate( dueDate.get( Calendar.YEAR ), dueDate.get( Calendar.MONTH ), dueDate.get( Calendar.DAY_OF_MONTH ) );
        }
    }

    private void setDueDate( int year, int monthOfYear, int dayOfMonth )
    {
        // showDueDate reads the date back through MTPreferenceUtil, so it must run after this
        // store.
        PreferenceUtil.setDueDate( year, monthOfYear, dayOfMonth );
        showDueDate();
        // update widget too!
        new WidgetUtil().updateWidgets( getApplicationContext() );
    }

    /**
     * Shows the stored due date; one left from a pregnancy that has ended does not count.
     */
    private void showDueDate()
    {
        Calendar dueDate = MTPreferenceUtil.getDueDate();
        // The button text and the Done state both follow this one flag; with no due date, setText
        // is skipped and the layout's text stays.
        boolean hasDueDate = dueDate != null && PreferenceUtil.getArrivalDate() == null;
        if ( hasDueDate )
        {
            // MMMM writes the full month name in the default locale, and dd pads the day to two
            // digits.
            btnSetDueDate.setText( new SimpleDateFormat( "MMMM dd, yyyy" ).format( dueDate.getTime() ) );
        }
        btnDone.setEnabled( hasDueDate );
    }
}
