/*
 * Theme whose image entries are JSON objects that are resolved to a URL; the URL is then handed to
 * the image view to load remotely.
 */
package org.renbenex.medtracker.model.theme;

import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.view.MTUrlImageView;

public class MTRemoteTheme extends MTTheme {

	public MTRemoteTheme(String key, JSONObject obj) {
		super(key, obj);
	}

	@Override
	public void applyImageWithKeyType(MTUrlImageView imageView, String type) {

		String imageUrl = getImageUrl(type);

		if (imageUrl != null) {
			imageView.setURL(imageUrl);
		}
		
	}

	/**
	 * Returns null when the theme has no JSON or the entry for this type is missing or is not a
	 * JSON object; otherwise the URL comes from the tuple that MTBrandUtil picks.
	 */
	public String getImageUrl(String type) {

		String url = null;

		if (jsonObj != null) {
			JSONObject imageUrlJSON = jsonObj.optJSONObject(type);

			if (imageUrlJSON != null) {

				MTBrandUtil.MTURLImageDensityTuple t = MTBrandUtil
						.getURLForImage(imageUrlJSON);
				url = t.mURL;
			}
		}

		return url;
	}
}
