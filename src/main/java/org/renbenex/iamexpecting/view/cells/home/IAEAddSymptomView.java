/*
 * A home-list cell that offers to add a symptom. setUp fills three text views with fixed string
 * resources, and setData keeps only the calendar it is given. A click opens health-data editing
 * for that calendar's date under the "Symptoms" category. setData must run before a click, since
 * the click reads the stored calendar.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.medtracker.navigation.MTNavigation;

public class IAEAddSymptomView extends IAEHomeListCellView {
    
    private TextView headerView;
    private TextView titleView;
    private TextView detailView;
    
    /**
     * Set only by setData and read on click. The reference is kept as passed, so a click uses
     * whatever time the Calendar holds at that moment.
     */
    private Calendar symptomDate;

    public IAEAddSymptomView(Context context) {
        super(context);
    }

    @Override
    public void setData(long week, Calendar calendar,
            IAEPregnancyData pregnancyData, IAESymptomData symptomData,
            IAEForumData forumData) {

        symptomDate = calendar;
        
    }

    @Override
    public void setUp() {

        headerView = (TextView) findViewById(R.id.add_symptom_header);
        titleView = (TextView) findViewById(R.id.add_symptom_title);
        detailView = (TextView) findViewById(R.id.add_symptom_detail);

        headerView.setText(mContext
                .getString(R.string.home_listview_add_symptom_header));
        titleView.setText(mContext
                .getString(R.string.home_listview_add_symptom_title));
        detailView.setText(mContext
                .getString(R.string.home_listview_add_symptom_detail));
        
    }

    @Override
    public void performClickAction() {
        
        // mContext must be an Activity here, or the cast throws ClassCastException.
        MTNavigation.editHealthData((Activity) mContext,
                symptomDate.getTime(),
                "Symptoms");
        
    }

    @Override
    public void showLoading() {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_add_symptom;
    }

}
