/*
 * A home-list cell that starts setup of a new pregnancy. A click logs an analytics event and then
 * opens DueDateActivity through the app's navigation helper. setData and setUp ignore their input,
 * so the cell shows only what its layout resource holds.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.DueDateActivity;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class IAEAskNewPregnancyView extends IAEHomeListCellView {

    public IAEAskNewPregnancyView(Context context) {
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

        // The event is sent as a one-element list under the new-pregnancy event name, before
        // navigation starts.
        List<Object> postData = new ArrayList<Object>();
        postData.add(new GoogleAnalyticsEvent("ui_action", "button_click", "new_pregnancy"));

        MTInternalEventManager.getInstance().sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_IE_NEW_PREGNANCY, postData);

        // mContext serves both as the cast MTBaseActivity and as the Context for the explicit
        // Intent. The cast throws if mContext is some other kind of Context.
        IAENavigation.navigateToActivity(
                (MTBaseActivity) mContext, new Intent(mContext, DueDateActivity.class));

    }

    @Override
    public void showLoading() {
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_ask_new_pregnancy;
    }

}
