/*
 * Shows a badge with the current notification count, hidden when the count is zero. init refreshes
 * the badge once and registers the view with the notification manager, whose updates arrive
 * through notifyNotificationUpdated.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTLinearLayout;

public class MTNotificationIndicatorView extends MTLinearLayout implements
		MTGCMNotificationManager.NotificationListener {

	private View indicator;
	private TextView notificationCountTv;

	public MTNotificationIndicatorView(final Context context) {

		super(context);
		init();
	}

	public MTNotificationIndicatorView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		notificationCountTv = (TextView) findViewById(R.id.notification_count);
		indicator = findViewById(R.id.notification_indicator);
		notifyNotificationUpdated();
		MTGCMNotificationManager.getInstance().registerNotificationListener(
				this);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_notification_indicator;
	}

	@Override
	public void notifyNotificationUpdated() {
		// doInBackground does nothing; the views are touched only in onPostExecute, where the
		// count is read from the manager.
		new MHAsyncTask<Void>() {

			@Override
			public Void doInBackground() {
				return null;
			}

			@Override
			public void onPostExecute(final Void result) {
				// INVISIBLE keeps the badge's space in the layout; the count text is left as it
				// was while hidden and is set only when the count is nonzero.
				if (MTGCMNotificationManager.getInstance()
						.getNotificationCount() == 0)
					indicator.setVisibility(View.INVISIBLE);
				else {
					indicator.setVisibility(View.VISIBLE);
					notificationCountTv.setText(MTGCMNotificationManager
							.getInstance().getNotificationCountInString());
				}
			}

		}.execute();

	}

}
