/*
 * Image view that loads its picture by URL through MTDataLoader and cross-fades each new drawable
 * in over 300 ms from the one shown before. The loader's MTImageDataSourceListener is bound to
 * this view and URL. Each drawable set here also goes to the optional image listener. The URL can
 * come from the url XML attribute, from setURL, or from a density-dependent image.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.loader.MTImageDataSourceListener;

public class MTFadeUrlImageView extends ImageView implements MTUrlImageView {

    private String url;
    private String density;
    private MTUrlImageViewListener listener;

    public void setImageListener(MTUrlImageViewListener listener) {
        this.listener = listener;
    }

    public MTFadeUrlImageView(Context context) {
        super(context);
        init(context, null);
    }

    public MTFadeUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTFadeUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        initUrlAttributes(attrs);
    }

    /**
     * Reads the optional url attribute and starts loading it when it is not empty; the typed array
     * is recycled afterwards. A view built in code without attributes loads nothing until setURL
     * is called.
     */
    protected void initUrlAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MTFadeUrlImageView);
            url = typedArray.getString(R.styleable.MTFadeUrlImageView_url);
            if (!TextUtils.isEmpty(url)) {
                setURL(url);
            }
            typedArray.recycle();
        }
    }

    public void setURL(String url) {
        setURL(url, MTBrandUtil.getDefaultDensity());
    }

    /**
     * An empty or null URL clears the image through setImageBitmap(null). Otherwise the loader
     * fetches the bytes for the URL. The density is stored for getDensity.
     */
    public void setURL(String url, String density) {
        this.url = url;
        this.density = density;
        if (TextUtils.isEmpty(this.url)) {
            setImageBitmap(null);
        } else {
            MTDataLoader.getInstance().getByteData(this.url, new MTImageDataSourceListener(this, this.url));
        }
    }

    public String getURL() {
        return url;
    }


    public String getDensity() {
        return density;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setImageDrawable(Drawable drawable){

        // A null drawable is replaced at once by a transparent one, with no fade; the listener
        // then receives that transparent drawable.
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
            super.setImageDrawable(drawable);
        } else {
            Drawable currentDrawable = getDrawable();
            // With no current image, a transparent layer is set as the start of the fade, so the
            // first image fades in from nothing.
            if (currentDrawable == null) {
                currentDrawable = new ColorDrawable(Color.TRANSPARENT);
                super.setImageDrawable(currentDrawable);
            } else if (currentDrawable instanceof  TransitionDrawable) {
                //check if TransitionDrawable was played and in the top position we have image
                TransitionDrawable oldTransitionDrawable = (TransitionDrawable) currentDrawable;
                // An earlier cross-fade is unwrapped to its target layer. The new fade then starts
                // from the image last shown and does not nest one TransitionDrawable inside
                // another.
                Drawable topDrawable = oldTransitionDrawable.getDrawable(1);
                if (topDrawable != null) {
                    currentDrawable = topDrawable;
                }
            }
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{currentDrawable, drawable});
            // With cross-fade on, the old layer fades out while the new one fades in, instead of
            // the new image being drawn over it.
            td.setCrossFadeEnabled(true);
            super.setImageDrawable(td);
            td.startTransition(300);
        }
        if (listener != null) {
            listener.onImageLoaded(drawable);
        }
        // The new drawable may have a different intrinsic size, so a layout pass is requested.
        requestLayout();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each bitmap, null included, is wrapped in a BitmapDrawable, so it gets the same fade and
        // listener call as any other drawable.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
        setImageDrawable(bitmapDrawable);
    }

    /**
     * A null image is logged and ignored, leaving the current picture. Otherwise the URL and
     * density string of the active density are loaded.
     */
    public void setImageWithDensity(MTDensityDependentImage image) {
        if (image == null) {
            MTDebug.log("Bad image");
            return;
        }

        MTBrandUtil.MTURLImageDensityTuple imageDensity =  image.getActiveImageDensity();
        setURL(imageDensity.mURL, imageDensity.mDensityStr);
    }
}
