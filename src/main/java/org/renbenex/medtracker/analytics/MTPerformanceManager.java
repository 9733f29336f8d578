/*
 * Measures how long activities take to create and resume, and how long network calls take, and
 * passes each figure as a Performance event to the internal event manager. A single shared
 * instance keeps two maps of timestamps keyed by activity name. onActivityCreate stores the create
 * time. onActivityResume reports the time from create to resume and stores the resume start time.
 * onActivityResumeFinished reports the resume duration. Network durations are sent right away,
 * keyed by a url with its query and the signed-in user's id removed.
 */
package org.renbenex.medtracker.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MTPerformanceManager {

    private static MTPerformanceManager instance = null;
    
    private HashMap<String, Long> activityOnCreateTimeMap;
    private HashMap<String, Long> activityOnResumeTimeMap;
    
    public static synchronized MTPerformanceManager getSharedManager() {
        if(instance == null) {
            instance = new MTPerformanceManager();
        }
        return instance;
    }
    
    private MTPerformanceManager() {
        activityOnCreateTimeMap = new HashMap<String, Long>();
        activityOnResumeTimeMap = new HashMap<String, Long>();
    }
    
    public void onActivityCreate(String activityName) {
        activityOnCreateTimeMap.put(activityName, Long.valueOf(System.currentTimeMillis()));
    }
    
    public void onActivityResume(String activityName) {
        Long activityOnResumeBeginTime = System.currentTimeMillis();
        activityOnResumeTimeMap.put(activityName, activityOnResumeBeginTime);
        
        // With no create stamp, for example on a later resume of an already created activity, no
        // create duration is sent. Removing the stamp after reporting keeps a second resume from
        // reporting again. Example: create at 1000 ms and resume at 1450 ms gives 450.
        Long activityOnCreateTime = activityOnCreateTimeMap.get(activityName);
        if(activityOnCreateTime != null) {
            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent(
                                    "Performance",
                                    "ActivityOncreateDuration_V2",
                                    activityName,
                                    activityOnResumeBeginTime - activityOnCreateTime));
            MTInternalEventManager.getInstance().
                                          sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_PERFORMANCE_ACTIVITY_ONCREATE,
                                          eventData);
            activityOnCreateTimeMap.remove(activityName);
        }
    }
    
    public void onActivityResumeFinished(String activityName) {
       Long activityOnResumeBeginTime = activityOnResumeTimeMap.get(activityName);
       if(activityOnResumeBeginTime != null) {
           List<Object> eventData = new ArrayList<Object>();
           eventData.add(new GoogleAnalyticsEvent(
                       "Performance",
                       "ActivityOnResumeDuration_V2",
                       activityName,
                       System.currentTimeMillis() - activityOnResumeBeginTime));
           MTInternalEventManager.getInstance().
                                       sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_PERFORMANCE_ACTIVITY_ONRESUME,
                                       eventData);
       }
       // The resume stamp is removed even when none was found, so each stamp gives at most one
       // duration and no stale start time carries over to a later resume.
       activityOnResumeTimeMap.remove(activityName); 
    }
    
    public void trackNetworkCallDuration(String originalUrl, long time) {
        // The query is cut first, then the user id, so calls to the same endpoint by different
        // users share one label.
        String cleanUrl = MTHttpUtil.getBaseUrlWithoutQueryParameter(originalUrl);
        cleanUrl = stripOffUserId(cleanUrl);
        
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(
                "Performance",
                "NetworkCallDuration_V2",
                cleanUrl,
                time));
       MTInternalEventManager.getInstance().
                                   sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_PERFORMANCE_NETWORK_CALL,
                                   eventData);
    }
    
    private String stripOffUserId(String url) {
        try {
            String userId = MTAccountManager.getInstance().getAccount().getUser().getId();
            if(userId != null) {
                // Every "/" + id segment is dropped; for id 42, "/users/42/items" becomes
                // "/users/items".
                return url.replaceAll("/" + userId, "");
            }
        } catch(Exception e) {
            // No signed-in user: keep the url unchanged
        }
        return url;
            
    }
}
