/*
 * A setup step that shows the week number from PreferenceUtil.getWeeksForWeeklyInfo() both in a
 * text view and in the button label. Tapping the button sends one analytics event and then calls
 * the setup base class's finish(). The layout comes from getLayoutResourceId, and the views are
 * looked up after the activity is created.
 */
package org.renbenex.iamexpecting.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class IAEWelcomeFragment extends MTSetupFragment
{
    MTBrandButton learnBtn;
    TextView weekTv;
    
    public IAEWelcomeFragment()
    {
        super();
    }
    
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        getActivity().setTitle( "Welcome" );
        

        weekTv = (TextView)findViewById( R.id.tx_week );
        // Concatenating with an empty string turns the int into text; TextView.setText(int) would
        // treat the number as a string resource id.
        weekTv.setText( "" + PreferenceUtil.getWeeksForWeeklyInfo() );
        
        
        learnBtn = (MTBrandButton)findViewById( R.id.welcome_btn );
        // The label is the learn_about text, a space and the week number; for week 12 it reads as
        // that text followed by " 12".
        learnBtn.setText( MTValues.getString( R.string.learn_about ) + " " + PreferenceUtil.getWeeksForWeeklyInfo() );
        
        learnBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add( new GoogleAnalyticsEvent( "ui_action", "welcome_LearnAboutWeek", "clicked" ) );
                // The event is sent before finish(), so it goes out even though this step closes
                // right after.
                MTInternalEventManager.getInstance().sendInternalEvent( MTInternalEventManager.EVENT_NAME.GA_IE_LEARN_ABOUT_WEEK, eventData );
                //finish fragment
                finish();
            }
        } );
    }
    
    
    @Override
    public int getLayoutResourceId()
    {
        return R.layout.invite_welcome;
    }
    
}
