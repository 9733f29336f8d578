/*
 * Saves a batch of food items through a background service. saveFoods parks the list in
 * MTTransientDataStore and puts only the returned key in the intent. onHandleIntent looks the list
 * up by that key, copies each item's amount and serving id onto its food as the recent values, and
 * saves the food through MTFoodDAO.
 */
package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.renbenex.medtracker.dao.MTFoodDAO;
import org.renbenex.medtracker.food.MTFoodItem;
import org.renbenex.medtracker.model.MTTransientDataStore;

public class MTFoodSaveFoodsIntentService extends IntentService {

    public MTFoodSaveFoodsIntentService() {
        super("SaveFoodsIntentService");
    }


    /**
     * Intent extra keys shared by saveFoods and onHandleIntent, so both sides read and write the
     * same names.
     */
    private interface extras {

        public static final String FOOD_ITEMS = "food_items";
        public static final String UPDATE_ACCESS_TIME = "update_access_time";

    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String lookupToken = workIntent.getStringExtra(extras.FOOD_ITEMS);
        Object foodObject = MTTransientDataStore.retrieveData(lookupToken);
        // An unknown or missing key yields null here, and then nothing is saved.
        if (foodObject == null) {
            return;
        }

        // Defaults to false when the extra is absent.
        boolean updateAccessTime = workIntent.getBooleanExtra(extras.UPDATE_ACCESS_TIME, false);
        List<MTFoodItem> foodItemsList = (List<MTFoodItem>) foodObject;
        MTFoodDAO dao = MTFoodDAO.getInstance();
        for (MTFoodItem food : foodItemsList) {
            if (food == null) {
                continue;
            }

            // Items without a food object have nothing to save and are skipped, the same as null
            // items.
            if (food.getFood() == null) {
                continue;
            }

            food.getFood().setRecentAmount(food.amount);
            food.getFood().setRecentServingId(food.servingId);

            dao.saveFood(food.getFood(), updateAccessTime);
        }
    }


    public static void saveFoods(final Context c, final List<MTFoodItem> foodItemList, boolean updateAccessTime) {
        Intent svcIntent = new Intent(c, MTFoodSaveFoodsIntentService.class);

        String foodsDataKey = MTTransientDataStore.storeData(foodItemList);
        svcIntent.putExtra(extras.FOOD_ITEMS, foodsDataKey);

        svcIntent.putExtra(extras.UPDATE_ACCESS_TIME, updateAccessTime);

        c.startService(svcIntent);
    }
}
