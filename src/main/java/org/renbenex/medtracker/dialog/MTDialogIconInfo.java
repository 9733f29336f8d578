package org.renbenex.medtracker.dialog;

import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.image.MTDensityDependentImage;

/**
 * This class abstracts the icon of a dialog header. This object stores the
 * image source (remote image or local resource), icon type and size.
 */
public class MTDialogIconInfo {

	public static enum IconType {
		PNG, SVG
	}

	MTDensityDependentImage image;
	IconType type;
	/**
	 * localImageSource is -1 when the icon was built from a remote image. Constructors take height
	 * before width.
	 */
	int width, height, localImageSource;

	/**
	 * Initialize with a remote density dependent image, type and size
	 */
	public MTDialogIconInfo(MTDensityDependentImage image, IconType type,
			int height, int width) {
		// -1 marks that there is no local resource.
		this(image, -1, type, height, width);
	}

	/**
	 * Initialize with a local image resource, type and size
	 */
	public MTDialogIconInfo(int imageResourceID, IconType type, int height,
			int width) {
		// With no remote image, getImageUrl always returns null for this icon.
		this(null, imageResourceID, type, height, width);
	}

	/**
	 * Initialize with the image, local image resource, type and size
	 */
	public MTDialogIconInfo(MTDensityDependentImage image,
			int imageResourceID, IconType type, int height, int width) {
		this.image = image;
		this.localImageSource = imageResourceID;
		this.type = type;
		this.height = height;
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

	public IconType getType() {
		return this.type;
	}

	/**
	 * Null when there is no remote image or it has no active density entry.
	 */
	public String getImageUrl() {
		if (image != null) {
			MTBrandUtil.MTURLImageDensityTuple density = image.getActiveImageDensity();
			return (density != null) ? density.mURL : null;
		}
		return null;
	}

	public int getImageResourceID() {
		return this.localImageSource;
	}
}
