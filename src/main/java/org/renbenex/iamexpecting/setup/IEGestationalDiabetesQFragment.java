/*
 * A setup step that asks a yes/no gestational diabetes question. Both row containers and both
 * radio buttons lead into setDiabete, which marks the question answered, stores the answer and
 * leaves exactly one radio button checked. The finish button moves on through finish() only after
 * an answer; before that it shows an explanatory dialog and the user stays on this step.
 */
package org.renbenex.iamexpecting.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class IEGestationalDiabetesQFragment extends MTSetupFragment
{
    private RadioButton rbHasDiabete;
    private RadioButton rbNoDiabete;
    private Button btnFinish;
    
    /**
     * Stays false until the first answer; clickFinish checks it, so the default false in
     * hasDiabetes is never taken as an answer on its own.
     */
    private boolean selected = false;
    /**
     * Meaningful only once selected is true.
     */
    private boolean hasDiabetes = false;

    public IEGestationalDiabetesQFragment( )
    {
        super();
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.setup_ges_diabetes;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        rbHasDiabete = (RadioButton) findViewById( R.id.rbtn_diabete_yes );
        rbNoDiabete = (RadioButton) findViewById( R.id.rbtn_diabete_no );
        btnFinish = (Button) findViewById( R.id.btn_finish );

        // Tapping a whole row also answers the question; when this changes a radio button's state,
        // that button's listener below sends the analytics event.
        findViewById( R.id.rl_diabete_yes ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                MTDebug.log( "." );
                setDiabete( true );
            }
        } );
        findViewById( R.id.rl_diabete_no ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                MTDebug.log( "." );
                setDiabete( false );
            }
        } );
        
        // setChecked fires this listener only when the state changes. Tracing a yes: the button
        // becomes checked and setDiabete(true) runs; refreshDiabetesUI then calls setChecked(true)
        // again with no change, so there is no loop, and it unchecks the no button, whose listener
        // ignores that. The result is one event for each real change to yes, including row taps.
        rbHasDiabete.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                // Unchecked callbacks are ignored. Without this check, unchecking this button
                // while the answer changes to no would call setDiabete(true) and flip the answer
                // back.
                if ( isChecked )
                {
                    setDiabete( true );
                    
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add( new GoogleAnalyticsEvent( "ui_action", "yes", "DiabetesOnboardQuestion" ) );
                    MTInternalEventManager.getInstance().sendInternalEvent( MTInternalEventManager.EVENT_NAME.GA_IE_DIABETES_QUESTION, eventData );
                }
            }
        } );
        
        rbNoDiabete.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                // Mirrors the yes listener: only a newly checked no button records the answer and
                // sends the no event.
                if ( isChecked )
                {
                    setDiabete( false );
                    
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add( new GoogleAnalyticsEvent( "ui_action", "no", "DiabetesOnboardQuestion" ) );
                    MTInternalEventManager.getInstance().sendInternalEvent( MTInternalEventManager.EVENT_NAME.GA_IE_DIABETES_QUESTION, eventData );
                }
            }
        } );
        

        btnFinish.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                clickFinish();
            }
        } );
        
    }
    
    /**
     * The single entry point for all four controls; calling it again with the same value only logs
     * again and leaves the UI unchanged.
     */
    private void setDiabete( boolean diabete )
    {
        MTDebug.log("Has diabete: " + diabete);
        selected = true;
        hasDiabetes = diabete;
        refreshDiabetesUI( diabete );
    }
    
    private void refreshDiabetesUI( boolean diabete )
    {
        rbHasDiabete.setChecked( diabete );
        // Setting both buttons keeps exactly one of them checked; each real change re-enters the
        // listeners above, which stop after one round.
        rbNoDiabete.setChecked( !diabete );
    }

    private void clickFinish()
    {
        // The survey properties are built before finish(), so they use the answer as it stands at
        // this point.
        if ( this.selected )
        {
            recordSurveyViaMixPanel();
            
            finish();
        }
        else
        {
            showDialog();
        }
    }
    
    protected void recordSurveyViaMixPanel()
    {
        
        JSONObject mixPanelProps = new JSONObject();
        
        try
        {
            
            Calendar dueDate = MTPreferenceUtil.getDueDate();
            if ( dueDate != null )
            {
                // Timestamp.toString gives the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff in the
                // default time zone; without a due date the key is left out.
                Timestamp timestampFromCal = new Timestamp( dueDate.getTime().getTime() );
                String timeStampString = timestampFromCal.toString();
                mixPanelProps.put( "Due Date", timeStampString );
                
            }
            
            // When this is reached from clickFinish, selected is true, so the value is the user's
            // own answer.
            mixPanelProps.put( "Answer", hasDiabetes?"Yes":"No" );
        }
        catch ( JSONException e )
        {
        }
    }
    
    /**
     * Shown when finish is tapped before an answer is given; OK only dismisses the dialog, as
     * cancelling does, and the user stays on the question.
     */
    private void showDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity() );
        
        // set title
        alertDialogBuilder.setTitle( R.string.diabete_pop_title )
                .setMessage( MTValues.getString( R.string.diabete_pop_detail ) ).setCancelable( true )
                .setPositiveButton( "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                
            }
        } );
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        
        alertDialog.show();
    }
}
