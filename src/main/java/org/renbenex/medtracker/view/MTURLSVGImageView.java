/*
 * SVG image view whose source is raw SVG bytes held in byteData instead of a resource id. The
 * bytes come from a URL through MTDataLoader, from a raw resource, or from a caller's stream. Each
 * source stores the bytes and calls updateImage, which here checks byteData in
 * isSVGResourceAvailable and parses it in getSVGBuilder. The rendered drawable arrives in
 * setImageDrawable, which crossfades from the previous image and reports the result to the
 * listener.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.larvalabs.svgandroid.SVGBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTURLSVGImageView extends MTSVGImageView implements MTUrlImageView
{
    private String url;
    private String density;
    private MTUrlImageViewListener listener;
    private ByteArrayInputStream byteData;

    public MTURLSVGImageView(final Context context)
    {
        super(context);
    }

    public MTURLSVGImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // init already ran inside the super constructor, where byteData was still null and nothing
        // rendered. This second pass reads the same attributes and likewise renders nothing until
        // bytes are set.
        this.init(context, attrs);
    }

    @Override
    public void setImageListener(final MTUrlImageViewListener listener)
    {
        this.listener = listener;
    }

    public void setImageSource(final ByteArrayInputStream data)
    {
        this.byteData = data;

        this.updateImage();
    }

    @Override
    public String getURL()
    {
        return this.url;
    }

    @Override
    public void setURL(final String url)
    {
        // Uses MTBrandUtil's default density. Density is only stored and returned by getDensity;
        // it does not pick the image here.
        this.setURL(url, MTBrandUtil.getDefaultDensity());
    }

    @Override
    public void setURL(final String url, final String density)
    {
        this.url = url;
        this.density = density;

        // The fetched bytes are requested with a one-day expiry. The callback does not compare its
        // url with this.url, so whichever response arrives last is the one shown.
        MTDataLoader.getInstance().getByteData(this.url, 0, MTDataLoader.ONE_DAY_EXPIRES_IN, 
                new MTDataLoader.MTDataListener<byte[]>()
                {
                    @Override
                    public void onNewDataReceived(final String url, final byte[] data)
                    {
                        byteData = new ByteArrayInputStream(data);

                        updateImage();
                    }
                });
    }

    public void setImageResourceId(int resourceId)
    {
        MTApp.getInstance();
        InputStream in = MTApp.getContext().getResources().openRawResource(resourceId);
        byte[] buf = null;

        try
        {
            // The buffer is sized from in.available() before reading. buf stays null, and nothing
            // renders, only if available() or the allocation throws.
            buf = new byte[in.available()];

            while (in.read(buf) != -1)
                ;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (buf != null)
        {
            byteData = new ByteArrayInputStream(buf);
            updateImage();
        }
    }

    @Override
    public void setScale(final float scale)
    {
    }

    @Override
    public String getDensity()
    {
        return this.density;
    }

    @Override
    protected SVGBuilder getSVGBuilder()
    {
        SVGBuilder svgBuilder;

        if (byteData == null)
        {
            svgBuilder = super.getSVGBuilder();
        }
        else
        {
            // reset rewinds to the stream's mark, by default where it started. Every updateImage,
            // for example one after setSVGColor, therefore parses the whole SVG again rather than
            // an exhausted stream.
            byteData.reset();
            svgBuilder = new SVGBuilder().readFromInputStream(byteData);
        }

        return svgBuilder;
    }

    @Override
    protected boolean isSVGResourceAvailable()
    {
        // Only byteData counts here, so an svg resource id from XML or setSVG does not by itself
        // make this view draw.
        return byteData != null;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        if (drawable == null)
        {
            // A null drawable shows a transparent placeholder at once, with no fade, and that
            // placeholder is what the listener receives.
            drawable = new ColorDrawable(Color.TRANSPARENT);
            super.setImageDrawable(drawable);
        }
        else
        {
            Drawable currentDrawable = getDrawable();

            if (currentDrawable == null)
            {
                // With nothing shown yet, a transparent layer is set first so the fade always has
                // a starting image.
                currentDrawable = new ColorDrawable(Color.TRANSPARENT);
                super.setImageDrawable(currentDrawable);
            }
            else if (currentDrawable instanceof TransitionDrawable)
            {
                /* We need to check for a sub drawable here in case the old transition drawable was still going and it was
                 * cancelled as the user clicked on something new. In that case we should ignore it */
                TransitionDrawable oldTransitionDrawable;
                oldTransitionDrawable = (TransitionDrawable) currentDrawable;

                // Layer 1 is the target of an earlier crossfade. Starting from it keeps
                // transitions from nesting when images arrive in quick succession.
                Drawable topDrawable = oldTransitionDrawable.getDrawable(1);

                if (topDrawable != null)
                {
                    currentDrawable = topDrawable;
                }
            }

            TransitionDrawable td = new TransitionDrawable(
                    new Drawable[] { currentDrawable, drawable });

            // Cross-fading fades layer 0 out while layer 1 fades in, over the 300 ms started
            // below.
            td.setCrossFadeEnabled(true);
            super.setImageDrawable(td);
            td.startTransition(300);
        }

        if (this.listener != null)
        {
            this.listener.onImageLoaded(drawable);
        }

        // The new image may have different intrinsic dimensions, so layout is requested again.
        this.requestLayout();
    }
}
