/*
 * Keeps a switch in step with the stored step-counter preference. Turning it on enables the
 * preference at once, starts step sensing and sends an analytics event. Turning it off asks for
 * confirmation through a dialog. The preference is cleared only if the user confirms. If the user
 * declines, the switch is set back on with its listener detached so the handler does not fire
 * again.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTSwtichDisconnectListener;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSwitch;

/**
 * @Class MTPedometerFragment.java
 * @Description pedometer fragment
 */
public class MTPedometerFragment extends MTFragment {

    TextView mPedometerDescription;

    MTSwitch mPedometerSwitch;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_pedometer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPedometerSwitch = (MTSwitch) findViewById(R.id.step_counter_switch);
        // The listener is removed before the switch is set from the preference, so restoring the
        // saved state does not open the dialog or restart sensing.
        mPedometerSwitch.setOnCheckedChangeListener(null);

        if (MTPreferenceUtil.isStepCounterEnable()) {
            mPedometerSwitch.setChecked(true);
        } else {
            mPedometerSwitch.setChecked(false);
        }

        mPedometerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Switching off does not touch the preference yet; the dialog callback decides.
                if (!isChecked) {
                    String title = MTValues
                            .getString(R.string.StepCounter_Disconnect_Step_Counter);
                    String popup_message = MTValues
                            .getString(R.string.Devices_Are_you_sure_you_want_to_turn_it_off);
                    String yes_message = MTValues.getString(R.string.General_Yes);
                    String no_message = MTValues.getString(R.string.General_No);

                    // The listener passes itself as this so the dialog callback can reattach it
                    // after restoring the switch.
                    MTViewUtil.getSwitchDisconnectDialog(getActivity(), title, popup_message,
                            yes_message, no_message, this, new MTSwtichDisconnectListener() {
                                @Override
                                public void onConfirmation(boolean confirm,
                                                           CompoundButton.OnCheckedChangeListener listener) {
                                    if (confirm) {
                                        MTPreferenceUtil.setStepCounterEnable(false);
                                    } else {
                                        // Restore the switch without triggering the listener again
                                        mPedometerSwitch
                                                .setOnCheckedChangeListener(null);
                                        // Restoring the switch to on with no listener avoids a
                                        // second onCheckedChanged, which would repeat the enable
                                        // path and its analytics event.
                                        mPedometerSwitch.setChecked(true);
                                        mPedometerSwitch
                                                .setOnCheckedChangeListener(listener);
                                    }

                                }
                            });
                } else {

                    // The preference is saved before sensing starts, and the On event is sent only
                    // on this path.
                    MTPreferenceUtil.setStepCounterEnable(true);
                    MTSensorUtil.startStepSensoring(getActivity());
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("PedometerSetting", "Switch", "On"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_PEDOMETER_ON, eventData);
                }
            }
        });
        // The description is set in code from the string resources rather than taken from the
        // layout.
        mPedometerDescription = (TextView) findViewById(R.id.step_counter_description);
        mPedometerDescription.setText(MTValues.getString(R.string.StepCounter_See_your_daily_steps_and_distance_walked_to_help_reach_your_fitness_goals_faster));
    }
}
