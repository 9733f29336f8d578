/*
 * Shows one health value with its title and unit, configured from the fieldName and latest layout
 * attributes. setDate stores the date and asks DBQuery for either the latest entry or the entry
 * for that date. The query callback feeds setHealthData, which renders the number and unit through
 * MTViewUtil. Until data arrives, the view shows a zero value for the field. Tapping the view
 * opens the health data editor for the same field and the most recently set date.
 */
package org.renbenex.medtracker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTHealthDataHomePageView extends MTRelativeLayout {
    protected TextView mHealthDataValueTV;
    protected TextView mHealthDataTitleTV;
    protected TextView mHealthDataUnitTV;
    protected String mFieldName;
    protected Date mDate;
    private boolean mLatest;

    public MTHealthDataHomePageView(final Context context) {
        super(context);
        init( context );
    }

    public MTHealthDataHomePageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init( context );
    }

    /**
     * The lookups expect the superclass constructor to have already put this view's layout
     * children in place.
     */
    private void init(Context context) {
        mHealthDataValueTV = (TextView) findViewById(  R.id.tv_health_data_value );
        mHealthDataTitleTV = (TextView) findViewById(  R.id.tv_health_data_title );
        mHealthDataUnitTV = (TextView) findViewById(  R.id.tv_health_data_unit );

        mFieldName = getString(R.styleable.MTHealthDataHomePageView_fieldName, R.styleable.MTHealthDataHomePageView);
        mLatest = getBoolean(R.styleable.MTHealthDataHomePageView_latest, R.styleable.MTHealthDataHomePageView);

        MTDebug.log("FieldName: " + mFieldName);
        // A missing fieldName attribute leaves the title empty rather than passing null along.
        mHealthDataTitleTV.setText( mFieldName == null ? "" : mFieldName );

        // Draws the zero placeholder, so the value and unit are filled before any query answers.
        setHealthData( null );
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

        // In the layout editor no click handler is installed.
        if ( !isInEditMode() ) {
            setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context must be an Activity for this cast. mDate is read at click
                    // time, so it is null until setDate has been called.
                    MTNavigation.editHealthData( (Activity)getContext(),
                            mFieldName,
                            mDate );
                }
            });
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.merge_health_data_home_view;
    }

    public void setDate( Date date ){
        mDate = date;

        DBQuery.DBHealthDataListener  listener =  new DBQuery.DBHealthDataListener() {
            @Override
            public void onHealthData(MTHealthData data) {
                setHealthData( data );
        }};

        // The latest attribute chooses between the most recent entry and the entry for the given
        // date. Both report through the same listener.
        if( mLatest )
            DBQuery.queryLatest( mFieldName,
                    date,
                    listener);
        else
            DBQuery.query( mFieldName,
                    date,
                    listener);
    }

    public void setHealthData( MTHealthData healthData ){
        MTDebug.log("HEALTH DATA: " +healthData);
        MTViewUtil.MTValueUnitView mValueUnit;
        if(healthData == null){
            mValueUnit = MTViewUtil.getViewForValue(0f, mFieldName);
        }
        else {
            mValueUnit = MTViewUtil.getViewForData(healthData);
        }

        // The cast drops the fraction toward zero, so 72.9 shows as 72 and -0.5 shows as 0.
        int wholeValue = (int) mValueUnit.mValueInUnits;
        String wholeValueStr = new Integer( wholeValue ).toString();
        mHealthDataValueTV.setText( wholeValueStr );
        mHealthDataUnitTV.setText( mValueUnit.mUnit );
    }


}
