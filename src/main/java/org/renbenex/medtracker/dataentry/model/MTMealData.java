/*
 * Models a meal entry as an MTHealthData record whose value carries meal type, location, company,
 * notes, time, size, carb estimate, calories, a nested other-nutrition object and a foods array.
 * Enum fields are stored as their id strings and mapped back by each enum's lookup method. Food
 * items are not held in fields: each list operation reads the array through getValueAsJSON,
 * rebuilds MTFoodItem objects, changes the list and writes the whole array back with setFoodItems.
 * Carb getters prefer the nested carbohydrate value and fall back to summing the food items, and
 * save() pushes new foods to the server before saving the record itself.
 */
package org.renbenex.medtracker.dataentry.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.food.MTCreateFoodHelper;
import org.renbenex.medtracker.food.MTFood;
import org.renbenex.medtracker.food.MTFoodItem;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTValues;

/**
 * MealData class for Meals and SS carbs MEDduck object.
 */

public class MTMealData extends MTHealthData {

	/**
	 * Interface to hold the <code>Meal</code> keys for JSONObject values.
	 */
	public interface jsonKeys {
		/**
		 * The top-level constants below repeat these strings, so code using either set reaches the
		 * same entries.
		 */
		String MEAL_TYPE = "meal_type";
		String USER_INPUT_CALORIES = "calories";
		String NOTES = "quick_note";
		String LOCATION = "location";
		String OTHER_NUTRITION = "other_nutrition";
		String WITH_WHOM = "company_type";
		String MEAL_TIME = "meal_time";
		String CARBOHYDRATE = "carbohydrate";
		String ESTIMATE_CARB = "carb_estimate";
		String FOOD_ITEMS = "foods";

		interface meal_type_keys {
			String breakfast = "Breakfast";
			String lunch = "Lunch";
			String dinner = "Dinner";
			String snack = "Snack";
		}

		interface carb_estimate_keys {
			String low = "low";
			String medium = "medium";
			String high = "high";
		}
	}

	/**
	 * none is read from a string resource through MTValues, unlike the fixed literals above it.
	 */
	interface meal_size_keys {
		String small = "Small";
		String medium = "Medium";
		String large = "Large";
		String none = MTValues.getString(R.string.General_None);
	}

	/**
	 * MEAL_SIZE has no counterpart in jsonKeys; the other constants match the jsonKeys strings.
	 */
	public static final String MEAL_SIZE = "meal_size";
	public static final String ESTIMATE_CARB = "carb_estimate";
	public static final String CARBOHYDRATE = "carbohydrate";
	public static final String OTHER_NUTRITION = "other_nutrition";
	public static final String USER_INPUT_CALORIES = "calories";
	public static final String MEAL_TYPE = "meal_type";
	public static final String NOTES = "quick_note";
	public static final String LOCATION = "location";
	public static final String WITH_WHOM = "company_type";
	public static final String FOOD_ITEMS = "foods";
	public static final String MEAL_TIME = "meal_time";

	public MTMealData(MTHealthData hd) throws JSONException {
		this(hd.toJSONObject());
	}

	public MTMealData(JSONObject jsonObjectMeal) throws JSONException {
		super(jsonObjectMeal);
	}

	/**
	 * fieldId becomes the record's type label here, and the initial value is null rather than an
	 * empty JSONObject.
	 */
	public MTMealData(Date date, String fieldId) {
		super(date, fieldId, null);
	}

	/**
	 * Returns null when the stored text is empty or matches no meal type id exactly.
	 */
	public MealType getMealType() {
		MealType mealType = null;
		String mealTypeString = getValue(jsonKeys.MEAL_TYPE);
		if (!TextUtils.isEmpty(mealTypeString))
			mealType = MealType.getMealType(mealTypeString);
		return mealType;
	}

	/**
	 * mealType must not be null, since its id is read before storing.
	 */
	public void setMealType(MealType mealType) {
		setValue(jsonKeys.MEAL_TYPE, mealType.getId());
	}

