package org.renbenex.medtracker.branding;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/**
 * Class MTBrand
 *
 * Class to manage the vended branding for the currently logged in user.
 */
public class MTBrand {

    /**
     * Null when no JSON was given or parsing failed; every getter checks this and returns null or
     * a fallback.
     */
    JSONObject brandJSON;

    /**
     * Default constructor for MTBrand.
     */
    public MTBrand() {

    }

    /**
     * Constructor for the MTBrand class that takes a JSON formatted String.
     *
     * @param brandJSON
     */
    public MTBrand(String brandJSON) {
        // A null or empty string leaves brandJSON null, the same as the default constructor.
        if (!TextUtils.isEmpty(brandJSON)) {
            try {
                this.brandJSON = new JSONObject(brandJSON);
            } catch (JSONException e) {
                this.brandJSON = null;
                MTDebug.log(e.getClass() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Constructor for the MTBrand class that takes two colors, a primary color and the color for text sitting
     * on top of that primary color.
     *
     * @param primaryColor
     * @param textColor
     */
    public MTBrand(int primaryColor, int textColor) {
        MTDebug.log("Primary Color: " + primaryColor);
        JSONObject brandJSON = new JSONObject();
        // Masking keeps only RGB and drops alpha, and %06X zero-pads: 0xFF3366CC gives "#3366CC",
        // 0x000000FF gives "#0000FF".
        String primaryHexColor = String.format("#%06X", (0xFFFFFF & primaryColor));
        String textHexColor = String.format("#%06X", (0xFFFFFF & textColor));
        try {
            brandJSON.putOpt("top_bar_bg_color", primaryHexColor);
            brandJSON.putOpt("top_bar_text_color", textHexColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.brandJSON = brandJSON;
    }

    public MTBrand(JSONObject jsonObject) {
        this.brandJSON = jsonObject;
    }

    /**
     * Attempt to parse a value for a given key as a String.
     *
     * @param key The key to search for.
     * @return If it is a valid key the value is returned, otherwise null.
     */
    public String getValue(String key) {
        // optString returns "" for a missing key, so null comes back only when there is no JSON at
        // all.
        return brandJSON == null ? null : brandJSON.optString(key);
    }

    /**
     * Attempt to parse a value for a given key as a color String and then convert it to an Android
     * color to return as an Integer.
     *
     * @param key The key value to search for.
     * @return If it is a valid key and the value is a valid Android color the the Integer value is returned,
     * otherwise null.
     */
    public Integer getColor(String key) {
        String uiColorValueString = getValue(key);
        Integer androidColor = null;
        if (uiColorValueString != null) {
            try {
                // parseColor throws on "" or a malformed value; any failure leaves null so callers
                // fall back to defaults.
                androidColor = Color.parseColor(uiColorValueString);
            } catch(Exception e) {
            }
        }
        return androidColor;
    }

    /**
     * Attempt to parse an image url for the given key value.
     *
     * @param key The key value to search for.
     * @return If it is a valid key and the value is correclty formatted, the url tuple is returned,
     * otherwise null.
     */
    public MTBrandUtil.MTURLImageDensityTuple getImageUrl(String key) {
        MTBrandUtil.MTURLImageDensityTuple urlTuple = null;
        if (this.brandJSON != null) {
            // Image entries must be JSON objects keyed by density; any other value type yields
            // null.
            JSONObject object = brandJSON.optJSONObject(key);
            if (object != null) {
                urlTuple = MTBrandUtil.getURLForImage(object);
            }
        }
        return urlTuple;
    }

    /**
     * Attempt to get an Android specific String for a given key value.
     *
     * @param key The key value to search for.
     * @return If the key is valid and the value is in the correct format then the String is returned,
     * otherwise null.
     */
    public String getAndroidString(String key) {
        String value = null;
        if (brandJSON == null) {
            MTDebug.log("Brand is null");
        } else {
            JSONObject searchKey = brandJSON.optJSONObject(key);
            if (searchKey != null) {
                MTDebug.log("Looking in: " + searchKey.toString());
                // Yields "" when the object has no "android" entry.
                value = searchKey.optString("android");
            }
        }
        return value;
    }

    public JSONObject toJSONObject() {
        return this.brandJSON;
    }

    public String toString() {
        return this.brandJSON != null ? this.brandJSON.toString() : null;
    }

    public String getAppURL() {
        // The resource string is the key looked up in the brand JSON, not the URL itself.
        String appURL = MTValues.getString(R.string.brand_app_url);
        MTDebug.log("APP_URL: " + appURL);
        return getAndroidString(appURL);
    }

    /**
     * Fallback chain: interactive primary, then brand primary, then the app resource color.
     */
    public int getPrimaryInteractiveAppColor() {
        Integer color = getColor(MTValues.getString(R.string.brand_interactive_primary_color));
        if (color == null) {
            color = getPrimaryAppColor();
        }
        return color;
    }

    public int getPrimaryAppColor() {
        Integer color = getColor(MTValues.getString(R.string.brand_primary_color));
        if (color == null) {
            color = MTValues.getColor(R.color.primary_app_color);
        }
        return color;
    }

    public int getSecondaryInteractiveAppColor() {
        // Fallback chain: interactive secondary, then brand secondary, then the primary text color
        // resource.
        Integer color = getColor(MTValues.getString(R.string.brand_interactive_secondary_color));
        if (color == null) {
            color = getDefaultSecondaryAppColor();
        }
        return color;
    }

    public int getDefaultSecondaryAppColor() {
        Integer color = getColor(MTValues.getString(R.string.brand_secondary_color));
        if (color == null) {
            color = MTValues.getColor(R.color.primary_text_color);
        }
        return color;
    }
}
