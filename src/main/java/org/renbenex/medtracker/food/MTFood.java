/*
 * Foods are made only through MTFoodBuilder, from the JSON form or by chained setters, because the
 * constructor is protected. toJSONObject writes the food and its servings, and
 * toJSONObjectForCreate adds the client id on top. An id of 0 or less means "not set": it is left
 * out of the JSON and read back as 0. Recent amount, recent serving, access count and source never
 * enter the JSON.
 */
package org.renbenex.medtracker.food;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A food of the food database with its servings. Its JSON form is the one of a food search
 * result entry: {"food": {...}, "food_servings": [MTFoodServing JSON, ...]}. Nutrient values are
 * per 100 units of a serving's equivalent (see MTMealUtil.getNutrientQuantity).
 */
public class MTFood {

	/**
	 * Key names shared by the writer and the builder, so both read and write the same form.
	 */
	public interface jsonKeys {
		static final String FOOD = "food";
		static final String FOOD_SERVINGS = "food_servings";
		static final String RENBENEX_ID = "id";
		static final String CLIENT_ID = "client_id";
		static final String NAME = "name";
		static final String BRAND = "brand";
		static final String MANUFACTURER = "manufacturer";
		static final String DEFAULT_SERVING_ID = "default_serving_id";
		static final String CALORIES = "calories";
		static final String PROTEIN = "protein";
		static final String TOTAL_CARBOHYDRATE = "total_carbohydrate";
		static final String TOTAL_FAT = "total_fat";
	}

	/**
	 * Local id; sent only in the create form, and only when positive.
	 */
	private long clientId;
	private long renbenexId;
	private String name;
	private String brand;
	private String manufacturer;
	private long defaultServingId;
	private double calories;
	private double protein;
	private double totalCarbohydrate;
	private double totalFat;
	/**
	 * Starts empty, so JSON without a servings array gives an empty list, not null.
	 */
	private List<MTFoodServing> servings = new ArrayList<MTFoodServing>();
	private double recentAmount;
	private long recentServingId;
	private long accessCount;
	private String source;

	protected MTFood() { }

