/*
 * Final setup screen for the step counter, where a switch turns motion-based step counting on or
 * off and a finish button closes the setup. Each switch change saves the enabled flag and reports
 * an On or Off analytics event through the internal event manager, and turning it on also starts
 * sensing. Finishing with the switch left on repeats the On path before the screen closes.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSwitch;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTStepCounterOptionFragment extends MTSetupFragment {
    private MTSwitch mSwitch;
    private MTBrandButton mFinishBtn;


    @Override
    public int getLayoutResourceId() {
        return R.layout.setup_stepcounter_option;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        activity.setTitle(MTValues.getString(R.string.StepCounter_Getting_started));

        mSwitch = (MTSwitch) findViewById(R.id.step_counter_switch);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A fresh list is built for each toggle and carries exactly one analytics event to
                // the event manager.
                List<Object> eventData = new ArrayList<Object>();
                // Turning on saves the flag and starts sensing with the application context, while
                // turning off only records the event and clears the flag.
                if (isChecked) {
                    MTPreferenceUtil.setStepCounterEnable(true);
                    MTSensorUtil.startStepSensoring(getApplicationContext());
                    eventData.add(new GoogleAnalyticsEvent("MotionSensor", "event", "On"));
                } else {
                    eventData.add(new GoogleAnalyticsEvent("MotionSensor", "event", "Off"));
                    MTPreferenceUtil.setStepCounterEnable(false);
                }
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_SWITCH, eventData);
            }
        });

        mFinishBtn = (MTBrandButton) findViewById(R.id.btn_finish);
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the switch is on at finish, the On event, the saved flag and the sensor
                // start are all issued again, even if the switch already sent them. When it is
                // off, nothing is saved here and the screen simply closes.
                if (mSwitch.isChecked()) {
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("MotionSensor", "event", "On"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_SWITCH, eventData);
                    MTPreferenceUtil.setStepCounterEnable(true);
                    MTSensorUtil.startStepSensoring(getApplicationContext());
                }
                finish();
            }
        });
    }

}
