/*
 * Reads and writes health records, meals, exercises, weight goals and foods, combining the
 * health-data query layer it extends with a food content provider and a food server client. Meals
 * are rebuilt from stored health records, and the foods they reference are then fetched from the
 * server and from the local provider by id. Food rows are queried and saved through the provider.
 * Foods returned by getFoodItems, fetched from the server or newly inserted are also placed in two
 * in-memory maps on a lazily created singleton, so getFoodForIDs can find them by either id.
 * Synchronous methods hit the database or network directly, while the listener variants run the
 * same work in background tasks or health-data callbacks and call the listener only when it isn't
 * null.
 */
package org.renbenex.medtracker.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dataentry.model.MTMealData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.food.MTFood;
import org.renbenex.medtracker.food.MTFoodItem;
import org.renbenex.medtracker.hd.MTExerciseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTFoodClient;
import org.renbenex.medtracker.model.MTExercise;
import org.renbenex.medtracker.model.MTWeightGoal;
import org.renbenex.medtracker.provider.MTFoodProvider;
import org.renbenex.medtracker.service.MTFoodSaveFoodsIntentService;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * The caches are keyed by boxed Long ids in HashMaps, which this lint suppression allows in place
 * of sparse arrays.
 */
@SuppressLint("UseSparseArrays")
public class MTFoodDAO extends MTQuery implements MTC.postHapiData {

	/**
	 * Created on the first getInstance call and reused afterwards; the static cacheFoods reaches
	 * the caches through it.
	 */
	private static MTFoodDAO dao = null;

	/**
	 * Foods indexed by renbenex id, filled by cacheFoods and read by getFoodForIDs.
	 */
	private Map<Long, MTFood> mRenbenexFoodMap = new HashMap<Long, MTFood>();
	/**
	 * Foods indexed by local client id (the provider's _id), filled alongside the renbenex map.
	 */
	private Map<Long, MTFood> mClientFoodMap = new HashMap<Long, MTFood>();

	public static MTFoodDAO getInstance() {
		if(dao == null) {
			dao = new MTFoodDAO();
		}
		return dao;
	}

	public interface MTExerciseDataListener {
		public void onExerciseData(MTExerciseData data);
	}

	public interface MTExerciseDataListListener {
		public void onExerciseData(List<MTExerciseData> data);
	}

	/**
	 * Covers one whole local day: it starts at local midnight of date and ends one millisecond
	 * before the next midnight, so a date at 15:00 yields 00:00:00.000 through 23:59:59.999 of
	 * that day.
	 */
	public static void getExerciseItems(Date date, final MTExerciseDataListListener listener) {
		Calendar startDate = MTDateUtil.getLocalMidnight(date);
		Calendar endDate = Calendar.getInstance();
		endDate.setTimeInMillis(startDate.getTimeInMillis());
		endDate.add(Calendar.DATE, 1);
		endDate.add(Calendar.MILLISECOND, -1);
		getExerciseItems(startDate.getTime(), endDate.getTime(), listener);
	}

	/**
	 * Exercise field keys come from the "Exercises" definitions, and getAllHealthData delivers the
	 * matching records to the callback, which converts them to exercise data before calling the
	 * listener.
	 */
	public static void getExerciseItems(Date startDate, Date endDate, final MTExerciseDataListListener listener) {
		List<String> exerciseDefs = MHDataDefManager.getInstance().getFieldKeys("Exercises");
		getAllHealthData(exerciseDefs, startDate, endDate, new MTQuery.MTHealthDataListListener() {

			@Override
			public void onHealtHData(List<MTHealthData> data, boolean new_data) {
				if(listener != null) {
					listener.onExerciseData(DBQuery.getExercisesFromHealthData(data));
				}
			}
		});
	}

	/**
	 * Synchronous single-day form; it queries the same exercise keys directly through DBQuery.
	 */
	public static List<MTExerciseData> getExerciseItems(Date date) {
		List<String> exerciseDefs = MHDataDefManager.getInstance().getFieldKeys("Exercises");
		return DBQuery.getExercisesFromHealthData(DBQuery.queryAll(exerciseDefs, date));
	}

    public static List<MTExerciseData> getRecentExerciseItems(Date startDate, Date endDate) {
        List<String> exerciseDefs = MHDataDefManager.getInstance().getFieldKeys("Exercises");
        return DBQuery.getExercisesFromHealthData(DBQuery.queryAll(exerciseDefs, startDate, endDate));
    }

