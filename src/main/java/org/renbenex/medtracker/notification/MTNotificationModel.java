/*
 * Abstract base for one scheduled reminder: it holds the title, id, fire time, type, custom
 * message, a "required" flag and an action suffix, and subclasses supply the message text and the
 * click listeners that edit type and time. Scheduling goes through updateNotification, which
 * builds an intent with retrieveIntent and passes it to MTNotificationUtil to set a daily
 * notification or cancel one by id. saveNotification turns the required flag into
 * schedule-or-cancel, then writes the whole list held by MTNotificationListManager to preferences.
 * The type value is what that manager reads back to choose the subclass when restoring the saved
 * list.
 */
package org.renbenex.medtracker.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public abstract class MTNotificationModel {

    public String title;
    public int notificationId;
    /**
     * Defaults to MT; saved JSON is restored by mapping the BG and MT names to subclasses, so
     * renaming these constants breaks loading lists already saved.
     */
    public Type type = Type.MT;
    public long notificationTime;
    public String customNotificationMessage;
    public boolean notificationRequired = false;
    public String actionSuffix;

    /**
     * Flexjson's deserializer creates objects through a no-argument constructor and then fills in
     * their fields.
     */
    public MTNotificationModel() {
       
    }

    public MTNotificationModel(String title, long notificationTime, int notificationId,
            Type t, String actionSuffix) {
        this.title = title;
        this.notificationId = notificationId;
        this.notificationTime = notificationTime;
        this.actionSuffix = actionSuffix;
        // A null type keeps the MT default instead of clearing it.
        if (null != t) {
            type = t;
        }
    }

    public String getActionSuffix() {
        return actionSuffix;
    }

    public void setActionSuffix(String actionSuffix) {
        this.actionSuffix = actionSuffix;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationTime(long millis) {
        this.notificationTime = millis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    abstract public View.OnClickListener getTypeChangeListener(final Context context,
            final TextView tv);

    abstract public View.OnClickListener getTimeChangeListener(Context context, TextView tv);

    public void setCustomNotificationMessage(String message) {
        this.customNotificationMessage = message;
    }

    public String getCustomNotificationMessage() {
        return this.customNotificationMessage;
    }

    public boolean getNotificationRequired() {
        return this.notificationRequired;
    }

    public void setNotificationRequired(boolean required) {
        this.notificationRequired = required;
    }

    /**
     * Schedules when notificationRequired is true and cancels otherwise, then persists the entire
     * shared list; it does not add this item to the list, so a model not already there is not
     * saved.
     */
    public void saveNotification() {
        updateNotification(!getNotificationRequired());
        MTNotificationListManager.saveNotificationToSharePreference();
    }

    /**
     * Both branches rebuild the intent from the current fields, so the id and time must be set
     * before this is called.
     */
    public void updateNotification(boolean isDelete) {
        Intent intent = retrieveIntent();
        if (!isDelete) {
            MTNotificationUtil.setDailyNotification(notificationTime, getNotificationId(), intent);

        } else {
            MTNotificationUtil.cancelNotification(getNotificationId(), intent);
        }
    }

    /**
     * Build the intent used to post this notification.
     * 
     * @return
     */
    public Intent retrieveIntent() {
        // Uses the application context so an intent can be built with no activity open; the
        // message comes from the subclass.
        Context context = MTApp.getContext();
        String message = getNotificationMessage();
        Intent intent = MTNotificationUtil.setupNotificationIntent(context, notificationId,
                notificationTime, Intent.FLAG_ACTIVITY_NEW_TASK, MTValues.getAppName(), message,
                R.drawable.ic_header, R.drawable.ic_header, retrieveIntervalType(), actionSuffix);
        return intent;
    }

    /**
     * Empty by default; subclasses can override it to pass an interval type into the notification
     * intent.
     */
    public String retrieveIntervalType() {
        return "";
    }

    public abstract String getNotificationMessage();

    public static enum Type {
        MT, BG;
    }
}
