/*
 * Gathers static view helpers: toasts and dialogs, density-based pixel conversion, unit conversion
 * and formatting of health values, styled-attribute reads, fonts and a set of view animations.
 * Health values are kept in standard units; convertValueToStandard turns user input into them, and
 * getViewForValue converts them back into the preferred unit and pairs a formatted number with a
 * localized unit string in an MTValueUnitView. The one stateful part is a lazily created private
 * instance holding a decoded-bitmap cache keyed by the hash of the source byte array, plus a
 * record of which hash each image view last showed. setImage goes through that instance, and
 * onLowMemory empties the bitmap cache. Number formatters come from a synchronized pattern cache
 * and are handed out as clones.
 */
package org.renbenex.medtracker.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTAlertDialogListViewAdapter;
import org.renbenex.medtracker.adapter.MTAlertDialogListViewWithTitleAdapter;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.datadef.MTAlertDialogMultiListViewItem;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.notification.MTNotificationTypeSetListener;
import org.renbenex.medtracker.view.MTConfirmationDialog;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.MTToast;
import org.renbenex.medtracker.view.MTUrlImageView;
import org.renbenex.medtracker.view.animation.MTAnimator;

/**
 * Only static members are public. The private constructor and getInstance keep a single instance,
 * which owns the bitmap caches and receives low-memory callbacks through
 * MTApp.MTLowMemoryListener.
 */
public class MTViewUtil implements MTApp.MTLowMemoryListener  {

    /**
     * Duration in milliseconds, used by slideInView and getAnimation. The other slide helpers set
     * 400 ms on their own.
     */
    protected static final long SLIDE_ANIMATION_DURATION = 500;

