/*
 * A home-list cell whose only behaviour is its click, which records an analytics event and then
 * opens baby birth-info entry. setData and setUp ignore their input and do nothing, so the cell's
 * content comes entirely from the layout resource it names.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class IAEAnnounceView extends IAEHomeListCellView {

    public IAEAnnounceView(Context context) {
        super(context);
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
        
        // The event is sent to the internal event manager as a one-element list under the
        // baby-announcement event name.
        List<Object> postData = new ArrayList<Object>();
        postData.add(new GoogleAnalyticsEvent("ui_action", "button_click",
                "baby_announcement"));

        MTInternalEventManager.getInstance().sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_IE_BABY_ANNOUNCEMENT,
                postData);

        // Navigation runs after the event is sent. mContext must be an MTBaseActivity, or the cast
        // throws.
        IAENavigation.showBabyBirthInfoEntry((MTBaseActivity) mContext);

    }

    @Override
    public void showLoading() {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_announce_info;
    }

}
