/*
 * Checked exception carrying a response error message, which is also written to the debug log on
 * construction.
 */
package org.renbenex.auth.http;

import org.renbenex.medtracker.debug.MTDebug;

public class MTResponseException extends Exception {

	public MTResponseException(String errMsg) {
		super(errMsg);
		MTDebug.log("CONSTRUCTING WITH MESSAGE: " + errMsg);
	}
}
