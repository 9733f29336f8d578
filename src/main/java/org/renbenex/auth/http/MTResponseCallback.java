/*
 * Callback receiving a success flag and an accompanying error message.
 */
package org.renbenex.auth.http;

public interface MTResponseCallback {

	public void onResponse(boolean success, String errorMessage);
	
}
