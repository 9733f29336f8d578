/*
 * Turns an apps JSON response into MTAppInfo objects, keeping only entries that name an Android
 * package. Each entry's domain and image URL are built from nested objects.
 */
package org.renbenex.auth.builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.model.MTAppInfo;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * Builder for {@link MTAppInfo} 
 *
 */
public class MTAppInfoBuilder {

	/**
	 * Returns null for null input, otherwise a list that may be empty. A parse error stops the
	 * loop but keeps apps already read: with three entries and a missing name in the second, only
	 * the first is returned.
	 */
	public static List<MTAppInfo> getListOfAppInfo(JSONObject json) {
		if (json == null) 
			return null;
		
		List<MTAppInfo> result = new ArrayList<MTAppInfo>();
		try {
			JSONArray appsArray = json.getJSONObject("data").getJSONArray("apps");
			
			for (int i = 0; i < appsArray.length(); i++) {
				JSONObject data = appsArray.getJSONObject(i);
				// Entries without android_package are skipped rather than failing the parse.
				String mPackage = data.optString("android_package", null);
				
				if (mPackage == null)
					continue;
				
				String name = data.getString("name");
				
				// get domain
				JSONObject domainJson = data.getJSONObject("domain");
				int domainId = domainJson.getInt("domain_id");
				String domainName = domainJson.getString("domain_name");
				String domainUrl = domainJson.getString("domain_url");
				// The numeric domain id is stored as a string, and domain_url fills both URL
				// arguments.
				MTDomain domainObj = new MTDomain(Integer.toString(domainId), domainName, domainUrl, domainUrl);
				
				// get img
				JSONObject imageJson = data.getJSONObject("img");
				String urlImage = MTBrandUtil.getURLForImage(imageJson).mURL;
				
				MTAppInfo app = new MTAppInfo(domainObj, name, urlImage, mPackage);
				result.add(app);
			}	
			
		} catch (JSONException e) {
			MTDebug.log("Constelleration: exception at json data " + e.getMessage());
		}
		
		return result;
	}
	
}
