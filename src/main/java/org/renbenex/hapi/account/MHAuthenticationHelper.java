/*
 * Persists the OAuth client settings and the logged-in user's token data in one private
 * SharedPreferences file, reached through the context returned by RenbeNex.getContext(). Each
 * getter or setter opens that file and reads or writes one key, so the methods can be called in
 * any order and share no other state. String getters return an empty string for a missing key, and
 * long getters return -1. Setters commit with apply(), so a later read in the same process sees
 * the new value at once while the disk write finishes in the background.
 */
package org.renbenex.hapi.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

/**
 * A Helper class to store and retrieve information such as
 * logged in user's userID and accessToken and other
 * user/account info needed for authentication purposes.
 */
@SuppressLint("NewApi")
public class MHAuthenticationHelper {
	
	/**
	 * Preference keys for the client credentials stored by login; renaming any key string leaves
	 * values saved under the old name unreadable.
	 */
	protected static final String CLIENT_ID = "mh_hapi_client_id";
	protected static final String CLIENT_SECRET = "mh_hapi_client_secret";
	protected static final String REDIRECT_URL = "mh_hapi_redirect_url";
	
	/**
	 * Key for the user id that saveLoginInfo copies from the token response's user_id field.
	 */
	protected static final String USER_ID = "mh_hapi_user_id";
	
	protected static final String ACCESS_TOKEN = "mh_hapi_access_token";
	/**
	 * Both time keys hold longs and must be read with getLong, since SharedPreferences throws
	 * ClassCastException if a key is read as a different type than it was written.
	 */
	protected static final String ACCESS_TOKEN_EXPIRY_TIME = "mh_hapi_access_token_expiry_time";
	protected static final String ACCESS_TOKEN_UPDATED_TIME = "mh_hapi_access_token_updated_time";
	protected static final String REFRESH_TOKEN = "mh_hapi_refresh_token";
	
	/**
	 * Every key above lives in this single file, which is why logout can wipe the whole account
	 * state with one clear().
	 */
	protected static final String USER_ACCOUNT_FILE = "mh_hapi_account_file";
	
	/**
	 * Returns an empty string until setRedirectURL has run, which getAccessToken and
	 * refreshAccessToken treat as missing credentials.
	 */
	public static String getRedirectURL() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		String redirectURL = sharedPref.getString(REDIRECT_URL, "");
		return redirectURL;
	}
	
	public static void setRedirectURL(String redirectURL) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(REDIRECT_URL, redirectURL);
		// apply() returns without waiting for the disk write, so the stored value may be lost if
		// the process dies immediately after.
		editor.apply();
	}

	public static String getClientId() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		String clientID = sharedPref.getString(CLIENT_ID, "");
		return clientID;
	}
	
	public static void setClientId(String clientID) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(CLIENT_ID, clientID);
		editor.apply();
	}
	
	public static String getClientSecret() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		String clientSecret = sharedPref.getString(CLIENT_SECRET, "");
		return clientSecret;
	}
	
	public static void setClientSecret(String clientSecret) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(CLIENT_SECRET, clientSecret);
		editor.apply();
	}
	
	public static String getUserId() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		// Returns an empty string before the first successful token exchange or after logout.
		String userId = sharedPref.getString(USER_ID, "");
		return userId;
	}
	
	public static void setUserId(String userId) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(USER_ID, userId);
		editor.apply();
	}
	
	public static String getAccessToken() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		// The value is sent by getRequestHeaders as Token token="<value>", so an empty result
		// yields a header with empty quotes.
		String token = sharedPref.getString(ACCESS_TOKEN, "");
		return token;
	}
	
	public static void setAccessToken(String token) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(ACCESS_TOKEN, token);
		editor.apply();
	}
	
	public static String getRefreshToken() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		// Sent as the code parameter when refreshing, and an empty value makes refreshAccessToken
		// return LOGIN_CREDENTIALS_UNAVAILABLE without a request.
		String refreshToken = sharedPref.getString(REFRESH_TOKEN, "");
		return refreshToken;
	}
	
	public static void setRefreshToken(String refreshToken) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(REFRESH_TOKEN, refreshToken);
		editor.apply();
	}
	
	public static long getAccessTokenExpiryTime() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		// Holds the raw expires_in number from the token response, not an absolute time; -1 means
		// nothing has been stored.
		long time = sharedPref.getLong(ACCESS_TOKEN_EXPIRY_TIME, -1);
		return time;
	}
	
	public static void setAccessTokenExpiryTime(long time) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(ACCESS_TOKEN_EXPIRY_TIME, time);
		editor.apply();
	}

	public static long getAccessTokenUpdatedTime() throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);
		// Holds the epoch milliseconds from Date.getTime() taken when saveLoginInfo ran, or -1 if
		// never set.
		long time = sharedPref.getLong(ACCESS_TOKEN_UPDATED_TIME, -1);
		return time;
	}
	
	public static void setAccessTokenUpdatedTime(long time) throws MHHapiException{
		SharedPreferences sharedPref = RenbeNex.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(ACCESS_TOKEN_UPDATED_TIME, time);
		editor.apply();
	}
}