	public static MTHealthData getMostRecentWeight(Date date) {
		MTHealthData weightData = DBQuery.queryLatest("Weight", date);
		return weightData;
	}

    public static MTHealthData getClosestAvailableWeight(Date date) {
        MTHealthData weightData = DBQuery.queryClosest("Weight", date);
        return weightData;
    }


	public static List<MTHealthData> getWeightInDateRange(Date startDate, Date endDate) {
		return DBQuery.queryAll("Weight", startDate, endDate);
	}

	/**
	 * The new_data flag from getAllHealthData is passed through unchanged beside the chosen
	 * record.
	 */
	public static void getMostRecentWeight(Date startDate, Date endDate, final MTHealthDataListener listener) {
		getAllHealthData("Weight", startDate, endDate, new MTHealthDataListListener() {

			@Override
			public void onHealtHData(List<MTHealthData> data, boolean new_data) {
				if(listener != null) {
					listener.onHealthData(getMostRecentWeightDataFromDataOrderedByDateTime(data), new_data);
				}
			}
		});
	}

	/**
	 * Takes the last element as the most recent, so callers must pass records in ascending time
	 * order. Null or empty input gives null.
	 */
	private static MTHealthData getMostRecentWeightDataFromDataOrderedByDateTime(List<MTHealthData> dataList) {
		if(dataList == null || dataList.size() == 0 || dataList.size() == 0) {
			return null;
		}
		return dataList.get(dataList.size() -1);
	}

    /**
     * Food list lookups made by id lists and by the recent, frequent and your-foods queries run
     * through here. Rows come back sorted by access_count, highest first. They are cached in both
     * maps and then wrapped as food items.
     */
    private static List<MTFoodItem> getFoodItems(String selection, String[] selectionArgs) {
        Cursor cursor = MTApp.getContext().getContentResolver().query(MTFoodProvider.getURIFoodData(), null, selection, selectionArgs, "access_count DESC");
        List<MTFood> foods = MTMealUtil.getFoods(cursor);
        cacheFoods(foods);
        return MTMealUtil.getFoodItems(foods);
    }

	public static List<MTFoodItem> getLocalFoodItemsForClientIds(List<Long> foodClientIds) {
		return getFoodItemsWithIds(foodClientIds, "_id");
	}

	public static List<MTFoodItem> getLocalFoodItemsForRenbenexIds(List<Long> foodRenbenexIds) {
		return getFoodItemsWithIds(foodRenbenexIds, "renbenex_id");
	}

	/**
	 * Non-positive ids are skipped when building the IN clause. For example, ids [5, 0, 9] give
	 * "renbenex_id in (?, ?)" with args ["5", "9"]. A null or empty list returns an empty list
	 * without querying.
	 */
	private static List<MTFoodItem> getFoodItemsWithIds(List<Long> foodIds, String idColumnName) {
		String selection = "";
		List<MTFoodItem> foodItems = null;
		ArrayList<String> args = new ArrayList<String>();
		if(foodIds == null || foodIds.size() == 0) {
			foodItems =  new ArrayList<MTFoodItem>();
		} else {
			int size = foodIds.size();
			selection = idColumnName + " in (";
			for (int i = 0; i < size; i++) {
				if(foodIds.get(i) > 0) {
					if(args.size() == 0 ) {
						selection = selection + "?";
					} else {
						selection = selection  + ", ?";
					}
					args.add(String.valueOf(foodIds.get(i)));
				}
			}
			selection = selection  + ")";
			// Convert the args to a string array
			Object[] argsArray = args.toArray();
			String[] selectionArgs = Arrays.copyOf(argsArray, argsArray.length, String[].class);
            foodItems = getFoodItems(selection, selectionArgs);
		}
		return foodItems;
	}

	public static interface MTMealListener {
		public void onMealsResult(List<MTMealData> meals);
	}

	/**
	 * The health-data callback may deliver data more than once. Each delivery starts its own
	 * background task, because the conversion queries the provider and calls the food server.
	 */
	public static void getMeals(Date startDate, Date endDate, final MTMealListener listener) {
		getAllHealthData("Meal", startDate, endDate, new MTHealthDataListListener() {

			@Override
			public void onHealtHData(final List<MTHealthData> data, boolean new_data) {
				if(listener != null) {
					 new MHAsyncTask<List<MTMealData>>() {
						 @Override
						public List<MTMealData> doInBackground() {
							 return getMealsFromHealthData(data);
						 }

						 @Override
						public void onPostExecute(List<MTMealData> meals) {
							listener.onMealsResult(meals);
						}
					}.execute();
				}
			}
		});
	}

