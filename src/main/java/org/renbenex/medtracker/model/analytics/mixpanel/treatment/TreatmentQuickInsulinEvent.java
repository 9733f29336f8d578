/*
 * Quick-entry variant of the insulin event that adds nothing: it keeps the parent's permanent name
 * and properties.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

public class TreatmentQuickInsulinEvent extends TreatmentInsulinEvent{

	public TreatmentQuickInsulinEvent(String source, String insulinType,
			String brandName, int totalData, int totalThisMonthData){
		super(source, insulinType, brandName, totalData, totalThisMonthData);
	}
}
