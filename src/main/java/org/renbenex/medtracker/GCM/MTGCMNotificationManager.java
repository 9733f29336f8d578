/*
 * Keeps the app's push notification state as one shared instance. On construction it loads the
 * stored list of received notifications from the internal memory cache into `cache`. After that,
 * each incoming notification is appended, the unread count in preferences is raised, the whole
 * list is written back and listeners are told. When the user is logged in, updateGCM checks Play
 * Services, starts and binds the registration service, and loads the supported notification types
 * from a bundled JSON resource. For each type with no stored choice it sends a default to the
 * server with a PUT, and stores the choice only when the server answers "0". Per-type state lives
 * in preferences as -1, 0 or another value, read as NEW, DISABLED or ENABLED. Token upload is a
 * POST, and the token is saved only on "0".
 */
package org.renbenex.medtracker.GCM;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.cache.MTInternalMemoryCache;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.service.MTRegisterGCMIntentService;
import org.renbenex.medtracker.util.MTDeviceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTThreadUtil;

public class MTGCMNotificationManager {

    /**
     * Lock held while getInstance checks and creates the single instance.
     */
    private static final Object mutex = new Object();

    private static MTGCMNotificationManager instance = null;

    /**
     * In-memory list of received notifications, filled from the stored JSON when the instance is
     * built; addNotificationToCache writes it back whole each time.
     */
    private ArrayList<MTGCMNotification> cache = new ArrayList<MTGCMNotification>();

    /**
     * Key for the serialized notification list in the internal memory cache; every read and write
     * of the list uses it.
     */
    private static final String gcmFileName = "gcm_notification_file";

    /**
     * Called back after a notification is added or the unread count is reset.
     */
    private List<NotificationListener> listeners = new ArrayList<NotificationListener>();

    /**
     * Supported notification types from the raw resource, in resource order. It stays empty until
     * initNotificationState succeeds, so until then the section and lookup methods return empty
     * lists or null.
     */
    List<MTGCMItem> notificationInitialState = new ArrayList<MTGCMItem>();

    /**
     * Set only after the whole resource has parsed, so a failed parse leaves it false and a later
     * updateGCM tries again.
     */
    private boolean initializedFlag = false;

    /**
     * Notification status:
     * Enabled -- User enable notification
     * Disabled -- User disable notification
     * New -- New notification we added
     */
    public enum GCM_NOTIFICATION_STATUS {
        ENABLED, DISABLED, NEW
    }

    /**
     * Creates the instance lazily under the lock, so concurrent first calls share one object and
     * the stored list is loaded once.
     */
    public static MTGCMNotificationManager getInstance() {

        synchronized (mutex) {

            if (instance == null) {

                instance = new MTGCMNotificationManager();

            }

            return instance;
        }

    }

    /**
     * Linear scan returning the first notification with a matching id; null if none matches,
     * including for an empty list.
     */
    protected static MTGCMNotification getNotificationForID(List<MTGCMNotification> allNotificaitons,int notificationID) {
        MTGCMNotification notification = null;
        for (MTGCMNotification mtgcmNotification : allNotificaitons) {
            if (mtgcmNotification.getNotificationId() == notificationID) {
                notification = mtgcmNotification;
                break;
            }
        }
        return notification;
    }

    /**
     * Reads the stored notifications on the calling thread, so the first getInstance call pays for
     * the parse.
     */
    protected MTGCMNotificationManager() {
        cache = getCacheFromFile();
    }

    /**
     * Refresh GCM settings.
     */
    public void updateGCM() {
        // When already logged in, registration and type setup run at once; otherwise they are
        // deferred to a login listener added here.
        if (MTAccountManager.getInstance().isLoggedIn()) {
            enableGCM();
            initNotificationState();
        } else {
            MTAccountManager.getInstance()
                    .addLoginListener(new MTAccountManager.MTAccountLoginListener() {
                        @Override
                        public void didLoginWithAccount(MTAccount account, boolean isSignUp) {
                            MTDebug.log("Logged in -> enable GCM");
                            enableGCM();
                            initNotificationState();

                            // Sign-up turns both types on. An anonymous user gets step goal alerts
                            // on and forum posts off. Otherwise each type's stored value is
                            // re-sent, and only a stored 1 counts as on, so an unset -1 sends off.
                            if (isSignUp) {
                                checkSingleNotificationState("steps_goal_close", true);
                                checkSingleNotificationState("forum_post", true);
                            } else if (account.getUser()!=null && account.getUser().isAnonymous()) {
                                checkSingleNotificationState("steps_goal_close", true);
                                checkSingleNotificationState("forum_post", false);
                            } else {
                                checkSingleNotificationState("steps_goal_close",
                                        (MTPreferenceUtil.getIsNotificationEnabled(
                                                "steps_goal_close") == 1));
                                checkSingleNotificationState("forum_post",
                                        (MTPreferenceUtil.getIsNotificationEnabled(
                                                "forum_post") == 1));
                            }

                        }
                    });
        }

    }

