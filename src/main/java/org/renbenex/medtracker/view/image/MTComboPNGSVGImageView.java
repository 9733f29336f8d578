/*
 * Holds a PNG image view and an SVG image view from its layout and shows at most one of them.
 * Which one is picked comes from an XML attribute, a module's image fields, or dialog icon info.
 * Most paths switch visibility, through updateSVGPNGVisiability or direct calls, before loading a
 * URL or resource into the shown child. Only the SVG child accepts a custom color.
 */
package org.renbenex.medtracker.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogIconInfo;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.view.MTURLSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Combines PNG and SVG. Can set SVG with custom color but cannot set a PNG image's color. 
 */
public class MTComboPNGSVGImageView extends MTRelativeLayout {

	private MTFadeUrlImageView mPNGImageView;
	private MTURLSVGImageView mSVGImageView;
	private String imageType;

	public MTComboPNGSVGImageView(Context context) {
		super(context);
		init(null);
	}

	public MTComboPNGSVGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

		// Both lookups run right after the superclass constructor, and the setter methods below
		// use these fields without null checks.
		mPNGImageView = (MTFadeUrlImageView) findViewById(R.id.png_imageview);
		mSVGImageView = (MTURLSVGImageView) findViewById(R.id.svg_imageview);

		initImageType(attrs);
	}

	private void initImageType(AttributeSet attrs) {
		
		// There are no attributes when the view is built from code, and edit mode (the layout
		// editor preview) skips the resource lookups. In both cases visibility stays as the layout
		// declares it.
		if (attrs == null || isInEditMode()) {
			return;
		}
		
		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MTComboPNGSVGImageView);
		imageType = typedArray.getString(R.styleable.MTComboPNGSVGImageView_imageType);

		// A value equal to the tab_icon_svg string shows the SVG child, and any other non-empty
		// value shows the PNG child. A missing or empty value leaves both children as laid out.
		if (!TextUtils.isEmpty(imageType)) {
			updateSVGPNGVisiability(imageType.equals(MTValues.getString(R.string.tab_icon_svg)));
		}
	}	
	
	public void setSVGColor(int color) {
		mSVGImageView.setSVGColor(color);
	}
	
	public void setImageFromModule(MTModule module) {
		
		// Local images are only loaded into the chosen child. Visibility is not changed here, so
		// it keeps whatever state earlier calls left.
		if (module.isImageLocal()) {
			if (module.isImagePNG()) {
				mPNGImageView.setImageResource(MTViewUtil.getPNGImageIdByName(module.getImageLocal()));
			}else {
				mSVGImageView.setImageResourceId(MTViewUtil.getSVGImageIdByName(module.getImageLocal()));
			}
		}else {
			setImageUrlFromModule(module);
		}
	}

	public void setImageUrlFromModule(MTModule module) {
		
		// A non-empty SVG URL wins and shows the SVG child. Otherwise the PNG child is shown, and
		// its URL is loaded only when it is not null.
		if (updateSVGPNGVisiability(!TextUtils.isEmpty(module.getTabSVGIconURL()))) {
			mSVGImageView.setURL(module.getTabSVGIconURL());
		}else if(module.getTabPngIconURL() != null){
			mPNGImageView.setURL(module.getTabPngIconURL());		
		}		
	}
	
	/**
	 * Returns its argument so callers can switch visibility and branch in one expression, as
	 * setImageUrlFromModule does.
	 */
	private boolean updateSVGPNGVisiability(boolean isSvg) {
		
		if (isSvg) {
			mPNGImageView.setVisibility(View.GONE);
			mSVGImageView.setVisibility(View.VISIBLE);
			
		} else {
			mSVGImageView.setVisibility(View.GONE);
			mPNGImageView.setVisibility(View.VISIBLE);
		}
		
		return isSvg;
	}

	public void setData(MTDialogIconInfo iconInfo) {
		int height = MTViewUtil.getDensityDependentPixels(iconInfo.getHeight());
		int width = MTViewUtil.getDensityDependentPixels(iconInfo.getWidth());
		// A null URL together with resource id -1 means there is no icon, so both children are
		// hidden.
		if (iconInfo.getImageUrl() == null && iconInfo.getImageResourceID() == -1) {
			mPNGImageView.setVisibility(View.GONE);
			mSVGImageView.setVisibility(View.GONE);
		}else {
			if (iconInfo.getType().equals(MTDialogIconInfo.IconType.PNG)) {
				mSVGImageView.setVisibility(View.GONE);
				mPNGImageView.setVisibility(View.VISIBLE);
				// The width and height come from iconInfo, converted to density-dependent pixels,
				// and replace the child's layout params. When a URL is present it takes precedence
				// over the resource id.
				mPNGImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				mPNGImageView.invalidate();
				if (iconInfo.getImageUrl() != null) {
					mPNGImageView.setURL(iconInfo.getImageUrl());
				}else {
					mPNGImageView.setImageResource(iconInfo.getImageResourceID());
				}
			}else {
				mPNGImageView.setVisibility(View.GONE);
				mSVGImageView.setVisibility(View.VISIBLE);
				mSVGImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				mSVGImageView.invalidate();
				if (iconInfo.getImageUrl() != null) {
					mSVGImageView.setURL(iconInfo.getImageUrl());
				}else {
					mSVGImageView.setImageResource(iconInfo.getImageResourceID());
				}
				
			}
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.combo_png_svg_imageview;
	}
}
