package org.renbenex.medtracker.diabetes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTDiabetesManager {

	MTHealthData mHypoLevel;
	MTHealthData mHyperLevel;
	MTHealthData mBirthday;
	MTHealthData mDiabetesType;

	private static MTDiabetesManager _instance;

	private List<MTInternationalizedString> allDiabeteTypes;

	private int customHyperThreadholdValue = -1;
	private int customHypoThreadholdValue = -1;
	private int minLevel = -1;
	private int maxLevel = -1;
	private final String HYPER_THREADHOLD_PREFERENCE = "hyper_threadhold_preference";
	private final String HYPO_THREADHOLD_PREFERENCE = "hypo_threadhold_preference";
	private final String AGE_PREFERENCE = "age_preference";
	private final String DIABETES_PREFERENCE = "diabetes_preference";
	private MTDiabetesManager() {
		init();
	}

	/**
	 * Synchronized so concurrent first calls create one instance.
	 */
	public static synchronized MTDiabetesManager getInstance() {
		if (_instance == null)
			_instance = new MTDiabetesManager();
		return _instance;
	}

	private void init() {
		allDiabeteTypes = new ArrayList<MTInternationalizedString>();
		allDiabeteTypes.add(new MTInternationalizedString(
				R.string.UserProfile_Type_1, "Type 1"));
		allDiabeteTypes.add(new MTInternationalizedString(
				R.string.UserProfile_Type_2, "Type 2"));
		allDiabeteTypes.add(new MTInternationalizedString(
				R.string.UserProfile_Gestational, "Gestational"));
		allDiabeteTypes.add(new MTInternationalizedString(
				R.string.UserProfile_PreDiabetes, "Prediabetes"));
		allDiabeteTypes.add(new MTInternationalizedString(
				R.string.UserProfile_LADA, "LADA"));
	}

	public List<MTInternationalizedString> getAllDiabeteType() {
		return allDiabeteTypes;
	}

	/**
	 * Clears the custom thresholds by storing -1 both locally and in health data, then clears the
	 * cached band. The new type's defaults then apply until new custom values are set.
	 */
	public void updateDiabetesType(String type) {
		setCustomHypoThreadholdValue(-1);
		setCustomHyperThreadholdValue(-1);
		setDiabetesType(type);
		minLevel = -1;
		maxLevel = -1;
	}

	private int mAge = -1;
	private String diabetesType = null;

	private boolean isValidDiabeteType() {
		boolean isValidDiabeteType = false;
		// Rewrites Roman-numeral spellings in place, so calling this check changes diabetesType in
		// memory but not in preferences.
		if (diabetesType != null) {
			if (diabetesType.equals("Type I"))
				diabetesType = "Type 1";
			else if (diabetesType.equals("Type II"))
				diabetesType = "Type 2";

			if ("Type 1".equals(diabetesType)
					|| "Type 2".equals(diabetesType)
					|| "Gestational".equals(diabetesType)
					|| "Prediabetes".equals(diabetesType)
					|| "LADA".equals(diabetesType)) {
				isValidDiabeteType = true;
			}
		}

		return isValidDiabeteType;

	}

	/**
	 * Keeps the type and age current when they are saved elsewhere. Saving a type also resets the
	 * custom thresholds. Deletions are ignored.
	 */
	public void registerHealthDataObservers() {
		MTHealthDataObservationManager.getSharedManager()
				.registerObserverForFieldName("Diabetes Type",
						new MTHealthDataObservationManager.MTHealthDataObserver() {

							@Override
							public void onDataSaved(MTHealthData healthData) {
								if (healthData != null) {
									updateDiabetesType(healthData
											.getValueAsStringValue());
								}
							}

							@Override
							public void onDataDeleted() {
							}
						});

		MTHealthDataObservationManager.getSharedManager()
				.registerObserverForFieldName("Date of birth",
						new MTHealthDataObservationManager.MTHealthDataObserver() {

							@Override
							public void onDataSaved(MTHealthData healthData) {
								if (healthData != null) {
									setAge(MTDateUtil.getAge(
											healthData.getValueAsDate(),
											new Date()));
								}
							}

							@Override
							public void onDataDeleted() {
							}
						});
	}

	/**
	 * Check if this diabetes range is the default setting for the user. Please
	 * call this function after {@code initValueFromLocalAndRemote} is called
	 * and finished.
	 * 
	 * @param range
	 *            The diabetes range
	 * @return If this range is the default setting for this user.
	 */
	public boolean isThisRangeDefault(MTDiabetesRange range) {
		// The result depends on the type and age already being loaded. Returns false for a null
		// range or an unknown type.
		boolean isThisRangeDefault = false;

		if (range != null) {
			MTDiabetesRange defaultRange = getDefaultBloodGlucoseRange();
			if (defaultRange != null) {
				isThisRangeDefault = isRangeTheSame(range, defaultRange);
			}
		}

		return isThisRangeDefault;
	}

	/**
	 * Check if two diabete ranges are the same.
	 * 
	 * @param rangeA
	 * @param rangeB
	 * @return If two diabete ranges are the same.
	 */
	private boolean isRangeTheSame(MTDiabetesRange rangeA, MTDiabetesRange rangeB) {

		// Both ranges must be non-null and match in all four fields.
		boolean isRangeTheSame = rangeA != null
				&& rangeB != null
				&& rangeA.getHyperThreadHold() == rangeB.getHyperThreadHold()
				&& rangeA.getHypoThreadHold() == rangeB.getHypoThreadHold()
				&& rangeA.getMinLevel() == rangeB.getMinLevel()
				&& rangeA.getMaxLevel() == rangeB.getMaxLevel();

		return isRangeTheSame;

	}

	public MTDiabetesRange getUserBloodGlucoseRange() {
		// Constructor order is min, max, hypo, hyper: a 70-180 target band with alerts at 70 and
		// 130.
		if (!isValidDiabeteType()) {
			// Unknown diabetes type, return a fallback range.
			return new MTDiabetesRange(70, 180, 70, 130);
		}

		MTDiabetesRange bgRange = null;

		// Custom thresholds apply only when all four values are set. minLevel and maxLevel are
		// assigned only by getDefaultBloodGlucoseRange, so the default range is computed here
		// when they have not been set since the last type change.
		if (minLevel == -1 || maxLevel == -1) {
			getDefaultBloodGlucoseRange();
		}
		if (customHyperThreadholdValue != -1 && customHypoThreadholdValue != -1
				&& minLevel != -1 && maxLevel != -1) {
			bgRange = new MTDiabetesRange(minLevel, maxLevel,
					customHypoThreadholdValue, customHyperThreadholdValue);
		} else {
			bgRange = getDefaultBloodGlucoseRange();
		}

		return bgRange;
	}

	/**
	 * This function will return the default diabetes range for the user's
	 * diabetes type and age. It returns null if the diabetes type is unknown.
	 * 
	 * @return The default diabetes range.
	 */
	public MTDiabetesRange getDefaultBloodGlucoseRange() {
		MTDiabetesRange bgRange = null;
		int lowerTarget = -1;
		int upperTarget = -1;
		int hypoLevel = -1;
		int hyperLevel = -1;

		if (diabetesType == null) {
			return null;
		}

		if (diabetesType.equals("Type 1")
				|| diabetesType.equals("Type 1")) {

			// Age -1 means the age is unknown, and it falls into this youngest band.
			if (mAge < 6) {
				// < 6: 100 - 200
				hypoLevel = lowerTarget = 100;
				hyperLevel = upperTarget = 200;
			} else if (mAge >= 6 && mAge <= 12) {
				// 6 - 12: 90 - 200
				hypoLevel = lowerTarget = 90;
				hyperLevel = upperTarget = 200;
			} else if (mAge >= 13 && mAge <= 19) {
				// 13 - 19: 90 - 150
				hypoLevel = lowerTarget = 90;
				// The hyper alert is set below the upper target, e.g. an alert at 130 within a
				// 90-150 band.
				hyperLevel = 130;
				upperTarget = 150;
			} else {
				// >= 20: 70 - 200
				hypoLevel = lowerTarget = 70;
				hyperLevel = 130;
				upperTarget = 200;
			}
		} else if (diabetesType.equals("Type 2")
				|| diabetesType.equals("Type 2")) {
			// 70 - 200
			hypoLevel = lowerTarget = 70;
			hyperLevel = 130;
			upperTarget = 200;
		} else if (diabetesType.equals("Gestational")) {
			// 80 - 140
			hypoLevel = 95;
			lowerTarget = 80;
			hyperLevel = 130;
			upperTarget = 140;
		} else if (diabetesType.equals("Prediabetes")) {
			// 70 - 130
			hypoLevel = 80;
			lowerTarget = 70;
			hyperLevel = 130;
			upperTarget = 130;
		} else if (diabetesType.equals("LADA")) {
			// 60 - 120
			hypoLevel = lowerTarget = 60;
			hyperLevel = 110;
			upperTarget = 120;
		}

		// An unrecognised type string leaves the values at -1, so null is returned and the cached
		// band is left unchanged.
		if (lowerTarget != -1 && upperTarget != -1 && hypoLevel != -1
				&& hyperLevel != -1) {
			// Caches the target band so getUserBloodGlucoseRange can pair it with the custom
			// thresholds.
			minLevel = lowerTarget;
			maxLevel = upperTarget;
			bgRange = new MTDiabetesRange(lowerTarget, upperTarget, hypoLevel,
					hyperLevel);
		}

		return bgRange;
	}

	/**
	 * Initial custom hypo and hyper value from local cache and refresh the data from server.
	 */
	public void initValueFromLocalAndRemote() {
		initValueFromLocalAndRemote(null);
	}
	
	/**
	 * Initial custom hypo and hyper value from local cache and refresh the data from server.
	 * @param callbackListener After refresh done, this listener will be called.
	 */
	public void initValueFromLocalAndRemote(final MHCallback callbackListener) {
		// update the local values first, then try to update it from remote.
		// use -1 to notify it has no custom threadhold value.
		customHyperThreadholdValue = MTPreferenceUtil.getIntForKey(
				HYPER_THREADHOLD_PREFERENCE, -1);
		customHypoThreadholdValue = MTPreferenceUtil.getIntForKey(
				HYPO_THREADHOLD_PREFERENCE, -1);

		List<String> fieldIds = new ArrayList<String>();
		fieldIds.add("Goal Hyper Glucose Level");
		fieldIds.add("Goal Hypo Glucose Level");
		fieldIds.add("Diabetes Type");
		fieldIds.add("Date of birth");

		// The listener uses the query only as a completion signal. The values are then read back
		// one by one through DBQuery.queryLatest.
		MTQuery.getAllHealthData(fieldIds, MTDateUtil.getBeginningOfTime(), new Date(), new MTQuery.MTHealthDataListListener() {

			@Override
			public void onHealtHData(List<MTHealthData> healthDatas, boolean is_complete) {
				updateHyperAndHypoFromRemote(callbackListener);

			}
		});
	}

	/**
	 * Try to update custom hypo and hyper threadhold value from server. This
	 * will also update local cache.
	 * 
	 * @param callbackListener callback listener
	 */
	private void updateHyperAndHypoFromRemote(final MHCallback callbackListener) {

		new MHAsyncTask<Void>() {

			public Void doInBackground() {
				mHyperLevel = DBQuery.queryLatest("Goal Hyper Glucose Level");
				mHypoLevel = DBQuery.queryLatest("Goal Hypo Glucose Level");
				mBirthday = DBQuery.queryLatest("Date of birth");
				mDiabetesType = DBQuery.queryLatest("Diabetes Type");

				if (mHyperLevel != null) {
					// Stored values are floats and are rounded to whole units, e.g. 129.6 becomes
					// 130.
					setLocalCustomHyperThreadholdValue(Math.round(mHyperLevel
							.getValueAsFloat()));
				}

				if (mHypoLevel != null) {
					setLocalCustomHypoThreadholdValue(Math.round(mHypoLevel
							.getValueAsFloat()));
				}

				if (mBirthday != null) {
					setAge(MTDateUtil.getAge(mBirthday.getValueAsDate(), new Date()));
				}

				if (mDiabetesType != null) {
					setDiabetesType(mDiabetesType.getValueAsStringValue());
				}
				return null;
			};

			// The callback runs only after all four fields have been read and applied.
			public void onPostExecute(Void arg0) {
				if (callbackListener != null) {
					callbackListener.done();
				}
			};

		}.execute();
	}

	/**
	 * Updates the in-memory value, the preference cache and the stored health data.
	 */
	public void setCustomHyperThreadholdValue(int customThreadholdValue) {
		setLocalCustomHyperThreadholdValue(customThreadholdValue);
		DBQuery.createOrUpdateHealthData("Goal Hyper Glucose Level",
				customThreadholdValue);
	}

	public void setCustomHypoThreadholdValue(int customthresholdValue) {
		setLocalCustomHypoThreadholdValue(customthresholdValue);
		DBQuery.createOrUpdateHealthData("Goal Hypo Glucose Level",
				customthresholdValue);
	}

	/**
	 * Updates memory and preferences only; the health data store is left unchanged.
	 */
	public void setLocalCustomHypoThreadholdValue(int customHypoValue) {
		this.customHypoThreadholdValue = customHypoValue;
		MTPreferenceUtil.setIntForKey(customHypoValue,
				HYPO_THREADHOLD_PREFERENCE);
	}

	public void setLocalCustomHyperThreadholdValue(int customHyperValue) {
		this.customHyperThreadholdValue = customHyperValue;
		MTPreferenceUtil.setIntForKey(customHyperValue,
				HYPER_THREADHOLD_PREFERENCE);
	}

	public void setAge(int age) {
		this.mAge = age;
		MTPreferenceUtil.setIntForKey(mAge, AGE_PREFERENCE);
	}

	public void setDiabetesType(String type) {
		this.diabetesType = type;
		MTPreferenceUtil.setStringForKey(type, DIABETES_PREFERENCE);
	}

	public int getCustomHyperThreadholdValue() {
		return customHyperThreadholdValue;
	}

	public int getCustomHypoThreadholdValue() {
		return customHypoThreadholdValue;
	}

	public String getDiabletesType() {
		return diabetesType;
	}

	public String getBloodGlucoseValueType(float bgValue) {
		String valueType = "normal";
		// Both thresholds are inclusive. With the fallback range, 130 gives "high", 70 gives
		// "below" and 100 gives "normal".
		if (bgValue >= getUserBloodGlucoseRange().getHyperThreadHold()) {
			valueType = "high";
		} else if (bgValue <= getUserBloodGlucoseRange().getHypoThreadHold()) {
			valueType = "below";
		}

		return valueType;
	}

	/**
	 * Return the color for this blood glucose value
	 * 
	 * @param bloodSugarValue
	 *            The blood glucose value.
	 * @return The color respectively.
	 */
	public static int getColorForBgRange(float bloodSugarValue) {
		int customHyperThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange()
				.getHyperThreadHold();
		int customhypoThreadholdValue = MTDiabetesManager.getInstance().getUserBloodGlucoseRange()
				.getHypoThreadHold();

		// Uses the same inclusive boundaries as getBloodGlucoseValueType, so the colour and the
		// label agree.
		return bloodSugarValue >= customHyperThreadholdValue ? MTValues
				.getColor(R.color.range_high_color) : bloodSugarValue <= customhypoThreadholdValue ? MTValues
				.getColor(R.color.range_low_color) : MTValues
				.getColor(R.color.range_normal_color);
	}
}
