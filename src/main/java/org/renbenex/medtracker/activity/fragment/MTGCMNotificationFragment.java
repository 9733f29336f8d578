/*
 * Shows GCM notifications in a list, with a hint view in its place when there are none.
 * onActivityCreated resets the unread count, registers the fragment with the notification manager
 * and loads the sorted list. The manager then calls notifyNotificationUpdated, which reloads the
 * list on the UI thread, until onDestroyView unregisters it. Tapping an item navigates to its
 * module, sends an analytics event and marks the item read.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotification;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTNotificationAdapter;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;

public class MTGCMNotificationFragment extends MTFragment implements
		MTGCMNotificationManager.NotificationListener {

	private ListView notificationListView;
	private MTNotificationAdapter notificationAdapter;
	private View notificationHintView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reset Notification Count
		MTGCMNotificationManager.getInstance().resetNotificationCount();
		// Once registered, the manager reports changes through notifyNotificationUpdated.
		MTGCMNotificationManager.getInstance().registerNotificationListener(
				this);

		notificationHintView = findViewById(R.id.notification_hint);
		notificationListView = (ListView) findViewById(R.id.notifications_list);
		notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Reads from the current adapter. Each refresh replaces the adapter, so positions
				// refer to the latest list.
				final MTGCMNotification selectedNotification = (MTGCMNotification) notificationAdapter
						.getItem(position);
				MTNavigation.navigateWithModule(getActivity(),
						selectedNotification.getModule(), false);

				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("ui_action",
						"forumNotificationSelect"));
				MTInternalEventManager.getInstance().sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_FORUM_NOTIFICATION_SELECT, eventData);

				// The notification is marked read by its id after navigation has been started.
				MTGCMNotificationManager.getInstance()
						.updateNotificationReadStatus(
								selectedNotification.getNotificationId(), true);
			}
		});
		refreshNotificationList();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated.
		MTGCMNotificationManager.getInstance().unregisterNotificationListener(this);
		super.onDestroyView();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_notification;
	}

	private void refreshNotificationList() {
		// The sorted list arrives through the callback. Visibility changes are posted to the UI
		// thread with runOnUiThread.
		MTGCMNotificationManager.getInstance().getSortedNotificationList(
				new ReadCompletionListener() {

					@Override
					public void onCompletion(
							final List<MTGCMNotification> notificationData) {
						// A detached fragment drops the result, because both runOnUiThread and the
						// new adapter need the activity.
						if (getActivity() == null) {
							return;
						}

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A null or empty list shows the hint. The list is made INVISIBLE,
								// not GONE, so it keeps its layout space.
								if (notificationData == null
										|| notificationData.size() == 0) {
									notificationHintView
											.setVisibility(View.VISIBLE);
									notificationListView
											.setVisibility(View.INVISIBLE);
								} else {
									notificationHintView
											.setVisibility(View.INVISIBLE);
									notificationListView
											.setVisibility(View.VISIBLE);
								}
							}
						});

						// A fresh adapter is built on every refresh, with the list passed as
						// received, even when it is null.
						notificationAdapter = new MTNotificationAdapter(
								getActivity(), notificationData);
						notificationListView.setAdapter(notificationAdapter);
					}
				});

	}

	public interface CompletionListener {
		public void onCompletion();
	}

	public interface ReadCompletionListener {
		public void onCompletion(List<MTGCMNotification> notifications);
	}

	@Override
	public void notifyNotificationUpdated() {
		// The listener can fire after the fragment is detached; with no activity there is nothing
		// to refresh.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshNotificationList();
			}

		});

	}

}
