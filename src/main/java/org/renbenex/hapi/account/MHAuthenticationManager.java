package org.renbenex.hapi.account;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.MHHapiException;

/**
 * Interface to manage user authentication for Health API's.
 */
public interface MHAuthenticationManager {

	/**
	 * Gets the id of the logged in user
	 */
	public String getUserId() throws MHHapiException;
	
	/**
	 * Gets the request parameters required by the authorization scheme. 
	 */
	public Map<String, String> getRequestParams() throws MHHapiException;
	
	/**
	 * Gets the headers required by the authorization scheme 
	 */
	public List<NameValuePair> getRequestHeaders() throws MHHapiException;
}
