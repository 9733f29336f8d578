/*
 * Home cell that advertises another app. All three texts are fixed string resources set once in
 * setUp, so binding data does nothing. A click logs an analytics event for the download button and
 * asks MTNavigation to open the app by the package name from MTValues. There is no loading state,
 * and no field keeps per-day data.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public class IAEMddCrossSellView extends IAEHomeListCellView {
	private TextView titleView;
	private TextView headerView;
	private TextView detailView;

	public IAEMddCrossSellView(Context context) {
		super(context);
	}

	/**
	 * No state is stored, so rebinding this cell to another day changes nothing on screen.
	 */
	@Override
	public void setData(final long week, Calendar date,
			final IAEPregnancyData pregnancyData, final IAESymptomData symptomData,
			final IAEForumData forumData) {
	}

	@Override
	public void setUp() {
		// The header view is found and given text but is otherwise untouched, like the title and
		// detail.
		headerView = (TextView) findViewById(R.id.cross_sell_header);
		titleView = (TextView) findViewById(R.id.cross_sell_title);
		detailView = (TextView) findViewById(R.id.cross_sell_detail);
		
		// The texts are set only here; nothing later changes them.
		headerView.setText(mContext.getString(R.string.home_listview_cross_sell_header));
		titleView.setText(mContext.getString(R.string.home_listview_cross_sell_title));
		detailView.setText(mContext.getString(R.string.home_listview_cross_sell_detail));
	}

	@Override
	public void performClickAction() {
        // The event is sent before navigation, so it is recorded even if opening the app leaves
        // this screen.
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("ui_action",
                        "button_click",
                        "IE_download_MDD_button"));
        MTInternalEventManager.getInstance().sendInternalEvent(
                        MTInternalEventManager.EVENT_NAME.GA_IE_DOWNLOAD_MDD, eventData);
		// The context is cast to the base activity type, so this cell must be created with an
		// activity.
		MTNavigation.navigateApp((MTBaseActivity)mContext, MTValues.getMDDPackageName());
	}

	/**
	 * Nothing loads asynchronously, so there is no spinner to show.
	 */
	@Override
	public void showLoading() {
		
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.listview_cross_sell;
	}

}
