/*
 * Takes a single reading from the step-counter sensor. A start command registers this service as
 * the listener, and the first sensor event is recorded with the current time. The service then
 * unregisters and stops itself.
 */
package org.renbenex.medtracker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.util.Date;

import org.renbenex.medtracker.util.MTSensorUtil;

public class MTStepCountingServices extends Service implements SensorEventListener {

    private SensorManager sensorManager = null;
    private Sensor sensor = null;

    public MTStepCountingServices() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);


        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // On devices without a step counter no listener is registered, so no reading is recorded
        // and the service is left running.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        return START_STICKY;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // For TYPE_STEP_COUNTER, values[0] is the cumulative step total since the last reboot, not
        // a per-event delta.
        MTSensorUtil.recordStep(event.values[0], new Date());

        sensorManager.unregisterListener(this);

        stopSelf();

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
