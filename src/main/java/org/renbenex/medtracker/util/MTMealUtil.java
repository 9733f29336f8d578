/*
 * Converts food data between search-result JSON, database rows and in-memory MTFood and MTFoodItem
 * lists. It also scales nutrient values to a serving, maps stored strings to meal enums and totals
 * calories across meals. Every method is static and no state is kept. Search JSON passes through
 * addFoods and getFoodFromJSON into source-tagged foods. Foods are written with
 * getFoodContentValues and read back with getFoods, where each row holds the full food JSON plus
 * columns read separately. getFoodItems then turns foods into items with a default serving and
 * amount.
 */
package org.renbenex.medtracker.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.dataentry.model.MTMealData.MealType;
import org.renbenex.medtracker.dataentry.model.MTMealData.Where;
import org.renbenex.medtracker.dataentry.model.MTMealData.WithWhom;
import org.renbenex.medtracker.food.MTFood;
import org.renbenex.medtracker.food.MTFood.MTFoodBuilder;
import org.renbenex.medtracker.food.MTFoodItem;
import org.renbenex.medtracker.food.MTFoodServing;

public class MTMealUtil {
  /**
   * A null object gives an empty list, but an object whose three arrays are all missing or empty
   * gives null, so callers must handle both. A JSONException is printed, and the foods added
   * before it are returned.
   */
  public static List<MTFood> getFoodsFromSearch(JSONObject foodsJSONObject) {
    List<MTFood> foods = new ArrayList<MTFood>();
    if (null != foodsJSONObject) {
      try {
        JSONArray mhApprovedFoodsArray = foodsJSONObject.optJSONArray("mh_approved_foods");
        JSONArray usersFoodArray = foodsJSONObject.optJSONArray("user_foods");
        JSONArray myFoodsArray = foodsJSONObject.optJSONArray("my_foods");
        if ((null != mhApprovedFoodsArray && mhApprovedFoodsArray.length() != 0)
            || (null != usersFoodArray && usersFoodArray.length() != 0)
            || (null != myFoodsArray && myFoodsArray.length() != 0)) {
          // The call order fixes the list order: the user's own foods, then approved foods, then
          // other users' foods, each tagged with its array key as source.
          addFoods(foods, myFoodsArray, "my_foods");
          addFoods(foods, mhApprovedFoodsArray, "mh_approved_foods");
          addFoods(foods, usersFoodArray, "user_foods");
        } else {
          foods = null;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
    return foods;
  }

  /**
   * _id is put only for a positive client id, so an unsaved food yields values with no explicit
   * row id; the food column holds the whole food as JSON for getFoods to parse.
   */
  public static ContentValues getFoodContentValues(MTFood food) {
    ContentValues cv = new ContentValues();
    if (food.getClientId() > 0) {
      cv.put("_id", food.getClientId());
    }
    cv.put("renbenex_id", food.getRenbenexId());
    cv.put("name", food.getName());
    cv.put("food", food.toJSONObject().toString());
    cv.put("serving_id", food.getRecentServingId());
    cv.put("amount", food.getRecentAmount());
    return cv;
  }

  /**
   * Reads every row and then closes the cursor, so the caller must not use it afterwards; a null
   * cursor gives an empty list.
   */
  public static List<MTFood> getFoods(Cursor foodsCursor) {
    List<MTFood> foods = new ArrayList<MTFood>();
    if (null != foodsCursor) {
      if (foodsCursor.moveToFirst()) {
        do {
          String foodJSONString = foodsCursor.getString(foodsCursor
              .getColumnIndex("food"));

          MTFoodBuilder builder = new MTFoodBuilder();
          try {
            // A parse failure is only printed, and the row's column values are still set below.
            builder.build(new JSONObject(foodJSONString));
          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Ids, access count and the most recent serving and amount come from their own columns
          // rather than from the stored JSON.
          builder.clientId(foodsCursor.getLong(foodsCursor.getColumnIndex("_id")));
          builder.renbenexId(foodsCursor
              .getLong(foodsCursor.getColumnIndex("renbenex_id")));
          builder.accessCount(foodsCursor.getLong(foodsCursor
              .getColumnIndex("access_count")));
          builder.recentAmount(foodsCursor.getDouble(foodsCursor
              .getColumnIndex("amount")));
          builder.recentServingId(foodsCursor.getLong(foodsCursor
              .getColumnIndex("serving_id")));
          MTFood food = builder.build();
          foods.add(food);

        } while (foodsCursor.moveToNext());
      }
      foodsCursor.close();
    }

    return foods;
  }

  /**
   * A null list gives an empty list. A serving id below 1 is replaced by the renbenex id of the
   * first listed serving, when there is one.
   */
  public static List<MTFoodItem> getFoodItems(List<MTFood> foods) {
    List<MTFoodItem> foodItems = new ArrayList<MTFoodItem>();

    if (null != foods) {
      for (MTFood food : foods) {
        MTFoodItem foodItem = new MTFoodItem(food);
        // Fall back to the first serving when none is set
        if (foodItem.servingId < 1 && food.getServings() != null && food.getServings().size() > 0) {
          foodItem.servingId = food.getServings().get(0).getRenbenexId();
        }

        MTFoodServing foodServing = foodItem.getFoodServing();
        double amount = 0;
        // The amount becomes the resolved serving's own amount, e.g. a serving with amount 2 gives
        // 2; with no serving the amount is 1.
        if (foodServing != null) {
          foodItem.amount = (amount > 0) ? amount
              : foodServing.getAmount();
        } else {
          foodItem.amount = (amount > 0) ? amount
              : 1;
        }
        foodItems.add(foodItem);
      }
    }
    return foodItems;

  }

  /**
   * Appends one result per element, and a null array adds nothing; an element without a food
   * object yields null, which is appended as it is.
   */
  private static void addFoods(List<MTFood> foods, JSONArray foodsArray, String source)
      throws JSONException {
    int length = 0;
    if (null != foodsArray) {
      length = foodsArray.length();
    }
    JSONObject foodWithServingsJSON = null;
    for (int i = 0; i < length; i++) {
      foodWithServingsJSON = foodsArray.getJSONObject(i);
      MTFood food = getFoodFromJSON(foodWithServingsJSON, 0, 0, source);
      foods.add(food);
    }
  }

  /**
   * Returns null unless the wrapper holds a nested food object; otherwise the whole wrapper, not
   * only the nested object, goes to the builder.
   */
  public static MTFood getFoodFromJSON(JSONObject foodWithServingsJSON, long servingId,
      double amount, String foodSource) {
    JSONObject foodObject = foodWithServingsJSON.optJSONObject("food");
    if (null == foodObject) {
      return null;
    } else {
      MTFood food = new MTFoodBuilder().build(foodWithServingsJSON);
      food.setSource(foodSource);
      return food;
    }
  }

  /**
   * Example: equivalent 50 and serving amount 2 give a multiplier of 50 / (100 * 2) = 0.25, so
   * foodAmount 2 and nutrientValue 10 yield 2 * 10 * 0.25 = 5.
   */
  public static double getNutrientQuantity(MTFoodServing serving, double foodAmount,
      double nutrientValue) {
    double equivalent = 0, servingAmount = 0;
    if (null != serving) {
      equivalent = serving.getEquivalent();
      servingAmount = serving.getAmount();
    }
    double multiplier = getServingMultiplier(serving, equivalent, servingAmount);
    return foodAmount * nutrientValue * multiplier;
  }

  /**
   * A null serving gives 0.01, treating the value as per 100 units; a non-positive equivalent or
   * amount gives 1, leaving the value unscaled; otherwise equivalent / (100 * servingAmount).
   */
  public static double getServingMultiplier(MTFoodServing foodServing, double equivalent,
      double servingAmount) {
    double multiplier = 0.01;
    if (foodServing == null) {

    } else if (equivalent <= 0 || servingAmount <= 0) {
      multiplier = 1;
    } else {
      multiplier = equivalent / (100 * servingAmount);
    }
    return multiplier;
  }

  /**
   * Null becomes an empty string so equalsIgnoreCase is never called on null; the match ignores
   * case, and a value equal to none of the three ids yields SNACK.
   */
  public static MealType getMealType(String mealType) {
    if (TextUtils.isEmpty(mealType))
      mealType = "";

    if (mealType.equalsIgnoreCase(MealType.BREAKFAST.getId())) {
      return MealType.BREAKFAST;
    } else if (mealType.equalsIgnoreCase(MealType.LUNCH.getId())) {
      return MealType.LUNCH;
    } else if (mealType.equalsIgnoreCase(MealType.DINNER.getId())) {
      return MealType.DINNER;
    } else {
      return MealType.SNACK;
    }
  }

  public static String[] getMealTypeInString() {
    ArrayList<String> mealTypeInList = new ArrayList<String>();
    for (MealType type : MealType.values()) {
      mealTypeInList.add(type.getId());
    }
    String[] results = new String[mealTypeInList.size()];
    results = mealTypeInList.toArray(results);
    return results;
  }

  /**
   * Same pattern as getMealType, with OTHER for anything unmatched.
   */
  public static Where getWhere(String where) {
    if (TextUtils.isEmpty(where))
      where = "";

    if (where.equalsIgnoreCase(Where.HOME.getId())) {
      return Where.HOME;
    } else if (where.equalsIgnoreCase(Where.WORK.getId())) {
      return Where.WORK;
    } else if (where.equalsIgnoreCase(Where.SCHOOL.getId())) {
      return Where.SCHOOL;
    } else if (where.equalsIgnoreCase(Where.RESTAURANT.getId())) {
      return Where.RESTAURANT;
    } else {
      return Where.OTHER;
    }
  }

  public static WithWhom getWithWhom(String withWhom) {
    if (TextUtils.isEmpty(withWhom))
      withWhom = "";

    if (withWhom.equalsIgnoreCase(WithWhom.NO_ONE.getId())) {
      return WithWhom.NO_ONE;
    } else if (withWhom.equalsIgnoreCase(WithWhom.FAMILY.getId())) {
      return WithWhom.FAMILY;
    } else if (withWhom.equalsIgnoreCase(WithWhom.FRIENDS.getId())) {
      return WithWhom.FRIENDS;
    } else if (withWhom.equalsIgnoreCase(WithWhom.CO_WORKERS.getId())) {
      return WithWhom.CO_WORKERS;
    } else {
      return WithWhom.OTHER;
    }
  }

  /**
   * Returns the first meal with the same enum constant, or null when none matches.
   */
  public static MTMealData getMealOfType(List<MTMealData> meals, MealType type) {
    MTMealData data = null;
    for (MTMealData mealData : meals) {
      if (mealData.getMealType() == type) {
        data = mealData;
        break;
      }
    }
    return data;
  }

  /**
   * Totals each item's calories plus each meal's user-entered calories, and separately protein and
   * carbohydrate at 4 and fat at 9 per unit. The accumulators are ints, so each += truncates the
   * running sum: protein quantities of 2.6 twice add 10.4 each time, giving 10 and then (int)(10 +
   * 10.4) = 20.
   */
  public static MTCalories getConsumedCaloriesForMeals(List<MTMealData> meals) {
    int mSummaryFoodCalories = 0;
    int mCaloriesFromCarbs = 0;
    int mCaloriesFromFat = 0;
    int mCaloriesFromProtein = 0;
    final int mealsSize = meals != null ? meals.size() : 0;
    for (int i = 0; i < mealsSize; i++) {
      MTMealData meal = meals.get(i);
      double caloriesInMeal = 0;
      final int foodItemCount = meal != null && meal.getFoodItems() != null ? meal.getFoodItems()
          .size() : 0;
      if (foodItemCount > 0) {
        List<MTFoodItem> foodItems = meal.getFoodItems();
        for (int j = 0; j < foodItemCount; j++) {
          MTFoodItem foodItem = foodItems.get(j);
          if (foodItem != null && foodItem.getFood() != null) {
            mCaloriesFromProtein += 4
                * foodItem.getNutrientQuantity(foodItem.getFood().getProtein());
            mCaloriesFromCarbs += 4
                * foodItem.getNutrientQuantity(foodItem.getFood().getTotalCarbohydrate());
            mCaloriesFromFat += 9
                * foodItem.getNutrientQuantity(foodItem.getFood().getTotalFat());
            double caloriesInFood = foodItem.getNutrientQuantity(foodItem.getFood().getCalories());
            caloriesInMeal += caloriesInFood;
          }
        }
      }
      // A negative entry counts as 0; the double meal total is truncated when added to the int
      // sum, e.g. 250.7 adds 250.
      caloriesInMeal += meal.getUserInputCalories() < 0 ? 0 : meal
          .getUserInputCalories();
      mSummaryFoodCalories += caloriesInMeal;
    }
    MTCalories calories = new MTCalories();
    calories.mTotalCalories = mSummaryFoodCalories;
    calories.mCarbCalories = mCaloriesFromCarbs;
    calories.mFatCalories = mCaloriesFromFat;
    calories.mProteinCalories = mCaloriesFromProtein;
    return calories;
  }

  /**
   * Its fields are private but are written directly by getConsumedCaloriesForMeals, so outside
   * code can only read them.
   */
  static public class MTCalories {
    private int mTotalCalories;
    private int mCarbCalories;
    private int mFatCalories;
    private int mProteinCalories;

    public int getTotalCalories() {
      return mTotalCalories;
    }

    public int getCaloriesFromCarbs() {
      return mCarbCalories;
    }

    public int getCaloriesFromFat() {
      return mFatCalories;
    }

    public int getCaloriesFromProtein() {
      return mProteinCalories;
    }
  }
}