	/**
	 * The whole food, as stored in the foods table.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			JSONObject food = new JSONObject();
			// A food not yet on the server has id 0 and so carries no id key.
			if (renbenexId > 0) {
				food.put(jsonKeys.RENBENEX_ID, renbenexId);
			}
			// org.json's put removes the key for a null value, so a null name is left out.
			food.put(jsonKeys.NAME, name);
			// putOpt skips null values, so a brand or manufacturer missing in the JSON stays
			// missing when written back.
			food.putOpt(jsonKeys.BRAND, brand);
			food.putOpt(jsonKeys.MANUFACTURER, manufacturer);
			if (defaultServingId > 0) {
				food.put(jsonKeys.DEFAULT_SERVING_ID, defaultServingId);
			}
			food.put(jsonKeys.CALORIES, calories);
			food.put(jsonKeys.PROTEIN, protein);
			food.put(jsonKeys.TOTAL_CARBOHYDRATE, totalCarbohydrate);
			food.put(jsonKeys.TOTAL_FAT, totalFat);
			json.put(jsonKeys.FOOD, food);

			JSONArray servingsArray = new JSONArray();
			for (MTFoodServing serving : servings) {
				servingsArray.put(serving.toJSONObject());
			}
			json.put(jsonKeys.FOOD_SERVINGS, servingsArray);
		} catch (JSONException e) {
			// On a JSON error the method still returns the object built so far.
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The food as sent to be created or edited on the server: the stored form, with the client id
	 * in the food so the server's reply can pair it with the new id.
	 */
	public JSONObject toJSONObjectForCreate() {
		// Starts from the stored form, so the two forms share every key except client_id.
		JSONObject json = toJSONObject();
		try {
			if (clientId > 0) {
				// The client id goes into the nested food object, not the top level.
				json.getJSONObject(jsonKeys.FOOD).put(jsonKeys.CLIENT_ID, clientId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getRenbenexId() {
		return renbenexId;
	}

	public void setRenbenexId(long renbenexId) {
		this.renbenexId = renbenexId;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public List<MTFoodServing> getServings() {
		return servings;
	}

	/**
	 * The serving last used with this food, else the food's default serving (0 when neither is
	 * known).
	 */
	public long getDefaultServingID() {
		// With recentServingId 0 and defaultServingId 12 this gives 12; with recentServingId 7 it
		// gives 7, whatever the default is.
		return recentServingId > 0 ? recentServingId : defaultServingId;
	}

	public double getRecentAmount() {
		return recentAmount;
	}

	public void setRecentAmount(double recentAmount) {
		this.recentAmount = recentAmount;
	}

	public long getRecentServingId() {
		return recentServingId;
	}

	public void setRecentServingId(long recentServingId) {
		this.recentServingId = recentServingId;
	}

	public long getAccessCount() {
		return accessCount;
	}

	/**
	 * The search list the food came from: "my_foods", "mh_approved_foods" or "user_foods".
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public double getCalories() {
		return calories;
	}

	public double getProtein() {
		return protein;
	}

	public double getTotalCarbohydrate() {
		return totalCarbohydrate;
	}

	public double getTotalFat() {
		return totalFat;
	}

	public static class MTFoodBuilder {

		/**
		 * The builder fills one instance, and build returns that same object, so setters called
		 * afterwards change a food already handed out.
		 */
		private final MTFood food = new MTFood();

		/**
		 * Reads the food and its servings (sorted by priority) from the JSON form, then builds.
		 */
		public MTFood build(JSONObject json) {
			// Without a food object, every food field keeps its default (name null), but the
			// servings are still read.
			JSONObject foodJSON = json.optJSONObject(jsonKeys.FOOD);
			if (foodJSON != null) {
				food.renbenexId = foodJSON.optLong(jsonKeys.RENBENEX_ID, 0);
				// A missing name becomes "", while a missing brand or manufacturer stays null.
				food.name = foodJSON.optString(jsonKeys.NAME, "");
				food.brand = foodJSON.optString(jsonKeys.BRAND, null);
				food.manufacturer = foodJSON.optString(jsonKeys.MANUFACTURER, null);
				food.defaultServingId = foodJSON.optLong(jsonKeys.DEFAULT_SERVING_ID, 0);
				food.calories = foodJSON.optDouble(jsonKeys.CALORIES, 0);
				food.protein = foodJSON.optDouble(jsonKeys.PROTEIN, 0);
				food.totalCarbohydrate = foodJSON.optDouble(jsonKeys.TOTAL_CARBOHYDRATE, 0);
				food.totalFat = foodJSON.optDouble(jsonKeys.TOTAL_FAT, 0);
			}

			JSONArray servingsArray = json.optJSONArray(jsonKeys.FOOD_SERVINGS);
			if (servingsArray != null) {
				List<MTFoodServing> servings = new ArrayList<MTFoodServing>();
				for (int i = 0; i < servingsArray.length(); i++) {
					// Entries that are not JSON objects are skipped.
					JSONObject servingJSON = servingsArray.optJSONObject(i);
					if (servingJSON != null) {
						servings.add(new MTFoodServing(servingJSON));
					}
				}
				// Uses MTFoodServing's own ordering, so the array's order is not kept.
				Collections.sort(servings);
				// The list is replaced only when the array exists; otherwise the empty starting
				// list stays.
				food.servings = servings;
			}
			// Values set earlier on the builder for client id, access count and recent use are
			// kept. A renbenexId set earlier is replaced whenever a food object is present, with 0
			// if it has no id.
			return build();
		}

		public MTFoodBuilder clientId(long clientId) {
			food.clientId = clientId;
			return this;
		}

		public MTFoodBuilder renbenexId(long renbenexId) {
			food.renbenexId = renbenexId;
			return this;
		}

		public MTFoodBuilder accessCount(long accessCount) {
			food.accessCount = accessCount;
			return this;
		}

		public MTFoodBuilder recentAmount(double recentAmount) {
			food.recentAmount = recentAmount;
			return this;
		}

		public MTFoodBuilder recentServingId(long recentServingId) {
			food.recentServingId = recentServingId;
			return this;
		}

		public MTFood build() {
			return food;
		}
	}
}
