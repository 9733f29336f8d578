/*
 * Tracks medication treatment entries and keeps lifetime and this-month entry counters in stored
 * preferences. The two-argument constructor advances those counters at once through
 * incrementCounters, which reads the stored totals and last-incremented date, computes new values
 * and writes them back. The four-argument constructor only holds counts supplied by the caller.
 * populateTreatments then reports whichever in-memory counts the object holds.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.treatment;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class TreatmentMedsEvent extends TreatmentEvent {

	protected static final String TREATMENT_MEDS_EVENT_PERM_NAME = "TreatmentMedsEntry";
	protected String mSource, mBrandName;
	protected int mTotalData;
	protected int mTotalThisMonthData;

	/**
	 * Every object built this way counts as one new entry, so creating one for any other purpose
	 * still bumps the stored totals.
	 */
	public TreatmentMedsEvent(String source, String brandName) {
		mSource = source;
		mBrandName = brandName;

		incrementCounters();
	}

	public TreatmentMedsEvent(String source, String brandName, int totalData,
			int totalThisMonthData) {
		mSource = source;
		mBrandName = brandName;
		mTotalData = totalData;
		mTotalThisMonthData = totalThisMonthData;
	}

	public int getPreviousTotalData() {
		return MTPreferenceUtil.getTreatmentMedsTotalData();
	}

	public int getTotalData() {
		return mTotalData;
	}

	/**
	 * Writes storage first, then the field, so the stored and in-memory values match after
	 * incrementCounters.
	 */
	public void setTotalData(int value) {
		MTPreferenceUtil.setTreatmentMedsTotalData(value);
		mTotalData = value;
	}

	public int getPreviousTotalThisMonthData() {
		return MTPreferenceUtil.getTreatmentMedsTotalDataThisMonth();
	}

	public int getTotalThisMonthData() {
		return mTotalThisMonthData;
	}

	public void setTotalThisMonthData(int value) {
		MTPreferenceUtil.setTreatmentMedsTotalDataThisMonth(value);
		mTotalThisMonthData = value;
	}

	public Date getLastIncrementedDate() {
		return MTPreferenceUtil.getTreatmentMedsLastIncrementedDate();
	}

	public void setLastIncrementedDate(Date date) {
		MTPreferenceUtil.setTreatmentMedsLastIncrementedDate(date);
	}

	@Override
	public String getPermanentName() {
		return TREATMENT_MEDS_EVENT_PERM_NAME;
	}

	public void incrementCounters() {
		int previousTotalData = getPreviousTotalData();
		int previousTotalThisMonthData = getPreviousTotalThisMonthData();
		Date previousIncrementedDate = getLastIncrementedDate();

		// A stored -1 is handled as never set, so the first entry yields a lifetime total of 1.
		if (previousTotalData == -1) {
			MHDebug.log("MIXPANEL: previousTotalData wasn't set! Starting at 0.");
			previousTotalData = 0;
		}

		int nextTotalData;
		int nextTotalDataThisMonth;

		previousTotalData++;
		nextTotalData = previousTotalData;

		MHDebug.log("MIXPANEL: Treatment meds total data was incremented, new value ["
				+ nextTotalData + "]");

		// With no stored date there is no month to compare, so the monthly count restarts at 1
		// whatever the stored monthly total is.
		if (previousIncrementedDate == null) {
			MHDebug.log("MIXPANEL: Treatment meds previous incremented date was never set!");
			nextTotalDataThisMonth = 1;
			MHDebug.log("MIXPANEL: Treatment meds nextTotalDataThisMonth is now ["
					+ nextTotalDataThisMonth + "]");
		} else {
			MHDebug.log("MIXPANEL: Treatment meds previous incremented date ["
					+ previousIncrementedDate + "]");

			Calendar previousIncrementedCalendar = Calendar.getInstance();
			previousIncrementedCalendar.setTime(previousIncrementedDate);

			Date todayDate = new Date();
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTime(todayDate);

			// Counts whole calendar months apart and ignores days. For example, a previous date in
			// month index 11 and today in month index 0 of the next year gives 12*1 + (0-11) = 1,
			// so the monthly count resets. The same month in different years gives a nonzero
			// multiple of 12 and also resets.
			int numYearsDiff = todayCalendar.get(Calendar.YEAR)
					- previousIncrementedCalendar.get(Calendar.YEAR);
			int numMonthsDiff = 12 * numYearsDiff
					+ (todayCalendar.get(Calendar.MONTH) - previousIncrementedCalendar
							.get(Calendar.MONTH));

			// Math.abs makes a stored date from a later month also reset the monthly count instead
			// of adding to it.
			if (Math.abs(numMonthsDiff) > 0) {
				MHDebug.log("MIXPANEL: Treatment meds previous incremented date is from a previous month from today's date. Resetting thisMonth...");
				nextTotalDataThisMonth = 1;
			} else {
				MHDebug.log("MIXPANEL: Treatment meds previous incremented date is from the same month and year as the current date. Incrementing thisMonth...");

				if (previousTotalThisMonthData == -1) {
					MHDebug.log("MIXPANEL: Treatment meds previousTotalThisMonthData wasn't set! Starting at 0.");
					previousTotalThisMonthData = 0;
				}

				previousTotalThisMonthData++;

				nextTotalDataThisMonth = previousTotalThisMonthData;
			}

			MHDebug.log("MIXPANEL: Treatment meds nextTotalDataThisMonth is now ["
					+ nextTotalDataThisMonth + "]");
		}

		// The date is stamped with today whichever branch ran, and the counters are written after
		// it; the fields then hold the new totals for populateTreatments.
		Date todayDate = new Date();
		MHDebug.log("MIXPANEL: Treatment meds updating previous incremented date to today ["
				+ todayDate + "]");
		setLastIncrementedDate(todayDate);

		setTotalData(nextTotalData);
		setTotalThisMonthData(nextTotalDataThisMonth);

	}

	@Override
	protected void populateTreatments(Map<String, Object> mixPanelParams) {
		mixPanelParams.put("source", mSource);
		mixPanelParams.put("BrandName", mBrandName);
		mixPanelParams.put("Meds", true);
		mixPanelParams.put("numTreatmentsEnteredLifetime", getTotalData());
		mixPanelParams.put("numTreatmentsEnteredThisMonth",
				getTotalThisMonthData());
	}
}
