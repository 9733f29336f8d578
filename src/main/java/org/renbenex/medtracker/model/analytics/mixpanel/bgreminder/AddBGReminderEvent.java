/*
 * Records a reminder prompt the user accepted, fixing the add flag to true.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.bgreminder;

public class AddBGReminderEvent extends BGReminderEvent {   
  protected int mReminderPromptCount;
  
  public AddBGReminderEvent(int count) {
    super(true);
    mReminderPromptCount = count;
  }
}
