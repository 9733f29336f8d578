package org.renbenex.medtracker.notification;

import android.text.TextUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import flexjson.locators.TypeLocator;
import flexjson.transformer.ClassTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Holds the notification list in a static field, stores it in shared preferences as JSON and reads
 * it back.
 */
public class MTNotificationListManager {

    /**
     * Stays null until initNotificationFromPreference finds stored JSON or addNotification runs,
     * so getAllNotifications can return null.
     */
    private static List<MTNotificationModel> notificationList;

    /**
     * Get whole notification list object.
     * 
     * @return List<MTNotificationModel>
     */
    public static List<MTNotificationModel> getAllNotifications() {

        return notificationList;
    }

    /**
     * Add notification to the list, schedule it at the specified time and save the list to
     * shared preference.
     * 
     * @param data
     */
    public static void addNotification(MTNotificationModel data) {
        if (null == notificationList) {
            notificationList = new ArrayList<MTNotificationModel>();
        }

        // Keeps one entry per model, but updateNotification still runs, so adding an existing
        // entry reschedules it.
        if (!notificationList.contains(data)) {
            notificationList.add(data);
        }
        data.updateNotification(false);

        saveNotificationToSharePreference();
    }

    /**
     * Cancel this notification and remove it from notification list.
     * 
     * @param data
     */
    public static void removeNotification(MTNotificationModel data) {
        if (data != null) {
            data.updateNotification(true);
        }

        if (notificationList != null) {
            notificationList.remove(data);
        }
        saveNotificationToSharePreference();
    }

    /**
     * The pending notification is cancelled only when isNeedRemovePending is true; the list entry
     * is always removed and the list is always saved.
     */
    public static void removeNotification(MTNotificationModel data, boolean isNeedRemovePending) {
        if (data != null && isNeedRemovePending) {
            data.updateNotification(true);
        }

        if (notificationList != null) {
            notificationList.remove(data);
        }
        saveNotificationToSharePreference();
    }

    public static int getUniqueNotificationId() {
        int id = getTimeInInt();
        // Each retry reads the clock again, so the loop repeats until the millisecond value
        // differs from every stored id.
        while (isIDExist(id)) {
            id = getTimeInInt();
        }

        return id;
    }

    /**
     * Check whether this notification id is used by one notification already.
     * 
     * @param id id of the notification to be checked
     * @return true if the notification id is used, otherwise false.
     */
    private static boolean isIDExist(int id) {
        if (null != notificationList) {
            for (MTNotificationModel noti : notificationList) {
                if (id == noti.getNotificationId()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Current time truncated to int, made non-negative, used as a candidate id.
    private static int getTimeInInt() {
        long idInLong = new Date().getTime();
        // The cast keeps the low 32 bits, e.g. 1000000000000 ms becomes -727379968 and is then
        // returned as 727379968.
        int idInInt = (int) idInLong;
        if (idInInt < 0) {
            return -idInInt;
        }
        return (int) idInLong;
    }

    /**
     * Save notification list to shared preference.
     */
    public static void saveNotificationToSharePreference() {

        JSONSerializer ser = new JSONSerializer().include("notification.class").transform(
                new ClassTransformer(), "notification.class");
        // Every add or remove rewrites the whole stored list.
        String json = ser.deepSerialize(notificationList);
        MTPreferenceUtil.setNotifications(json);
    }

    public static void initNotificationFromPreference() {
        String jsonNotification = MTPreferenceUtil.getNotifications();
        // With nothing stored, notificationList is left as it was, which is null on a fresh start.
        if (jsonNotification != null && !TextUtils.isEmpty(jsonNotification)) {
            TypeLocator<String> loc = new TypeLocator<String>("type");
            // Stored "type" values must match the Type enum names MT and BG, which pick the class
            // used to rebuild each entry.
            loc.add(MTNotificationModel.Type.BG.toString(), MTBloodSugarNotificationModel.class);
            loc.add(MTNotificationModel.Type.MT.toString(), MTNotificationDailyLogModel.class);
            notificationList = new JSONDeserializer<ArrayList<MTNotificationModel>>().use(
                    "notification.class", loc).deserialize(jsonNotification);
        }
    }
}
