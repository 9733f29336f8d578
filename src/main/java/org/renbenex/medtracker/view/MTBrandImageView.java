package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;

/**
 * Image view whose picture follows the current brand. A URL key chosen in XML or code is looked up
 * in the brand, and a found URL is loaded. A missing one falls back to a bundled drawable named in
 * XML, or to no image. It listens for brand changes only while attached to a window and outside
 * the layout editor.
 */
public class MTBrandImageView extends MTFadeUrlImageView implements MTBrandManager.MTBrandListener {

	private String urlKey;
	String defaultFileName = null;
	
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
		super.init(context, attrs);
		
		initBrandAttributes(attrs);
	}
	
	protected void initBrandAttributes(AttributeSet attrs) {
		
		if (attrs != null && !isInEditMode()) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MTBrandImageView);

			String resourceString = a.getString(R.styleable.MTBrandImageView_defaultBrandSrc);
			
			if (!TextUtils.isEmpty(resourceString)) {
				String[] parts = resourceString.split("/");
				if (parts != null && parts.length > 0) {
					// "res/drawable/logo.png" gives "logo": the last path segment without its
					// extension, which is later resolved as a drawable name.
					defaultFileName = parts[parts.length-1].split("\\.")[0];
				}
			}
			
			urlKey = a.getString(R.styleable.MTBrandImageView_urlKey);
			
			setUrlKey(urlKey);
			
			a.recycle();
		}
	}
	
	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
		// Applies the current brand at once, so a key set after attach takes effect without
		// waiting for a brand change.
		applyBrand(MTBrandManager.getInstance().getCurrentBrand());
	}

	@Override
	public void onBrandChanged(MTBrand brand) {
		applyBrand(brand);
	}
	
	public void applyBrand(MTBrand brand) {
		
		if (!TextUtils.isEmpty(urlKey) && brand != null) {
			String imageUrl = brand.getImageUrl(urlKey);
			if (!TextUtils.isEmpty(imageUrl)) {
				setURL(imageUrl);
			} else {
				setDefaultImage();
			}
		} else {
			setDefaultImage();
		}
	}

	private void setDefaultImage() {
		if (!TextUtils.isEmpty(defaultFileName)) {

			// Looks up the drawable by name at run time; getIdentifier returns 0 when no such
			// drawable exists.
			int imageResource = getResources().getIdentifier(defaultFileName, "drawable", MTApp.getContext().getPackageName());
	        setImageResource(imageResource);
		} else {
			// No default is configured, so any previous image is cleared.
			super.setImageBitmap(null);
		}
	}
	
	
}
