package org.renbenex.medtracker.image;

import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;

/**
 * Represents image data given per screen density and picks the URL to load
 * for the density of the screen, falling back to the "svg" entry.
 * @see MTBrandUtil
 */
public class MTDensityDependentImage {

	private JSONObject data;
	public MTDensityDependentImage( JSONObject object ) {
		data = object;
	}

	public MTBrandUtil.MTURLImageDensityTuple getActiveImageDensity() {
		MTBrandUtil.MTURLImageDensityTuple ret = MTBrandUtil.getURLForImage(data);
		
		// When no density-specific URL is found, the "svg" entry is used. The URL stays null if
		// that key is missing too.
		if( ret.mURL == null ) {
			ret.mURL = data.optString( "svg", null );
		}

		return ret;
	}
	
}
