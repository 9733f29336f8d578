/*
 * Contract for image views that load their picture from a URL, with a density hint and a callback
 * once an image is set. setImageDrawable, setImageBitmap and setOnClickListener match ImageView
 * methods, so an ImageView subclass such as MTURLSVGImageView meets them by inheritance.
 */
package org.renbenex.medtracker.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface MTUrlImageView
{
    public void setImageListener(final MTUrlImageViewListener listener);
    public String getURL();
    public void setURL(final String url);
    public void setURL(final String url, final String density);
    public void setScale(final float scale);
    public String getDensity();

    public void setImageDrawable(final Drawable drawable);
    public void setImageBitmap(final Bitmap bitmap);
    public void setOnClickListener(View.OnClickListener onClickListener);

    /**
     * MTURLSVGImageView calls onImageLoaded from setImageDrawable with the drawable it was given,
     * or with the transparent placeholder when that was null.
     */
    public static interface MTUrlImageViewListener
    {
        public void onImageLoaded(final Drawable drawable);
    }
}