	/**
	 * Runs the synchronous single-day getMeals off the calling thread and hands the result to the
	 * listener.
	 */
	public static void getMeals(final Date date, final MTMealListener listener) {
		new MHAsyncTask<List<MTMealData>>() {
			@Override
			public List<MTMealData> doInBackground() {
				return getMeals(date);
			}

			@Override
			public void onPostExecute(List<MTMealData> meals) {
				if(listener != null) {
					listener.onMealsResult(meals);
				}
			}
		}.execute();
	}

	public static List<MTMealData> getMeals(Date date) {
		List<MTHealthData> healthData = DBQuery.queryAll("Meal", date);
		return getMealsFromHealthData(healthData);
	}

	public static List<MTMealData> queryAllMeals(Date date) {
		return getMealsFromHealthData(DBQuery.queryAll("Meal", date));
	}

	public static List<MTMealData> queryAllMealsInDateRange(Date startDate, Date endDate) {
		return getMealsFromHealthData(DBQuery.queryAll("Meal", startDate, endDate));
	}

	/**
	 * Wraps the record in a one-element list. If its JSON doesn't parse, the list is empty and
	 * get(0) throws IndexOutOfBoundsException.
	 */
	public static MTMealData getMealFromHealthData(MTHealthData healthData) {
		List<MTMealData> mealsData = getMealsFromHealthData(Arrays.asList(healthData));
		return mealsData.get(0);
	}

