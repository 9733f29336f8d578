/*
 * Logs a user in with a POST to the current domain's login URL and keeps the resulting account in
 * a private SharedPreferences file named by USER_ACCOUNT_FILE. login builds the request parameters
 * and headers and sends them through MHHttpConnection, then passes the raw response text to
 * handleLoginResponse. That method parses the text and calls setUserAccount only when the server
 * reports code 0, which writes user name, password, server user id and type together. The getters
 * read those same keys back and return "" when nothing is stored, and the two account-type checks
 * compare the stored type against the public constants.
 */
package org.renbenex.auth.manager;

import android.content.SharedPreferences;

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
import org.renbenex.hapi.account.MHLoginResponse;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * A utility class to hold user data from login.
 *
 */
@Deprecated
public class MTLoginManager {

    /**
     * Name of the preference file; every getter and setUserAccount must use the same name, or
     * reads will not see what was written.
     */
    @Deprecated
    protected static final String USER_ACCOUNT_FILE = "mh_user";
    @Deprecated
    protected static final String USER_ID ="user_id";
    @Deprecated
    protected static final String USER_NAME ="user_name";
    @Deprecated
    protected static final String PASSWORD ="password";
    @Deprecated
    protected static final String USERTYPE ="user_type";
    /**
     * These are the only two types the account-type checks recognise; setUserAccount stores any
     * type string it is given, so any other value makes both checks return false.
     */
    @Deprecated
    public static final String USER_RENBENEX ="renbenex";
    @Deprecated
    public static final String USER_ANONYMOUS ="anonymous";

    @Deprecated
    public static String getUserId() {
        // Mode 0 is Context.MODE_PRIVATE; the result is "" until a successful login has stored an
        // id.
        return MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 0).getString(USER_ID, "");
    }

    /**
     * Login a user by user name and password.
     */
    @Deprecated
    public static MHLoginResponse login(String userName, String password, String userType) throws MHHapiException {
        // The map is sent as the request parameters; requested_at is the current time in
        // milliseconds since the epoch, written as a decimal string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", userName);
        params.put("password", password);
        params.put("version", "3");
        params.put("device_id", MTPreferenceUtil.getDeviceId());
        params.put("requested_at", "" + new Date().getTime());
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Content-Type", "application/json"));
        headers.add(new BasicNameValuePair("User-Agent", "Android/" + MTValues.getAppName() + " " + MTValues.getVersionName()));

        MHHttpConnection connection = new MHHttpConnection();
        // doRequest returns the response body directly, so this call waits for the server; an
        // MHHapiException thrown here reaches the caller before anything is stored.
        String response = connection.doRequest(MTC.url.getLoginWithUsernamePasswordUrl(MTAppDomainManager.getSharedManager().getCurrentDomain()), "POST", params, headers, null);

        return handleLoginResponse(userName, password, userType, response);
    }

    /**
     * get user name
     */
    @Deprecated
    public static String getUserName() {
        return MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 0).getString(USER_NAME, "");
    }

    /**
     * get password
     */
    @Deprecated
    public static String getPassword() {
        return MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 0).getString(PASSWORD, "");
    }


    @Deprecated
    public static String getUserType() {
        return MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 0).getString(USERTYPE, "");
    }

    /**
     * Process the login response.
     */
    @Deprecated
    private static MHLoginResponse handleLoginResponse(String userName, String password, String userType, String serverResponse) throws MHHapiException {
        try {
            // A missing response_code or data key throws JSONException, which becomes a
            // JSON_EXCEPTION HAPI error, so data must be present even when the code is non-zero.
            JSONObject responseObj = new JSONObject(serverResponse);
            int responseCode = responseObj.getInt("response_code");
            JSONObject data = responseObj.getJSONObject("data");
            // The returned object carries only the code; a non-zero code returns normally with
            // nothing stored, so callers must check the code themselves.
            MHLoginResponse loginResponse = new MHLoginResponse(responseCode, null);
            if (responseCode == 0) {
                // A success response without user_id also lands in the catch, so no partial
                // account is saved.
                String userId = data.getString("user_id");
                setUserAccount(userName, password, userId, userType);
            }
            return loginResponse;
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " +  e.getMessage());
            throw MHHapiException.getHapiException(e, MHC.statusCode.JSON_EXCEPTION);
        }
    }

    /**
     * check if the current user is anonymous
     */
    @Deprecated
    public static boolean isAnonymousAccountUser() {
        // getUserType returns "" before any login, so both type checks return false then; the
        // comparison ignores case, so "Anonymous" also matches.
        if (getUserType().equalsIgnoreCase(USER_ANONYMOUS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check if the current user type is USER_RENBENEX
     */
    @Deprecated
    public static boolean isRenbeNexAccountUser() {
        if (getUserType().equalsIgnoreCase(USER_RENBENEX)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * set the user account
     */
    @Deprecated
    public static void setUserAccount(String userName, String password, String userId, String userType) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see all four new values as soon as this returns.
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(USER_ACCOUNT_FILE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_NAME, userName);
        editor.putString(PASSWORD, password);
        editor.putString(USER_ID, userId);
        editor.putString(USERTYPE, userType);
        editor.apply();
    }

    /**
     * Returns the stored user name and user type as JSON.
     */
    @Deprecated
    public JSONObject getUserDataJSON() {
        // This is an instance method, unlike the rest; the keys are the preference key names, and
        // a JSONException still returns the partly filled object.
        JSONObject userDataJSON = new JSONObject();
        try {
            userDataJSON.put(USER_NAME, getUserName());
            userDataJSON.put(USERTYPE, getUserType());
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " +  e.getMessage());
        }
        return userDataJSON;
    }
}
