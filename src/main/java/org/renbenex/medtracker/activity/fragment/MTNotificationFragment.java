/*
 * Base for notification-setting screens: it inflates the notification layout and binds whatever
 * adapter a subclass returns to the sticky-header list. The progress bar is shown and hidden
 * within the same call, so the subclass must return a ready adapter synchronously.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTNotificationListViewAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @Class MTNotificationFragment.java
 * @Description Notifications and Alerts fragment
 */
public abstract class MTNotificationFragment extends MTFragment {

    StickyListHeadersListView notificationListView;

    MTNotificationListViewAdapter notificationAdapter;

    ProgressBar progressBar;

    @Override
    public int getLayoutResourceId() {
        return R.layout.notification_setting;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressing);
        progressBar.setVisibility(View.VISIBLE);
        notificationListView = (StickyListHeadersListView) findViewById(R.id.notificationListView);
        notificationAdapter = getNotificationAdapter();
        notificationListView.setAdapter(notificationAdapter);
        progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Called once per onActivityCreated; the result is stored and set on the list straight away.
     */
    protected abstract MTNotificationListViewAdapter getNotificationAdapter();


}
