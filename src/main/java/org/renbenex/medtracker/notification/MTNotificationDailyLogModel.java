/*
 * Daily log reminder whose title and message come from fixed string resources. It has category MT
 * and no suffix, and it offers no type or time change listeners.
 */
package org.renbenex.medtracker.notification;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTNotificationDailyLogModel extends MTNotificationModel {

	/**
	 * For reading a saved list back; the stored values then replace these.
	 */
	private MTNotificationDailyLogModel() {
		this(0, 0);
	}

	/**
	 * The title is resolved from resources here, so it follows the locale in effect when the model
	 * is built.
	 */
	public MTNotificationDailyLogModel(int notificationId, long notifiedTime) {
		
		super(MTValues.getString(R.string.Android_Category_Daily_Reminder_Log), 
				notifiedTime, notificationId, Type.MT, null);
		
		
	}

	@Override
	public String getNotificationMessage() {
		return MTValues.getString(R.string.Android_Category_Make_sure_to_log_your_events_for_today);
	}

	@Override
	public View.OnClickListener getTypeChangeListener(Context context,
			TextView typeView) {
		return null;
	}

	@Override
	public View.OnClickListener getTimeChangeListener(Context context,
			TextView timeView) {
		return null;
	}

}
