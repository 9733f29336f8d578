/*
 * Reports a reminder-prompt outcome as an analytics event; the subclasses fix the boolean, and the
 * single property maps it to "Add" or "Dismissed".
 */
package org.renbenex.medtracker.model.analytics.mixpanel.bgreminder;

import java.util.Map;

import org.renbenex.medtracker.model.analytics.mixpanel.MixpanelEvent;

public class BGReminderEvent extends MixpanelEvent {
  protected static final String BG_REMINDER_EVENT_EVENT_NAME = "BG_Reminder_Prompt";
  protected static final String BG_REMINDER_EVENT_PERM_NAME = "BG_Reminder_Prompt";
  
  protected boolean mDidAddReminder;
  
  public BGReminderEvent(boolean didAddReminder) {
    super();
    mDidAddReminder = didAddReminder;
  }
  
  public boolean getDidAddReminder() {
    return mDidAddReminder;
  }
  
  @Override
  public String getPermanentName() {
    return BG_REMINDER_EVENT_PERM_NAME;
  }

  @Override
  public String getEventName() {
    return BG_REMINDER_EVENT_EVENT_NAME;
  }

  @Override
  public void populatePropertiesMapping(Map<String, Object> eventProps) {   
    // The property key reuses the permanent-name constant, so renaming that constant also changes
    // the key that is sent.
    eventProps.put(BG_REMINDER_EVENT_PERM_NAME, getDidAddReminder() ? "Add" : "Dismissed");
  }

}
