/*
 * Short-lived service that runs setNotifications once when it is created and then stops itself.
 * The base setNotifications only logs, and START_NOT_STICKY keeps the system from recreating the
 * service after it is killed.
 */
package org.renbenex.medtracker.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.renbenex.medtracker.debug.MTDebug;

public class MTNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setNotifications();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setNotifications() {
        MTDebug.log("TO BE OVERRIDEN");
    }
}
