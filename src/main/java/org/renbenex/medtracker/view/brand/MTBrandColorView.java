/*
 * A View whose background colour follows the brand. A colour key and an optional default colour
 * come from XML, and while attached outside edit mode the view listens to MTBrandManager. On each
 * change, applyBranding uses the brand's colour for the key, else the default, else leaves the
 * background alone. forceUpdateColor pins a caller-chosen colour and suspends brand updates until
 * resetBrandingColor clears the pin and re-applies the current brand.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTBrandColorView extends View implements MTBrandManager.MTBrandListener {

    /**
     * Marks "no defaultColor attribute". Without one, and with no brand colour, the background is
     * left as it is.
     */
    private static final int nullColor = -1;
    protected String colorKey;
    /**
     * Holds -1 until a defaultColor attribute is read. Because -1 is also the ARGB int of opaque
     * white, a white default is handled as if none were set.
     */
    protected int defaultBrandColor = nullColor;
    /**
     * While true, brand changes are ignored so that a forced colour survives them.
     */
    private boolean forceUpdate = false;

    public MTBrandColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTBrandColorView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public MTBrandColorView(Context context) {
        // Null attributes make init skip attribute reading, so such a view has no key and no
        // default until setBrandColorKey is called.
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {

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

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null && !isInEditMode()) {

            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MTBrandColorView);

            String colorKey = typeArray.getString(R.styleable.MTBrandColorView_colorKey);

            // Goes through the public setter, the same path callers use to change the key later.
            setBrandColorKey(colorKey);

            defaultBrandColor = typeArray.getColor(R.styleable.MTBrandColorView_defaultColor, nullColor);

            typeArray.recycle();
        }

    }

    /**
     * Takes effect at the next brand change or resetBrandingColor; it does not repaint by itself.
     */
    public void setBrandColorKey(String key) {

        colorKey = key;

    }

    @Override
    public void onBrandChanged(MTBrand brand) {

        if (!forceUpdate) {
            applyBranding(brand);
        }

    }

    private void applyBranding(MTBrand brand) {

        // Starts from the default, boxed so that null can mean nothing to apply.
        Integer colorValue = (defaultBrandColor != nullColor) ? Integer.valueOf(defaultBrandColor) : null;

        MTDebug.log("Color for key: " + colorKey);

        // The raw value is checked first so that a missing or empty entry keeps the default. A
        // non-empty value that getColor cannot turn into a colour also keeps it.
        if (brand != null && !TextUtils.isEmpty(colorKey) && !TextUtils.isEmpty(brand.getValue(colorKey))) {

            Integer brandColorValue = brand.getColor(colorKey);

            if (brandColorValue != null) {
                colorValue = brandColorValue;
            }

        }

        if (colorValue != null) {
            setBrandColor(colorValue);
        }

    }

    public void setBrandColor(int color) {

        MTDebug.log("BG Color: " + MTViewUtil.getHexColorString(color));

        setBackgroundColor(color);

    }


	/**
	 * The colour is set before the flag is raised; later brand changes then skip this view.
	 */
	public void forceUpdateColor(int color) {

        setBrandColor(color);

        forceUpdate = true;
	}

	/**
	 * Clears the pin and re-applies the current brand at once. With no current brand, the forced
	 * colour stays until the next brand change.
	 */
	public void resetBrandingColor(){

        forceUpdate = false;

        MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();

        if(brand != null){
            applyBranding(brand);
        }

    }



}
