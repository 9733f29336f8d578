/*
 * Carries an insulin treatment entry's source, brand, insulin type and entry counts, and writes
 * them as properties with an Insulin marker.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

import java.util.Map;

public class TreatmentInsulinEvent extends TreatmentEvent {

	protected static final String TREATMENT_INSULIN_EVENT_PERM_NAME = "TreatmentInsulinEntry";

	protected String mSource;
	protected String mInsulinType;
	protected String mBrandName;
	protected int mTotalData;
	protected int mTotalThisMonthData;

	/**
	 * Both counts are taken from the caller as given; unlike the meds event, nothing here reads or
	 * updates stored counters.
	 */
	public TreatmentInsulinEvent(String source, String insulinType,
			String brandName, int totalData, int totalThisMonthData) {
		mSource = source;
		mInsulinType = insulinType;
		mBrandName = brandName;
		mTotalData = totalData;
		mTotalThisMonthData = totalThisMonthData;
	}

	public int getTotalData() {
		return mTotalData;
	}

	public int getTotalThisMonthData() {
		return mTotalThisMonthData;
	}

	@Override
	public String getPermanentName() {
		return TREATMENT_INSULIN_EVENT_PERM_NAME;
	}

	@Override
	protected void populateTreatments(Map<String, Object> mixPanelParams) {
		mixPanelParams.put("source", mSource);
		mixPanelParams.put("BrandName", mBrandName);
		mixPanelParams.put("InsulinType", mInsulinType);
		mixPanelParams.put("Insulin", true);
		mixPanelParams.put("numTreatmentsEnteredLifetime", getTotalData());
		mixPanelParams
				.put("numTreatmentsEnteredThisMonth", getTotalThisMonthData());
	}
}
