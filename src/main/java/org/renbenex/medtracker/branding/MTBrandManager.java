/*
 * Holds the current user's branding, loaded from the branding URL through the data loader with a
 * one-day cache and a bundled default. Any brand change is posted to registered listeners on the
 * main thread. The first getInstance call loads the brand. Restoring the default sets the brand to
 * null, which listeners receive as-is.
 */
package org.renbenex.medtracker.branding;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.loader.MTDataLoader;

/**
 * Class MTBrandManager
 *
 * Manages the current user's branding configuration.
 */
public class MTBrandManager {

    public static interface MTBrandListener {
        public void onBrandChanged(MTBrand brand);
    }

    private static MTBrandManager instance;
    private MTBrand currentBrand;
    private List<MTBrandListener> brandListeners = new ArrayList<MTBrandListener>();

    private MTBrandManager() {
    }


    /**
     * Singleton get instance method.
     *
     * @return The current instance.
     */
    public static MTBrandManager getInstance() {
        // The first access triggers a load, so the instance returned already holds whatever brand
        // the loader gave back.
        if (instance == null) {
            instance = new MTBrandManager();
            instance.updateCurrentBrand();
        }

        return instance;
    }

    public void updateCurrentBrand() {
        // The loader's return value is applied at once, and its callback sends later data through
        // the same handleBrandingResponse path.
        String brandingURL = MTC.url.getBrandingUrl();
        // branding data is cached for one day
        JSONObject brand = MTDataLoader.getInstance().getJSONData(brandingURL, R.raw.default_branding,
                MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {

                    @Override
                    public void onNewDataReceived(String url, JSONObject newData) {
                        handleBrandingResponse(newData);
                    }
                }
        );
        handleBrandingResponse(brand);
    }

    public void updateCurrentBrand(MTBrand brand) {
        this.currentBrand = brand;
        notifyBrandListeners();
    }

    public void handleBrandingResponse(final JSONObject response) {

        // A null response leaves the current brand and listeners untouched.
        if (response == null || response == null) {
            return;
        }

        updateCurrentBrand(new MTBrand(response));
    }

    public MTBrand getCurrentBrand() {
        return this.currentBrand;
    }

    public void restoreDefaultBranding() {
        // Listeners receive null here and must fall back to default styling.
        this.currentBrand = null;
        notifyBrandListeners();
    }

    public void overrideValue(String key, Drawable drawable) {

    }

    public void registerBrandListener(MTBrandListener listener) {
        if (listener != null) {
            if (brandListeners == null) {
                brandListeners = new ArrayList<MTBrandListener>();
            }
            this.brandListeners.add(listener);
            // A new listener gets the current brand at once on the caller's thread, possibly null.
            listener.onBrandChanged(getCurrentBrand());
        }
    }

    public void unregisterBrandListener(MTBrandListener listener) {
        if (listener != null && brandListeners != null) {
            this.brandListeners.remove(listener);
        }
    }

    private void notifyBrandListeners() {
        // Posting to the main looper runs listeners on the UI thread whatever thread the update
        // came from. Each post reads getCurrentBrand when it runs, so two quick updates both
        // deliver the later brand.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyBrandListeners_();
            }
        });
    }

    private void notifyBrandListeners_() {
        if (this.brandListeners != null) {
            for (MTBrandListener listener : brandListeners) {
                if (listener != null) {
                    listener.onBrandChanged(getCurrentBrand());
                }
            }
        }
    }

}
