/*
 * Shows an SVG resource as the image of an ImageView, optionally recolored to one flat color. The
 * resource and color come from XML attributes in initSVGAttributes, or from setSVG and
 * setSVGColor. Each of these calls updateImage, which gets a fresh SVGBuilder from getSVGBuilder,
 * applies the filters, parses, and passes the result to renderDefault. updateImage reaches its
 * source only through isSVGResourceAvailable and getSVGBuilder, so overriding those two changes
 * where the SVG comes from.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTUnitTest;

public class MTSVGImageView extends ImageView
{
    protected int mSVGResource;
    protected int mSVGColor;
    protected int mSVGActiveColor;
    protected int mSVGTouchColor;
    protected boolean mColorable;
    protected boolean mTouching;
    protected Context mContext;

    public MTSVGImageView(final Context context)
    {
        super(context);
        mTouching = false;
        // -1 is the "no resource" marker checked by isSVGResourceAvailable. This constructor reads
        // no attributes, so nothing is drawn until setSVG is called.
        mSVGResource = -1;
        mContext = context;
    }

    public MTSVGImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        mTouching = false;
        mSVGResource = -1;
        mContext = context;
        this.init(context, attrs);
    }

    protected void init(final Context context, final AttributeSet attrs)
    {
        // Attribute reading, and with it SVG parsing, is skipped in the layout editor preview and
        // under unit tests.
        if (!this.isInEditMode() && !MTUnitTest.getIsUnitTest())
        {
            this.initSVGAttributes(attrs);
        }
    }

    protected void initSVGAttributes(final AttributeSet attrs)
    {
        if (attrs != null)
        {
            final TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.MTSVGImageView);
            this.mSVGResource = a.getResourceId(R.styleable.MTSVGImageView_svg, -1);
            // Recoloring is turned on only when the svgColor attribute is actually present, not by
            // a default value.
            this.mColorable = a.hasValue(R.styleable.MTSVGImageView_svgColor);
            this.mSVGColor = a.getColor(R.styleable.MTSVGImageView_svgColor, -1);
            this.mSVGTouchColor = a.getColor(R.styleable.MTSVGImageView_svgTouchColor, -1);
            this.mSVGActiveColor = this.mSVGColor;
            // Rendering happens before recycle, once every needed attribute has been copied into
            // fields.
            this.updateImage();
            a.recycle();
            setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(final View v, final MotionEvent event)
                {
                    mTouching = true;
                    // Returning false leaves the event unconsumed, so normal press and click
                    // handling still runs after mTouching is set.
                    return false;
                }
            });
        }
    }

    /*
     * Renders the SVG drawable with a software layer.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    protected void renderDefault(final SVG svg, boolean colorable, int color)
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setImageDrawable(svg.getDrawable());
    }

    protected void updateImage()
    {
        if (this.isSVGResourceAvailable())
        {
            SVGBuilder builder = this.getSVGBuilder();
            
            builder.setStrokeColorFilter(new PorterDuffColorFilter(R.color.black, PorterDuff.Mode.CLEAR));
            
            if (this.mColorable)
            {
                int mainColor = mSVGColor;

                // Channels are pulled out by masking and dividing down. For 0x808080 this gives
                // red 8388608/65535 = 128, green 32768/255 = 128 and blue 128.
                int red_value = (mainColor & 0xFF0000) / 65535;
                int green_value = (mainColor & 0x00FF00) / 255;
                int blue_value = (mainColor & 0x0000FF);

                // Only the offset column is set for the red, green and blue rows, so every pixel's
                // color becomes that constant. The last row copies the source alpha, so shapes
                // keep their outline and transparency but turn one flat color.
                float colorMatrixValuesA[] = new float[] { 0, 0, 0, 0, red_value, 0, 0, 0, 0, green_value, 0, 0, 0, 0, blue_value, 0, 0, 0, 1, 0, };

                ColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrixValuesA);

                builder.setColorFilter(colorMatrixFilter);
            }
            
            final SVG svg = builder.build();
            
            renderDefault(svg, this.mColorable, this.mSVGColor);
        }
    }

    protected boolean isSVGResourceAvailable()
    {
        // Compared against -1, the value getResourceId returns when the svg attribute is absent.
        return this.mSVGResource != -1;
    }

    public void setSVG(final int svgResource)
    {
        this.mSVGResource = svgResource;
        this.updateImage();
    }

    public void setSVGColor(final int color)
    {
        this.mSVGColor = color;
        // Setting a color always turns recoloring on, even for a view whose XML had no svgColor.
        this.mColorable = true;
        this.mSVGActiveColor = this.mSVGColor;

        this.updateImage();
    }

    public int getSVGColor()
    {
        return this.mSVGColor;
    }

    protected SVGBuilder getSVGBuilder()
    {
        // A new builder reads the resource again on every updateImage, so each color change
        // reparses the SVG.
        return new SVGBuilder().readFromResource(this.getResources(), this.mSVGResource);
    }
}
