/*
 * Abstract base for themes that wrap a named JSON object. Subclasses read values through getValue
 * and apply images in their own way.
 */
package org.renbenex.medtracker.model.theme;

import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.MTUrlImageView;

public abstract class MTTheme {

	protected String themeName;

	protected JSONObject jsonObj;

	public MTTheme(String key, JSONObject obj) {
		themeName = key;
		jsonObj = obj;
	}

	public JSONObject getJSONObj() {
		return jsonObj;
	}

	public String getThemeName() {
		return themeName;
	}
	
	/**
	 * Any failure, such as a missing key or a null jsonObj, is logged and turns into a null return
	 * rather than an exception.
	 */
	public String getValue(String key){
		String value = null;
		try {
			value = jsonObj.getString(key);
		} catch (Exception e) {
			MTDebug.log("Exception in parsing the json object for key " + key);
		}
		return value;
	}
	
	public abstract void applyImageWithKeyType(MTUrlImageView imageView,
			String type);
}
