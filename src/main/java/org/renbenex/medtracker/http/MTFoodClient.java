/*
 * Static helpers for the food web API: search by text or barcode, create or edit a food, and fetch
 * foods by id. Both searches build a parameter map, which searchFoodsDataLoader appends to the
 * search URL. The shared data loader then returns JSON for it. Results are parsed into foods,
 * cached locally, turned into food items and passed to the listener. The create and fetch calls
 * block the caller's thread, send the account's request headers plus a JSON Accept header, and
 * return the raw response body.
 */
package org.renbenex.medtracker.http;

import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.account.MHAuthenticationManager;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.food.MTFood;
import org.renbenex.medtracker.food.MTFoodItem;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTMealUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTFoodClient {

	/**
	 * The account manager supplies the request headers for the create and fetch calls.
	 */
	public static MHAuthenticationManager getAuthenticationManager() {
		return MTAccountManager.getInstance();
	}

	/**
	 * limit and offset are sent as decimal strings, so a limit of 20 becomes "20".
	 */
	public static void searchFoods(String searchString, long limit, long offset, MTSearchFoodsListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("q", searchString);
		params.put("limit", String.valueOf(limit));
		params.put("offset", String.valueOf(offset));

		searchFoods(params, listener);
	}

	/**
	 * A barcode search sends only the upc parameter, with no limit or offset.
	 */
	public static void searchFoodWithBarcode(String productId, MTSearchFoodsListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("upc", productId);

		searchFoods(params, listener);
	}

	private static void searchFoods(final Map<String, String> params, final MTSearchFoodsListener listener) {

		searchFoodsDataLoader(params, listener);
	}

	private static void searchFoodsAsyncTask(final Map<String, String> params, final MTSearchFoodsListener listener) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				String responseFoods = "";

				MHHttpConnection client = new MHHttpConnection();
				client.setHeaders(MTAccountManager.getInstance().getRequestHeaders());

				List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();
				headers.add(new BasicNameValuePair("Accept", "application/json"));

				// Perform the HTTP GET request
				try {
					responseFoods = client.doRequest(MTC.url.getFoodSearchUrl(), "GET", params, headers, null);

				} catch (MHHapiException e) {
					e.printStackTrace();
				}

				return responseFoods;
			}

			@Override
			protected void onPostExecute(String result) {
				List<MTFood> foods = new ArrayList<MTFood>();
				try {
					JSONObject results = new JSONObject(result);
					foods = MTMealUtil.getFoodsFromSearch(results);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MTFoodDAO.cacheFoods(foods);

				listener.onNewFoodItems(MTMealUtil.getFoodItems(foods));
			}
		};
	}

	private static void searchFoodsDataLoader(Map<String, String> params, final MTSearchFoodsListener listener) {
		String url = MTC.url.getFoodSearchUrl();
		try {
			// If encoding fails, the stack trace is printed and the bare search URL is requested
			// without any query.
			url += "?" + MHHttpUtil.convertToString(params);
		} catch (MHHapiException e) {
			e.printStackTrace();
		}

		// results are cached for one day
		MTDataLoader.getInstance().getJSONData(url, 0, MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {

			@Override
			public void onNewDataReceived(String id, JSONObject data) {
				// Foods are cached before the listener is called, so the DAO already holds them
				// when the listener receives the items.
				List<MTFood> foods = MTMealUtil.getFoodsFromSearch(data);

				MTFoodDAO.cacheFoods(foods);

				listener.onNewFoodItems(MTMealUtil.getFoodItems(foods));
			}
		});
	}

	public static String createOrEditFood(MTFood food) throws MHHapiException {
		String responseFood = null;
		// The request body is a one-element JSON array holding the food's create representation.
		JSONArray foodsWithServingsArray = new JSONArray().put(food.toJSONObjectForCreate());
		// JSONArrayInstrumentation.toString
		String foodsWithServingsString = !(foodsWithServingsArray instanceof JSONArray) ? foodsWithServingsArray.toString() : JSONArrayInstrumentation.toString(foodsWithServingsArray);

		MHHttpConnection client = new MHHttpConnection();

		// Perform the HTTP POST request
		List<NameValuePair> headers = getAuthenticationManager().getRequestHeaders();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		Map<String, String> params = new HashMap<String, String>();
		// app_name joins the app name and version name with an underscore, in the form
		// name_version.
		params.put("app_name", MTValues.getAppName() + "_" + MTValues.getVersionName());
		params.put("app_id", MTValues.getAppID());
		params.put("version", "2.0");
		params.put("foods", foodsWithServingsString);
		// MHHapiException from the request is not caught here; it propagates to the caller.
		responseFood = client.doRequest(MTC.url.getFoodEditUrl(), "POST", params, headers, null);

		return responseFood;
	}

	public static String requestFoods(JSONArray foodIdsArray) throws MHHapiException {
		String responseFoods = null;
		// A null or empty array returns null without sending any request.
		if (foodIdsArray == null || foodIdsArray.length() == 0) {
			return responseFoods;
		}

		MHHttpConnection client = new MHHttpConnection();

		List<NameValuePair> headers = getAuthenticationManager().getRequestHeaders();
		headers.add(new BasicNameValuePair("Accept", "application/json"));

		// Perform the HTTP POST request
		Map<String, String> params = new HashMap<String, String>();

		// JSONArrayInstrumentation.toString
		String jsonFoodIds = !(foodIdsArray instanceof JSONArray) ? foodIdsArray.toString() : JSONArrayInstrumentation.toString(foodIdsArray);
		// All ids go as JSON array text in a single "id" form field, for example [12,34].
		params.put("id", jsonFoodIds);
		responseFoods = client.doRequest(MTC.url.getFoodsUrl(), "POST", params, headers, null);

		return responseFoods;
	}

	public interface MTSearchFoodsListener {
		public void onNewFoodItems(List<MTFoodItem> foodItems);
	}
}
