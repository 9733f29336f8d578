package org.renbenex.medtracker.branding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/**
 * Class MTBrandUtil
 *
 * Contains helper methods to assist in branding related activities.
 */
public class MTBrandUtil {

    //region Constants

    public static final String DEFAULT_ANDROID_STRING = "android";
    public static final String DEFAULT_DENSITY = "mdpi";

    private static final String M_DENSITY = "mdpi";
    private static final float M_SCALE = 1.0f;

    private static final String H_DENSITY = "hdpi";
    private static final float H_SCALE = 1.5f;

    private static final String XH_DENSITY = "xhdpi";
    private static final float XH_SCALE = 2.0f;

    private static final String XXH_DENSITY = "xxhdpi";
    private static final float XXH_SCALE = 3.0f;

    private static final String XXXH_DENSITY = "xxxhdpi";
    private static final float XXXH_SCALE = 4.0f;

    private static final String M_DENSITY_TABLET = "mdpi_tablet";
    private static final String H_DENSITY_TABLET = "hdpi_tablet";
    private static final String XH_DENSITY_TABLET = "xhdpi_tablet";
    private static final String XXH_DENSITY_TABLET = "xxhdpi_tablet";
    private static final String XXXH_DENSITY_TABLET = "xxxhdpi_tablet";

    //endregion

    private static final Object density_mutex = new Object();
    /**
     * Computed once from display metrics; densityScale stays -1 until getDensityString first runs.
     */
    private static String density = null; // calculated density.
    private static float densityScale = -1.0f;

    /**
     * Only phone density names have a scale; tablet names are not mapped.
     */
    private static final Map<String, Float> mScaleMapping = new HashMap<String, Float>();
    static {
        mScaleMapping.put(M_DENSITY, M_SCALE);
        mScaleMapping.put(H_DENSITY, H_SCALE);
        mScaleMapping.put(XH_DENSITY, XH_SCALE);
        mScaleMapping.put(XXH_DENSITY, XXH_SCALE);
        mScaleMapping.put(XXXH_DENSITY, XXXH_SCALE);
    }

    private static String getURLStringForPhoneImage(JSONObject jsonObject) {
        String density = getDensityString();
        String url = jsonObject.optString(density, null);
        // Walks toward lower densities in getDensityStrings order until a URL is found. For
        // example, an xhdpi device tries xhdpi, then hdpi, then mdpi. Returns null if none match.
        // A JSON null comes back from optString as "null", so it counts as missing.
        while(url == null || url.equals("null")) {
            List<String> densities = getDensityStrings();
            int density_index_value = densities.indexOf(density);
            int next_index = density_index_value + 1;
            if (next_index > densities.size() - 1) {
                break;
            } else {
                density = densities.get(next_index);
                url = jsonObject.optString(density, null);
            }
        }
        return url;
    }

    private static String getURLStringForTabletImage(JSONObject jsonObject) {
        String density = getDensityString() + "_tablet";
        String url = jsonObject.optString(density, null);
        // The same downward walk over the tablet keys, e.g. xxhdpi_tablet, then xhdpi_tablet and
        // so on.
        while(url == null || url.equals("null")) {
            List<String> densities = getTabletDensityStrings();
            int density_index_value = densities.indexOf(density);
            int next_index = density_index_value + 1;
            if (next_index > densities.size() - 1) {
                break;
            } else {
                density = densities.get(next_index);
                url = jsonObject.optString(density, null);
            }
        }
        return url;
    }

