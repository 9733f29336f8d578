/*
 * Records a dismissed reminder prompt by fixing the add flag to false.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.bgreminder;

public class DismissBGReminderEvent extends BGReminderEvent {
  public DismissBGReminderEvent() {
    super(false);
  }
}