    /**
     * The registration service starts only when Play Services reports success; otherwise
     * checkPlayServices may show a dialog and nothing starts.
     */
    protected void enableGCM() {
        if (checkPlayServices()) {
            launchGCMService();
        }
    }

    public int getNotificationCount() {

        // A stored -1 is reported as 0 and any other value as it is, e.g. stored 3 gives 3.
        return (MTPreferenceUtil.getNotificationCount() == -1) ? 0 :
                MTPreferenceUtil.getNotificationCount();

    }



    public String getNotificationCountInString() {

        return MTGCMNotificationHelper.getNotificationAlertCount(getNotificationCount());
    }

    public void resetNotificationCount() {

        // Only the count is reset; the stored notification list is not touched.
        MTPreferenceUtil.setNotificationCount(0);
        if (listeners != null && listeners.size() > 0) {

            for (NotificationListener listener : listeners) {
                listener.notifyNotificationUpdated();
            }
        }

    }

    /**
     * Appends in memory, raises the unread count, persists the full list, then notifies. Listeners
     * therefore already see the new count and the stored list when they run.
     */
    public void addNotificationToCache(MTGCMNotification notification) {

        cache.add(notification);

        addNotificationCount();
        saveCacheToFile(cache);

        if (listeners != null && listeners.size() > 0) {

            for (NotificationListener listener : listeners) {
                listener.notifyNotificationUpdated();
            }
        }

    }

    protected void launchGCMService() {

        MTDebug.log("Launching GCM Service");

        Intent gcmService = new Intent(MTApp.getContext(), MTRegisterGCMIntentService.class);

        // startService keeps the service running on its own. The bind below uses flags 0, so it
        // does not create the service and depends on this call coming first.
        MTApp.getContext().startService(gcmService);

        MTApp.getContext().bindService(gcmService, getDummyServiceConnection(), 0);
    }

