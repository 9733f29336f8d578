/*
 * Singleton that creates the views for the notification list and tracks view-type indexes by view
 * class name for view reuse. Classes register their names to get the next index. Model rows reuse
 * a convertView only when it is already an MTNotificationTypeView; otherwise a new one is created.
 */
package org.renbenex.medtracker.notification;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.notification.MTNotificationAddAnotherView;
import org.renbenex.medtracker.view.notification.MTNotificationSectionView;
import org.renbenex.medtracker.view.notification.MTNotificationTypeView;

public class MTNotificationFactoryManager {

	static MTNotificationFactoryManager factoryInstance = null;

	/**
	 * Static map shared by all callers. Indexes run densely from 0, and the add-another view
	 * always takes 0 because getInstance seeds it when the first instance is created.
	 */
	private static Map<String, Integer> mReuseViewMapping = new HashMap<String, Integer>();

	private MTNotificationFactoryManager() {
	}

	public synchronized static MTNotificationFactoryManager getInstance() {

		if (factoryInstance == null) {
			factoryInstance = new MTNotificationFactoryManager();
			mReuseViewMapping.put(MTNotificationAddAnotherView.class.getName(),
					0);
		}
		return factoryInstance;
	}

	public int getViewTypeForNotification(String className) {
		// Unboxing a missing entry throws NullPointerException, so a class name must be registered
		// before its view type is asked for.
		return mReuseViewMapping.get(className);
	}

	/**
	 * Equals the number of registered classes, which is one more than the largest index because
	 * indexes are dense.
	 */
	public int getViewTypeCountForNotification() {
		return mReuseViewMapping.size();
	}

	/**
	 * Gives a new name the current size as its index. With only the add-another view present
	 * (index 0), registering "A" gives 1; registering "A" again changes nothing.
	 */
	synchronized public void registerNotificationiewForReuseMapping(
			String name) {

		if (!mReuseViewMapping.containsKey(name)) {
			mReuseViewMapping.put(name, mReuseViewMapping.size());
		}
	}

	public MTNotificationSectionView getNotificationSectionHeaderView(
			String sectionTitle) {
		return getNotificationSectionHeaderView(sectionTitle, false);
	}

	public MTNotificationSectionView getNotificationSectionHeaderView(
			String sectionTitle, boolean addSectionLineBreak) {
		// Built with the app context rather than a caller's context.
		MTNotificationSectionView headerView = new MTNotificationSectionView(
				MTApp.getContext(), sectionTitle);

		// The line break is hidden by default, and the one-argument overload always hides it.
		if (!addSectionLineBreak) {
			headerView.findViewById(R.id.sectionLineBreaker).setVisibility(
					View.GONE);

		}
		return headerView;

	}

	public View getNotificationModelView(Context mContext, View convertView,
			MTNotificationModel notificationModel) {

		return getNotificationModelView(mContext, convertView,
				notificationModel, null);

	}

	public View getNotificationModelView(Context mContext, View convertView,
			MTNotificationModel notificationModel, String eventName) {

		View notificationModelView = convertView;
		// The type check stops a recycled view of another kind from being cast to
		// MTNotificationTypeView.
		if (notificationModelView == null
				|| !(notificationModelView instanceof MTNotificationTypeView)) {

			notificationModelView = new MTNotificationTypeView(mContext);
		}
		((MTNotificationTypeView) notificationModelView).setData(
				notificationModel, eventName);

		return notificationModelView;

	}

	public View getNotificationModelView(Context mContext, View convertView,
			MTNotificationModel notificationModel, String eventName,
			boolean showTimeUI) {
		
		View notificationModelView;

		// When true, this delegates to the two-argument setData path. When false, it repeats the
		// reuse check and passes false to the three-argument setData.
		if (showTimeUI) {
			notificationModelView = getNotificationModelView(mContext,
					convertView, notificationModel, eventName);
		} else {

			notificationModelView = convertView;
			if (notificationModelView == null
					|| !(notificationModelView instanceof MTNotificationTypeView)) {

				notificationModelView = new MTNotificationTypeView(mContext);
			}

			((MTNotificationTypeView) notificationModelView).setData(
					notificationModel, eventName, showTimeUI);
		}
		return notificationModelView;
	}

	public View getAddAnotherView(Context mContext) {
		return new MTNotificationAddAnotherView(mContext);
	}
}
