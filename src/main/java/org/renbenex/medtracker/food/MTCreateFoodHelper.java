/*
 * Creates a food on the server, copies the server-assigned IDs from the response onto the food and
 * its first serving, then saves the food in the local database. Network and JSON failures are only
 * printed, so the food is still saved locally with whatever IDs it already had.
 */
package org.renbenex.medtracker.food;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.http.MTFoodClient;

public class MTCreateFoodHelper {

    // used to save the food to the server and database and set the renbenexIDs of the food and servings from the server
    public static MTFood saveFoodOnServer(MTFood foodToCreate) {
        {
            String jsonResponse = null;
            try {
                jsonResponse = MTFoodClient.createOrEditFood(foodToCreate);
            } catch (MHHapiException e) {
                e.printStackTrace();
            }
            if (jsonResponse != null) {
                setFoodRenbenexIdFromServerResponse(foodToCreate, jsonResponse);
            }
        }

        // Runs even when the server call threw or returned null.
        saveFoodInDatabase(foodToCreate);

        return foodToCreate;
    }

    private static void setFoodRenbenexIdFromServerResponse(
            MTFood food, String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            jsonObject = jsonObject.getJSONObject("data");

            JSONArray foodResponse = jsonObject.getJSONArray("foods");
            JSONArray servingsResponse = jsonObject.getJSONArray("food_servings");

            // Expects data.foods and data.food_servings each to hold an array of arrays, and reads
            // the ID from index 1 of the first inner array. Both IDs are read before either is
            // set, so a malformed response leaves the food unchanged.
            foodResponse = foodResponse.getJSONArray(0);
            servingsResponse = servingsResponse.getJSONArray(0);

            long foodRenbenexId = foodResponse.getLong(1);
            long servingRenbenexId = servingsResponse.getLong(1);

            food.setRenbenexId(foodRenbenexId);
            // Only the first serving is used
            if (food.getServings() != null && food.getServings().size() > 0) {
                food.getServings().get(0).setRenbenexId(servingRenbenexId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveFoodInDatabase(MTFood food) {
        MTFoodDAO.getInstance().saveFood(food, false);
    }


}
