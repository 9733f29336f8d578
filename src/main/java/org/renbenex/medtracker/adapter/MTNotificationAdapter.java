/*
 * Binds a list of push notifications to rows inflated from notification_item, showing body text, a
 * formatted creation time, the sender avatar loaded from its URL, and an unread marker. Each row's
 * child views are looked up once and kept in a ViewHolder stored as the row's tag, so recycled
 * rows skip findViewById.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotification;
import org.renbenex.medtracker.GCM.MTGCMNotificationHelper;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.MTAvatarFadeUrlImageView;

public class MTNotificationAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty default with the list it is given, and the adapter keeps
	 * and reads that reference on each call.
	 */
	List<MTGCMNotification> mNotificationData = new ArrayList<MTGCMNotification>();
	private LayoutInflater mInflater;

	/**
	 * Cached child views of one row; every convertView passed back must be one this adapter
	 * created, carrying its holder as the tag.
	 */
	static class ViewHolder {
		TextView notificationDetail;
		TextView notificationTime;
		MTAvatarFadeUrlImageView avatar;
		View unreadIndicator;
	}

	public MTNotificationAdapter(FragmentActivity activity, List<MTGCMNotification> notificationData) {
		mNotificationData = notificationData;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mNotificationData.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.notification_item, parent,
					false);

			holder = new ViewHolder();
			holder.notificationDetail = (TextView) convertView.findViewById(R.id.notification_detail);
			holder.notificationTime = (TextView) convertView.findViewById(R.id.notification_time);
			holder.avatar = (MTAvatarFadeUrlImageView) convertView.findViewById(R.id.notification_avatar);
			holder.unreadIndicator = convertView.findViewById(R.id.notification_unread_icn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MTGCMNotification notification = mNotificationData.get(position);
		// A null entry skips binding, leaving whatever the row last showed.
		if (notification != null) {
			holder.notificationDetail.setText(notification.getNotificationBody());
			holder.notificationTime.setText(MTGCMNotificationHelper.getTimeString(notification.getCreatedTime()));
			// Read notifications hide the marker with INVISIBLE, which keeps its space, so text
			// lines up the same in read and unread rows.
			holder.unreadIndicator.setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
			holder.avatar.setURL(notification.getAvatarUrl());
		}
		
		return convertView;
	}
}