    /**
     * Shows a short toast with the application context, so no activity is needed. Creation and
     * display are wrapped in a Runnable handed to MTThreadUtil.runOnMainThread rather than run on
     * the calling thread.
     */
    public static void showToast(final String message) {
        MTThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MTApp.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With a null activity only a debug line is logged and nothing is shown. Otherwise the app's
     * own MTToast is used instead of the platform Toast.
     */
    public static void showToast(final Activity activityContext, final String message) {
        if (activityContext == null) {
            MTDebug.log("Activity Context was null");
        } else {
        	MTToast toast = new MTToast(activityContext, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Resolves the string resource through MTValues first, then follows the activity overload,
     * including its null handling.
     */
    public static void showToast(final Activity activityContext, final int messageResId) {
        showToast(activityContext, MTValues.getString(messageResId));
    }

    /**
     * Lazily creates the single instance under mutex, so concurrent first calls still get one
     * object and one pair of caches.
     */
    private static MTViewUtil getInstance() {
        synchronized (mutex) {
            if (instance == null) {
                instance = new MTViewUtil();
            }
        }
        return instance;
    }

    private static MTViewUtil instance = null;
    private static final Object mutex = new Object();

    /**
     * The returned listener forces the dialog's soft keyboard to stay visible whenever the watched
     * view gains focus. Losing focus changes nothing, so the keyboard mode set earlier remains.
     */
    public static View.OnFocusChangeListener getDefaultFocusChangedListener(final Dialog dialog) {
        return new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean isFocused) {
                if (isFocused) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        };
    }

    /**
     * Static entry point to setImage_ on the shared instance, which owns both caches.
     */
    public static void setImage(MTUrlImageView imageView, byte[] byteData, String id) {
        getInstance().setImage_(imageView, byteData, id);
    }

    /**
     * Decoded bitmaps keyed by the hashCode of their source byte array. Entries stay until
     * onLowMemory clears the map.
     */
    private Map<Object, Bitmap> bitmapCache = new HashMap<Object, Bitmap>();
    /**
     * Maps each image view's System.identityHashCode to the array hash it last displayed. This
     * lets setImage_ skip all work when a view is asked to show the same array again.
     */
    private Map<Object, Integer> imageViewBitmapMappingCache = new HashMap<Object, Integer>();

    /**
     * Returns null only for a null array. The bytes are decoded through the New Relic
     * instrumentation wrapper around BitmapFactory.decodeByteArray and wrapped with the app
     * resources so screen density is applied.
     */
    public static Drawable getDrawableFromBytes(byte[] imageBytes) {
        if (imageBytes != null) {
            return new BitmapDrawable(MTApp.getContext().getResources(), BitmapFactoryInstrumentation.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static void setViewBackground(View view, byte[] data) {
        if (view != null && data != null) {
            Drawable drawable = getDrawableFromBytes(data);
            if (drawable != null && MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                view.setBackground(drawable);
            }
        }
    }

    /**
     * There are three outcomes for non-null input. If the view already shows this array, nothing
     * happens; if the bitmap is cached, it is applied at once; otherwise the bytes are decoded in
     * an async task and applied in runOnPostExecute. A null array with a non-null view clears the
     * view to a transparent drawable.
     */
    private void setImage_(final MTUrlImageView imageView, final byte[] byteData, String id) {
        if (imageView != null && byteData != null) {
            // Arrays do not override hashCode, so this value is identity based. The same array
            // instance matches again, while an equal copy in a new array is a cache miss and is
            // decoded anew.
            final Integer addressHashCode = Integer.valueOf(byteData.hashCode());

            final Integer bitMapAddress = getBitmapHashForImageView(imageView);
            MTDebug.log("Comparing: " + bitMapAddress + " to: " + addressHashCode);
            // Integer.equals also covers a view never seen before, whose mapping is null; that
            // case falls through to the cache lookup.
            if (addressHashCode.equals(bitMapAddress)) {
                MTDebug.log("********************* CORRECT IMAGE ALREADY THERE **************************");
            } else {
                Bitmap bmp = bitmapCache.get(addressHashCode);
                if (bmp != null) {
                    MTDebug.log("Using cached bmp");
                    setImage(imageView, bmp, addressHashCode);
                } else {
                    // The decode runs off the calling thread through MTAsyncTaskUtil, and its
                    // result comes back in runOnPostExecute, where the view is updated.
                    MTAsyncTaskUtil.<Bitmap> generateAsyncTaskForHandler(new org.renbenex.medtracker.util.MTAsyncTaskUtil.MTAsyncHandler<Bitmap>() {

                        @Override
                        public Bitmap runOnBackground() {

                            Bitmap bitmap = null;

                            try {
                                // Decoding can fail with OutOfMemoryError, which is not an
                                // Exception, so Throwable is caught. The handler requests a GC,
                                // empties the bitmap cache through onLowMemory and returns null.
                                bitmap = BitmapFactoryInstrumentation.decodeByteArray(byteData, 0, byteData.length);
                            } catch (Throwable e) {
                                MTDebug.log("OUT OF MEMORY??? " + e.getMessage());
                                System.gc();
                                onLowMemory();
                            }

                            return bitmap;
                        }

                        @Override
                        public void runOnPostExecute(Bitmap bmp) {
                            // A successful decode is cached before it is shown. A failed decode
                            // leaves the view with no drawable at all, unlike the transparent
                            // drawable used for null input.
                            if (bmp != null) {
                                bitmapCache.put(addressHashCode, bmp);
                                setImage(imageView, bmp, addressHashCode);
                            } else {
                                imageView.setImageDrawable(null);
                            }
                        }

                    }).execute();

                }
            }
        } else if (imageView != null) {
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * Shared apply step. It records the bitmap in the cache and the view's mapping before drawing,
     * so a later call with the same array takes the already-there branch.
     */
    private void setImage(MTUrlImageView imageView, Bitmap bmp, Integer addressHashCode) {
        bitmapCache.put(addressHashCode, bmp);
        setBitmapHashForImageView(imageView, addressHashCode);
        MTDebug.log("Overriding img - " + addressHashCode);

        // The cast binds to the scale alone, so the scale is truncated before it is multiplied by
        // 160. A scale of 1.5 gives density 160, and a scale of 2.0 gives 320.
        bmp.setDensity((int) MTBrandUtil.getScaleForImageDensity(imageView.getDensity()) * DisplayMetrics.DENSITY_DEFAULT);


        imageView.setImageBitmap(bmp);
    }

    private Integer getBitmapHashForImageView(MTUrlImageView imgView) {
        // Keyed by identity hash rather than by the view object, so the map holds only Integers
        // and keeps no reference to the view.
        return imageViewBitmapMappingCache.get(System.identityHashCode(imgView));
    }

    private void setBitmapHashForImageView(MTUrlImageView imgView, Integer bitMapHashCode) {
        imageViewBitmapMappingCache.put(System.identityHashCode(imgView), bitMapHashCode);
    }

    public static int getDensityDependentPixels(int dip) {
        // directly convert from dip to pixel.
        DisplayMetrics metrics = MTApp.getContext().getResources().getDisplayMetrics();
        // Uses a whole-number ratio of densityDpi to 160, at least 1. At 480 dpi, 10 dip becomes
        // 30 px; at 240 dpi the ratio 1.5 truncates to 1, so 10 dip stays 10 px.
        int ddp = dip * Math.max(1, metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return ddp;
    }

    public static int getDensityDependentPixelsWithDensity(int dip) {
        DisplayMetrics metrics = MTApp.getContext().getResources().getDisplayMetrics();
        // Uses the fractional DisplayMetrics.density and rounds the product. At density 1.5, 10
        // gives 15 and 7 gives 11, because 10.5 rounds up.
        int ddp = Math.round(dip * metrics.density);
        return ddp;
    }

    public static int getDensityIndependentPixels(int ddp) {
        DisplayMetrics metrics = MTApp.getContext().getResources().getDisplayMetrics();
        // Inverse of getDensityDependentPixels with the same int ratio, taken as at least 1: at
        // 320 dpi, 20 px becomes 10 dip.
        int dip = ddp / Math.max(1, metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dip;
    }

    /**
     * Puts v2 at v1's old position; passing the same view twice does nothing. If v1 is not a
     * child, indexOfChild gives -1, and addView with that index appends v2 at the end.
     */
    public static void replaceView(LinearLayout viewGroup, View v1, View v2) {
        if (v1 != v2) {
            int index = viewGroup.indexOfChild(v1);

            viewGroup.removeView(v1);

            viewGroup.addView(v2, index);
        }
    }

    @SuppressLint("UseSparseArrays")
    private MTViewUtil() {
    }

    /**
     * Returns the last measured width, which is 0 until the view has gone through a measure pass.
     */
    public static int width(View view) {
        int width = view.getMeasuredWidth();

        return width;
    }

    /**
     * Same as width: the measured height, 0 before the first measure pass.
     */
    public static int height(View view) {
        int height = view.getMeasuredHeight();

        return height;
    }

    /**
     * Gives a plain number with no unit. The cached "#.##" pattern keeps at most two decimals, so
     * 3.14159 gives "3.14".
     */
    public static MTValueUnitView getViewForData(float value) {
        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = value;
        valueUnit.mValue = getFloatFormatter().format(value);
        valueUnit.mUnit = "";
        return valueUnit;
    }

    /**
     * Null data gives an empty view whose toString is "". Blood glucose records are first parsed
     * into MTBloodGlucoseData, and a JSONException falls back to an empty view. Other records pass
     * their float value and field id to getViewForValue.
     */
    public static MTValueUnitView getViewForData(MTHealthData data) {
        MTValueUnitView view = null;
        if (data == null) {
            view = new MTValueUnitView();
        } else if ("Blood glucose".equalsIgnoreCase(data.getFieldId())) {
            MTBloodGlucoseData glucoseData = null;
            try {
                glucoseData = new MTBloodGlucoseData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            view = glucoseData == null ? new MTValueUnitView() : getViewForValue(glucoseData.getGlucoseValue(), glucoseData.getFieldId());
        } else {
            view = getViewForValue(data.getValueAsFloat(), data.getFieldId());
        }
        return view;
    }
    
    public static MTValueUnitView getViewForValue(float value, MHDataDef dataDef) {
    	// Delegates by the definition's id, so dataDef must be non-null.
    	return getViewForValue(value, dataDef.getId());
    }

    /**
     * Field ids are matched case-insensitively against fixed names, each with its own converter.
     * Any other field gets the two-decimal format and the preference unit. It then switches to
     * whole numbers when no data definition is found or its type is integer, so 7.6 shows as "8".
     */
    public static MTValueUnitView getViewForValue(float value, String field_name) {
        MTValueUnitView mValueUnit;
        if ("Water".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForWaterData(value);
        } else if ("Weight".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForWeightData(value);
        } else if ("Height".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForHeightData(value);
        } else if ("Blood glucose".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForBloodSugarData(value);
        } else if ("Carbs".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForTotalCarbData(value);
        } else if ("BBT".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForBBTData(value);
        } else if ("A1c".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForA1C(value);
        } else if ("Insulin".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForInsulin(value);
        } else if ("Baby's weight".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForBabyWeight(value);
        } else if ("Generic Exercise".equalsIgnoreCase(field_name)) {
            mValueUnit = getViewForGenericExercise(value);
        } else {
            mValueUnit = new MTValueUnitView();
            mValueUnit.mValue = formatValue(value, field_name);
            mValueUnit.mUnit = MTPreferenceUtil.getUnits(field_name);
            MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitionByFieldId(field_name);
            if (dataDef == null || dataDef.getType().equalsIgnoreCase("integer")) {
                mValueUnit.mValue = getIntegerFormatter().format(value);
            }

        }
        return mValueUnit;
    }

    /**
     * Input is in ounces. With a KG weight preference it is shown in grams via OZ_TO_G; otherwise
     * it stays in ounces. The unit string goes through the internationalization manager before
     * display.
     */
    private static MTValueUnitView getViewForBabyWeight(float weightInOz) {

        float weight = weightInOz;

        MTUnits.Weight units = MTPreferenceUtil.getWeightUnits();
        String weightUnits;
        if (units == MTUnits.Weight.KG) {
            weightUnits = MTValues.getString(R.string.DataDef_Unit_g);
            weight = MTC.units.OZ_TO_G * weightInOz;
        } else {
            weightUnits = MTValues.getString(R.string.DataDef_Unit_oz);
        }
        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = weight;
        valueUnit.mValue = formatValue(weight, "Baby's weight");
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(weightUnits).getInternationalizedString();
        return valueUnit;

    }

    /**
     * Only blood glucose is converted, from mg/dL to mmol/L, when the preference is anything other
     * than mg/dL. Every other field is returned unchanged.
     */
    public static float convertValueFromStandard(float value, String field_name) {

        //*******Values are stored in standard units*******

        // Blood Glucose
        if ("Blood glucose".equalsIgnoreCase(field_name)) {
            String selectedUnits = MTPreferenceUtil.getBloodSugarUnits();
            String UNITS_MGD = MTValues.getString(R.string.DataDef_Unit_mgdL);

            if (!selectedUnits.equalsIgnoreCase(UNITS_MGD)) {
                value *= MTC.units.MGDL_TO_MMOLL; // to mmol/l
            }
        } else {
            return value;
        }

        return value;
    }

    /**
     * Inverse of the display conversion, applied to values entered in the preferred unit. Water,
     * weight, height and baby weight are range-checked after conversion and come back as -1 when
     * outside the range. Blood glucose and BBT are converted without a range check, and unknown
     * fields pass through as given.
     */
    public static float convertValueToStandard(float value, String field_name) {

        //*******Values are stored in standard units*******

        // Water
        if ("Water".equalsIgnoreCase(field_name)) {

            double minWater = 0;
            double maxWater = MTC.units.MAX_WATER;

            String selectedUnits = MTPreferenceUtil.getWaterUnits();
            String UNITS_ML = MTValues.getString(R.string.DataDef_Unit_mL);
            String UNITS_GLASSES = MTValues.getString(R.string.DataDef_Unit_glasses);

            // The preference is compared with the localized unit strings, so any unit other than
            // mL or glasses is taken as fluid ounces already.
            if (selectedUnits.equalsIgnoreCase(UNITS_ML)) { // to fl oz
                value *= MTC.units.ML_TO_FLOZ;
            } else if (selectedUnits.equalsIgnoreCase(UNITS_GLASSES)) { // 1 glass = 8 fl oz
                value *= MTC.units.GLASS_TO_FLOZ;
            }

            // The test is written as a negated range check, which also turns NaN into -1.
            if (!(value >= minWater && value <= maxWater)) {
                value = -1;
            }

        }

        // Weight
        else if ("Weight".equalsIgnoreCase(field_name)) {

            MTUnits.Weight selectedUnits = MTPreferenceUtil.getWeightUnits();

            double minWeight = 1;
            double maxWeight = MTC.units.MAX_WEIGHT;

            // Any preference other than LB, including KG, is treated as kilograms and converted to
            // pounds.
            if (selectedUnits != MTUnits.Weight.LB) {
                value *= MTC.units.KG_TO_LB; // to lbs
            }
            if (!(value >= minWeight && value <= maxWeight)) {
                value = -1;
            }

        }

        // Height
        else if ("Height".equalsIgnoreCase(field_name)) {

            String selectedUnits = MTPreferenceUtil.getHeightUnits();
            final String UNIT_INCH = MTValues.getString(R.string.DataDef_Unit_in);

            double minHeight = 1;
            double maxHeight = MTC.units.MAX_HEIGHT;

            // Anything other than the localized inch string is treated as centimetres.
            if (!selectedUnits.equalsIgnoreCase(UNIT_INCH)) {
                value *= MTC.units.CM_TO_IN; // to inch
            }

            if (!(value >= minHeight && value <= maxHeight)) {
                value = -1;
            }

        }

        // Blood Glucose
        else if ("Blood glucose".equalsIgnoreCase(field_name)) {

            String selectedUnits = MTPreferenceUtil.getBloodSugarUnits();
            String UNITS_MGD = MTValues.getString(R.string.DataDef_Unit_mgdL);

            if (!selectedUnits.equalsIgnoreCase(UNITS_MGD)) {
                value *= MTC.units.MMOLL_TO_MGDL; // to mg/dl
            }

        }

        // BBT
        else if ("BBT".equalsIgnoreCase(field_name)) {
            final String temperatureUnits[] = MTValues.getStringArray(R.array.temperature_units);
            String selectedUnits = MTPreferenceUtil.getBBTUnits();

            // Index 0 of the temperature_units array is the stored scale; any other selection is
            // read as Celsius and converted. getViewForBBTData uses index 1 for the reverse step.
            if (!selectedUnits.equalsIgnoreCase(temperatureUnits[0])) {
                value = getFfromC(value); // to F from C
            }
        }
        // Baby Weight
        else if ("Baby's weight".equalsIgnoreCase(field_name)) {

            // The limits are in ounces and apply after conversion. For example, 1600 at an LB
            // preference is over 1500 and returns -1, and 0.5 is under 1 and also returns -1.
            double minWeight = 1;
            double maxWeight = 1500;

            MTUnits.Weight selectedUnits = MTPreferenceUtil.getWeightUnits();

            if (selectedUnits != MTUnits.Weight.LB) {
                value *= MTC.units.G_TO_OZ; // to oz
            }

            if (!(value >= minWeight && value <= maxWeight)) {
                value = -1;
            }

        }
        return value;
    }

    public static DecimalFormat getFloatFormatter() {
        // Shorthand for two optional decimal digits.
        return getFloatFormatter(2);
    }

    /**
     * Builds "#." followed by decimalPoint hashes, so 2 gives "#.##" and 1 gives "#.#". The digits
     * are optional, so 4.0 formats as "4". The formatter itself comes from the shared pattern
     * cache, which uses '.' as the separator.
     */
    public static DecimalFormat getFloatFormatter(int decimalPoint) {
        String format = "#.";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(MTValues.getLocale());
        symbols.setDecimalSeparator('.');
        for (int i = 0; i < decimalPoint; i++) {
            format += "#";
        }
        DecimalFormat df = getDecimalFormatter(format);
        return df;
    }

    /**
     * A new formatter is built on every call rather than cached. The "#" pattern rounds half-even,
     * so 2.5 gives "2" and 3.5 gives "4".
     */
    public static DecimalFormat getIntegerFormatter() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(MTValues.getLocale());
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#", symbols);
        return df;
    }

    /**
     * Lazily created map from pattern to formatter, guarded by decimalFormattersMutex.
     */
    private static Map<String, DecimalFormat> decimalFormatters = null;
    private static final Object decimalFormattersMutex = new Object();

    /**
     * Formatters are cached by pattern, and each caller gets a copy of its own (a DecimalFormat is
     * not safe across threads); the locale's symbols are taken when a pattern is first requested,
     * so later locale changes do not reach a cached formatter.
     */
    public static DecimalFormat getDecimalFormatter(String decimalFormat) {
        synchronized (decimalFormattersMutex) {
            if (decimalFormatters == null) {
                decimalFormatters = new HashMap<String, DecimalFormat>();
            }
            DecimalFormat formatter = decimalFormatters.get(decimalFormat);
            if (formatter == null) {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(MTValues.getLocale());
                symbols.setDecimalSeparator('.');
                formatter = new DecimalFormat(decimalFormat, symbols);
                decimalFormatters.put(decimalFormat, formatter);
            }
            return (DecimalFormat) formatter.clone();
        }
    }

    public static DateFormat getDateFormatter(int style) {
        // Uses the locale from MTValues rather than the system default, matching the number
        // formatters. The same holds for the time and date-time variants below.
        return DateFormat.getDateInstance(style, MTValues.getLocale());
    }

    public static DateFormat getTimeFormatter(int style) {
        return DateFormat.getTimeInstance(style, MTValues.getLocale());
    }

    public static DateFormat getTimeDateFormatter(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, MTValues.getLocale());
    }

    public static SimpleDateFormat getSimpleDateFormat(String format) {
        // Returns a new instance on every call, so no formatter state is shared between callers.
        return new SimpleDateFormat(format, MTValues.getLocale());
    }

    /**
     * Stored weight is in pounds. A KG preference converts with LB_TO_KG, and any other preference
     * shows pounds. The unit label is the enum's toString passed through the internationalization
     * manager.
     */
    private static MTValueUnitView getViewForWeightData(float weightInLb) {

        float weight = weightInLb;
        // NEED TO DISPLAY IN PREFERENCE UNITS LB or KG
        MTUnits.Weight weightUnits = MTPreferenceUtil.getWeightUnits();
        if (weightUnits == MTUnits.Weight.KG) {
            weight = weightInLb * MTC.units.LB_TO_KG; // KG
        }

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = weight;
        valueUnit.mValue = formatValue(weight, "Weight");
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(weightUnits.toString()).getInternationalizedString();
        return valueUnit;
    }

    /**
     * Stored in Fahrenheit. It is converted to Celsius only when the preference equals index 1 of
     * temperature_units. The unit label comes from two fixed string resources, chosen by the same
     * test.
     */
    private static MTValueUnitView getViewForBBTData(float bbtInF) {
        // NEED TO DISPLAY IN PREFERENCE UNITS F or C
        float bbt = bbtInF;
        String bbtUnits = MTPreferenceUtil.getBBTUnits();
        final String temperatureUnits[] = MTValues.getStringArray(R.array.temperature_units);
        if (bbtUnits.equalsIgnoreCase(temperatureUnits[1])) {
            bbt = getCfromF(bbtInF);
        }

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = bbt;
        valueUnit.mValue = formatValue(bbt, "BBT");
        // NEED TO DISPLAY IN PREFERENCE UNITS F or C
        if (bbtUnits.equalsIgnoreCase(temperatureUnits[1])) {
            valueUnit.mUnit = MTValues.getString(R.string.Android_Category_176C);
        } else {
            valueUnit.mUnit = MTValues.getString(R.string.Android_Category_176F);
        }

        return valueUnit;
    }

    private static float getFfromC(float c) {
        // Linear conversion using the MTC.units constants. getCfromF applies the inverse,
        // subtracting the offset before scaling.
        return MTC.units.C_TO_F * c + MTC.units.STANDARD_ZERO;
    }

    private static float getCfromF(float f) {
        return (f - MTC.units.STANDARD_ZERO) * MTC.units.F_TO_C;
    }

    /**
     * Shows inches as feet and inches, both floored: 70 in gives 5 ft and 10 in, and 70.9 in still
     * gives 10 in. Any other unit string falls back to the plain value-and-unit format.
     */
    protected static class MTHeightValueUnitView extends MTValueUnitView {

        @Override
        public String toString() {
            String inch = MTValues.getString(R.string.Settings_in);
            String s;
            if (mUnit.equals(inch)) {
                int feet = (int) Math.floor(mValueInUnits / 12);
                int inches = (int) Math.floor(mValueInUnits % 12);
                s = feet + MTValues.getString(R.string.Settings_ft) + " " + inches + inch;
            } else {
                s = super.toString();
            }
            return s;
        }

    }

    /**
     * Display pair built by the getViewFor methods. mValueInUnits is the number after conversion
     * to the preferred unit, mValue is its formatted text, and mUnit is the localized label.
     */
    public static class MTValueUnitView {

        public float mValueInUnits;
        public String mValue;
        public String mUnit;

        @Override
        public String toString() {
            // Both null gives an empty string, and a null unit gives the value alone. Otherwise
            // the value and unit are joined by one space.
            return mValue == null && mUnit == null ? "" : mUnit == null ? mValue : mValue + " " + mUnit;
        }

    }

    /**
     * Stored in inches; a cm preference converts with IN_TO_CM. Returns the height subtype so that
     * toString can render feet and inches.
     */
    private static MTValueUnitView getViewForHeightData(float heightInInc) {
        String heightUnits = MTPreferenceUtil.getHeightUnits();

        float height = heightInInc; // in inches, displayed in preference units
        String cm = MTValues.getString(R.string.DataDef_Unit_cm);

        if (heightUnits.equalsIgnoreCase(cm)) {
            height = heightInInc * MTC.units.IN_TO_CM; // cm
        }

        MTValueUnitView valueUnit = new MTHeightValueUnitView();
        valueUnit.mValueInUnits = height;
        valueUnit.mValue = formatValue(height, "Height");
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(heightUnits).getInternationalizedString();
        return valueUnit;
    }

    /**
     * Stored in fluid ounces and shown in mL, in glasses, or left as fl oz. The singular glass
     * label is used only when the converted value is exactly 1.
     */
    private static MTValueUnitView getViewForWaterData(float waterInFlOz) {

        String waterUnit;
        float water;

        // NEED TO DISPLAY IN PREFERENCE UNITS fl oz, ml, glasses
        final String UNITS_ML = MTValues.getString(R.string.DataDef_Unit_mL);
        final String UNITS_GLASSES = MTValues.getString(R.string.DataDef_Unit_glasses);
        final String UNITS_FL_OZ = MTValues.getString(R.string.DataDef_Unit_fl_oz);
        if (MTPreferenceUtil.getWaterUnits().equalsIgnoreCase(UNITS_ML)) {
            float waterInML = waterInFlOz * MTC.units.FLOZ_TO_ML; // 1 ml = 0.03381402 oz;
            waterUnit = UNITS_ML;
            water = waterInML;
        } else if (MTPreferenceUtil.getWaterUnits().equalsIgnoreCase(UNITS_GLASSES)) {
            float waterInGlasses = waterInFlOz * MTC.units.FLOZ_TO_GLASSES; // 1 glass = 8 fl oz
            if (waterInGlasses == 1) {
                waterUnit = MTValues.getString(R.string.DataDef_Unit_glass);
            } else {
                waterUnit = MTValues.getString(R.string.DataDef_Unit_glasses);
            }
            water = waterInGlasses;
        } else {
            waterUnit = UNITS_FL_OZ;
            water = waterInFlOz;
        }

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = water;
        valueUnit.mValue = formatValue(water, "Water");
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(waterUnit).getInternationalizedString();
        return valueUnit;
    }

    public static String formatValue(float value, String fieldName) {
        // Formats with at most two decimals, so 72.456 gives "72.46" and 5.0 gives "5". It then
        // removes any ".00" from the text. The fieldName argument does not change the format.
        String str = getFloatFormatter().format(value).replace(".00", "");
        return str;
    }

    /**
     * Stored in mg/dL. For mmol/L the value is multiplied by 0.05555556 and shown with two
     * optional decimals, so 180 gives "10". For mg/dL, whole values drop the decimal, so 120 gives
     * "120", and others keep one decimal, so 120.46 gives "120.5".
     */
    private static MTValueUnitView getViewForBloodSugarData(float bloodSugarInMGLD) {
        // NEED TO DISPLAY IN PREFERENCE UNITS mg/dl or mmol/l
        String glucoseUnits = MTPreferenceUtil.getBloodSugarUnits();

        float glucose = bloodSugarInMGLD;

        MTValueUnitView valueUnit = new MTValueUnitView();

        if (glucoseUnits.equalsIgnoreCase(MTValues.getString(R.string.DataDef_Unit_mmolL))) {
            glucose *= 0.05555556f; // to mmol/l
            valueUnit.mValue = formatValue(glucose, "Blood glucose");
        } else {
            // ignore decimal if .0 for mg/dl
            if (glucose % 1 == 0) {
                valueUnit.mValue = getIntegerFormatter().format(glucose);
            } else {
                valueUnit.mValue = getFloatFormatter(1).format(glucose);
            }

        }

        // Set after the branch, so it holds the converted number when mmol/L is chosen.
        valueUnit.mValueInUnits = glucose;
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(glucoseUnits).getInternationalizedString();
        return valueUnit;
    }

    /**
     * Carbs are shown as a whole number of grams, so 12.6 gives "13".
     */
    private static MTValueUnitView getViewForTotalCarbData(float totalCarbs) {

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = totalCarbs;
        valueUnit.mValue = getIntegerFormatter().format(totalCarbs);
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(MTValues.getString(R.string.DataDef_Unit_g)).getInternationalizedString();
        return valueUnit;
    }

    /**
     * The percent sign is a literal string, not a localized resource.
     */
    private static MTValueUnitView getViewForA1C(float a1cValue) {

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = a1cValue;
        valueUnit.mValue = formatValue(a1cValue, "A1c");
        valueUnit.mUnit = "%";
        return valueUnit;
    }

    private static MTValueUnitView getViewForInsulin(float insulinValue) {

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValueInUnits = insulinValue;
        valueUnit.mValue = formatValue(insulinValue, "Insulin");
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(MTValues.getString(R.string.DataDef_Unit_IU)).getInternationalizedString();
        return valueUnit;
    }
    
    /**
     * The unit key "min" is passed to the internationalization manager as is.
     */
    private static MTValueUnitView getViewForGenericExercise(float exerciseMin) {

        MTValueUnitView valueUnit = new MTValueUnitView();
        valueUnit.mValue = formatValue(exerciseMin, "Generic Exercise");
        valueUnit.mValueInUnits = exerciseMin;
        valueUnit.mUnit = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName("min").getInternationalizedString();
        return valueUnit;
    }

    /**
     * Sizes the list from its adapter, not from the child views currently attached to it.
     */
    public static void setListViewHeight(ListView view) {
    	setListViewHeightBasedOnChildrenByAdapter(view);
    }
    
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView != null) {
            int totalHeight = 0;
            
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            
            for (int i = 0; i < listView.getChildCount(); i++) {
                View listItem = listView.getChildAt(i);
                listItem.measure(desiredWidth, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int height = listItem.getMeasuredHeight();
                totalHeight += height;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (params != null) {
                params.height = totalHeight + (listView.getDividerHeight() * (listView.getChildCount() - 1));

                listView.setLayoutParams(params);
                listView.requestLayout();
            }
        }
    }
    
    /**
     * Each item is inflated fresh, with no recycled view, and measured at exactly the list's
     * measured width with unbounded height. The item heights plus one divider between each pair
     * become the layout height, so three 40 px items with a 2 px divider give 124 px. The list
     * must already be measured, or the width used is 0.
     */
    private static void setListViewHeightBasedOnChildrenByAdapter(ListView listView) {
    	// measures every adapter item at the list's width and sizes the list to fit them all
    	ListAdapter listAdapter = listView.getAdapter();
        
    	if (listAdapter != null) {
            int totalHeight = 0;
            int maxWidth = listView.getMeasuredWidth();
            
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                              
                int height = listItem.getMeasuredHeight();
                int width = listItem.getMeasuredWidth();
                
                MTDebug.log("Using adapter: Item " + listItem.getClass().getSimpleName() + " Height " + height + " width " + width);
                
                totalHeight += height;
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            
            if (params != null) {
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

                listView.setLayoutParams(params);
                listView.requestLayout();
            }
        }
    }


    /**
     * The builder needs an activity context to show the dialog. The OK button only dismisses it.
     */
    public static void showErrorDialog(Activity context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The four attribute readers share one pattern. Each resolves against the theme with no
     * default style and falls back to zero, null or false on any exception. The TypedArray is
     * recycled in finally on every path, including the early returns.
     */
    public static float getFloat(Context context, AttributeSet attrs, int index, int[] stylable) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, stylable, 0, 0);
        try {
            return ta.getFloat(index, 0f);
        } catch (Exception f) {
            return 0;
        } finally {
            ta.recycle();
        }
    }

    public static int getInt(Context context, AttributeSet attrs, int index, int[] stylable) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, stylable, 0, 0);
        try {
            return ta.getInt(index, 0);
        } catch (Exception f) {
            return 0;
        } finally {
            ta.recycle();
        }
    }

    public static String getString(Context context, AttributeSet attrs, int index, int[] stylable) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, stylable, 0, 0);
        try {
            // Gives null when the attribute is not set, as TypedArray.getString does.
            return ta.getString(index);
        } catch (Exception f) {
            return null;
        } finally {
            ta.recycle();
        }
    }

    public static boolean getBoolean(Context context, AttributeSet attrs, int index, int[] styleable) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, styleable, 0, 0);
        try {
            return ta.getBoolean(index, false);
        } catch (Exception f) {
            return false;
        } finally {
            ta.recycle();
        }
    }

    /**
     * A null bitmap is returned as null. Otherwise a new bitmap is built through the rotation
     * matrix, and the input is left as it was; a 90-degree turn swaps width and height in the
     * result.
     */
    public static Bitmap rotateBitMap(Bitmap bm, float degrees) {
        if (bm != null) {
            Matrix mtx = new Matrix();
            mtx.postRotate(degrees);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mtx, false);
        }

        return bm;

    }
    
    public static Typeface getFontFromRes(String resource) {
    	// Loads the font from the assets folder by its path.
    	return Typeface.createFromAsset(MTApp.getContext().getAssets(), resource);
    }

    /**
     * Returns null when the raw resource is missing or when reading and writing it fails.
     */
    public static Typeface getFontFromRes(int resource) {
        Typeface tf = null;
        InputStream is = null;
        try {
            is = MTApp.getContext().getResources().openRawResource(resource);
        } catch (Resources.NotFoundException e) {
            MTDebug.log("Could not find font in resources!");
        }

        if (is == null) {
            return null;
        }

        // the font is copied to a temporary cache file, since Typeface can only load from a file or asset
        String outPath = MTApp.getContext().getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";

        try {
            byte[] buffer = new byte[is.available()];
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outPath));

            int l = 0;
            // Writes each chunk read into the buffer until read reports no more bytes.
            while ((l = is.read(buffer)) > 0) {
                bos.write(buffer, 0, l);
            }

            // The stream is closed before Typeface reads the file, so every buffered byte is on
            // disk. The temp file name carries the current time in milliseconds.
            bos.close();
            tf = Typeface.createFromFile(outPath);
            // clean up
            new File(outPath).delete();
        } catch (IOException e) {
            MTDebug.log("Error reading in font!");
            return null;
        }

