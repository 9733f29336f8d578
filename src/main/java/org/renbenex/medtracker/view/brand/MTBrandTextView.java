/*
 * A TextView whose text colour follows the brand. XML supplies a colour key and an optional
 * default, and while attached outside edit mode the view listens to MTBrandManager. applyBranding
 * prefers the brand's colour for the key, then the default, and otherwise keeps the current
 * colour. setForceUpdateColor pins a colour and blocks brand updates until resetBrandingColor
 * clears the pin and re-applies the current brand. setTextColorAndUpdateBrand instead changes the
 * default that branding falls back on.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;

public class MTBrandTextView extends TextView implements MTBrandManager.MTBrandListener {

    /**
     * Marks "no defaultBrandColor attribute". Without one, and with no brand colour, the text
     * keeps its current colour.
     */
    private static final int nullColor = -1;
    protected String colorKey;
    /**
     * Holds -1 until a defaultBrandColor attribute is read. Because -1 is also the ARGB int of
     * opaque white, a white default is handled as if none were set.
     */
    protected int defaultBrandColor = nullColor;
    /**
     * While true, onBrandChanged does nothing.
     */
    private boolean forceUpdateColor = false;

    public MTBrandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTBrandTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public MTBrandTextView(Context context) {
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

            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MTBrandTextView);

            String colorKey = typeArray.getString(R.styleable.MTBrandTextView_textColorKey);

            setBrandTextColorKey(colorKey);

            defaultBrandColor = typeArray.getColor(R.styleable.MTBrandTextView_defaultBrandColor, nullColor);

            typeArray.recycle();
        }

    }

    public void setBrandTextColorKey(String key) {

        // Takes effect at the next brand change or resetBrandingColor; it does not recolour by
        // itself.
        colorKey = key;

    }

    @Override
    public void onBrandChanged(MTBrand brand) {

        if (!forceUpdateColor) {
            applyBranding(brand);
        }

    }

    private void applyBranding(MTBrand brand) {

        Integer colorValue = (defaultBrandColor != nullColor) ? Integer.valueOf(defaultBrandColor) : null;

        if (brand != null && !TextUtils.isEmpty(colorKey) && !TextUtils.isEmpty(brand.getValue(colorKey))) {

            Integer brandColorValue = brand.getColor(colorKey);

            // A brand colour wins over the default, including a default set through
            // setTextColorAndUpdateBrand.
            if (brandColorValue != null) {
                colorValue = brandColorValue;
            }

        }

        if (colorValue != null) {
            setBrandTextColor(colorValue);
        }
    }

    protected void setBrandTextColor(int color) {

        super.setTextColor(color);

        // Requests a redraw after the colour change.
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    /**
     * Also stores the colour as the fallback, so a later brand change with no colour for the key
     * keeps it instead of restoring the XML default.
     */
    public void setTextColorAndUpdateBrand(int color) {

        defaultBrandColor = color;

        super.setTextColor(color);
    }

	public void resetBrandingColor() {

        // Clears the pin and re-applies the current brand at once. With no current brand, the
        // forced colour stays until the next brand change.
        forceUpdateColor = false;

        MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();

        if (brand != null) {
            applyBranding(brand);
        }
	}

	/**
	 * Raises the flag before setting the colour; brand changes then leave the colour alone until
	 * resetBrandingColor.
	 */
	public void setForceUpdateColor(int color) {
        forceUpdateColor = true;

        setTextColor(color);
	}
}