	/**
	 * Each record is parsed into a meal, and the food ids it uses are collected per id kind. The
	 * foods are then fetched from the server by renbenex id and read from the provider by both id
	 * kinds. Records whose JSON fails to parse are logged and left out of the result.
	 */
	public static List<MTMealData> getMealsFromHealthData(List<MTHealthData> dataList) {

		MTDebug.log("MEALS: " + dataList);

		List<MTMealData> mealsList = new ArrayList<MTMealData>();

		Map<Long, MTFood> foodsMapWithRenbenexIds = new HashMap<Long, MTFood>();
		Map<Long,  MTFood> foodsMapWithClientIds = new HashMap<Long,  MTFood>();

		for (MTHealthData hd : dataList) {
			try {
				MTMealData meal = new MTMealData(hd.toJSONObject());
				mealsList.add(meal);

				List<MTFoodItem> foodItems = meal.getFoodItems();
				if(foodItems != null) {
					for (MTFoodItem foodItem : foodItems) {
						// Each food goes to exactly one map: renbenex id when positive, otherwise
						// client id. The maps act as sets here, so a food used in several meals is
						// looked up once.
						if(foodItem.foodRenbenexId > 0) {
							foodsMapWithRenbenexIds.put(foodItem.foodRenbenexId, null);
						} else {
							foodsMapWithClientIds.put(foodItem.foodClientId, null);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// getIdList empties both maps. They are refilled below only with foods the provider
		// actually has.
		List<Long> foodRenbenexIds = getIdList(foodsMapWithRenbenexIds);
		List<Long> foodClientIds = getIdList(foodsMapWithClientIds);

		// Called for its caching: foods the server returns for these ids are put into the
		// in-memory maps before the local lookups run.
		MTFoodDAO.getFoodsFromServerWithRenbenexIds(foodRenbenexIds);

		// After this loop the renbenex map holds a food object for each id found locally. Ids
		// without a local row stay absent.
		List<MTFoodItem> foodItemsFromDBWithRenbenexIds = getLocalFoodItemsForRenbenexIds(foodRenbenexIds);
		for (MTFoodItem foodItem : foodItemsFromDBWithRenbenexIds) {
			foodsMapWithRenbenexIds.put(foodItem.foodRenbenexId, foodItem.getFood());
		}

		List<MTFoodItem> foodItemsFromDBWithClientIds = getLocalFoodItemsForClientIds(foodClientIds);
		for (MTFoodItem foodItem : foodItemsFromDBWithClientIds) {
			foodsMapWithClientIds.put(foodItem.foodClientId, foodItem.getFood());
		}

		for (MTMealData meal : mealsList) {
			List<MTFoodItem> foodItems = meal.getFoodItems();
			if(foodItems != null) {
				for (MTFoodItem foodItem : foodItems) {
					if(foodItem.foodRenbenexId > 0) {
					}
				}
			}
		}

		return mealsList;
	}

	/**
	 * Copies the keys into a list and removes each entry as it goes, so the map passed in is empty
	 * afterwards. The order follows the HashMap's iteration order.
	 */
	private static List<Long>  getIdList(Map<Long, MTFood> foodsMap) {
		Iterator<Map.Entry<Long, MTFood>> entryIterator = foodsMap.entrySet().iterator();
		List<Long> foodIds = new ArrayList<Long>();
		while (entryIterator.hasNext()) {
			Map.Entry<Long, MTFood> foodEntry = entryIterator.next();
			foodIds.add(foodEntry.getKey());
			entryIterator.remove();
		}
		return foodIds;
	}

	/**
	 * Updates only when renbenex_id is present and positive; true when at least one row changed.
	 */
	private static boolean updateFoodWithRenbenexId(ContentValues cv) {
		boolean updated = false;
		if(cv.containsKey("renbenex_id")) {
			if(cv.getAsLong("renbenex_id") > 0) {
				int updateCount = MTApp.getContext().getContentResolver().update(MTFoodProvider.getURIFoodData(), cv, "renbenex_id=?", new String[]{String.valueOf(cv.getAsLong("renbenex_id"))});
				if(updateCount > 0) {
					updated = true;
				}
			}
		}
		return updated;
	}

	/**
	 * Same rule as the renbenex_id update, keyed on the local _id.
	 */
	private static boolean updateFoodWithInAppId(ContentValues cv) {
		boolean updated = false;
		if(cv.containsKey("_id")) {
			if(cv.getAsLong("_id") > 0) {
				int updateCount = MTApp.getContext().getContentResolver().update(MTFoodProvider.getURIFoodData(), cv, "_id=?", new String[]{String.valueOf(cv.getAsLong("_id"))});
				if(updateCount > 0) {
					updated = true;
				}
			}
		}
		return updated;
	}

	/**
	 * This method will return:
	 * 1. Weight goal based on information provided
	 * 2. Maintain weight as the default weight goal if all required information is not available.
	 */
	public static MTWeightGoal getWeightGoal() {
		// Each lookup uses queryLatest against the same moment, so all five records reflect one
		// point in time.
		Date now = new Date();
		MTHealthData startingDateData = DBQuery.queryLatest("Goal start date", now);
		MTHealthData endingDateData = DBQuery.queryLatest("Goal end date", now);
		MTHealthData currentWeightData = DBQuery.queryLatest("Weight", now);
		MTHealthData startingWeightData = DBQuery.queryLatest("Start Weight", now);
		MTHealthData goalWeightData = DBQuery.queryLatest("Goal Weight", now);

		MTWeightGoal goal;
		// With no weight on record, a gender-based default weight is stamped at today's local
		// midnight and saved in the background. Later calls can then find it as the current
		// weight.
		if(currentWeightData == null) {
			// create current weight
			MTQuery.Gender gender = DBQuery.getGender();
			float weight = MTPreferenceUtil.getDefaultWeight(gender);
			currentWeightData = new MTHealthData(MTDateUtil.getTodayMidnightInLocal().getTime(), "Weight", ""+weight);
			currentWeightData.saveInBackground();
		}

		// if have all info then create goal from current info.
		if(startingDateData != null && endingDateData != null && startingWeightData != null && goalWeightData != null) {
			goal = new MTWeightGoal(startingDateData, endingDateData, currentWeightData, startingWeightData, goalWeightData);
		} else {
			goal = new MTWeightGoal(MTWeightGoal.MTWeightGoalType.MAINTAIN_WEIGHT, currentWeightData);
		}
		return goal;
	}

	/**
	 * Runs the synchronous getMostRecentWeight(Date) on a background task and posts the record,
	 * possibly null, to the listener.
	 */
	public static void getMostRecentWeight(final Date date, final DBQuery.DBHealthDataListener listener) {

		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

			@Override
			public MTHealthData runOnBackground() {
				return getMostRecentWeight(date);
			}

			@Override
			public void runOnPostExecute(MTHealthData result) {
				if(listener != null) {
					listener.onHealthData(result);
				}
			}
		}).execute();
	}

	public static interface MTWeightGoalListener{
		public void onWeightGoalListener(MTWeightGoal weightGoal);
	}

	public static interface MDDExerciseListener {
		public void onExercisesResult(List<MTExerciseData> result);
	}

	public static void getExercises(Date date, final MDDExerciseListener listener) {
		getExerciseItems(date, new MTExerciseDataListListener() {

			@Override
			public void onExerciseData(List<MTExerciseData> data) {
				if(listener != null) {
					listener.onExercisesResult(data);
				}
			}
		});
	}

	public static void getWeightGoal(final MTWeightGoalListener listener) {
		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<MTWeightGoal>() {
			@Override
			public MTWeightGoal runOnBackground() {
				return getWeightGoal();
			}

			@Override
			public void runOnPostExecute(MTWeightGoal result) {
				if(listener != null) {
					listener.onWeightGoalListener(result);
				}
			}
		}).execute();
	}


	private List<MTExercise> exercises;

	/**
	 * Built once and reused. A null or empty list is rebuilt from the "Exercises" section
	 * definitions on the next call.
	 */
	public List<MTExercise> getExercises() {
		if(exercises != null && exercises.size() > 0) {
			return exercises;
		}
		exercises = new ArrayList<MTExercise>();
		List<MHDataDef> dataDefs = MHDataDefManager.getInstance().getSectionDefinitions("Exercises");
	    for (MHDataDef dd : dataDefs) {
			exercises.add(getExercise(dd));
		}
	    // Generic-exercise entries sort ahead of everything else, and the rest sort by field name.
	    Comparator<MTExercise> comparator = new Comparator<MTExercise>() {
			@Override
			public int compare(MTExercise lhs, MTExercise rhs) {
				if(lhs.headerTypeId == MTExercise.MTEnumExerciseType.GENERICEXERCISE.ordinal())
					return -1;
				else if(rhs.headerTypeId == MTExercise.MTEnumExerciseType.GENERICEXERCISE.ordinal())
					return 1;
				return lhs.fieldName.compareTo(rhs.fieldName);
			}
		};
		Collections.sort(exercises, comparator);

		// Client ids follow the sorted order starting at 1. For example, a generic entry,
		// "Running" and "Cycling" get 1, 3 and 2.
		for (int i = 0; i < exercises.size(); i++) {
			exercises.get(i).clientId = (i+1);
		}
		return exercises;
	}

	public MTExercise getExercise(String renbenexId) {
		// The renbenex id is used as the key into the data-definition map.
		MHDataDef dd = MHDataDefManager.getInstance().getDataDefinitions().get(renbenexId);
		return getExercise(dd);
	}

	private MTExercise getExercise(MHDataDef dd) {
		MTExercise e = new MTExercise();
		e.fieldId = dd.getId();
		e.fieldName = dd.getName();
		// The generic category is matched case-insensitively against a string resource id. Its
		// display name is then replaced by the enter-calories label.
		if(e.fieldId.equalsIgnoreCase(MTValues.getString(R.string.Android_Category_Generic_Exercise))) {
			e.fieldName = MTValues.getString(R.string.Android_Category_Enter_Calories);
			e.headerTypeId = MTExercise.MTEnumExerciseType.GENERICEXERCISE.ordinal();
		} else {
			e.headerTypeId = MTExercise.MTEnumExerciseType.NORMALEXERCISE.ordinal();
		}
		return e;
	}

	/**
	 * Fetches the weight data in the given range from the client synchronously and returns the latest entry.
	 */
	public MTHealthData getMostRecentWeightFromClient(Date startDate, Date endDate) {
		List<MTHealthData> dataList = DBQuery.queryAll("Weight", startDate, endDate);
		return getMostRecentWeightDataFromDataOrderedByDateTime(dataList);
	}

	public void searchFoodsForProductID(String productId, MTFoodClient.MTSearchFoodsListener listener) {
		MTFoodClient.searchFoodWithBarcode(productId, listener);
	}

	/**
	 * limit and offset are passed through to the client for paging search results.
	 */
	public void searchFoods(String searchString, long limit, long offset, MTFoodClient.MTSearchFoodsListener listener) {
		MTFoodClient.searchFoods(searchString, limit, offset, listener);
	}

    /**
     * Recent foods also require a last_accessed_time of at least 0. An empty or null search skips
     * the name filter, and a non-empty one matches the text anywhere in the name through the
     * surrounding % wildcards.
     */
    public List<MTFoodItem> getRecentFoods(String searchString) {
        String selection;
        String[] selectionArgs = null;

        if (TextUtils.isEmpty(searchString)) {
            selection = "last_accessed_time>='0' AND access_count >= '1'";
        } else {
            selection = "name LIKE ? AND "
                    + "last_accessed_time>='0' AND access_count >= '1'";
            selectionArgs = new String[]{"%"+searchString+"%"};
        }
        return MTFoodDAO.getFoodItems(selection, selectionArgs);

    }

    /**
     * Frequent foods are rows accessed at least once, optionally filtered by a substring match on
     * the name.
     */
    public List<MTFoodItem> getFrequentFoods(String searchString) {
        String selection;
        String[] selectionArgs = null;

        if (searchString == null || searchString.length() == 0) {
            selection = "access_count >= '1'";
        } else {
            selection = "name LIKE ? AND access_count >= '1'";
            selectionArgs = new String[]{"%" + searchString + "%"};
        }
        return MTFoodDAO.getFoodItems(selection, selectionArgs);
    }

    public void getYourFoods(final String searchString, final MTFoodClient.MTSearchFoodsListener listener) {
         new MHAsyncTask<List<MTFoodItem>>() {
            @Override
            public List<MTFoodItem> doInBackground() {
                return getYourFoods(searchString);
            }

            @Override
            public void onPostExecute(List<MTFoodItem> result) {
                if(listener != null) {
                    listener.onNewFoodItems(result);
                }
            }
        }.execute();
	}

	/**
	 * Uses the same filter as getFrequentFoods, with the name condition prepended only for a
	 * non-empty search.
	 */
	public List<MTFoodItem> getYourFoods(String searchString) {
        String selection = "access_count >= '1'";
        String[] selectionArgs = null;
		if(!TextUtils.isEmpty(searchString)) {
			selection = "name LIKE ? AND " + selection;
			selectionArgs = new String[]{"%"+searchString+"%"};
		}
        return MTFoodDAO.getFoodItems(selection, selectionArgs);
	}

	public MTFood getFoodFromClientWithClientId(long clientId) {
		return getFoodWithId(clientId, "_id");
	}

	public MTFood getFoodFromClientWithRenbenexId(long renbenexId) {
		return getFoodWithId(renbenexId, "renbenex_id");
	}

	/**
	 * Returns the first matching row's food, or null when nothing matches. Unlike getFoodItems,
	 * this lookup doesn't fill the caches.
	 */
	private MTFood getFoodWithId(long id, String idColumnName) {
		Cursor cursor = MTApp.getContext().getContentResolver().query(MTFoodProvider.getURIFoodData(), null, idColumnName + " = ?", new String[] {""+id}, null);
		List<MTFoodItem> foodItems = MTMealUtil.getFoodItems(MTMealUtil.getFoods(cursor));
		return foodItems != null && foodItems.size() > 0 ? foodItems.get(0).getFood() : null;
	}

	/**
	 * Selects rows whose renbenex_id is 0.
	 */
	public List<MTFood> getClientOnlyFoods() {
		return getFoodsWithId(0, "renbenex_id");
	}

	/**
	 * Returns every matching row as foods without caching them.
	 */
	private List<MTFood> getFoodsWithId(long id, String idColumnName) {
		Cursor cursor = MTApp.getContext().getContentResolver().query(MTFoodProvider.getURIFoodData(), null, idColumnName + " = ?", new String[] {""+id}, null);
		List<MTFood> foods = MTMealUtil.getFoods(cursor);
		return foods;
	}

	/**
	 * Saves synchronously, one provider write per food, in list order.
	 */
	public void saveFoods(List<MTFood> foods, boolean updateAccessTime) {
		if(foods != null && foods.size() > 0) {
			for (MTFood food : foods) {
				saveFood(food, updateAccessTime);
			}
		}
	}

    /**
     * Hands the items to an intent service, so the writes happen outside the caller's thread.
     */
    public void saveFoodsInBackground(List<MTFoodItem> foods, boolean updateAccessTime) {
        MTFoodSaveFoodsIntentService.saveFoods(MTApp.getContext(), foods, updateAccessTime);
    }

	public boolean saveFood(MTFood food, boolean updateAccessTime) {
		MTDebug.log("SAVING THE FOOD: " + food + " : updated : " + updateAccessTime);
		return saveFood(MTMealUtil.getFoodContentValues(food), food, updateAccessTime);
	}

	public boolean saveFood(ContentValues foodValues, MTFood food) {
		return saveFood(foodValues, food, false);
	}

	/**
	 * Looks up an existing row by renbenex id first, then by client id, only to derive the new
	 * access count. The write itself tries an update by renbenex_id, then by _id, and inserts only
	 * if neither changed a row.
	 */
	public boolean saveFood(ContentValues foodValues, MTFood food, boolean updateAccessTime) {
		boolean success = true;
		// A renbenex id of 0 or below skips the server-id lookup and goes straight to the client
		// id.
		MTFood existingFood = food.getRenbenexId() > 0 ? getFoodFromClientWithRenbenexId(food.getRenbenexId()) : null;
		if(existingFood == null) {
			existingFood = getFoodFromClientWithClientId(food.getClientId());
		}

		if(updateAccessTime) {
			// The count grows by one on an existing row, so a stored count of 4 becomes 5. With no
			// existing row it starts at 1.
			foodValues.put("access_count", existingFood != null ? existingFood.getAccessCount() + 1L : 1L);
			foodValues.put("last_accessed_time", new Date().getTime());
		}

		// The renbenex update is tried first, and the _id update runs only when it changed
		// nothing. Either success returns true without touching the caches.
		if(updateFoodWithRenbenexId(foodValues) || updateFoodWithInAppId(foodValues)) {

		} else {
			// The new row id is read from the last path segment of the returned URI and becomes
			// the food's client id. The food is then cached, and an id of 0 or below makes the
			// method return false.
			Uri foodUri = MTApp.getContext().getContentResolver().insert(MTFoodProvider.getURIFoodData(), foodValues);
			String foodIdStr = foodUri.getLastPathSegment();
			long id = Long.valueOf(foodIdStr);
			food.setClientId(id);
			cacheFood(food);
			if(id <= 0) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * The renbenex id lookup wins; the client id is only used when it misses.
	 */
	public MTFood getFoodForIDs(long renbenexId, long clientId) {
		// Only foods previously passed through cacheFoods can be found here. A miss on both maps
		// returns null.
		MTFood food = renbenexId > 0 ? mRenbenexFoodMap.get(renbenexId) : null;
		if(food == null) {
			food = mClientFoodMap.get(clientId);
		}
		return food;
	}

	/**
	 * The response is read as a JSON object keyed by each renbenex id as a string; ids missing from
	 * it are skipped. A null response returns an empty list before caching. Failures are logged
	 * and yield whatever was parsed so far.
	 */
	public static List<MTFood> getFoodsFromServerWithRenbenexIds(List<Long> renbenexIds) {
		List<MTFood> foods = new ArrayList<MTFood>();
		// The ids are sent as a JSON array of longs. An empty list still makes the request, with
		// an empty array.
		JSONArray array = new JSONArray();
		for (Long renbenexId : renbenexIds) {
			array.put(renbenexId.longValue());
		}

		try {
			String foodsResponse = MTFoodClient.requestFoods(array);
			if(foodsResponse == null) {
				return foods;
			}

			try {
				JSONObject foodsObject = new JSONObject(foodsResponse);
				for (Long renbenexId : renbenexIds) {
					JSONObject foodObject = foodsObject.optJSONObject(""+renbenexId);
					if(foodObject != null) {
						foods.add(MTMealUtil.getFoodFromJSON(foodObject, 0L, 0.0, null));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (MHHapiException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and caught failures, so any foods parsed before an error are
		// still cached.
		cacheFoods(foods);
		return foods;
	}

	/**
	 * Single-food wrapper used after an insert so the new client id is indexed.
	 */
	private void cacheFood(MTFood food) {
		cacheFoods(Arrays.asList(food));
	}

	/**
	 * Each food is indexed both by renbenex id and by client id; a later food with the same id
	 * replaces the earlier one in that map.
	 */
	public static void cacheFoods(List<MTFood> foods) {
		// Each food replaces any earlier entry under the same renbenex id and the same client id.
		// Null foods and a null list are ignored.
		if(foods != null) {
			for (MTFood food : foods) {
				if(food != null) {
					getInstance().mRenbenexFoodMap.put(food.getRenbenexId(), food);
					getInstance().mClientFoodMap.put(food.getClientId(), food);
				}
			}
		}
	}
}