	/**
	 * Adds the calories inside other_nutrition to the top-level calories value. The nested value
	 * is -1 when absent, which selects the meal calories alone; e.g. nested 120 with "300" gives
	 * 420, and nothing nested with "300" gives 300. A nested 120.7 is truncated to 120 by the
	 * cast. If the top-level value is missing or not a whole number, Long.parseLong throws and the
	 * nested value is returned unchanged, which is -1 when both are missing.
	 */
	public long getUserInputCalories() {

		// calories from ss plus the calories entered for the meal
		long calories = (long) getOtherNutritionFloatData(jsonKeys.USER_INPUT_CALORIES);
		try {
			long mealCalories = Long.parseLong(getValue(jsonKeys.USER_INPUT_CALORIES));
			// a negative value means there are no ss calories
			calories = calories < 0 ? mealCalories : calories + mealCalories;
		} catch (NumberFormatException ex) {
			// nothing to add, meal calories are missing for this meal
		}

		return calories;
	}

	public void setUserInputCalories(long calories) {
		setValue(jsonKeys.USER_INPUT_CALORIES, calories);
	}

	public String getNotes() {
		return getValue(jsonKeys.NOTES);
	}

	public void setNotes(String notes) {
		setValue(jsonKeys.NOTES, notes);
	}

	/**
	 * Same lookup pattern as getMealType: null for empty or unknown text.
	 */
	public Where getWhere() {
		Where where = null;
		String whereString = getValue(jsonKeys.LOCATION);
		if (!TextUtils.isEmpty(whereString))
			where = Where.getWhere(whereString);
		return where;
	}

	/**
	 * where must not be null; only its id string is stored.
	 */
	public void setWhere(Where where) {
		setValue(jsonKeys.LOCATION, where.getId());
	}

	public WithWhom getWithWhom() {
		WithWhom withWhom = null;
		String withWhomString = getValue(jsonKeys.WITH_WHOM);
		if (!TextUtils.isEmpty(withWhomString))
			withWhom = WithWhom.getWithWhom(withWhomString);
		return withWhom;
	}

	public void setWithWhom(WithWhom withWhom) {
		setValue(jsonKeys.WITH_WHOM, withWhom.getId());
	}

	/**
	 * Read-modify-write of the nested other_nutrition object: the key is put into the existing
	 * object, or into a new one when that entry is missing, and the whole object is stored back
	 * with setValue so the change reaches the record.
	 */
	private void setOtherNutritionData(String key, Object value) {
		JSONObject jsonObject = null;
		jsonObject = getValueAsJSON();

		JSONObject jsonObjectOtherNutrition = null;
		// getJSONObject throws when the entry is missing or not an object; the empty catch leaves
		// null so a fresh object is created below.
		try {
			jsonObjectOtherNutrition = jsonObject
					.getJSONObject(jsonKeys.OTHER_NUTRITION);
		} catch (JSONException e1) {
		}
		try {

			if (jsonObjectOtherNutrition == null) {
				jsonObjectOtherNutrition = new JSONObject();
			}

			jsonObjectOtherNutrition.put(key, value);
			setValue(jsonKeys.OTHER_NUTRITION, jsonObjectOtherNutrition);
		} catch (JSONException e) {
			// A failing put is only logged, so the caller gets no signal that nothing was stored.
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}
	}

