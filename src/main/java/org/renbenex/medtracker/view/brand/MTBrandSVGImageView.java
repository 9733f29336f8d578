/*
 * An SVG image view whose drawing colour follows the brand. XML gives a colour key and a default
 * colour, and the view listens to MTBrandManager while attached outside edit mode. Each brand
 * change passes the resolved colour to the inherited setSVGColor.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.view.MTSVGImageView;

public class MTBrandSVGImageView extends MTSVGImageView implements MTBrandManager.MTBrandListener {

    /**
     * When null, the default colour is always used.
     */
    protected String mColorKey = null;
    /**
     * Read from XML as a raw int, with opaque white when absent. Used when no key is set or the
     * brand has no colour for the key.
     */
    protected int mDefaultColor = Color.WHITE;

    public MTBrandSVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brandInit(context, attrs);
    }

    public MTBrandSVGImageView(Context context) {
        super(context);
        brandInit(context, null);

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

    protected void brandInit(Context context, AttributeSet attrs) {

        initBrandAttributes(attrs);
    }

    protected void initBrandAttributes(AttributeSet attrs) {

        if (attrs != null && !isInEditMode()) {

            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MTBrandSVGImageView);

            mColorKey = typeArray.getString(R.styleable.MTBrandSVGImageView_svgColorKey);

            mDefaultColor = typeArray.getInt(R.styleable.MTBrandSVGImageView_svgDefaultColor, Color.WHITE);

            typeArray.recycle();
        }
    }

    @Override
    public void onBrandChanged(MTBrand brand) {
        applyBrand(brand);
    }

    protected void applyBrand(MTBrand brand) {

        // A null brand leaves the current colour in place.
        if (brand != null) {

            // Looked up even when the key is null; the check below then discards the result.
            Integer color = brand.getColor(mColorKey);

            if (color == null || mColorKey == null) {
                color = mDefaultColor;
            }

            setSVGColor(color);

        }
    }
}
