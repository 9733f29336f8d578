/*
 * An image view that shows a brand-supplied image URL or, failing that, a bundled drawable named
 * in XML. While attached outside edit mode it listens to MTBrandManager. Each brand change or
 * setUrlKey call runs applyBrand, which asks the brand for the URL and density for urlKey and
 * passes them to the inherited setURL loader. The bundled default is shown first whenever the URL
 * is missing or not yet cached, so something is visible while the image loads.
 */
package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.view.MTFadeUrlImageView;

public class MTBrandImageView extends MTFadeUrlImageView implements MTBrandManager.MTBrandListener {

	// Attributes
	protected String defaultFileName = null;
	/**
	 * Drawable resource id resolved from defaultFileName; stays -1 until resolved.
	 */
	protected int defaultImgRes = -1;
	protected String urlKey;

	public MTBrandImageView(Context context) {

		super(context);

		init(context, null);
	}

	public MTBrandImageView(Context context, AttributeSet attrs) {

		super(context, attrs);

		init(context, attrs);
	}

	public MTBrandImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init(context, attrs);
	}


	@Override
	protected void onAttachedToWindow() {

        if (!isInEditMode()) {
            MTBrandManager.getInstance().registerBrandListener(this);
        } else {
            // In the layout editor, attributes are not read, so defaultFileName is null and this
            // shows a transparent drawable.
            setDefaultImage();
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

	@Override
	protected void init(Context context, AttributeSet attrs) {

		// Lets MTFadeUrlImageView set itself up before the brand attributes are read.
		super.init(context, attrs);

        initBrandAttributes(attrs);
    }

	protected void initBrandAttributes(AttributeSet attrs) {

		if (attrs != null && !isInEditMode()) {

			TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.MTBrandImageView);

			String defaultImgResource = typeArray.getString(R.styleable.MTBrandImageView_defaultBrandSrc);

			if (!TextUtils.isEmpty(defaultImgResource)) {

				// Keeps only the file name, without its extension, as the resource name; for
				// example, "res/drawable/logo.png" → "logo.png" → "logo".
				String[] imgResSplit = defaultImgResource.split("/");

				if (imgResSplit != null && imgResSplit.length > 0) {

					defaultFileName = imgResSplit[imgResSplit.length - 1].split("\\.")[0];

					initDefaultRes();
				}

			}

			urlKey = typeArray.getString(R.styleable.MTBrandImageView_urlKey);

			typeArray.recycle();
		}

	}

	protected void initDefaultRes() {

		MTDebug.log("applyBrand defaultImage name : " + defaultFileName);
		// Looks the name up among the app's drawables; Resources.getIdentifier returns 0 when no
		// such drawable exists.
		defaultImgRes = getResources().getIdentifier(defaultFileName, "drawable", MTApp.getContext().getPackageName());

	}

	/**
	 * Applies at once with the current brand; a null brand or an empty key shows the default
	 * image.
	 */
	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
		applyBrand(MTBrandManager.getInstance().getCurrentBrand());
	}

	// Brand Manager Event
	@Override
	public void onBrandChanged(MTBrand brand) {

		applyBrand(brand);

	}

	protected void applyBrand(MTBrand brand) {

		MTDebug.log("." + urlKey);

		if (!TextUtils.isEmpty(urlKey) && brand != null) {

			MTBrandUtil.MTURLImageDensityTuple urlTuple = brand.getImageUrl(urlKey);

			// A URL already in the MTDataLoader cache skips the default, so a cached image
			// replaces the current one without first showing the fallback.
			if(urlTuple == null || TextUtils.isEmpty(urlTuple.mURL) || !MTDataLoader.getInstance().hasCachedData(urlTuple.mURL)){
				setDefaultImage();
			}

			// Loading is requested whenever a URL exists, whether cached or not.
			if (urlTuple != null && !TextUtils.isEmpty(urlTuple.mURL)) {
				MTDebug.log("Setting URL: " + urlTuple.mURL);
				setURL(urlTuple.mURL, urlTuple.mDensityStr);
			}

		} else {
			setDefaultImage();
		}

	}

	protected void setDefaultImage() {

		MTDebug.log(". " + urlKey);

		// Uses the resolved id whenever a file name was parsed; otherwise a transparent drawable
		// clears the previous image.
		if (!TextUtils.isEmpty(defaultFileName)) {
			setImageResource(defaultImgRes);
		} else {
			MTDebug.log("setEmpty Image");
			super.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

	}
}
