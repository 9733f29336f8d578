/*
 * Reads menu endpoint strings from resources through MTValues.getString, so a missing context or
 * resource yields null.
 */
package org.renbenex.medtracker.util;

import org.renbenex.medtracker.R;

public class Values {

	
	public static String getMenuEndpoint() {
		return getString(R.string.menu_endpoint);
	}
	
	public static String getMenuEndpointV2() {
		return getString(R.string.menu_endpoint_v2);
	}
	


	private static String getString(int resource_id) {
		return MTValues.getString(resource_id);
	}
	
}
