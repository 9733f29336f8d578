/*
 * Text view whose text color follows the brand. The color key and an optional fallback color are
 * read from XML. On each brand change it uses the brand's color for that key, else the fallback,
 * else leaves the color as it is. Brand listening runs only while attached and outside the layout
 * editor.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * To use this view with code to brand is:
 * 
 * Declare your branded text view in the xml.
 * 
 * <org.renbenex.medtracker.view.MTBrandTextView
 *   android:id="@+id/test"
 *   defaultBrandColor="#0033FF"
 *   textColorKey="mobile-app-color-1"
 *   android:layout_width="wrap_content" android:layout_height="wrap_content" />
 * 
 * defaultBrandColor optional, it will be used if the brand value is not set.
 * textColorKey is your brand attribute used to define the color
 */
public class MTBrandTextView extends TextView implements MTBrandManager.MTBrandListener {

	private String colorKey;
	private int defaultBrandColor = nullColor;
	/**
	 * Sentinel meaning no defaultBrandColor was given; a configured color equal to -1 is treated
	 * as unset.
	 */
	private static final int nullColor = -1;
	public MTBrandTextView(Context context) {
		super(context);
		init(context, null);
	}

	public MTBrandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MTBrandTextView(Context context, AttributeSet attrs, int defStyle) {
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

	private void init(Context context, AttributeSet attrs) {
		
		if (attrs != null && !isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTBrandTextView);

			// This local variable shadows the field, which setBrandTextColorKey assigns.
			String colorKey = a.getString(R.styleable.MTBrandTextView_textColorKey);
			setBrandTextColorKey(colorKey);
			
			this.defaultBrandColor = a.getColor(R.styleable.MTBrandTextView_defaultBrandColor, nullColor);
			
			a.recycle();
		}
	}
	
	/**
	 * Only stores the key; the color is applied from onBrandChanged, not here.
	 */
	public void setBrandTextColorKey(String colorKey) {
		this.colorKey = colorKey;
	}

	@Override
	public void onBrandChanged(MTBrand brand) {
		applyBranding(brand);
	}

	private void applyBranding(MTBrand brand) {
		MTDebug.log("APPLY BRAND - default " + defaultBrandColor);
		
		Integer colorValue = (defaultBrandColor != nullColor) ? Integer.valueOf(defaultBrandColor) : null; 
		if (brand != null && !TextUtils.isEmpty(colorKey)) {
			// The brand color is tried only when the raw value is non-empty, and a null parsed
			// color keeps the fallback.
			if (!TextUtils.isEmpty(brand.getValue(colorKey))) {
				Integer brandColorValue = brand.getColor(colorKey);
				if (brandColorValue != null) {
					colorValue = brandColorValue;
				}
				MTDebug.log("COLOR: " + colorValue);
			}
		}

		// With no brand color and no fallback, the text keeps its current color.
		if (colorValue != null) {
			setBrandTextColor(colorValue);
		}

	}
	
	/**
	 * Subclasses may override this to apply the color somewhere else; requestLayout follows the
	 * color change.
	 */
	protected void setBrandTextColor(int color) {
		setTextColor(color);
		requestLayout();
	}
}
