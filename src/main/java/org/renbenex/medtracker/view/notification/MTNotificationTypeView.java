/*
 * One reminder row with a title, an optional time label and an on/off switch, all bound to an
 * MTNotificationModel. Toggling the switch records an analytics event, saves the model, and turns
 * the row's tap handler on or off. While the reminder is on, tapping opens a dialog whose result
 * updates the title and time in both the model and the labels before saving. setData must run
 * before the switch or row is used, because the handlers read the model it stores.
 */
package org.renbenex.medtracker.view.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.mixpanel.NotificationStatusEvent;
import org.renbenex.medtracker.notification.MTNotificationDeletionListener;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationTypeTimeChangeListener;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNotificationTypeView extends MTRelativeLayout {

	/**
	 * Used to build the change dialog from the row's click handler.
	 */
	Context mContext;
	/**
	 * Header of the reminder group. It is passed to the change dialog and used as the key for the
	 * analytics event name.
	 */
	String reminderHeaderTitle;
	public TextView title, time;
	public MTSwitch notificationSwitch;
	public RelativeLayout notificationContainer;
	
	MTNotificationModel notificationModel;
	
	/**
	 * Filled lazily by getMixPanelEventMapping, shared by all instances and guarded by mutex.
	 */
	protected static final Map<String, String> mTitle_MixPanelEventName_Mapping = new HashMap<String, String>();
	protected static final Object mutex = new Object();

	public MTNotificationTypeView(Context context, boolean isNeedTime) {
		super(context);
		mContext = context;
		setUpResources(isNeedTime);
	}
	
	public MTNotificationTypeView(Context context) {
		super(context);
		mContext = context;
		setUpResources(true);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.notification_type;
	}

	private String formateTime() {
		// The model stores time of day in milliseconds, and dividing by 1000 gives seconds; for
		// example, 30600000 ms becomes 30600 s before formatting.
		return MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(notificationModel.getNotificationTime() / DateUtils.SECOND_IN_MILLIS);
	}

	private void setUpResources(boolean isNeedTime) {
		notificationContainer = (RelativeLayout)findViewById(R.id.notification_type_container);
		title = (TextView)findViewById(R.id.notification_type_title);
		time = (TextView)findViewById(R.id.notification_type_time);
		// Here the flag can both hide and show the label, unlike the three-argument setData, which
		// can only hide it.
		if (!isNeedTime) {
			time.setVisibility(View.GONE);
		}else {
			time.setVisibility(View.VISIBLE);
		}
		notificationSwitch = (MTSwitch)findViewById(R.id.switch_notification);
	}

	public void setData(MTNotificationModel notificationObj, final String reminderHeaderTitle) {
		this.reminderHeaderTitle = reminderHeaderTitle;
		notificationModel = notificationObj;
		if (notificationModel.getNotificationRequired()) {
			notificationSwitch.setChecked(true);
		}else {
			notificationSwitch.setChecked(false);
		}
		title.setText(notificationModel.getTitle());
		time.setText(formateTime());
		updateNotificationListenerAndTextColor();

		notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The order is: report the event, store the new state, save, then refresh the
				// row's tap handler so it matches the saved state.
				fileMixpanelEvent(reminderHeaderTitle, isChecked);	        	
				notificationModel.setNotificationRequired(isChecked);
				notificationModel.saveNotification();
				updateNotificationListenerAndTextColor();
			}
		});
	}
	
	public void setData(MTNotificationModel notificationObj, final String reminderHeaderTitle, boolean needTime) {
		setData(notificationObj, reminderHeaderTitle);
		// Only hides the time label. Passing true leaves whatever visibility setUpResources chose.
		if (!needTime) {
			time.setVisibility(View.GONE);
		}
	}
	
	protected static Map<String, String> getMixPanelEventMapping() {
		synchronized (mutex) {
			// The map is filled once, by the first call that finds it empty, and the lock keeps
			// two threads from filling it at the same time. Two keys come from string resources
			// and one is a literal.
			if (mTitle_MixPanelEventName_Mapping.isEmpty()) {
				mTitle_MixPanelEventName_Mapping.put(MTValues.getString(R.string.Android_Category_A1C_Reminder), "A1cEstimate");
				mTitle_MixPanelEventName_Mapping.put(MTValues.getString(R.string.Reminder_Carb_Reminders), "Carb");
				mTitle_MixPanelEventName_Mapping.put("Blood Sugar", "BloodGlucose");
			}
		}
		return mTitle_MixPanelEventName_Mapping;
	}
	
	private void fileMixpanelEvent(String title, boolean isChecked) {
		// Titles without a mapping send no event.
		String mixpanel_event_name = getMixPanelEventMapping().get(title);
		if (!TextUtils.isEmpty(mixpanel_event_name)) {
        	List<Object> eventData = new ArrayList<Object>();
        	eventData.add(new NotificationStatusEvent(mixpanel_event_name, isChecked));
        	MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS, eventData);
		}
	}

	private void updateNotificationListenerAndTextColor() {
		// Only the click handler is set here. Enabled reminders open the change dialog on tap, and
		// disabled ones get no handler.
		if (notificationModel.getNotificationRequired()) {
			
			notificationContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog changeDialog = MTNotificationUtil.getNotificationTypeAndTimeChangePopUp(mContext, 
							notificationModel, 
							reminderHeaderTitle, 
							new MTNotificationTypeTimeChangeListener() {

						@Override
						public void onDataChanged(String changedTitle, String changedTime) {

						// title and time have been changed from dialog
							notificationModel.setTitle(changedTitle);
							title.setText(changedTitle);

							// The dialog's time string is converted to seconds and then to
							// milliseconds, matching formateTime; for example, a result of 30600 s
							// is stored as 30600000 ms.
							long milliSeconds = MTDateUtil.convertHourAndMinuteStringToSecondLong(changedTime) * DateUtils.SECOND_IN_MILLIS;
							notificationModel.setNotificationTime(milliSeconds);
							time.setText(changedTime);
							notificationModel.saveNotification();
						}
					});
					changeDialog.show();
				}
			});
		}else {
			notificationContainer.setOnClickListener(null);
		}
	}

	/**
	 * Yes calls the listener, which must not be null. Cancel has no handler, so it only closes the
	 * dialog.
	 */
	public static AlertDialog getNotificationDeletionDialog(Context context, final MTNotificationDeletionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Reminder_Delete_Reminder);
		builder.setMessage(R.string.Android_Category_Would_you_like_to_delete_reminder);
		builder.setPositiveButton(R.string.General_Yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDeleteConfirmed();
			}
		});
		
		builder.setNegativeButton(R.string.General_Cancel, null);
		
		return builder.create();
	}
}