    /**
     * Builds a new connection on each call; both callbacks only log.
     */
    protected static ServiceConnection getDummyServiceConnection() {

        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MTDebug.log("onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MTDebug.log("onServiceDisconnected");
            }
        };
    }

    /**
     * Runs the parse only until one succeeds. Each entry needs "type" and "section"; "default_on"
     * is false if missing, "need_login" true if missing, and "title" empty if missing.
     */
    private void initNotificationState() {

        if (!initializedFlag) {
            /***
             * notificationInitialState contains all currently supported notification types,
             * read from the bundled gcm_notification resource.
             */
            try {

                InputStream is = RenbeNex.getContext().getResources().openRawResource(R.raw.gcm_notification);
                JSONArray notificationTypeArray = new JSONArray(MHIOUtil.getInputStreamAsString(is));
                int length = notificationTypeArray.length();

                for (int i = 0; i < length; i++) {
                    // Any entry missing "type" or "section" throws JSONException and fails the
                    // whole load.
                    String type = notificationTypeArray.getJSONObject(i).getString("type");
                    String section = notificationTypeArray.getJSONObject(i).getString("section");

                    MTGCMItem item = new MTGCMItem.Builder(type, section).setDefaultOn
                            (notificationTypeArray.getJSONObject(i).optBoolean("default_on"))
                            .setNeedLogin(notificationTypeArray.getJSONObject(i).optBoolean
                                    ("need_login", true))
                            .setTitle(notificationTypeArray.getJSONObject(i).optString("title"))
                            .build();

                    notificationInitialState.add(item);
                }

                initializedFlag = true;

            } catch (MHHapiException e) {
                // The partly filled list is cleared so half-read types are never kept, and
                // initializedFlag stays false for a retry.
                notificationInitialState.clear();
                MTDebug.log(e.toString());
            } catch (JSONException e) {
                notificationInitialState.clear();
                MTDebug.log(e.toString());
            }

            // Also runs after a failure, when the list is empty and nothing is sent.
            checkNotificationState(notificationInitialState);
        }

    }

    /**
     * Only types with no stored choice (NEW) get an initial value sent; types the user has already
     * set are left alone. A null list is skipped.
     */
    private void checkNotificationState(List<MTGCMItem> notificationInitialState) {

        if (notificationInitialState != null) {

            for (MTGCMItem item : notificationInitialState) {

                if (getNotificationStatus(item.getType()).equals(GCM_NOTIFICATION_STATUS.NEW)) {

                    boolean switchStatus = item.isDefaultOn();
                    //Forum posts use the stored community forum preference instead of the default value.
                    if (item.getType().equals("forum_post")) {
                        switchStatus = MTPreferenceUtil.getIsCommunityForumNotificationEnabled();
                    }

                    checkSingleNotificationState(item.getType(), switchStatus);
                }

            }
        }
    }

    /**
     * Sends the value to the server. It stores 1 or 0 for the type only when the answer is "0"; on
     * any other answer, including the empty string from a failed request, the stored value stays
     * as it was.
     */
    private void checkSingleNotificationState(final String type, final boolean switchStatus) {

        MTGCMNotificationManager.getInstance().updateSwitchStatus(switchStatus, type,
                new MTGCMNotificationTypeView.CompletionListener() {
                    @Override
                    public void onCompletion(String status) {

                        if (status.equalsIgnoreCase("0")) {//Success
                            MTPreferenceUtil.setNotificationEnabled(type, switchStatus ? 1 : 0);
                        }

                    }
                });
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is recoverable, show the Google Play Services
     * error dialog.
     */
    public boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MTApp.getContext());
        // Any result other than SUCCESS returns false, whether or not a dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            // The dialog is shown only for errors the user can resolve, and not on an emulator. It
            // is posted to the main thread because it is built on the current activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
                    && !MTDeviceUtil.checkRunningOnEmulator()) {

                MTThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(resultCode,
                                MTApp.getCurrentActivity(),
                                resultCode).show();
                    }
                });
            }
            MTDebug.log("Google Play Services Not Connected");
            return false;
        } else {
            MTDebug.log("Google Play Services Connected");
            return true;
        }
    }

    /**
     * Rereads the stored list rather than the in-memory cache, drops expired entries and sorts by
     * time in the background, then hands the result to the callback on completion. A null callback
     * discards it.
     */
    public void getSortedNotificationList(final MTGCMNotificationFragment.ReadCompletionListener callback) {

        new MHAsyncTask<ArrayList<MTGCMNotification>>() {

            @Override
            public ArrayList<MTGCMNotification> doInBackground() {

                ArrayList<MTGCMNotification> data = getCacheFromFile();
                return MTGCMNotificationHelper.sortNotificationByTime(MTGCMNotificationHelper.removeExpiredNotification(data));
            }


            @Override
            public void onPostExecute(ArrayList<MTGCMNotification> result) {
                if (callback != null) {
                    callback.onCompletion(result);
                }
            }
        }.execute();
    }

    private void addNotificationCount() {

        // Reads through getNotificationCount, so an unset -1 becomes 1 here, not 0.
        MTPreferenceUtil.setNotificationCount(getNotificationCount() + 1);

    }

    public void registerNotificationListener(NotificationListener listener) {
        // No duplicate check: a listener registered twice is notified twice per event.
        this.listeners.add(listener);

    }

    public void unregisterNotificationListener(NotificationListener listener) {
        // List.remove drops only the first matching entry.
        this.listeners.remove(listener);
    }

    /**
     * Rebuilds notifications from the stored JSON array. Each entry needs id, body, title, read
     * flag and module, and the module is itself a JSON string parsed a second time. A bad entry
     * throws, ends the loop and leaves only the entries parsed before it. Missing or empty data
     * gives an empty list.
     */
    private ArrayList<MTGCMNotification> getCacheFromFile() {

        ArrayList<MTGCMNotification> cache = new ArrayList<MTGCMNotification>();

        byte[] bytes = MTInternalMemoryCache.getInstance().get(
                gcmFileName);

        if (bytes != null && bytes.length > 0) {

            try {

                // Uses the platform default charset, the same one saveCacheToFile uses through
                // getBytes().
                JSONArray jsonArray = new JSONArray(new String(bytes));

                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);

                        MTGCMNotification notification = new MTGCMNotification();

                        notification.setNotificationId(obj.getInt(MTGCMNotification.KEY_ID));
                        notification.setNotificationBody(obj.getString(MTGCMNotification.KEY_BODY));
                        notification.setNotificationTitle(obj.getString(MTGCMNotification.KEY_TITLE));
                        notification.setRead(obj.getBoolean(MTGCMNotification.KEY_IS_READ));
                        notification.setModule(new MTModule(new JSONObject(obj.getString(MTGCMNotification.KEY_MODULE))));

                        cache.add(notification);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cache;
    }

    public void updateNotificationReadStatus(int id, boolean status) {


        // The task reads the in-memory list from the cache field, so the matching notification is
        // changed in place. The full list is then written back in onPostExecute, even if no id
        // matched.
        new MHAsyncTask<List<MTGCMNotification>>() {
            MTGCMNotification notification;
            List<MTGCMNotification> notifications;
            int id;

            boolean status;

            // Copies the arguments into the task's fields and returns the task, so execute can be
            // chained on the same expression.
            private MHAsyncTask<List<MTGCMNotification>> init(int id, boolean status) {
                this.id = id;
                this.status = status;
                return this;
            }

            @Override
            public List<MTGCMNotification> doInBackground() {

                // Assigns the manager's own list, so setRead below changes the shared in-memory
                // notification object.
                this.notifications = cache;

                notification = MTGCMNotificationManager.getNotificationForID(notifications, id);

                if (notification != null) {
                    notification.setRead(status);
                    return notifications;
                } else {
                    return notifications;
                }
            }


            @Override
            public void onPostExecute(List<MTGCMNotification> result) {

                // Runs in the completion callback and writes the whole shared list under the same
                // cache key.
                saveCacheToFile(notifications);

            }
        }.init(id, status).execute();

    }

    /**
     * Uploads in the background and saves the token in preferences only when the status is "0".
     * The callback gets the status in every case, and it is an empty string after a failure.
     */
    public void uploadRegId(final String regId, final MTRegisterGCMIntentService.CompletionListener callback) {

        MTDebug.log("Registering Token with server: " + regId);

        new MHAsyncTask<String>() {

            @Override
            public String doInBackground() {

                return uploadRegId(regId);
            }

            @Override
            public void onPostExecute(String status) {

                MTDebug.log("Registering token status: "+ status);

                // Status is never null here, because uploadRegId starts from "" and returns it on
                // any error.
                if (status.equals("0")) {

                    // Save to Preference
                    MTDebug.log("Saving Token");

                    MTPreferenceUtil.saveGCMRegId(regId);
                }

                if (callback != null)
                    callback.onCompletion(status);
            }
        }.execute();
    }


    /**
     * Blocking POST of {"token": id} with the account headers plus Accept JSON; called from the
     * background task above. Returns the response's "status_code", or "" when the request or the
     * JSON parse fails.
     */
    protected String uploadRegId(String new_RegID) {

        MHHttpConnection connection = new MHHttpConnection();
        String status = "";
        try {

            List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();

            headers.add(new BasicNameValuePair("Accept", "application/json"));
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", new_RegID);

            String body = getJSONParams(params);
            String response = connection.doRequest(MTC.url.getNotificationTokenUrl(), "POST", params, headers, body);
            MTDebug.log("Response from Push Reg ID Upload: " + response);

            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("status_code");
        } catch (MHHapiException e) {
            MTDebug.log("Upload GCM regId HTTP connection error: " + e);
        } catch (JSONException e) {
            MTDebug.log("Upload GCM regId JSON Exception" + e);
        }
        return status;
    }

    /**
     * Background PUT of {"notification_type": type, "enable": "true" or "false"}, with enable sent
     * as a string. The callback gets "status_code", or "" on failure, and callers decide what to
     * store.
     */
    public void updateSwitchStatus(final boolean isChecked, final String notificationType,
                                   final MTGCMNotificationTypeView.CompletionListener callback) {

        new MHAsyncTask<String>() {

            @Override
            public String doInBackground() {
                String status = "";
                try {

                    MHHttpConnection connection = new MHHttpConnection();

                    List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();

                    headers.add(new BasicNameValuePair("Accept", "application/json"));

                    Map<String, String> params = new HashMap<>();

                    params.put("notification_type", notificationType);

                    params.put("enable", isChecked ? "true" : "false");

                    String body = getJSONParams(params);
                    // send notification value to server here...
                    String response = connection.doRequest(MTC.url.getNotificationSettingUrl(), "PUT", params, headers, body);

                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status_code");


                } catch (MHHapiException e) {
                    MTDebug.log("Update switch status HTTP connection error: " + e);
                } catch (JSONException e) {
                    MTDebug.log("Update switch status JSON Exception" + e);
                }
                return status;
            }

            @Override
            public void onPostExecute(String status) {
                if (callback != null) {
                    callback.onCompletion(status);
                }
            }
        }.execute();
    }

    /**
     * Flattens the map into one JSON object; a key that fails to add is logged and left out. For
     * example {token=abc} becomes {"token":"abc"}.
     */
    private static String getJSONParams(Map<String, String> params) {

        JSONObject jsonBody = new JSONObject();

        Iterator<String> keyIterator = params.keySet().iterator();

        while (keyIterator.hasNext()) {

            String key = keyIterator.next();

            try {
                jsonBody.put(key, params.get(key));
            } catch (JSONException e) {
                MHDebug.log("Failed to add: " + key);
            }

        }

        return jsonBody.toString();
    }


    /**
     * Replaces the stored entry with the full list. A null or empty list stores "[]" and so clears
     * all stored notifications.
     */
    static void saveCacheToFile(List<MTGCMNotification> notifications) {

        JSONArray gcmArray = new JSONArray();

        if (notifications != null && notifications.size() > 0) {

            for (MTGCMNotification notification : notifications) {

                gcmArray.put(notification.getJSONObject());

            }
        }

        MTDebug.log("GCM Save Cache: " + gcmFileName);

        MTInternalMemoryCache.getInstance().put(gcmFileName, (gcmArray.toString()).getBytes());
    }


    /**
     * Maps the stored per-type value: -1 gives NEW, 0 gives DISABLED, and any other value, such as
     * 1, gives ENABLED.
     */
    public GCM_NOTIFICATION_STATUS getNotificationStatus(String type) {
        GCM_NOTIFICATION_STATUS status;
        int value = MTPreferenceUtil.getIsNotificationEnabled(type);

        if (value == -1){
            status = GCM_NOTIFICATION_STATUS.NEW;
        }else if (value == 0) {
            status = GCM_NOTIFICATION_STATUS.DISABLED;
        } else {
            status = GCM_NOTIFICATION_STATUS.ENABLED;
        }

        return status;
    }

    /**
     * Returns the types of one section in resource order, or an empty list before
     * initNotificationState has loaded them.
     */
    public List<String> getListForSection(String section) {
        List<String> itemList = new ArrayList<>();

        for (MTGCMItem item : notificationInitialState) {
            if (item.getSection().equals(section)) {
                itemList.add(item.getType());
            }
        }
        return itemList;
    }

    /**
     * Returns distinct sections in order of first appearance.
     */
    public List<String> getSectionList() {
        List<String> sectionList = new ArrayList<>();
        for (MTGCMItem item : notificationInitialState) {
            if (!sectionList.contains(item.getSection())) {
                sectionList.add(item.getSection());
            }
        }
        return sectionList;
    }

    /**
     * Returns the first item with the given type or null; a null type throws NullPointerException.
     */
    public MTGCMItem getGCMItemByType(String type) {
        for (MTGCMItem item: notificationInitialState){
            if (type.equals(item.getType())){
                return item;
            }
        }
        return null;
    }

    /**
     * Called on the thread that reset the count or added the notification.
     */
    public interface NotificationListener {
        void notifyNotificationUpdated();
    }
}
