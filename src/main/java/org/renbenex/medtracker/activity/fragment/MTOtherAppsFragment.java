/*
 * Promotes four sibling apps as tappable rows. Each click opens the chosen app through
 * MTNavigation, sends a Google Analytics click event through MTInternalEventManager, then calls
 * finish. Before any click, the row for the app whose package prefix matches the running package
 * is hidden. This keeps the app from advertising itself.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

/**
 * @Class MTOtherAppsFragment.java
 * @Description Other mHealth apps fragment
 */
public class MTOtherAppsFragment extends MTFragment implements View.OnClickListener {
    /**
     * Every click event shares this category and the action below; only the label differs per app.
     */
    private static final String TRACK_CATEGORY = "ui_action";
    private static final String TRACK_ACTION = "click";
    private static final String TRACK_IM_EXPECTING = "other_apps_i_am_expecting";
    private static final String TRACK_MY_CYCLES = "other_apps_my_cycles";
    private static final String TRACK_MY_DIET_DIARY = "other_apps_my_diet_diary";
    private static final String TRACK_SUGAR_SENSE = "other_apps_sugar_sense";

    @Override
    public int getLayoutResourceId() {
        return R.layout.other_renbenex_apps;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        View ie_view = findViewById(R.id.ll_promo_ie);
        ie_view.setOnClickListener(this);
        View mc_view = findViewById(R.id.ll_promo_mc);
        mc_view.setOnClickListener(this);
        View mdd_view = findViewById(R.id.ll_promo_mdd);
        mdd_view.setOnClickListener(this);
        View ss_view = findViewById(R.id.ll_promo_ss);
        ss_view.setOnClickListener(this);
        // Hide the promo of the app that is currently running
        String packageName = MTValues.getPackageName();
        // Uses a prefix match, so a running package that extends a sibling's name still hides that
        // row; the checks are independent, so overlapping prefixes would hide more than one row.
        if (packageName.startsWith(MTValues.getIEPackageName())) {
            ie_view.setVisibility(View.GONE);
        }
        if (packageName.startsWith(MTValues.getMDDPackageName())) {
            mdd_view.setVisibility(View.GONE);
        }
        if (packageName.startsWith(MTValues.getMCPackageName())) {
            mc_view.setVisibility(View.GONE);
        }
        if (packageName.startsWith(MTValues.getSSPackageName())) {
            ss_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; this listener is attached to the four promo rows only, and any
        // other id is ignored.
        if (v.getId() == R.id.ll_promo_ie) {
            onClickPromoIE();
        } else if (v.getId() == R.id.ll_promo_mc) {
            onClickPromoMC();
        } else if (v.getId() == R.id.ll_promo_mdd) {
            onClickPromoMDD();
        } else if (v.getId() == R.id.ll_promo_ss) {
            onClickPromoSS();
        }
    }

    /**
     * Each promo handler follows the same order: navigate, then track, then finish, so the event
     * is queued before the fragment's finish call.
     */
    private void onClickPromoIE() {
        // Navigates from MTApp's current activity rather than this fragment's getActivity.
        MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getIEPackageName());
        List<Object> eventData = new ArrayList<Object>();
        // The event data is a one-element list holding the GA event, paired with an app-specific
        // event name.
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_IM_EXPECTING));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_IE, eventData);
        finish();
    }

    private void onClickPromoMC() {
        MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getMCPackageName());
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_MY_CYCLES));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_MC, eventData);
        finish();
    }

    private void onClickPromoMDD() {
        MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getMDDPackageName());
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_MY_DIET_DIARY));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_MDD, eventData);
        finish();
    }

    private void onClickPromoSS() {
        MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getSSPackageName());
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(TRACK_CATEGORY, TRACK_ACTION, TRACK_SUGAR_SENSE));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_OTHER_APP_CLICK_SS, eventData);
        finish();
    }
}