	/**
	 * Returns -1 as the absent marker when other_nutrition or the key is missing or its value
	 * can't be read as a number; getUserInputCalories and isSSCarbs depend on that negative value.
	 */
	private float getOtherNutritionFloatData(String key) {
		float value = (float) -1.0;
		JSONObject jsonObject = getValueAsJSON();
		try {
			final JSONObject jsonObjectOtherNutritionCarbs = jsonObject
					.getJSONObject(jsonKeys.OTHER_NUTRITION);
			final double d = jsonObjectOtherNutritionCarbs.getDouble(key);
			value = (float) d;
		} catch (final JSONException ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Removes only the carbohydrate entry and stores the object back, after which
	 * getOtherNutritionCarbs returns -1; if other_nutrition is missing the exception is logged and
	 * nothing changes.
	 */
	public void removeOtherNutritionCarbs() {
		JSONObject jsonObject = null;
		jsonObject = getValueAsJSON();
		try {
			JSONObject jsonObjectOtherNutrition = jsonObject
					.getJSONObject(jsonKeys.OTHER_NUTRITION);
			jsonObjectOtherNutrition.remove(jsonKeys.CARBOHYDRATE);
			setValue(jsonKeys.OTHER_NUTRITION, jsonObjectOtherNutrition);
		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}
	}

	public float getOtherNutritionCarbs() {
		return getOtherNutritionFloatData(jsonKeys.CARBOHYDRATE);
	}

	/**
	 * The value is stored as given and later read back with getDouble in
	 * getOtherNutritionFloatData.
	 */
	public void setOtherNutritionCarbs(Object value) {
		setOtherNutritionData(jsonKeys.CARBOHYDRATE, value);
	}

	/**
	 * Returns -1 when the stored time is missing or not a whole number; the parse error is logged,
	 * not thrown.
	 */
	public long getMealTime() {
		String mealTimeStr = getValue(MEAL_TIME);
		long mealTime = -1;
		try {
			mealTime = Long.parseLong(mealTimeStr);
		} catch (Exception e) {
			MTDebug.log("Error in parsing meal time " + mealTimeStr);
		}
		return mealTime;
	}

	public void setMealTime(long mealTime) {
		setValue(MEAL_TIME, mealTime);
	}

	public EstimateCarb getEstimateCarb() {
		EstimateCarb estimateCarb = null;
		String estimateCarbString = getValue(jsonKeys.ESTIMATE_CARB);
		if (!TextUtils.isEmpty(estimateCarbString))
			estimateCarb = EstimateCarb.getEstimateCarb(estimateCarbString);
		return estimateCarb;
	}

	/**
	 * Null is passed on to setValue in place of an id; removeEstimateCarb deletes the entry
	 * through removeValue instead.
	 */
	public void setEstimateCarb(EstimateCarb estimateCarb) {
		setValue(jsonKeys.ESTIMATE_CARB, estimateCarb == null ? null
				: estimateCarb.getId());
	}

	public void removeEstimateCarb() {
		removeValue(jsonKeys.ESTIMATE_CARB);
	}

	/**
	 * Falls back to the food items when the nested carbs are 0, the -1 absent marker or NaN, since
	 * !(carbs > 0f) is true for each; e.g. nothing nested with foods of 20 and 15 carbs gives 35.
	 */
	public float getCarbsAsFloat() {

		float carbs = getOtherNutritionCarbs();
		if (!(carbs > 0f)) {
			MTDebug.log("Carbs from ss is 0 or null.  Try to calculate from mdd");
			carbs = getCarbsFromFoods();
		}
		return carbs;
	}

	/**
	 * True whenever a nested carbohydrate value exists, including the 0 that deleteSSCarbs writes;
	 * only the -1 absent marker gives false.
	 */
	public boolean isSSCarbs() {
		// check if carbs are from ss or user
		return (getOtherNutritionCarbs() >= 0f) ? true : false;
	}

	/**
	 * Counts only items that parsed, because getFoodItems skips broken entries.
	 */
	public boolean hasFood() {
		List<MTFoodItem> list = getFoodItems();
		return (list != null && list.size() != 0) ? true : false;
	}

	/**
	 * Sums getTotalCarbs over the parsed items; 0 when there are none.
	 */
	public float getCarbsFromFoods() {

		float carbs = 0;
		List<MTFoodItem> foodItems = getFoodItems();
		if (foodItems != null && foodItems.size() != 0) {
			for (MTFoodItem foodItem : foodItems)
				carbs += foodItem.getTotalCarbs();
		}
		return carbs;
	}

	/**
	 * Writes 0 rather than removing the entry, then starts the inherited background save.
	 */
	public void deleteSSCarbs() {
		setOtherNutritionCarbs(0);
		saveInBackground();
	}

	/**
	 * Each food with a server id of 0 is created on the server first, and the resulting id is
	 * copied into the item's foodRenbenexId. Items with no food are skipped. The items are written
	 * back even if a food failed, but super.save() runs only when every food ended with a non-zero
	 * id, so a failure leaves the record unsaved without throwing.
	 */
	@Override
	public void save() throws MHHapiException {
		boolean isSuccess = true;
		MTFood food = null;

		List<MTFoodItem> foodItems = getFoodItems();
		for (MTFoodItem foodItem : foodItems) {
			food = foodItem.getFood();
			if (food != null) {
				// save this food on server
				if (food.getRenbenexId() == 0)
					food = MTCreateFoodHelper.saveFoodOnServer(food);

				// check if food was saved
				if (food.getRenbenexId() == 0)
					isSuccess = false;
				else
					foodItem.foodRenbenexId = food.getRenbenexId();
			}
		}
		setFoodItems(foodItems);

		if (isSuccess)
			super.save();

	}

	/**
	 * Builds new MTFoodItem objects on every call; a missing array gives an empty list, and
	 * entries that fail to parse are skipped after printing the stack trace, so the next
	 * setFoodItems drops them.
	 */
	public List<MTFoodItem> getFoodItems() {
		JSONObject jsonObject = getValueAsJSON();
		JSONArray jsonArray = jsonObject.optJSONArray(FOOD_ITEMS);

		List<MTFoodItem> foodItems = new ArrayList<MTFoodItem>();
		if (jsonArray != null) {
			int size = jsonArray.length();
			for (int index = 0; index < size; index++)
				try {
					foodItems.add(new MTFoodItem(jsonArray.getJSONObject(index)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return foodItems;
	}

	/**
	 * Replaces the whole foods array with the items' JSON in list order; foodItems must not be
	 * null.
	 */
	public void setFoodItems(List<MTFoodItem> foodItems) {

		JSONArray jsonArray = new JSONArray();
		for (MTFoodItem foodItem : foodItems) {
			JSONObject item = foodItem.toJSONObject();
			jsonArray.put(item);
		}
		setValue(FOOD_ITEMS, jsonArray);
	}

	/**
	 * A null item is ignored; otherwise it is appended after the stored items.
	 */
	public void addFoodItem(MTFoodItem foodItem) {
		if (foodItem != null) {
			List<MTFoodItem> list = new ArrayList<MTFoodItem>();
			list.add(foodItem);
			addFoodItems(list);
		}
	}

	/**
	 * Appends without checking for duplicates, then rewrites the whole array.
	 */
	public void addFoodItems(List<MTFoodItem> foodItems) {
		if (foodItems != null) {
			List<MTFoodItem> list = getFoodItems();
			for (MTFoodItem item : foodItems)
				list.add(item);
			setFoodItems(list);
		}
	}

	/**
	 * Removes only the first item equal to food under MTFoodItem.equals; the break stops iteration
	 * right after the removal, which keeps the for-each loop from failing on the changed list.
	 * With no match the unchanged list is still written back.
	 */
	public void removeFoodItem(MTFoodItem food) {
		List<MTFoodItem> listSavedFoodItems = getFoodItems();
		for (MTFoodItem foodItem : listSavedFoodItems) {
			if (foodItem.equals(food)) {
				listSavedFoodItems.remove(foodItem);
				break;
			}
		}
		setFoodItems(listSavedFoodItems);
	}

	/**
	 * The updated item ends up last in the list; if no equal item existed it is simply added.
	 */
	public void updateFoodItem(MTFoodItem foodItem) {
		removeFoodItem(foodItem);
		addFoodItem(foodItem);
	}

	public MealSize getMealSize() {
		MealSize entreeSize = null;
		String entreeSizeString = getValue(MEAL_SIZE);
		if (!TextUtils.isEmpty(entreeSizeString)) {
			entreeSize = MealSize.getMealSize(entreeSizeString);
		}
		return entreeSize;
	}

	/**
	 * entreeSize must not be null.
	 */
	public void setMealSize(MealSize entreeSize) {
		setValue(MEAL_SIZE, entreeSize.getId());
	}

	public enum MealSize {
		SMALL(meal_size_keys.small), MEDIUM(meal_size_keys.medium), LARGE(
				meal_size_keys.large), NONE(meal_size_keys.none);

		private String mealSize;

		private MealSize(String mealSize) {
			this.mealSize = mealSize;
		}

		/**
		 * Matches ignoring case, and any other non-empty text maps to NONE, e.g. "Huge" gives
		 * NONE, while empty text gives null.
		 */
		public static MealSize getMealSize(String sizeString) {
			if (TextUtils.isEmpty(sizeString))
				return null;
			else
				return (sizeString.equalsIgnoreCase(SMALL.getId())) ? SMALL
						: (sizeString.equalsIgnoreCase(MEDIUM.getId())) ? MEDIUM
								: (sizeString.equalsIgnoreCase(LARGE.getId())) ? LARGE
										: NONE;
		}

		public String getId() {
			return mealSize;
		}

		public String getName() {
			return mealSize;
		}
	}

	public enum MealType {
		BREAKFAST(jsonKeys.meal_type_keys.breakfast), LUNCH(
				jsonKeys.meal_type_keys.lunch), DINNER(
				jsonKeys.meal_type_keys.dinner), SNACK(
				jsonKeys.meal_type_keys.snack);

		private String typeId;

		private MealType(String typeId) {
			this.typeId = typeId;
		}

		/**
		 * Exact, case-sensitive match on the id; unknown text gives null.
		 */
		public static MealType getMealType(String typeString) {
			MealType mealType = null;
			if (!TextUtils.isEmpty(typeString)) {
				if (typeString.equals(BREAKFAST.getId()))
					mealType = BREAKFAST;
				else if (typeString.equals(LUNCH.getId()))
					mealType = LUNCH;
				else if (typeString.equals(DINNER.getId()))
					mealType = DINNER;
				else if (typeString.equals(SNACK.getId()))
					mealType = SNACK;
			}
			return mealType;
		}

		public String getId() {
			return typeId;
		}

		public String getName() {
			return typeId;
		}
	}

	public enum WithWhom {
		/**
		 * These strings are both the stored ids and what getWithWhom compares against, so changing
		 * one stops older records from matching.
		 */
		NO_ONE("No one"), FAMILY("Family"), FRIENDS("Friend(s)"), CO_WORKERS(
				"Co-worker(s)"), OTHER("Other");

		private String withWhom;

		private WithWhom(String withWhom) {
			this.withWhom = withWhom;
		}

		public static WithWhom getWithWhom(String withWhomString) {
			WithWhom with_whom = null;
			if (!TextUtils.isEmpty(withWhomString)) {
				if (withWhomString.equals(NO_ONE.getId()))
					with_whom = NO_ONE;
				else if (withWhomString.equals(FAMILY.getId()))
					with_whom = FAMILY;
				else if (withWhomString.equals(FRIENDS.getId()))
					with_whom = FRIENDS;
				else if (withWhomString.equals(CO_WORKERS.getId()))
					with_whom = CO_WORKERS;
				else if (withWhomString.equals(OTHER.getId()))
					with_whom = OTHER;
			}
			return with_whom;
		}

		public String getId() {
			return withWhom;
		}

	}

	public enum EstimateCarb {
		LOW(jsonKeys.carb_estimate_keys.low), MEDIUM(
				jsonKeys.carb_estimate_keys.medium), HIGH(
				jsonKeys.carb_estimate_keys.high);

		private String estimateCarbId;

		private EstimateCarb(String carbId) {
			estimateCarbId = carbId;
		}

		/**
		 * Exact match on the lowercase ids; unknown text gives null.
		 */
		public static EstimateCarb getEstimateCarb(String estimateCarbString) {
			EstimateCarb estimateCarb = null;
			if (!TextUtils.isEmpty(estimateCarbString)) {
				if (estimateCarbString.equals(LOW.getId()))
					estimateCarb = LOW;
				else if (estimateCarbString.equals(MEDIUM.getId()))
					estimateCarb = MEDIUM;
				else if (estimateCarbString.equals(HIGH.getId()))
					estimateCarb = HIGH;
			}
			return estimateCarb;
		}

		public String getId() {
			return estimateCarbId;
		}

		public String getName() {
			return estimateCarbId;
		}
	}

	public enum Where {
		HOME("Home"), WORK("Work"), SCHOOL("School"), RESTAURANT("Restaurant"), OTHER(
				"Other");

		private String where;

		private Where(String where) {
			this.where = where;
		}

		/**
		 * Exact, case-sensitive match; unknown text gives null.
		 */
		public static Where getWhere(String whereString) {
			Where where = null;
			if (!TextUtils.isEmpty(whereString)) {
				if (whereString.equals(HOME.getId()))
					where = HOME;
				else if (whereString.equals(WORK.getId()))
					where = WORK;
				else if (whereString.equals(SCHOOL.getId()))
					where = SCHOOL;
				else if (whereString.equals(RESTAURANT.getId()))
					where = RESTAURANT;
				else if (whereString.equals(OTHER.getId()))
					where = OTHER;
			}
			return where;
		}

		public String getId() {
			return where;
		}

	}
}
