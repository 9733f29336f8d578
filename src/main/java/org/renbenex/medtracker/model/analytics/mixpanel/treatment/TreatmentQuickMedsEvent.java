/*
 * Quick-entry variant of the meds event; its two-argument constructor advances the same stored
 * counters as a regular meds entry.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

public class TreatmentQuickMedsEvent extends TreatmentMedsEvent{

	public TreatmentQuickMedsEvent(String source, String brandName){
		super(source, brandName);
	}
	
	public TreatmentQuickMedsEvent(String source, String brandName,
			int totalData, int totalThisMonthData){
		super(source, brandName, totalData, totalThisMonthData);
	}
}