        MTDebug.log("Successfully loaded font.");

        return tf;
    }

    public static View.OnClickListener getDataEntryTimePickerDialog(Context mContext, long timeOfToday, final MTDataEntryTimePickerChangeListener listener) {

        // timeOfToday is read as seconds after midnight, so 34200 gives hour 9 and minute 30. The
        // int cast applies before the division.
        final int hour = (int) timeOfToday / (60*60);
        final int minute = (int) (timeOfToday - hour*60*60)/60;


        // Each click opens a fresh picker preset to the same hour and minute.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(mContext, hour, minute, listener);
            }
        };

    }

    /**
     * Only the hour and minute of date, in the default time zone, are used as the preset.
     */
    public static void showTimePicker(Context context, Date date, final MTDataEntryTimePickerChangeListener listener) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);


        showTimePicker(context, hour, minute, listener);

    }


    /**
     * Shows a 12-hour picker. The chosen time goes to the listener as milliseconds after midnight,
     * so 9:30 gives 9*3600000 + 30*60000 = 34200000. Nothing is reported if the picker is
     * cancelled.
     */
    public static void showTimePicker(Context context, int hour, int minute, final MTDataEntryTimePickerChangeListener listener) {

        TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                long settingTime = selectedHour * 1000 * 60 * 60 + selectedMinute * 1000 * 60;
                if (listener != null) {
                    listener.onTimeChanged(settingTime);
                }
            }
        }, hour, minute, false);//true = 24 hour time
        mTimePicker.setTitle(MTApp.getContext().getString(R.string.Android_Category_Select_Time));
        mTimePicker.show();

    }

    /**
     * Receives milliseconds after midnight from showTimePicker.
     */
    public interface MTDataEntryTimePickerChangeListener {

        public void onTimeChanged(long updatedTime);

    }

    public interface MTTextEntrySaveListener {
        public void onSaveClick(String value);
    }

    public interface MTTextEntryCancelListener {
        public void onSaveClick(String value);
    }

    /**
     * Called with the chosen row index and that row's internationalized string.
     */
    public interface MTSingleSelectAlertDialogListener {
        public void onItemSelected(int index, MTInternationalizedString value);
    }

    /**
     * Builds, but does not show, a dialog that lists the items, with the current choice held by
     * MTAlertDialogListViewAdapter. Tapping a row moves the choice only for selectable items. Save
     * reports the choice when the index is above -1, Cancel reports nothing, and the caller must
     * call show().
     */
    public static AlertDialog getSingleSelectAlertDialog(
            final Context mContext,
            final String title,
            final MTAlertDialogListViewItem[] items,
            final int selectedIndex,
            final MTSingleSelectAlertDialogListener listener
    ) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);

        dialogBuilder.setTitle(title);

        // Inflation uses the application context, while the builder and adapter use mContext.
        LayoutInflater inflater = (LayoutInflater) MTApp.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View listViewContaier = inflater.inflate(R.layout.alert_dialog_listview, null);

        dialogBuilder.setView(listViewContaier);

        final MTAlertDialogListViewAdapter adapter = new MTAlertDialogListViewAdapter(mContext, title, items, selectedIndex);

        final ListView listView = (ListView) listViewContaier.findViewById(R.id.dialog_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (items[position].isSelctedable()) {
                    adapter.updateSelectedValue(position);
                }
            }
        });

        dialogBuilder.setNegativeButton(MTApp.getContext().getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dialogBuilder.setPositiveButton(MTApp.getContext().getString(R.string.General_Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An index of -1 means no row was chosen, so Save then only closes the dialog.
                if (adapter.getSelectedIndex() > -1) {
                    int index = adapter.getSelectedIndex();
                    MTInternationalizedString value = items[index].getInternationalizedString();
                    listener.onItemSelected(index, value);
                }
                dialog.dismiss();
            }
        });


        AlertDialog dialog = dialogBuilder.create();

        return dialog;

    }

    /**
     * Same flow as getSingleSelectAlertDialog, but with the titled adapter. Rows count only when
     * they have a selector, and Save reports the item's internationalized name.
     */
    public static AlertDialog getSingleSelectAlertDialogWithTitle(
            final Activity mActivity,
            final String title,
            final MTAlertDialogMultiListViewItem[] items,
            final int selectedIndex,
            final MTSingleSelectAlertDialogListener listener
    ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);

        dialogBuilder.setTitle(title);

        LayoutInflater inflater = (LayoutInflater) MTApp.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View listViewContaier = inflater.inflate(R.layout.alert_dialog_listview, null);

        dialogBuilder.setView(listViewContaier);

        final MTAlertDialogListViewWithTitleAdapter adapter = new MTAlertDialogListViewWithTitleAdapter(mActivity, title, items, selectedIndex);

        final ListView listView = (ListView) listViewContaier.findViewById(R.id.dialog_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items[position].hasSelector()) {
                    adapter.updateSelectedValue(position);
                }
            }
        });

        dialogBuilder.setNegativeButton(MTApp.getContext().getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dialogBuilder.setPositiveButton(MTApp.getContext().getString(R.string.General_Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final int position = adapter.getSelectedIndex();
                if (position > -1) {
                    listener.onItemSelected(position, items[position].getIntlName());
                }
                dialog.dismiss();
            }
        });


        AlertDialog dialog = dialogBuilder.create();

        return dialog;
    }

    /**
     * Each click shows a 12-hour picker preset to the given time. The chosen time is added to
     * today's local midnight and written into timeView as formatted text; no callback is made.
     */
    public static View.OnClickListener getTimeChangeListener(final Context context, final TextView timeView, final int preSetHour, final int preSetMinute) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Milliseconds after midnight, as in showTimePicker: 18:15 gives 65700000.
                        long settingTime = selectedHour * 1000 * 60 * 60 + selectedMinute * 1000 * 60;
                        long displayTime = MTDateUtil.getTodayMidnightInLocal().getTimeInMillis() + settingTime;
                        String displayText = MTDateUtil.convertHourAndMinuteToString(displayTime);
                        timeView.setText(displayText);

                    }
                }, preSetHour, preSetMinute, false);//true = 24 hour time
                mTimePicker.setTitle(MTValues.getString(R.string.Android_Category_Select_Time));
                mTimePicker.show();
            }

        };
    }

    /**
     * Each click builds a single-choice dialog from a fresh array copy of choices. Tapping a row
     * sets typeView's text, notifies the listener if one is present and closes the dialog at once.
     * There is no Save button, and Cancel leaves the text unchanged.
     */
    public static View.OnClickListener getTypeChangeListener(final Context context, final TextView typeView, final String title, final int preSelectedIndex, final List<String> choices, final MTNotificationTypeSetListener listener) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String[] temp = new String[choices.size()];
                final String[] choicesArr = choices.toArray(temp);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                dialogBuilder.setTitle(title);
                int selectedIndex = preSelectedIndex;
                dialogBuilder.setSingleChoiceItems(choicesArr, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String value = choicesArr[which];

                        typeView.setText(value);

                        if (listener != null) {
                            listener.onTypeSet(value);
                        }

                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(MTApp.getContext().getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

            }

        };

    }

    public static int getPNGImageIdByName(final String imageName) {
        String packageName = MTValues.getPackageName();
        // Spaces become underscores to form the resource name, so "blood glucose" looks up
        // drawable blood_glucose. getIdentifier returns 0 when no such resource exists.
        int resId = MTApp.getContext().getResources().getIdentifier(imageName.replace(" ", "_"), "drawable", packageName);

        return resId;
    }


    public static int getSVGImageIdByName(final String imageName) {
        String packageName = MTValues.getPackageName();
        // Same naming rule, but the lookup is in raw resources.
        int resId = MTApp.getContext().getResources().getIdentifier(imageName.replace(" ", "_"), "raw", packageName);
        return resId;
    }

    /**
     * Lowercases the text, splits it on single spaces, capitalizes each non-empty word and joins
     * the words with one space. "BLOOD  glucose" gives "Blood Glucose", since the empty token
     * between the two spaces is dropped.
     */
    public static String capFirstCharacter(String fieldName) {
        String arr[] = fieldName.toLowerCase().split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].trim().length() > 0) {
                sb.append(Character.toUpperCase(arr[i].charAt(0))).append(arr[i].substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }


    /**
     * Paints the bitmap through a clamped shader inside an oval the size of the bitmap, so a
     * square bitmap shows as a circle.
     */
    public static Drawable makeCircleAvatar(Bitmap bmp) {
        ShapeDrawable dr = new ShapeDrawable(new OvalShape());
        dr.getPaint().setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        dr.setIntrinsicWidth(bmp.getWidth());
        dr.setIntrinsicHeight(bmp.getHeight());
        return dr;
    }

    /**
     * Opens a yes/no confirmation and reports which button was pressed, true for yes.
     * parentListener is passed back to the listener unchanged.
     */
    public static void getSwitchDisconnectDialog(Context context, String title, String popup_message, String yes_message, String no_message, final CompoundButton.OnCheckedChangeListener parentListener, final MTSwtichDisconnectListener listener) {
        MTConfirmationDialog.Confirm(context, title, popup_message, yes_message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmation(true, parentListener);
                        }
                    }
                }, no_message,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmation(false, parentListener);
                        }
                    }
                }
        );
    }

    /**
     * Returns the index of the first exact, case-sensitive match, or -1 when nothing matches.
     */
    public static int getPreselectedIndex(String selectedValue, String[] choices) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(selectedValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search over ints: the first equal value, or -1.
     */
    public static int getPreselectedIndex(int selectedValue, int[] choices) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] == selectedValue) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Plays the 200 ms disappear animation and sets the view to GONE only when it ends, so the
     * view keeps its space while the animation plays.
     */
    public static void disappearView(final View view) {

        final Animation animation = MTAnimator.createItemDisappearAnimation(200);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        view.startAnimation(animation);

    }

    public static void slideInView(final View view) {
        // Made visible first so the appear animation has something to draw.
        view.setVisibility(View.VISIBLE);

        Animation animation = MTAnimator.createItemAppearAnimation(SLIDE_ANIMATION_DURATION);

        view.startAnimation(animation);

    }

    public static void slideInFromBottom(Context mContext, View view) {
    	
    	// Each slide helper loads an XML animation, overrides its duration to 400 ms and sets the
    	// view's visibility before starting it. Slide-ins make the view VISIBLE, slide-outs set it
    	// INVISIBLE, and slideOutTop sets it GONE.
    	Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_bottom);

        slideIn.setDuration(400);
        
        view.setVisibility(View.VISIBLE);
        
        view.startAnimation(slideIn);
        
    }
    
    public static void slideInFromRight(Context mContext, View view) {
    	
    	Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);

        slideIn.setDuration(400);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
        
        
    }
    

    public static void slideOutToLeft(Context mContext, View view) {
        Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);

        slideOut.setDuration(400);
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(slideOut);
    }

    public static void slideOutToRight(Context mContext, View view) {
        Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);

        slideOut.setDuration(400);
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(slideOut);
    }

    public static void slideInFromLeft(Context mContext, View view) {
    	
    	Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
    	
        slideIn.setDuration(400);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }
    
    public static void slideInTop(Context mContext, View view) {
    	
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);

        slideIn.setDuration(400);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }
    
    public static void slideOutTop(Context mContext, View view) {
    	
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);

        slideIn.setDuration(400);
        // GONE, unlike the other slide-outs, so the view's layout space is released as well.
        view.setVisibility(View.GONE);
        view.startAnimation(slideIn);
    }

    public static void slideInFromUpLeft(Context mContext, View view) {
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_up_left);

        slideIn.setDuration(400);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }

    public static void slideInFromDownLeft(Context mContext, View view) {
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_down_left);

        slideIn.setDuration(400);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }

    public static void slideOutToUpLeft(Context mContext, View view) {
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_up_left);

        slideIn.setDuration(400);
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(slideIn);
    }

    public static void slideOutToDownLeft(Context mContext, View view) {
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_down_left);

        slideIn.setDuration(400);
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(slideIn);
    }

    public static void scaleCircle(View v, float startScale, float endScale) {
        Animation anim =
                new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(400);
        v.startAnimation(anim);
    }

    public static void animateFromAtoB(View v, float fromX, float fromY, float toX, float toY) {
        // Type 0 is Animation.ABSOLUTE, so these are pixel offsets from the view's layout
        // position. fillAfter leaves the view drawn at the end offset.
        Animation fromAtoB = new TranslateAnimation(0, fromX, 0, toX, 0, fromY, 0, toY);
        fromAtoB.setDuration(400);
        fromAtoB.setFillAfter(true);

        v.startAnimation(fromAtoB);
    }

    public static void animateFromAtoBRelative(View v, float fromX, float fromY, float toX, float toY) {
        animateFromAtoBRelativeWithInterpolator(v, fromX, fromY, toX, toY, 400);
    }

    public static void animateFromAtoBRelativeWithInterpolator(View v, float fromX, float fromY, float toX, float toY, long duration) {
        // Offsets are fractions of the view's own size, so a toX of 1 moves it one full width to
        // the right. The overshoot interpolator passes the target briefly before settling.
        Animation fromAtoB = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF,
                fromY, Animation.RELATIVE_TO_SELF, toY);
        fromAtoB.setDuration(duration);
        fromAtoB.setFillAfter(true);
        fromAtoB.setInterpolator(new OvershootInterpolator());
        v.startAnimation(fromAtoB);
    }

    @SuppressLint("NewApi")
    public static void animateTextRGB(TextView view, int startColor, int endColor) {

        // ObjectAnimator.ofArgb exists from Lollipop on and interpolates in ARGB through
        // setTextColor. Older systems jump straight to endColor.
        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            final ObjectAnimator anim = ObjectAnimator.ofArgb(view, "textColor", new int[] { startColor, endColor });
            anim.setDuration(400);
            anim.start();
        } else {
            view.setTextColor(endColor);
        }

    }

    @SuppressLint("NewApi")
    public static void animateSvgRGB(MTSVGImageView view, int startColor, int endColor) {

        if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // The property name "sVGColor" makes the animator call setSVGColor, the same setter
            // used in the fallback branch.
            final ObjectAnimator anim = ObjectAnimator.ofArgb(view, "sVGColor", new int[] { startColor, endColor });
            anim.setDuration(400);
            anim.start();
        } else {
            view.setSVGColor(endColor);
        }

    }

    public static Animation getSlideInAnimation(boolean fromTop) {

        AnimationSet set = new AnimationSet(true);

        // -1 starts one full view height above the resting position and 1 starts one height below;
        // both end at 0.
        float f = (fromTop) ? -1.0f : 1.0f;

        final float endingY = 0.0f;

        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, f, TranslateAnimation.RELATIVE_TO_SELF, endingY);

        set.addAnimation(slide);

        return getAnimation(set);

    }

    public static Animation getSlideOutAnimation(boolean fromTop) {

        AnimationSet set = new AnimationSet(true);


        // The reverse of getSlideInAnimation: the view moves from rest to one height above
        // (fromTop) or one height below.
        float f = (fromTop) ? -1.0f : 1.0f;

        final float startingY = 0.0f;
        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, startingY, TranslateAnimation.RELATIVE_TO_SELF, f);

        set.addAnimation(slide);

        return getAnimation(set);
    }


    /**
     * Applies the shared settings: strong deceleration, SLIDE_ANIMATION_DURATION, and fillAfter so
     * the end position stays.
     */
    protected static Animation getAnimation(AnimationSet preConfiguredAnimation) {

        preConfiguredAnimation.setInterpolator(new DecelerateInterpolator(4.0f));
        preConfiguredAnimation.setDuration(SLIDE_ANIMATION_DURATION);
        preConfiguredAnimation.setFillAfter(true);
        return preConfiguredAnimation;
    }

    public static int getDrawablePNG(String imageName) {
        String packageName = MTValues.getPackageName();
        // Unlike getPNGImageIdByName, spaces in the name are not replaced.
        int resId = MTApp.getContext().getResources().getIdentifier(imageName, "drawable", packageName);

        return resId;
    }

    public static String getStandardInsulinType(String medInsulin){
        // Names without a mapping come back unchanged, so "Pre-Mix" gives "Mix" while "Other"
        // stays "Other".
        if (standardInsulinType.containsKey(medInsulin)){
            return standardInsulinType.get(medInsulin);
        }else{
            return medInsulin;
        }
    }

    public static String getMedInsulinType(String stdInsulin){
        // Reverse lookup of getStandardInsulinType, with the same pass-through for names it does
        // not know.
        if (medtronicInsulinType.containsKey(stdInsulin)){
            return medtronicInsulinType.get(stdInsulin);
        }else{
            return stdInsulin;
        }
    }



    /**
     * Both maps are filled by the static initializer before any static method of this class runs.
     * Each map holds the exact inverse of the other.
     */
    private static Map<String, String> standardInsulinType;
    private static Map<String, String> medtronicInsulinType;
    static {
        initialInsulinType();
    }

    /**
     * Replaces both maps with new ones, so calling it again drops any other entries and restores
     * the three pairs.
     */
    public static void initialInsulinType(){
        standardInsulinType = new HashMap<String, String>();
        medtronicInsulinType = new HashMap<String, String>();

        standardInsulinType.put("Short/Rapid Acting", "Short-acting");
        standardInsulinType.put("Long Acting", "Long-acting");
        standardInsulinType.put("Pre-Mix", "Mix");

        medtronicInsulinType.put("Short-acting", "Short/Rapid Acting");
        medtronicInsulinType.put("Long-acting", "Long Acting");
        medtronicInsulinType.put("Mix", "Pre-Mix");
    }
    
    // drops the alpha channel and returns the color as #RRGGBB
    public static String getHexColorString(int androidColorValue) {

        // The mask keeps the low 24 bits, so 0xFF336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF & androidColorValue);

    }
    
    // pretty-prints a JSON string with line breaks and tab indentation
    public static String formatJsonString(String text){
	
    	// Each '{' or '[' goes on a new line, adds one tab of indent and starts its content on the
    	// next line. Each '}' or ']' removes a tab and goes on its own line, and each comma ends a
    	// line. For example, {"a":1} becomes a leading newline, then '{', then a tab before "a":1,
    	// then '}' on the last line.
    	StringBuilder json = new StringBuilder();
        String indentString = "";
        
       String newLine = "\n";
	
        for (int i = 0; i < text.length(); i++) {
        	
            char letter = text.charAt(i);           
            switch (letter) {
            
            	case '[':              
            	case '{':
            		json.append(newLine + indentString + letter + newLine);
            		
	            indentString = indentString + "\t";
	            
	            json.append(indentString);
	
	            break;
            	case ']':
            	case '}':
            		indentString = indentString.replaceFirst("\t", "");
            		json.append(newLine + indentString + letter);
            	break;
            	case ',':
            		json.append(letter + newLine + indentString);
            	break;
            	default:
            		json.append(letter);
            	break;
            }
        }
                
        return json.toString();
    }
    
    /**
     * Shrinks the layout height linearly from its measured value to zero, so a 200 px view is 100
     * px at half time. The view is set to GONE on the final frame.
     */
    public static void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // An optional listener lets callers act when the collapse ends, for example to remove the
        // view.
        if (al != null) {
            a.setAnimationListener(al);
        }

        a.setDuration(500);
        a.setFillAfter(true);
        v.startAnimation(a);
    }

    /**
     * Only the bitmap cache is cleared. The view mappings stay, so a view that still shows its
     * bitmap is not decoded again for the same array.
     */
    @Override
    public void onLowMemory() {
        bitmapCache.clear();
    }

}
