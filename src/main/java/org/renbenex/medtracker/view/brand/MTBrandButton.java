/*
 * A Button that recolours itself from the current brand, tinting its background and setting its
 * text colour on each brand change. While attached to a window outside the layout editor, it is
 * registered with the MTBrandManager singleton. XML attributes, read once at construction, choose
 * which of the brand's two interactive colours goes to the background and which to the text. They
 * can also set fixed override colours, or opt the button out of branding, in which case a fixed
 * colour tint is applied instead. Registering on attach and unregistering on detach limit brand
 * callbacks to the time the button is in a window.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;

public class MTBrandButton extends Button implements MTBrandManager.MTBrandListener {

    /**
     * Inverse of the brandable attribute, which defaults to true, so buttons are branded unless
     * they opt out.
     */
    protected boolean notBrandeable = false;
    /**
     * True means the background uses the primary interactive colour; false means the secondary
     * one.
     */
    protected boolean mainColorPrimary = true;
    /**
     * True means the text uses the primary interactive colour; the default false gives the
     * secondary one, so background and text get different brand colours by default.
     */
    protected boolean textColorPrimary = false;

    /**
     * Set only when the matching attribute is present; its value then replaces the brand-derived
     * text colour on every brand change.
     */
    protected boolean textColorOverride = false;
    protected int textColorOverrideValue = Color.WHITE;

    /**
     * Same presence rule as the text override, applied to the background colour.
     */
    protected boolean mainColorOverride = false;
    protected int mainColorOverrideValue = Color.BLACK;

    public MTBrandButton(Context context) {

        super(context);

        init(context, null);
    }

    public MTBrandButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context, attrs);
    }

    public MTBrandButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }


    @Override
    protected void onAttachedToWindow() {

        // Skipped in the layout editor, so preview rendering never touches the brand manager.
        if (!isInEditMode()) {
            MTBrandManager.getInstance().registerBrandListener(this);
        }

        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {

        if (!isInEditMode()) {
            MTBrandManager.getInstance().unregisterBrandListener(this);
        }

        super.onDetachedFromWindow();
    }

    protected void init(Context context, AttributeSet attrs) {

       initBrandAttributes(attrs);

    }


    protected void initBrandAttributes(AttributeSet attrs) {

        // Attributes are read only when inflated from XML outside edit mode; otherwise the field
        // defaults stand.
        if (attrs != null && !isInEditMode()) {

            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MTBrandButton);

            notBrandeable = !typeArray.getBoolean(R.styleable.MTBrandButton_brandable, true);

            mainColorPrimary = typeArray.getBoolean(R.styleable.MTBrandButton_mainColorPrimary, mainColorPrimary);

            textColorPrimary = typeArray.getBoolean(R.styleable.MTBrandButton_textColorPrimary, textColorPrimary);

            // hasValue is checked so that an absent attribute leaves the override off, rather than
            // forcing the fallback colour.
            if(typeArray.hasValue(R.styleable.MTBrandButton_textColorOverWrite)){
                textColorOverride = true;
                textColorOverrideValue  = typeArray.getColor(R.styleable.MTBrandButton_textColorOverWrite, Color.BLACK);
            }

            if(typeArray.hasValue(R.styleable.MTBrandButton_mainColorOverWrite)){
                mainColorOverride = true;
                mainColorOverrideValue  = typeArray.getColor(R.styleable.MTBrandButton_mainColorOverWrite, Color.BLACK);
            }

            // Returns the TypedArray to the framework; it must not be read after this.
            typeArray.recycle();
        }

    }

    @Override
    public void onBrandChanged(MTBrand brand) {

        applyBrand(brand);

    }

    protected void applyBrand(MTBrand brand) {

				// A null brand leaves the button unchanged.
				if(brand != null){

                    // Opted-out buttons ignore the brand's colours and get a fixed tint; their
                    // text colour is left as it is.
                    if(notBrandeable){

                        MTDebug.log("NOPE!!!");

                        int color = Color.parseColor("#D7D7D7");

                        // Extracts each channel into the 0–255 range that ColorMatrix offsets use;
                        // for example, a red byte of 0x80 gives 0x800000 / 65535 = 128.
                        int rPercent =  (0xff0000 & color) / 65535;
                        int gPercent =  (0xff00 & color) / 255;
                        int bPercent =  (0xff & color);

                        // Every input colour column is zero, so each background pixel's RGB
                        // becomes the constant offsets while the fourth row passes alpha through.
                        // The drawable keeps its shape and transparency, but its colour is
                        // replaced.
                        float[] colorTransform = {
                                0, 0, 0, 0, rPercent,
                                0, 0, 0, 0,  gPercent ,
                                0, 0, 0, 0,  bPercent,
                                0, 0, 0, 1, 0};

                        ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

                        getBackground().setColorFilter(colorFilter);

                        MTDebug.log("Setting Filter: " +color);




                    } else {

                        Integer oppositeTextColour = brand.getSecondaryInteractiveAppColor();
                        Integer textColor = brand.getPrimaryInteractiveAppColor();

                        // With the default flags, the background gets the primary colour and the
                        // text the secondary one.
                        int mainColor = mainColorPrimary ? textColor:oppositeTextColour;
                        int secondaryColor = textColorPrimary ? textColor: oppositeTextColour;

                        // Overrides are applied after the primary/secondary choice, so they win
                        // regardless of those flags.
                        if(textColorOverride){
                            secondaryColor = textColorOverrideValue;
                        }
                        if(mainColorOverride){
                            mainColor = mainColorOverrideValue;
                        }

                        Drawable background = getBackground();

                        // With no background, only the text colour is updated below.
                        if(background != null){

                            int rPercent =  (0xff0000 & mainColor) / 65535;
                            int gPercent =  (0xff00 & mainColor) / 255;
                            int bPercent =  (0xff & mainColor);

                            float[] colorTransform = {
                                    0, 0, 0, 0, rPercent,
                                    0, 0, 0, 0,  gPercent ,
                                    0, 0, 0, 0,  bPercent,
                                    0, 0, 0, 1, 0};

                            ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

                            background.setColorFilter(colorFilter);

                            MTDebug.log("Setting Filter: " +mainColor);
                        }



                        // Applied whether or not a background exists.
                        setTextColor(secondaryColor);

                    }

				}

    }
}