    /**
     * Method for getting the URL corresponding to the density.
     *
     * @param jsonObject JSONOject containing the given URLs for different densities.
     * @return An MTURLImageDensityTuple which contains the corresponding URL and the suggested scale.
     */
    public static MTURLImageDensityTuple getURLForImage(JSONObject jsonObject) {
        boolean isTablet = MTValues.getIsTablet();

        // This is the device's bucket name, not necessarily the density the URL was found under.
        String densityStr = getDensityString();

        String url = null;

        if (jsonObject != null) {

            // Check for tablet sized urls first.
            if (isTablet) {
                url = getURLStringForTabletImage(jsonObject);
            }

            // If tablet did not return a usable URL search for a smaller density.
            if (url == null || url.equals("null")) {
                url = getURLStringForPhoneImage(jsonObject);
            }
        }

        // getDensityString above has already set densityScale, so it holds the display factor
        // here, not -1.
        return new MTURLImageDensityTuple(url, densityScale, densityStr);
    }

    /**
     * Method for getting this device's density string.
     *
     * @return The density string.
     */
    public static String getDensityString() {
        // The lock makes density and densityScale get computed together exactly once.
        synchronized(density_mutex) {
            if (density == null) {

                densityScale = MTApp.getContext().getResources().getDisplayMetrics().density;
                density = calculateDensity(densityScale);
                MTDebug.log("Calculated Density: " + density + " from scale: " + densityScale);
            }
        }
        return density;
    }

    /**
     * Method to calculate the density based on the scale value.
     *
     * @param scale float value used to represent the scale for this device.
     * @return The calculated density.
     */
    private static String calculateDensity(float scale) {
        // Rounds up to the next bucket: 1.3 gives hdpi, 2.625 gives xxhdpi, above 3.0 gives
        // xxxhdpi, and anything up to 1.0 gives mdpi.
        return scale <= M_SCALE ? M_DENSITY :
               scale <= H_SCALE ? H_DENSITY :
               scale <= XH_SCALE? XH_DENSITY :
               scale <= XXH_SCALE ? XXH_DENSITY : XXXH_DENSITY;
    }

    /**
     * Method to get the list of available tablet densities in order from xxxhdpi to mdpi.
     *
     * @return The list of tablet densities.
     */
    private static List<String> getTabletDensityStrings() {
        List<String> densities = new ArrayList<String>();
        // The order from high to low matters: the URL search moves to the next index, which is a
        // lower density.
        densities.add(XXXH_DENSITY_TABLET);
        densities.add(XXH_DENSITY_TABLET);
        densities.add(XH_DENSITY_TABLET);
        densities.add(H_DENSITY_TABLET);
        densities.add(M_DENSITY_TABLET);

        return densities;
    }

    /**
     * Method to get the list of available densities in order from xxxhdpi to mdpi.
     *
     * @return The list of densities.
     */
    public static List<String> getDensityStrings() {
        List<String> densities = new ArrayList<String>();
        densities.add(XXXH_DENSITY);
        densities.add(XXH_DENSITY);
        densities.add(XH_DENSITY);
        densities.add(H_DENSITY);
        densities.add(M_DENSITY);
        return densities;
    }

    /**
     * Method to get the default density String.
     *
     * @return The default density String
     */
    public static String getDefaultDensity() {
        return MTBrandUtil.getDensityString();
    }

    /**
     * Method to get a scale value for the given density String, which we represent as a scale.
     *
     * @param density The density string to determine the scale value.
     * @return The scale value that matches the given density String.
     */
    public static float getScaleForImageDensity(String density) {
        // Device scale divided by image scale. For example, an xxhdpi device with an xhdpi image
        // gives 3.0 / 2.0 = 1.5. An unmapped name such as a tablet key returns null, and unboxing
        // it throws NullPointerException.
        return mScaleMapping.get(MTBrandUtil.getDefaultDensity())
                / mScaleMapping.get(density);
    }

    /**
     * Contain for returning data when determining the image to get from the Brand Object for a specified
     * context.
     */
    public static class MTURLImageDensityTuple {
        public String mURL;
        public float mDensity;
        public String mDensityStr;
        /**
         * mDensity is the display's density factor and mDensityStr is its bucket name.
         */
        private MTURLImageDensityTuple(String url, float density, String densityStr) {
            this.mURL = url;
            this.mDensity = density;
            this.mDensityStr = densityStr;
        }
    }
}
