/*
 * Returns the path after the host of a URL with no leading slash, or null for null input, no path,
 * or a lone trailing slash.
 */
package org.renbenex.medtracker.util;

public class MTURLUtil {
	
	public static String getEndpoint(String url) {
		String endpoint = null;

		if (url != null) {
			String scrubbedUrl = url;
			// Every occurrence of each scheme prefix is removed, not just a leading one.
			scrubbedUrl = scrubbedUrl.replace("http://", "");
			scrubbedUrl = scrubbedUrl.replace("https://", "");

			int endpoint_start_index = scrubbedUrl.indexOf("/");

			if (endpoint_start_index != -1) {
				// For "h/a/b" the first slash is at index 1, giving "a/b"; "h/" gives null.
				if (endpoint_start_index != scrubbedUrl.length() - 1) { // so it's not just a trailing /
					endpoint = scrubbedUrl.substring(endpoint_start_index + 1);
				}
			}
		}

		return endpoint;
	}
}
