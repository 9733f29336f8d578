/*
 * An ImageView whose image is tinted with a brand colour looked up by a key from XML, falling back
 * to a default colour. It registers with MTBrandManager while attached outside edit mode. Each
 * brand change runs applyBrand, which resolves the colour and passes it to updateImageColor to
 * build a colour-matrix filter on the image.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;

public class MTBrandColorImageView extends ImageView implements MTBrandManager.MTBrandListener {

    /**
     * Key passed to MTBrand.getColor; when null, the default colour is always used.
     */
    protected String mColorKey = null;
    /**
     * Used when the key is null or the brand returns no colour for it.
     */
    protected int mDefaultColor = Color.WHITE;

    public MTBrandColorImageView(Context context) {
        super(context);
        brandInit(context, null);

    }

    public MTBrandColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brandInit(context, attrs);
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
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MTBrandColorImageView);

            mColorKey = typeArray.getString(R.styleable.MTBrandColorImageView_imageColorKey);

            // Read as a raw int, defaulting to opaque white when the attribute is absent.
            mDefaultColor = typeArray.getInt(R.styleable.MTBrandColorImageView_imageDefaultColor, Color.WHITE);

            typeArray.recycle();
        }
    }

    @Override
    public void onBrandChanged(MTBrand brand) {
        applyBrand(brand);
    }

    protected void applyBrand(MTBrand brand) {

        // The lookup runs even when the key is null; the check below then discards its result.
        Integer color = brand.getColor(mColorKey);

        if (color == null || mColorKey == null) {
            color = mDefaultColor;
        }

        updateImageColor(color);
    }

    /**
     * Replaces the RGB of every image pixel with the given colour's channels while keeping each
     * pixel's alpha, so the image acts as a mask; for example, a blue byte of 0x40 becomes an
     * offset of 64. The filter applies to the image content, not the background.
     */
    protected void updateImageColor(int color) {

        int rPercent =  (0xff0000 & color) / 65535;
        int gPercent =  (0xff00 & color) / 255;
        int bPercent =  (0xff & color);

        float[] colorTransform = {
                0, 0, 0, 0, rPercent,
                0, 0, 0, 0,  gPercent ,
                0, 0, 0, 0,  bPercent,
                0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);

        setColorFilter(colorFilter);

        MTDebug.log("SWAPPING THOSE COLORS");
    }

}
