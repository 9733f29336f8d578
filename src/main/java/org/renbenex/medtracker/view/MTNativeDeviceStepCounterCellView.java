/*
 * Presents a switch bound to the step-counter preference and keeps the two in sync.
 * refreshSwitchState first copies the stored preference into the switch with its listener
 * detached, then installs a listener that handles user toggles. Turning on saves the preference,
 * starts step sensing and sends an analytics event at once. Turning off first asks for
 * confirmation and saves and reports only after the user agrees. Until refreshSwitchState has been
 * called the switch has no listener, so user toggles change nothing.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.widget.CompoundButton;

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
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNativeDeviceStepCounterCellView extends MTRelativeLayout{
    private MTSwitch mSwitch;
    
    public MTNativeDeviceStepCounterCellView( Context context){
        super(context);
        init();
    }
    
    /**
     * Called from the constructor after super(context); the switch id must be findable by then, or
     * mSwitch stays null and refreshSwitchState fails.
     */
    private void init(){
        mSwitch = (MTSwitch)findViewById(R.id.step_counter_switch);
    }
    
    public void refreshSwitchState(){
        // Detaching the listener first keeps the programmatic setChecked below from being treated
        // as a user toggle, which would otherwise open the turn-off dialog or resend the analytics
        // events.
        mSwitch.setOnCheckedChangeListener(null);
        if(MTPreferenceUtil.isStepCounterEnable()){
            mSwitch.setChecked(true);
        } else {
            mSwitch.setChecked(false);
        }
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    String title = MTValues.getString(R.string.StepCounter_Disconnect_Step_Counter);
                    String popup_message = MTValues.getString(R.string.Devices_Are_you_sure_you_want_to_turn_it_off);
                    String yes_message = MTValues.getString(R.string.General_Yes);
                    String no_message = MTValues.getString(R.string.General_No);
                    // This listener itself goes to the dialog helper, and the confirmation
                    // callback receives a listener to reattach after undoing the toggle.
                    MTViewUtil.getSwitchDisconnectDialog(getContext(), title, popup_message, yes_message, no_message, this, new MTSwtichDisconnectListener() {
                        
                        @Override
                        public void onConfirmation(boolean confirm, CompoundButton.OnCheckedChangeListener listener) {
                            // Confirming leaves the switch off and persists that; the off event is
                            // sent only on this path, not when the dialog is declined.
                            if(confirm){
                                MTPreferenceUtil.setStepCounterEnable(false);
                                List<Object> eventData = new ArrayList<Object>();
                                eventData.add(new GoogleAnalyticsEvent("MotionSensor", "event", "Off"));
                                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_OFF, eventData);
                             }else{
                                // Declining undoes the toggle: the listener is detached so
                                // re-checking does not re-enter onCheckedChanged and enable the
                                // counter, then the given listener is restored.
                                mSwitch.setOnCheckedChangeListener(null);
                                mSwitch.setChecked(true);
                                mSwitch.setOnCheckedChangeListener(listener);
                            }
                        }
                    });
                
                }else{
                    // Turning on needs no confirmation: preference, sensor start and analytics
                    // event happen immediately.
                    MTPreferenceUtil.setStepCounterEnable(true);
                    MTSensorUtil.startStepSensoring(getContext());
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("MotionSensor", "event", "On"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR_ON, eventData);
                }
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.native_device_step_counter_cell;
    }
}
