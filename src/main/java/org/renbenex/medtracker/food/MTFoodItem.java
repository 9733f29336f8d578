/*
 * Lightweight reference to a food in a meal, holding server and client food IDs, a serving ID and
 * an amount, read from and written to JSON. Food details are not stored here. Each getter looks
 * the food up through MTFoodDAO, resolves the serving, then scales nutrients through MTMealUtil by
 * serving and amount. Server IDs take precedence over client IDs both when serializing for a meal
 * and when comparing items.
 */
package org.renbenex.medtracker.food;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTFoodItem {
	
	public long uniqueId;
	public long foodClientId;
	public long foodRenbenexId;
	/**
	 * 0 means no specific serving, in which case the food's first serving is used.
	 */
	public long servingId = 0;	
	public double amount = 1;
	
	public interface jsonKeys {
		public final String FOOD = "food";
		public final String UNIQUE_ID = "unique_id";
		public final String FOOD_CLIENT_ID = "food_android_client_id";
		public final String FOOD_RENBENEX_ID = "id";
		public final String SERVING_ID = "serving_id";
		public final String AMOUNT = "amount";
	}
	
	
	public MTFoodItem() {  }
	
	/**
	 * Missing keys leave the IDs at 0 and the amount at 1; the server food ID is read from the key
	 * id.
	 */
	public MTFoodItem(JSONObject json) {
		uniqueId = json.optLong(jsonKeys.UNIQUE_ID, 0);
		foodClientId = json.optLong(jsonKeys.FOOD_CLIENT_ID, 0);
		foodRenbenexId = json.optLong(jsonKeys.FOOD_RENBENEX_ID, 0);
		servingId = json.optLong(jsonKeys.SERVING_ID, 0);
		amount = json.optDouble(jsonKeys.AMOUNT, 1);
	}

	public MTFoodItem(MTFood food) {
		foodClientId = food.getClientId();		
		foodRenbenexId = food.getRenbenexId();
		amount = food.getRecentAmount();
		servingId = food.getDefaultServingID();
	}
	
	public MTFood getFood() {
		return MTFoodDAO.getInstance().getFoodForIDs(foodRenbenexId, foodClientId);
	}

	/**
	 * Adds unique_id and, when positive, the client ID on top of the meal form, so an item with
	 * only a client ID carries it once, under the same key.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = toJSONObjectForMeal();
		try {
			json.put(jsonKeys.UNIQUE_ID, uniqueId);
			if (foodClientId > 0) { 
				json.put(jsonKeys.FOOD_CLIENT_ID, foodClientId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	

	/**
	 * The client ID is written only when the server ID is not positive. Example: server ID 42,
	 * client ID 7, servingId 0 and amount 1.5 give an object holding only id 42 and amount 1.5.
	 */
	public JSONObject toJSONObjectForMeal() {
		JSONObject json = new JSONObject();
		
		try {
			if (foodRenbenexId > 0) {
				json.put(jsonKeys.FOOD_RENBENEX_ID, foodRenbenexId);
			}
			else if (foodClientId > 0) {
				json.put(jsonKeys.FOOD_CLIENT_ID, foodClientId);
			}
			if (servingId > 0) {
				json.put(jsonKeys.SERVING_ID, servingId);
			}

			json.put(jsonKeys.AMOUNT, amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public String toString() {
		return toJSONObject().toString();
	}
	
	/**
	 * Matches servingId against each serving's server ID; with servingId 0 or no match, the first
	 * serving is returned. Returns null if the food is not found or has no servings.
	 */
	public MTFoodServing getFoodServing() {
		MTFood food = getFood();
		if (food == null) {
			return null;
		}
		List<MTFoodServing> servings = food.getServings();
		MTFoodServing serving = null;
		if (servings != null && servings.size() > 0) {
			serving = servings.get(0);
			if (servingId > 0) {
				for (MTFoodServing foodServing : servings) {
					if (foodServing != null && foodServing.getRenbenexId() == servingId) {
						serving = foodServing;
						break;
					}
				}
			}
		}
		return serving;
	}
	
	public double getTotalCarbs() {
		MTFood food = getFood();
		if (food == null) {
			return 0;
		}
		return getNutrientQuantity(food.getTotalCarbohydrate());
	}
	
	public double getNutrientQuantity(double oneServingUnitDoubleValue) {
		return MTMealUtil.getNutrientQuantity(getFoodServing(), 
				amount, oneServingUnitDoubleValue);
	}
	
	/**
	 * Joins brand (or manufacturer when the brand is empty), then amount and serving name, then
	 * calories, separated by dashes, with numbers formatted through the 0.0 pattern. Example:
	 * brand Acme and serving cup give Acme - amount cup - calories Calories; with no brand,
	 * manufacturer or serving name, only the calories part remains.
	 */
	public String getSummary() {
		MTFood food = getFood();
		if (food == null) {
			return "";
		}
		String summary = food.getBrand();
		if (TextUtils.isEmpty(summary)) {
			summary = food.getManufacturer();
		}
		DecimalFormat df = MTViewUtil.getDecimalFormatter("0.0");
		if (summary == null) {
			summary = "";
		}
		
		MTFoodServing foodServing = getFoodServing();
		if (foodServing != null && foodServing.getName() != null
				&& foodServing.getName().length() > 0) {
			if (summary.length() > 0) {
				summary += " - ";
			}
			summary += df.format(amount) + " " + foodServing.getName();
		}
				
		if (summary.length() > 0) {
			summary += " - ";
		}
		
		summary += df.format(getNutrientQuantity(food.getCalories())) 
				+ " Calories";
		
		return summary;
	}
	
	public void copyFoodItemTo(MTFoodItem foodItem) {
		if (foodItem == null) {
			foodItem = new MTFoodItem();
		}
		
		foodItem.uniqueId = uniqueId;
		foodItem.foodClientId = foodClientId;
		foodItem.foodRenbenexId = foodRenbenexId;
		foodItem.servingId = servingId;
		foodItem.amount = amount;		
	}

	public double getCalories() { 
		MTFood food = getFood();
		if (food == null) {
			return 0;
		}
		return getNutrientQuantity(food.getCalories());
	}

	/**
	 * Equal when server IDs match and are positive, or else when client IDs match and are
	 * positive; amount, serving and uniqueId are ignored. Example: server IDs 5 and 6 with client
	 * ID 3 on both still compare equal through the client branch.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o instanceof MTFoodItem) {
			MTFoodItem foodItem = (MTFoodItem) o;
			if (foodRenbenexId == foodItem.foodRenbenexId 
					&& foodRenbenexId > 0) {
				return true;
			}
			else if (foodClientId == foodItem.foodClientId
					&& foodClientId > 0) {
				return true;
			}
		}
		return false;
	}
	
	
}
