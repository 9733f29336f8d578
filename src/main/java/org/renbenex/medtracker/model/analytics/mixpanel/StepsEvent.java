/*
 * Carries one step-count reading and its goal flags as an analytics event, reporting the fixed
 * names below and copying the four constructor values into the properties map unchanged.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Map;

public class StepsEvent extends MixpanelEvent {
  protected static final String STEPS_EVENT_EVENT_NAME = "stepCount";
  protected static final String STEPS_EVENT_PERM_NAME = "StepCount";
  
  protected String mTimestamp;
  protected float mValue;
  protected String mGoalAchieved;
  protected String mFirstTimeAchieved;
  
  
  public StepsEvent(String timestamp, float value, String goalAchieved, String firstTimeAchieved) {
    mTimestamp = timestamp;
    mValue = value;
    mGoalAchieved = goalAchieved;
    mFirstTimeAchieved = firstTimeAchieved;
  }
  
  @Override
  public String getPermanentName() {
    return STEPS_EVENT_PERM_NAME;
  }
  
  @Override
  public String getEventName() {
    return STEPS_EVENT_EVENT_NAME;
  } 

  
  @Override
  protected void populatePropertiesMapping(Map<String, Object> eventProps) {
    // These keys are the property names sent with the event; the goal flags pass through as the
    // given strings, so the caller decides their format.
    eventProps.put("dateOfData", mTimestamp);
    eventProps.put("value", mValue);
    eventProps.put("GoalAchieved", mGoalAchieved);
    eventProps.put("FirstTimeGoalAchieved", mFirstTimeAchieved);
  }

}
