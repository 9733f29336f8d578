/*
 * Theme that resolves image names from its JSON to drawable resources bundled in the app package
 * and sets them on an image view.
 */
package org.renbenex.medtracker.model.theme;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.view.MTUrlImageView;

public class MTLocalTheme extends MTTheme {

	public MTLocalTheme(String key, JSONObject obj) {
		super(key, obj);
	}

	@Override
	public void applyImageWithKeyType(MTUrlImageView imageView, String type) {

		String imageName = getValue(type);
		if (imageName == null) {
			return;
		}

		// getIdentifier looks up the drawable by name inside the app's own package, so the JSON
		// value must match a drawable resource name.
		int id = MTApp
				.getInstance()
				.getResources()
				.getIdentifier(imageName, "drawable",
						MTApp.getInstance().getPackageName());
		
		// Android returns 0 when no resource has that name, so the view is left unchanged.
		if (id == 0) {
			return;
		}
		Drawable d = MTApp.getInstance().getResources().getDrawable(id);
		imageView.setImageDrawable(d);
	}

}
