/*
 * Records the step count at midnight: each start command calls MTSensorUtil.updateMidnightStep
 * once and then stops the service, and binding returns null.
 */
package org.renbenex.medtracker.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;

import org.renbenex.medtracker.util.MTSensorUtil;

public class MTRecordMidnightStepCountServices extends Service {

    private SensorManager sensorManager = null;
    private Sensor sensor = null;

    public MTRecordMidnightStepCountServices() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Record the step count at midnight
        MTSensorUtil.updateMidnightStep();

        // stopSelf is called before returning, so each start does exactly one update and the
        // service does not keep running.
        this.stopSelf();
        return START_STICKY;
    }

}
