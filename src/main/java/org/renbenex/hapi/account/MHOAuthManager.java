package org.renbenex.hapi.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.http.MHHttpConnection;

/**
 * 
 * Provides methods to access resources that require authorization criteria. 
 */
public class MHOAuthManager implements MHAuthenticationManager{
	
	/** 
	 * gets the userId for the currently logged in user.
	 */
	@Override
	public String getUserId() throws MHHapiException{
		// Returns "" when no login has completed.
		return MHAuthenticationHelper.getUserId();
	}
	
	/**
	 * Only client_id is added. It is "" if login() has never stored one.
	 */
	@Override
	public Map<String, String> getRequestParams() throws MHHapiException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", MHAuthenticationHelper.getClientId());
		return params;
	}

	@Override
	public List<NameValuePair> getRequestHeaders() throws MHHapiException {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Content-Type", "application/json"));
		// The header has the form Token token="<access token>". With no stored token it becomes
		// Token token="".
		headers.add(new BasicNameValuePair("Authorization", "Token token=\"" 
				+ MHAuthenticationHelper.getAccessToken() + "\""));
		return headers;
	}
	
	/**
	 * Launches the web browser where the 
	 * user logs in to his account and authorizes the app to access data on 
	 * the cloud.<br>
	 * Typically called to authorize the app to access data 
	 * on the cloud on behalf of the user when the user has not already authorized the app.</br>
	 * 
	 * @param callingActivity The context used to launch the browser
	 * @param redirectUrl the URL in your app that is redirected to, in case of a successful login
	 * @param clientId Id issued to the client app at the time of registration
	 * @param clientSecret Client secret issued to the client app
	 */
	public void login(Context callingActivity, String redirectUrl, String clientId, 
			String clientSecret) throws MHHapiException {
		
		// These must be saved before the browser opens. getAccessToken() reads them back from
		// preferences when the redirect arrives, and answers 5001 if any of them is empty.
		MHAuthenticationHelper.setRedirectURL(redirectUrl);
		MHAuthenticationHelper.setClientId(clientId);
		MHAuthenticationHelper.setClientSecret(clientSecret);
		
		// redirectUrl and clientId are inserted as given, without encoding, so they must already
		// be valid inside a query string.
		String url = RenbeNex.getServerURL() + "/oauth/authorize?" + "authorize=Yes&response_type=code"
				+ "&redirect_uri=" + redirectUrl + "&client_id=" + clientId;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		callingActivity.startActivity (intent);
	}
	
	/**
	 * Checks run in this order: missing stored credentials give 5001, a null or foreign redirect
	 * gives 5003, and a missing "code" parameter gives 5002. Only then is the code exchanged for
	 * tokens.
	 */
	protected MHLoginResponse getAccessToken(Context callingActivityInstance,
			Uri data) throws MHHapiException {
		
		MHLoginResponse loginResponse;
		String redirectUri = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();
		
		if ( TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(clientId) || 
				TextUtils.isEmpty(clientSecret) ) {
			loginResponse = new MHLoginResponse(MHC.statusCode.LOGIN_CREDENTIALS_UNAVAILABLE, "Client credentials unavailable. Try"
					+ " logging in by calling the login method");
		} else if ( data == null || !data.toString().startsWith(redirectUri)) {
			loginResponse = new MHLoginResponse(MHC.statusCode.LOGIN_INVALID_URI, "Login failed.Try logging in again");
		} else {
			String authenticationCode = data.getQueryParameter("code");
			/*
			 * If authorization code is unavailable, the user did not grant permission for the 
			 * app to access his/her health data
			 */
			if(authenticationCode == null) {
				loginResponse = new MHLoginResponse(MHC.statusCode.LOGIN_ACCESS_DENIED_BY_USER, "User did not grant permission to the app."
						+ "Try logging in again");
			}
			else {
				String url = RenbeNex.getServerURL() + "/oauth/token";
				String method = "POST";
				Map<String, String> params = new HashMap<String, String>();
				params.put("grant_type", "authorization-code");
				params.put("authorize", "Yes");
				params.put("response_type", "code");
				params.put("redirect_uri", redirectUri);
				params.put("client_id", clientId);
				params.put("client_secret", clientSecret);
				params.put("code", authenticationCode);
				List<NameValuePair> headers = new ArrayList<NameValuePair>();
				String response = new MHHttpConnection().doRequest(url, method, params, 
						headers, null);
				loginResponse = saveLoginInfo(callingActivityInstance, response);
			}
		} 
		
		return loginResponse;
	}
	
	/**
	 * This also needs a stored refresh token. The refresh token is sent in the "code" parameter
	 * with a GET request.
	 */
	protected MHLoginResponse refreshAccessToken(Context callingActivityInstance) 
			throws MHHapiException {
		MHLoginResponse loginResponse;
		String redirectUri = MHAuthenticationHelper.getRedirectURL();
		String clientId = MHAuthenticationHelper.getClientId();
		String clientSecret = MHAuthenticationHelper.getClientSecret();
		String refreshToken = MHAuthenticationHelper.getRefreshToken();
		
		if ( TextUtils.isEmpty(redirectUri) || 
				TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || 
				TextUtils.isEmpty(refreshToken)) {
			loginResponse = new MHLoginResponse(MHC.statusCode.LOGIN_CREDENTIALS_UNAVAILABLE, "Client credentials unavailable."
					+ " Try logging in by calling the login method");
		} 
		else{
			String url = RenbeNex.getServerURL() + "/oauth/token";
			String method = "GET";
			Map<String, String> params = new HashMap<String, String>();
			params.put("grant_type", "refresh-token");
			params.put("authorize", "Yes");
			params.put("response_type", "code");
			params.put("redirect_uri", redirectUri);
			params.put("client_id", clientId);
			params.put("client_secret", clientSecret);
			params.put("code", refreshToken);
			List<NameValuePair> headers = new ArrayList<NameValuePair>();
			String response = new MHHttpConnection().doRequest(url, method, params, 
					headers, null);
			loginResponse = saveLoginInfo(callingActivityInstance, response);
		} 
		return loginResponse;
	}
	
	/**
	 * Keys are stored one at a time. If a later key is missing from the response, the ones written
	 * before it stay saved, and the JSONException is rethrown as code 5204.
	 */
	protected static MHLoginResponse saveLoginInfo(Context callingActivityInstance, 
			String responseText) throws MHHapiException {
		
		try {
			JSONObject response = JSONObjectInstrumentation.init(responseText);
			MHAuthenticationHelper.setAccessToken(response.getString("access_token"));
			MHAuthenticationHelper.setAccessTokenExpiryTime(response.getLong("expires_in"));
			// Records the epoch milliseconds at which "expires_in" starts counting.
			MHAuthenticationHelper.setAccessTokenUpdatedTime((new Date()).getTime());
			MHAuthenticationHelper.setRefreshToken(response.getString("refresh_token"));
			MHAuthenticationHelper.setUserId(response.getString("user_id"));
			
		} catch (JSONException je) {
			RenbeNex.notifyHandledException("saveLoginInfo", je);
			throw MHHapiException.getHapiException(je, MHC.statusCode.JSON_EXCEPTION);
		}
		
		return new MHLoginResponse(MHC.statusCode.SUCCESS, "Login Success");
	
	}
	
	/**
	 * Log out the currently logged in user
	 */
	public static void logout() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(MHAuthenticationHelper.USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.apply();
	}
}
