/*
 * Binds one notification model to a reminder row: setData fills the switch, title and time, then
 * installs the listeners. Turning the switch logs an analytics event, stores and saves the
 * required flag, and then turns tapping the row on or off. Tapping an enabled row opens a dialog
 * whose changed title and time are written to the model and the view, then saved. Analytics event
 * names come from a static map shared by all instances, which is filled on first use under a lock.
 * setData must run before formateTime, because notificationModel stays null until then.
 */
package org.renbenex.medtracker.activity.data.viewmodel;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.mixpanel.NotificationStatusEvent;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.notification.MTNotificationTypeTimeChangeListener;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.notification.MTNotificationTypeView;

public class MTNotificationTypeViewModel {
    /**
     * the model that holds all the information about the notification
     */
    protected MTNotificationModel notificationModel;
    /**
     * the view this model populates
     */
    protected MTNotificationTypeView mView;

    private String reminderHeaderTitle;

    private Context mContext;
    /**
     * maps reminder titles to Mixpanel event names
     */
    protected final static Map<String, String> mTitle_MixPanelEventName_Mapping;
    /**
     * Lock for the first fill of the shared map, so concurrent callers cannot both populate it.
     */
    protected final static Object mutex;

    static {
        mTitle_MixPanelEventName_Mapping = new HashMap<String, String>();
        mutex = new Object();
    }

    /**
     * directly set up the view
     *
     * @param view
     * @param context
     */
    public MTNotificationTypeViewModel(MTNotificationTypeView view,Context context) {
        this.mView = view;
        mContext = context;
    }

    /**
     * @return formatted time in string
     */
    public String formateTime() {
    	// The model stores time of day in milliseconds, and the converter takes seconds; for
    	// example, 8:30 is 30600000 ms, passed as 30600.
    	String formattedTimeString = MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(notificationModel.getNotificationTime()/1000);
    	return formattedTimeString; 
    
    }
    
    /**
     * Each call replaces the switch listener and the row listener, so rebinding a reused view does
     * not stack handlers.
     */
    public void setData(MTNotificationModel notificationObj, String reminderHeaderTitle){
    	this.reminderHeaderTitle = reminderHeaderTitle;
    	 this.notificationModel = notificationObj;
         if(this.notificationModel.getNotificationRequired()){
             mView.notificationSwitch.setChecked(true);
         }else {
             mView.notificationSwitch.setChecked(false);
         }
         mView.title.setText(notificationModel.getTitle());
         mView.time.setText(formateTime());
         
         updateNotificationListenerAndTextColor();
         
         mView.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
             {
            	 // The event is keyed by the section header title, not by the notification's own
            	 // title.
            	 fileMixpanelEvent(reminderHeaderTitle,isChecked);
                 notificationModel.setNotificationRequired(isChecked);
                 
                 notificationModel.saveNotification();
                 updateNotificationListenerAndTextColor();
                 
             }
             
         });
    }
    
    public void setData(MTNotificationModel notificationObj, String reminderHeaderTitle, boolean needTime){
    	setData(notificationObj,reminderHeaderTitle);
    	// False hides the time, but true never resets it to visible, so a reused view that was
    	// hidden earlier stays hidden.
    	if(needTime == false){
    		mView.time.setVisibility(View.GONE);
    	}
    }
    
    protected static Map<String,String> getMixPanelEventMapping(){
        synchronized (mutex) {
            // Filled only while the map is empty, so the localized keys are fixed from the strings
            // resolved on the first call; the "Blood Sugar" key matches only that exact title.
            if(mTitle_MixPanelEventName_Mapping.isEmpty()){
            	mTitle_MixPanelEventName_Mapping.put(MTValues.getString(R.string.Android_Category_A1C_Reminder),"A1cEstimate");
            	mTitle_MixPanelEventName_Mapping.put(MTValues.getString(R.string.Reminder_Carb_Reminders),"Carb");
            	mTitle_MixPanelEventName_Mapping.put("Blood Sugar","BloodGlucose");
            }
        }
        return mTitle_MixPanelEventName_Mapping;
    }
    
    private void fileMixpanelEvent(String title,boolean isChecked){
    	String mixpanel_event_name = getMixPanelEventMapping().get(title);
    	// A title with no mapping gets null from the map, so no event is sent.
    	if(!TextUtils.isEmpty(mixpanel_event_name)){
    		List<Object> eventData = new ArrayList<Object>();
    		eventData.add(new NotificationStatusEvent(mixpanel_event_name,isChecked));
    		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.NOTIFICATION_STATUS, eventData);
    	}
    }
    
    private void updateNotificationListenerAndTextColor(){
        // Only rows marked required get a tap handler; otherwise the handler is set to null so the
        // dialog cannot open.
        if(notificationModel.getNotificationRequired()){

        	mView.notificationContainer.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                	Dialog changeDialog = MTNotificationUtil.getNotificationTypeAndTimeChangePopUp(mContext, notificationModel, reminderHeaderTitle, new MTNotificationTypeTimeChangeListener(){

        	            @Override
        	            public void onDataChanged(String changedTitle, String changedTime)
        	            {
        	            	
                            //update notification title and time
        	            	notificationModel.setTitle(changedTitle);
        	            	mView.title.setText(changedTitle);
        	            	
        	            	// Reverses formateTime: seconds of day times 1000, so a time string
        	            	// for 8:30 gives 30600 and is stored as 30600000.
        	            	long startNotificationTimeInMillisecond = MTDateUtil.convertHourAndMinuteStringToSecondLong(changedTime)*1000;
        	            	notificationModel.setNotificationTime(startNotificationTimeInMillisecond);
        	            	mView.time.setText(changedTime);
        	            	
        	            	//save it
        	            	notificationModel.saveNotification();
        	            }
                       
                    });
    				changeDialog.show();
                }
            });
        }else {
            mView.notificationContainer.setOnClickListener(null);
        }

    }



}
