/*
 * Builds and sends the authentication calls: account lookup, login by secret or by username and
 * password, sign-up, username check, password reset, anonymous user creation and merge, and
 * logout. Most calls form an https URL from a host name and a path suffix, and start from either
 * the account manager's common request parameters or a JSON body. Every call goes through one of
 * two makeRequest overloads, which log the host's cookies and hand the account manager's headers
 * to a new connection. Each call returns the raw response text and lets the connection's exception
 * propagate.
 */
package org.renbenex.auth.http;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MTAuthRequestManager {

	/**
	 * Sends form parameters with no raw body; a new connection object is made per call, so no
	 * connection state is shared between requests.
	 */
	public String makeRequest(String hostName, String method, Map<String, String> postParams) throws MHHapiException {
		MTHttpUtil.printCookies(hostName);
		MTHttpConnection connection = new MTHttpConnection();
		return connection.doRequest(hostName, method, postParams, MTAccountManager.getInstance().getRequestHeaders(), null);
	}

	/**
	 * Sends a raw body string, such as serialized JSON, with an empty parameter map rather than
	 * null.
	 */
	public String makeRequest(String hostName, String method, String postContent) throws MHHapiException {
		MTHttpUtil.printCookies(hostName);
		MTHttpConnection connection = new MTHttpConnection();
		return connection.doRequest(hostName, method, new HashMap<String, String>(), MTAccountManager.getInstance().getRequestHeaders(), postContent);
	}

	public String requestAccount(MTDomain domain) throws MHHapiException {
		return requestAccount(domain.getHostname());
	}

	/**
	 * Unlike the other calls, the whole URL comes from the shared URL table rather than from
	 * urlForSuffix, and the common parameters are sent with a GET.
	 */
	public String requestAccount(String hostname) throws MHHapiException {
		return makeRequest(MTC.url.getGetAccountInfoUrl(hostname), "GET", MTAccountManager.getInstance().getRequestParams());
	}

	public String loginWithSecretAndAppID(String hostname, String userId, String secret, String appID) throws MHHapiException {

		// The common parameters are extended with user id, secret and application id keys before
		// posting; the seamless suffix is what separates this from loginWithSecret.
		Map<String, String> postParams = MTAccountManager.getInstance().getRequestParams();
		postParams.put("user_id", userId);
		postParams.put("secret", secret);
		postParams.put("application_id", appID);

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_LOGIN_WITH_SECRET_SEAMLESS);

		MTDebug.log("Login With Seamless Secret URL: " + url);
		MTDebug.log("user_id:" + userId + " appID: " + appID);

		return makeRequest(url, "POST", postParams);
	}

	public String loginWithSecret(String hostname, String userId, String secret) throws MHHapiException {

		Map<String, String> postParams = MTAccountManager.getInstance().getRequestParams();
		postParams.put("user_id", userId);
		postParams.put("secret", secret);

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_LOGIN_WITH_SECRET);

		MTDebug.log("Login With Secret URL: " + url);
		MTDebug.log("user_id:" + userId);

		return makeRequest(url, "POST", postParams);
	}

	public String loginWithUsernamePassword(String hostname, String username, String password) throws MHHapiException {

        // Credentials are nested under a user key, giving a body like
        // {"user":{"login":...,"password":...}}; this call does not use the common request
        // parameters.
        JSONObject jsonUserObject = new JSONObject();
        JSONObject jsonCredentialsObject = new JSONObject();

        try {
        	jsonCredentialsObject.put("login",username);
			jsonCredentialsObject.put("password",password);
			jsonUserObject.put("user", jsonCredentialsObject);
		} catch (JSONException ex) {
			// Ignore, we won't hit this: no null key
		}

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_LOGIN);
		return makeRequest(url, "POST", JSONObjectInstrumentation.toString(jsonUserObject));
	}

	public String signUp(String hostname, String username, String email, String password) throws MHHapiException {

        JSONObject jsonUserObject = new JSONObject();
        JSONObject jsonCredentialsObject = new JSONObject();

        try {
        	jsonCredentialsObject.put("login", username);
			jsonCredentialsObject.put("password", password);
			// The confirmation field is filled from the same password argument, so both values
			// always agree.
			jsonCredentialsObject.put("password_confirmation",password);
			jsonCredentialsObject.put("email", email);
			jsonUserObject.put("user", jsonCredentialsObject);
		} catch (JSONException ex) {
			// Ignore, we won't hit this: no null key
		}

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_SIGNUP);
		return makeRequest(url, "POST", JSONObjectInstrumentation.toString(jsonUserObject));
	}

	public String checkUsername(String hostname, String username) throws MHHapiException {

		Map<String, String> postParams = MTAccountManager.getInstance().getRequestParams();
		postParams.put("username", username);

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_CHECK_USERNAME);
		return makeRequest(url, "POST", postParams);
	}

	public String resetPassword(String hostname, String emailOrLogin) throws MHHapiException {

		Map<String, String> postParams = MTAccountManager.getInstance().getRequestParams();
		postParams.put("email_or_login", emailOrLogin);

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_RESET_PASSWORD);
		return makeRequest(url, "POST", postParams);
	}

	public String createAnonymousUser(String hostname) throws MHHapiException {

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_ANONYMOUS_CREATE);
		MTDebug.log("Request " + MTC.url.SUFFIX_ANONYMOUS_CREATE);
		return makeRequest(url, "POST", MTAccountManager.getInstance().getRequestParams());
	}

	public String urlForSuffix(String hostname, String suffix) {
		return "https://" + hostname + suffix;
	}

	/**
	 * Sends the old user's id and secret so the request names the anonymous user being merged.
	 */
	public String mergeAnonymousUser(MTUser oldUser, String hostname) throws MHHapiException {

		Map<String, String> postParams = MTAccountManager.getInstance().getRequestParams();
		postParams.put("user_id", oldUser.getId());
		postParams.put("secret", oldUser.getSecret());

		String url = urlForSuffix(hostname, MTC.url.SUFFIX_ANONYMOUS_MERGE);
		return makeRequest(url, "POST", postParams);
	}

	public String logout(String hostname) throws MHHapiException {
		String url = urlForSuffix(hostname, MTC.url.SUFFIX_LOGOUT);
		return makeRequest(url, "POST", MTAccountManager.getInstance().getRequestParams());
	}

}
