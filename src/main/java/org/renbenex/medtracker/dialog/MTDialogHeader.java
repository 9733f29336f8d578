package org.renbenex.medtracker.dialog;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * This class abstracts the header for a particular dialog. This object stores the
 * type of header image position, title, and background color.
 */
public class MTDialogHeader {

	/**
	 * Decides which title view the view builder fills. TITLE_ABOVE_ICON fills the top title and
	 * collapses the bottom one; the other value fills the bottom title and removes the top one.
	 */
	public static enum ImagePosition {
		TITLE_ABOVE_ICON, TITLE_BELOW_ICON
	}

	private ImagePosition mImagePosition;
	private String mTitle;
	private MTDialogIconInfo iconInfo;
	private int mBackgroundColor;
	private int titleColor;

	/**
	 * Initialize header with the image position, title and default background color
	 */
	public MTDialogHeader(ImagePosition imagePosition,
			MTDialogIconInfo iconInfo, String title, int titleColor) {
		// The fallback background comes from the default header colour resource, read once at
		// construction.
		this(imagePosition, iconInfo, title, titleColor, MTValues.getColor(R.color.dialog_default_header_color));
	}

	/**
	 * Initialize header with the image position, title and background color
	 */
	public MTDialogHeader(ImagePosition imagePosition,
			MTDialogIconInfo iconInfo, String title, int titleColor,
			int backgroundColor) {
		mImagePosition = imagePosition;
		mTitle = title;
		mBackgroundColor = backgroundColor;
		this.titleColor = titleColor;
		this.iconInfo = iconInfo;
	}

	public ImagePosition getImagePosition() {
		return mImagePosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public MTDialogIconInfo getIconInfo() {
		return this.iconInfo;
	}

	public int getTitleColor() {
		return this.titleColor;
	}

}
