/*
 * Grid cell for one MTTheme. setTheme loads the theme's thumbnail into the image view, and
 * setSelectedBorder and setUnselectedBorder add or remove a black border drawable as the
 * background of the image container.
 */
package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTThemeItemView extends MTRelativeLayout {

	public MTThemeItemView(Context context) {
		this(context, null);
	}
	
	public MTThemeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.theme_item;
	}
	
	/**
	 * Null until setTheme runs, and looked up again on every call.
	 */
	MTLoaderUrlImageView themeImage;
	public void setTheme(MTTheme theme) {
		themeImage = (MTLoaderUrlImageView) this.findViewById(R.id.grid_theme_image);
		// The theme itself fills the view; "thumbnail" selects which of its images is used.
		theme.applyImageWithKeyType(themeImage, "thumbnail");
	}
	
	@SuppressLint("NewApi")
	public void setSelectedBorder() {
		FrameLayout container = (FrameLayout) this.findViewById(R.id.grid_theme_image_container);
		Drawable d = MTApp.getInstance().getResources().getDrawable(R.drawable.black_border);
		// setBackground exists only from API 16; older versions use the deprecated
		// setBackgroundDrawable, which does the same.
		if(MTUtil.isAndroidOSAtLeast(16))
			container.setBackground(d);
		else
			container.setBackgroundDrawable(d);
	}
	
	@SuppressLint("NewApi")
	public void setUnselectedBorder() {
		FrameLayout container = (FrameLayout) this.findViewById(R.id.grid_theme_image_container);
		// A null background removes the border drawable.
		if(MTUtil.isAndroidOSAtLeast(16))
			container.setBackground(null);
		else
			container.setBackgroundDrawable(null);
	}
}
