/*
 * Keeps track of the app's signed-in account and talks to the auth server on its behalf. It caches
 * an MTAccount built from the stored user and domain, and it logs in by several routes: stored
 * secret, saved username and password, secret plus app id, or a new anonymous user. It also signs
 * up, resets passwords and logs out. Each synchronous step sends one request through
 * MTAuthRequestManager, parses the reply with MTHttpUtil.getResponseJSON and treats a
 * "status_code" of 0 as success, with 1 used when the code is absent. The async wrappers run these
 * steps in MHAsyncTask and report to an MTResponseCallback. A successful login fetches account
 * info and hands it to handleNewAccount, which clears or merges local data when the user changes,
 * stores the account and notifies listeners.
 */
package org.renbenex.auth.manager;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.renbenex.auth.http.MTAuthRequestManager;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.http.MTResponseException;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTDomainUtil;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.model.MTUserUtil;
import org.renbenex.auth.service.MTDataWiperIntentService;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.account.MHAuthenticationManager;
import org.renbenex.hapi.account.MHLoginResponse;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.dao.MTAPIDateManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.devicemanager.MTDeviceManager;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.timeout.MTAuthTimeOutManager;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * The constructor is protected and most steps below are protected methods that a subclass can
 * replace, but getInstance only ever creates this base type.
 */
public class MTAccountManager implements MHAuthenticationManager
{
    /**
     * Created lazily under mutex; account_mutex separately guards reads and writes of mAccount in
     * getAccount, setAccount and resetCachedAccount.
     */
    private static MTAccountManager instance;
    private static final Object mutex = new Object();
    private static final Object account_mutex = new Object();

    /**
     * Cached account; null means the next getAccount call rebuilds it from the stored user and
     * domain.
     */
    private MTAccount mAccount;

    protected MTAccountManager()
    {
    }

    /**
     * The check and the creation both happen inside the lock, so concurrent first calls still
     * produce a single instance.
     */
    public static MTAccountManager getInstance()
    {
        synchronized (mutex)
        {
            if (instance == null)
            {
                instance = new MTAccountManager();
            }
        }

        return instance;
    }

    /**
     * Builds a fresh header list on every call. The app id header is added only when the id is
     * non-empty, and the time header carries whole seconds.
     */
    public List<NameValuePair> getRequestHeaders()
    {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();

        headers.add(new BasicNameValuePair("Content-Type", "application/json"));

        String app_id = MTValues.getAppID();

        if (!TextUtils.isEmpty(app_id))
        {
            headers.add(new BasicNameValuePair("X-MH-APP-ID", MTValues.getAppID()));
        }

        headers.add(new BasicNameValuePair("X-CURRENT-TIME", "" + MTDateUtil.getCurrentTimeInSeconds()));
        headers.add(new BasicNameValuePair("User-Agent", "Android/" + MTValues.getAppName() + " " + MTValues.getVersionName()));

        TimeZone timezone = TimeZone.getDefault();

        // getOffset returns milliseconds for the current moment, including daylight saving, so
        // dividing by 1000 gives seconds: UTC+05:30 gives 19800000 ms, sent as "19800", and
        // UTC-05:00 gives "-18000".
        headers.add(new BasicNameValuePair("MH-UTC-OFFSET", "" + timezone.getOffset(new Date().getTime()) / 1000));

        return headers;
    }

    /**
     * Returns a new, empty, mutable map on each call.
     */
    public Map<String, String> getRequestParams()
    {
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }

    /**
     * When nothing is cached, builds the account from MTUserManager's current user, which may be
     * null, and the domain from MTDomainUtil, then keeps it for later calls.
     */
    public MTAccount getAccount()
    {
        synchronized (account_mutex)
        {
            if (mAccount == null)
            {
                MTUser user = MTUserManager.getInstance().getCurrentUser();
                MTDomain domain = MTDomainUtil.getDomain();

                mAccount = new MTAccount(user, domain);
            }
        }

        return mAccount;
    }

    /**
     * Persists the user and domain separately, both as null when account is null. The server URL
     * changes only when a domain is present; otherwise the previous URL stays in effect.
     */
    public void setAccount(MTAccount account)
    {
        synchronized (account_mutex)
        {
            MTDebug.log("SET ACCOUNT: " + account);

            MTUser user = null;
            MTDomain domain = null;

            if (account != null)
            {
            	domain = account.getDomain();
                user = account.getUser();
            }

            MTUserManager.getInstance().setCurrentUser(user);
            MTAppDomainManager.getSharedManager().setCurrentDomain(domain);

            if (domain != null)
            {
                String hostname = domain.getHostname();

                RenbeNex.setServerURL("https://" + hostname);
            }

            mAccount = account;
        }

        // Runs after the lock is released, once the new user, domain and server URL are stored.
        MTBrandManager.getInstance().updateCurrentBrand();
    }

    /**
     * Drops only the in-memory copy; the stored user and domain are untouched and are read again
     * on the next getAccount.
     */
    public void resetCachedAccount()
    {
        synchronized (account_mutex)
        {
            mAccount = null;
        }
    }

    /**
     * Returns null when the account has no user.
     */
    public String getUserId()
    {
        MTUser user = this.getAccount().getUser();

        return user == null ? null : user.getId();
    }

    /**
     * Fetches account info in the background and applies it with isSignUp false only when the
     * fetch succeeded. The callback receives the result even when it is null.
     */
    public void getAccount(final MTDomain domain, final MTAccountInfoResponse callback)
    {
        new MHAsyncTask<MTAccount>()
        {
            @Override
            public MTAccount doInBackground()
            {
                MTAccount newAccount = MTAccountManager.getInstance().getAccountInfoFromServer(domain);

                if (newAccount != null)
                {
                    MTAccountManager.this.handleNewAccount(newAccount, false);
                }

                return newAccount;
            }

            @Override
            public void onPostExecute(MTAccount result)
            {
                if (callback != null)
                {
                    callback.onAccountResponse(result);
                }
            }
        }.execute();
    }

    /**
     * Set true after a successful login, sign-up or anonymous creation, and false on logout. Held
     * only in memory and not synchronized.
     */
    private boolean mHasLoggedIn = false;

    public void setHasLoggedIn(boolean hasLoggedIn)
    {
        mHasLoggedIn = hasLoggedIn;
    }

    public boolean hasLoggedIn()
    {
        return mHasLoggedIn;
    }

    /**
     * Replaces the stored secret with a fixed value and persists it through setAccount. The
     * current account must have a user, or getUser().setSecret fails.
     */
    public void resetUserSecret()
    {
        MTAccount account = getAccount();

        account.getUser().setSecret("1");

        setAccount(account);
    }

    /**
     * domain must be non-null because toString and getHostname are called on it.
     */
    public MTAccount getAccountInfoFromServer(MTDomain domain)
    {
    	MTDebug.log("DOMAIN: " + domain.toString());

        String hostname = domain.getHostname();

        return getAccountInfoFromServer(hostname);
    }

    /**
     * A request exception is only logged, leaving the response null before parsing. An account is
     * built from the "data" object only when status_code is 0; any other code is reported through
     * onResponseFailed and null is returned.
     */
    public MTAccount getAccountInfoFromServer(String hostname)
    {
    	MTDebug.log("getAccountInfoFromServer ");

        String accountInfoString = null;

        try
        {
            MTAuthRequestManager requestManager = new MTAuthRequestManager();

            accountInfoString = requestManager.requestAccount(hostname);
        }
        catch (MHHapiException e)
        {
        	MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        MTDebug.log("ACCOUNT RESPONSE: " + accountInfoString);

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(accountInfoString);

        MTAccount account = null;

        int statusCode = responseJSON.optInt("status_code", 1);

        if (statusCode == 0)
        {
            JSONObject accountJSON = responseJSON.optJSONObject("data");

            account = new MTAccount(accountJSON);
        }
        else
        {
            MTHttpUtil.onResponseFailed(statusCode);
        }

        return account;
    }

    public boolean isLoggedIn()
    {
        MTDomain currentDomain = MTAppDomainManager.getSharedManager().getCurrentDomain();

        boolean cookieExists = false;

        if (currentDomain != null && currentDomain.getHostname() != null)
        {
            String base_url = currentDomain.getHostname();

            if (!base_url.contains("http"))
            {
                base_url = "http://" + base_url;
            }

            base_url = base_url.replace("http", "https");

            cookieExists = MTCookieManager.cookieExists(MTValues.getAuthCookie(), base_url);
        }

        return cookieExists;
    }

    /**
     * Checks the cached account's user and its anonymous flag; unlike isLoggedIn, no cookie is
     * consulted.
     */
    public boolean isLoggedInNonAnonymous()
    {
    	return MTAccountManager.getInstance().getAccount() != null
    			&& MTAccountManager.getInstance().getAccount().getUser() != null
    			&& !MTAccountManager.getInstance().getAccount().getUser().isAnonymous(); 
    }

    /**
     * Runs the synchronous login() in the background and passes its boolean to the callback with a
     * null message.
     */
    public void login(final MTResponseCallback callback)
    {
    	MTDebug.log("login with callBack");

        new MHAsyncTask<Boolean>()
        {
            @Override
            public Boolean doInBackground()
            {
                return login();
            }

            @Override
            public void onPostExecute(Boolean result)
            {
                if (callback != null)
                {
                    callback.onResponse(result, null);
                }
            }
        }.execute();
    }

    /**
     * Saves guid as the user cookie preference and clears all WebView cookies before starting the
     * same async login as loginWithSecretAppID.
     */
    public void loginWithSecretAppIDGudID(final String hostname, final String userId, final String secret, final String appId, final String guid, final MTResponseCallback callback)
    {
        MTPreferenceUtil.setUserCookie(guid);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        loginWithSecretAppID(hostname, userId, secret, appId, callback);
    }

    /**
     * Each async login variant wraps its synchronous overload in loginAsync, so a thrown
     * MTResponseException becomes the callback's error message.
     */
    public void loginWithSecretAppID(final String hostname, final String userId, final String secret, final String appId, final MTResponseCallback callback)
    {
        loginAsync(new MTAccountManagerPerformSyncLogin()
        {
            @Override
            public void performLogin() throws MTResponseException
            {
                getInstance().loginWithSecretAppID(hostname, userId, secret, appId);
            }
        }, callback);
    }

    public void loginWithSecret(final String hostname, final String userId, final String secret, final MTResponseCallback callback)
    {
    	MTDebug.log(".");

        loginAsync(new MTAccountManagerPerformSyncLogin()
        {
            @Override
            public void performLogin() throws MTResponseException
            {
                getInstance().loginWithSecret(hostname, userId, secret);
            }
        }, callback);

    }

    public void loginWithUsernamePassword(final String username, final String password, final MTResponseCallback callback)
    {
        loginAsync(new MTAccountManagerPerformSyncLogin()
        {
            @Override
            public void performLogin() throws MTResponseException
            {
                getInstance().loginWithUsernamePassword(username, password);
            }
        }, callback);

    }

    /**
     * One unit of login work for loginAsync; failure is signalled by throwing MTResponseException,
     * whose message reaches the callback.
     */
    protected interface MTAccountManagerPerformSyncLogin
    {
        public void performLogin() throws MTResponseException;
    }

    /**
     * Success is defined as performLogin returning without an MTResponseException. The callback
     * then receives (true, null), or (false, message) on failure; no other exception type is
     * caught here.
     */
    protected void loginAsync(final MTAccountManagerPerformSyncLogin loaderPerformer, final MTResponseCallback callback)
    {
        new MHAsyncTask<String>()
        {
            @Override
            public String doInBackground()
            {
                String error = null;

                try
                {
                    loaderPerformer.performLogin();
                }
                catch (MTResponseException e)
                {
                    error = e.getMessage();
                }

                return error;
            }

            @Override
            public void onPostExecute(String errMsg)
            {
                if (callback != null)
                {
                    callback.onResponse(errMsg == null, errMsg);
                }
            }
        }.execute();
    }

    /**
     * The synchronous signUp takes its arguments in the order (username, password, email), unlike
     * this method. Its boolean result is ignored, so only an exception marks failure.
     */
    public void signUp(final String username, final String email, final String password, final MTResponseCallback callback)
    {
    	MTDebug.log("sign up with callBack");

    	new MHAsyncTask<String>()
        {
            @Override
            public String doInBackground()
            {
            	String error = null;

            	try
            	{
            		signUp(username, password, email);
            	}
            	catch (MTResponseException e)
            	{
                    MTDebug.log("Exception: " + e);

            		error = e.getMessage();
            	}
            	
            	return error;
            }

            @Override
            public void onPostExecute(String errMsg)
            {
                if (callback != null)
                {
                    callback.onResponse(errMsg == null, errMsg);
                }
            }
        }.execute();
    }
    
    /**
     * Passes resetPassword's boolean to the callback with a null message; an invalid email address
     * yields false without any request.
     */
    public void resetPW(final String email, final MTResponseCallback callback)
    {
    	MTDebug.log("sign up with callBack");

		new MHAsyncTask<Boolean>()
        {
            @Override
            public Boolean doInBackground()
            {
            	return resetPassword(email);
            }

            @Override
            public void onPostExecute(Boolean success)
            {
                if (callback != null)
                {
                    callback.onResponse(success, null);
                }
            }
        }.execute();
    }

    /**
     * Synchronous variants return true or throw. The secret-based ones use the given hostname;
     * loginWithUsernamePassword uses the host of the current server URL.
     */
    public boolean loginWithSecretAppID(final String hostname, final String userId, final String secret, final String appId) throws MTResponseException
    {
        return performGenericLogin(hostname, new MTAccountManagerPerformLogin()
        {
            @Override
            public MTAccountManagerLoginResponse performLogin(String hostname)
            {
                return performLoginWithSecretAppID(hostname, userId, secret, appId);
            }
        });
    }

    public boolean loginWithSecret(final String hostname, final String userId, final String secret) throws MTResponseException
    {
        return performGenericLogin(hostname, new MTAccountManagerPerformLogin()
        {
            @Override
            public MTAccountManagerLoginResponse performLogin(String hostname)
            {
                return performLoginWithSecret(hostname, userId, secret);
            }
        });
    }

    public boolean loginWithUsernamePassword(final String username, final String password) throws MTResponseException
    {
        return performGenericLogin_DefaultDomain(new MTAccountManagerPerformLogin()
        {
            @Override
            public MTAccountManagerLoginResponse performLogin(String hostname)
            {
                return performLoginWithUsernamePassword(hostname, username, password);
            }
        });
    }

    /**
     * Sends one login request for the given hostname and reports its outcome as a status code and
     * message, without throwing.
     */
    protected interface MTAccountManagerPerformLogin
    {
        public MTAccountManagerLoginResponse performLogin(String hostname);
    }

    /**
     * A status of 0 means success. A null mErrorMsg makes performGenericLogin fall back to a
     * generic message.
     */
    protected class MTAccountManagerLoginResponse
    {
        int mStatusCode;
        String mErrorMsg = null;

        protected MTAccountManagerLoginResponse(int statusCode, String errorMsg)
        {
            mStatusCode = statusCode;
            mErrorMsg = errorMsg;
        }
    }

    protected boolean performGenericLogin_DefaultDomain(MTAccountManagerPerformLogin loginPerformance) throws MTResponseException
    {
        String hostname = RenbeNex.getServerURL().replace("https://", "");

        return performGenericLogin(hostname, loginPerformance);
    }

    /**
     * Resets cookies, then runs the login request. Every failure path throws, so the method
     * returns true whenever it returns at all.
     */
    protected boolean performGenericLogin(String hostname, MTAccountManagerPerformLogin loginPerformance) throws MTResponseException
    {
        boolean success = true;

        resetCookies();

        MTAccountManagerLoginResponse responseObj = loginPerformance.performLogin(hostname);

        if (responseObj.mStatusCode != 0)
        {
        	MTDebug.log("Failure Login -> Login as previous user");

            // The stored account is still the previous one because handleNewAccount has not run,
            // so login() tries to restore that earlier session before the exception is thrown.
            login();

            throw new MTResponseException(responseObj.mErrorMsg == null ? "Error logging in." : responseObj.mErrorMsg);
        }
        else
        {
        	MTDebug.log("Successful Login -> Get Account");

            // A login accepted by the server still fails here when the account info cannot be
            // fetched; the previous session is then restored the same way.
            MTAccount new_account = getAccountInfoFromServer(hostname);

            if (new_account == null)
            {
                login();

                throw new MTResponseException("Error logging in.");
            }

            handleNewAccount(new_account, false);

            setHasLoggedIn(true);        
        }        
        
        return responseObj.mStatusCode != 0 ? false : success;
    }

    /**
     * Unlike the secret-based variants, this one reports failures through onResponseFailed itself,
     * and on success it clears the pending logout and records an interaction with the timeout
     * manager.
     */
    protected MTAccountManagerLoginResponse performLoginWithUsernamePassword(String hostname, String username, String password)
    {
        MTDebug.breadCrumb("LoginWithUsernamePassword");

        MTAuthRequestManager requestManager;
        String loginResponse = null;

        try
        {
            requestManager = new MTAuthRequestManager();

            loginResponse = requestManager.loginWithUsernamePassword(hostname, username, password);
        }
        catch (MHHapiException e)
        {
        	MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        MTDebug.log("LOGIN WITH USERNAME PASSWORD RESPONSE: " + loginResponse);

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(loginResponse);
        // A null response forces status 1 without reading the parsed JSON.
        int statusCode = 1;
        if(loginResponse != null)
        {
        	statusCode = responseJSON.optInt("status_code", 1);
        }

        if (statusCode != 0)
        {
            MTHttpUtil.onResponseFailed(statusCode);
        }
        else
        {
        	MTDebug.log("TimeOut: a real login happens.  Should set logout back to false regardless");
            MTAuthTimeOutManager.getInstance().setShouldLogOut(false);
            MTAuthTimeOutManager.getInstance().userDidInteract();
        }

        // The message comes from getErrorMsg even on success, where it is simply unused by
        // performGenericLogin.
        return new MTAccountManagerLoginResponse(statusCode, getErrorMsg(responseJSON));
    }

    /**
     * Returns no error message, so a failure surfaces as "Error logging in."; onResponseFailed is
     * not called here.
     */
    protected MTAccountManagerLoginResponse performLoginWithSecretAppID(String hostname, String userId, String secret, String appId)
    {
        MTDebug.breadCrumb("LoginWithSecretAppID");

        String loginResponse = null;
        MTAuthRequestManager requestManager = null;

        try
        {
            requestManager = new MTAuthRequestManager();

            loginResponse = requestManager.loginWithSecretAndAppID(hostname, userId, secret, appId);
        }
        catch (MHHapiException e)
        {
        	MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        MTDebug.log("LOGIN WITH SECRET SEAMLESS RESPONSE: " + loginResponse);

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(loginResponse);
        int statusCode = responseJSON.optInt("status_code", 1);

        return new MTAccountManagerLoginResponse(statusCode, null);
    }

    /**
     * Used both by loginWithSecret and by login(); login() calls onResponseFailed itself when this
     * returns a non-zero status.
     */
    protected MTAccountManagerLoginResponse performLoginWithSecret(String hostname, String userId, String secret)
    {
        MTDebug.breadCrumb("LoginWithSecret");

        String loginResponse = null;
        MTAuthRequestManager requestManager = null;

        try
        {
            requestManager = new MTAuthRequestManager();

            loginResponse = requestManager.loginWithSecret(hostname, userId, secret);
        }
        catch (MHHapiException e)
        {
        	MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        MTDebug.log("LOGIN WITH SECRET RESPONSE: " + loginResponse);

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(loginResponse);
        int statusCode = responseJSON.optInt("status_code", 1);

        return new MTAccountManagerLoginResponse(statusCode, null);
    }

    /**
     * Checks the username first, then signs up against the host of the current server URL. On
     * success it fetches the account and applies it with isSignUp true, so login listeners receive
     * true as isNewUser.
     */
    public boolean signUp(String username, String password, String email) throws MTResponseException
    {
        boolean result = false;

        boolean success = true;

        MTDebug.breadCrumb("SignUp");

        // checkUsername either throws or returns false, so execution reaches the sign-up request
        // only when no exception was raised.
        boolean user_taken = MTAccountManager.this.checkUsername(username);

        if (!user_taken)
        {
            String hostname = RenbeNex.getServerURL().replace("https://", "");
            MTAuthRequestManager requestManager = null;
            String signupResponse = null;

            try
            {
                requestManager = new MTAuthRequestManager();

                signupResponse = requestManager.signUp(hostname, username, email, password);
            }
            catch (MHHapiException e)
            {
            	MTDebug.log(e.getClass() + ": " + e.getMessage());
            }

            MTDebug.log("SIGN UP RESPONSE: " + signupResponse);

            JSONObject responseJSON = MTHttpUtil.getResponseJSON(signupResponse);

            int statusCode = responseJSON.optInt("status_code", 1);

            if (statusCode != 0)
            {
                MTHttpUtil.onResponseFailed(statusCode);
            }
            
            MTDebug.log("Signup response code: " + statusCode);
            
            if (statusCode != 0)
            {
                // The server's message is preferred; when getErrorMsg returns null, the generic
                // sign-up message is used instead.
                String errorMsg = getErrorMsg(responseJSON);
                
                if (errorMsg == null)
                {
                    errorMsg = "Unable to sign up.";
                }
            	
            	throw new MTResponseException(errorMsg);
            }
            else
            {
		        MTAccount new_account = getAccountInfoFromServer(hostname);
		
		        if (new_account == null)
		        {
		            // The sign-up itself succeeded, but without account info the previous stored
		            // account is restored before failing.
		            login();
		
		            throw new MTResponseException("Unable to sign up.");
		        }
		
		    	handleNewAccount(new_account, true);
		
		        setHasLoggedIn(true);
		
		        // statusCode is 0 on this branch, so result becomes true.
		        result = statusCode != 0 ? false : success;
		    }
        }

        return result;
    }
    
    /**
     * email must be non-null for the matcher. An address that fails Patterns.EMAIL_ADDRESS returns
     * false with no request. Otherwise the result is true only for status_code 0.
     */
    public boolean resetPassword(String email)
    {
    	boolean success = true;
    	
        boolean result = false;

        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
        	String hostname = RenbeNex.getServerURL().replace("https://", "");
        	MTAuthRequestManager requestManager = null;
        	String resetPWResponse = null;
        	
        	try
            {
                requestManager = new MTAuthRequestManager();

                resetPWResponse = requestManager.resetPassword(hostname, email);
            }
            catch (MHHapiException e)
            {
            	MTDebug.log(e.getClass() + ": " + e.getMessage());
            }

            MTDebug.log("RESET PW RESPONSE: " + resetPWResponse);

            JSONObject responseJSON = MTHttpUtil.getResponseJSON(resetPWResponse);

            int statusCode = responseJSON.optInt("status_code", 1);

            if (statusCode != 0)
            {
                MTHttpUtil.onResponseFailed(statusCode);
            }

            result = statusCode != 0 ? false : success;
        }
    	
    	
    	return result;
    }
    
    /**
     * A status_code of 0 is treated as the name already being taken and throws with a message
     * naming the app. Any other code returns false, so this method never returns true.
     */
    public boolean checkUsername(String username) throws MTResponseException
    {
    	boolean success = true;
    	
    	String hostname = RenbeNex.getServerURL().replace("https://", "");
        MTAuthRequestManager requestManager = null;
        String checkUsernameResponse = null;

        try
        {
            requestManager = new MTAuthRequestManager();

            checkUsernameResponse = requestManager.checkUsername(hostname, username);
        }
        catch (MHHapiException e)
        {
        	MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        MTDebug.log("CHECK USERNAME RESPONSE: " + checkUsernameResponse);

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(checkUsernameResponse);

        int statusCode = responseJSON.optInt("status_code", 1);

        if (statusCode == 0)
        {
            MTHttpUtil.onResponseFailed(statusCode);
            
            throw new MTResponseException("This username is already taken. If you're a " + MTValues.getAppName() + " user log in with that email.");
        }
        
        return statusCode != 0 ? false : success;
    }

    /**
     * Restores a session from the stored account. The domain comes from the account or from the
     * user's domain id. A user with an id logs in with its secret, or with saved credentials when
     * the secret is empty; a user without an id gets a new anonymous user. Returns true only for
     * status 0.
     */
    public boolean login()
    {
        boolean success = true;

        boolean result = false;

        MTDebug.breadCrumb("Login");

        MTAccount account = getAccount();

        MTUser user = account.getUser();

        MTDomain domain = account.getDomain();

        if (domain == null && user != null)
        {
            domain = MTAppDomainManager.getSharedManager().getDomain(user.getDomainId());
        }

        // With no domain, nothing is sent and the method returns false.
        if (domain == null)
        {
        	MTDebug.log("Exiting login due to null domain");
            MTDebug.breadCrumb("Login err: Null Domain");
        }
        else
        {
        	String hostname = domain.getHostname();

            // Cookies for the domain are set before the null-user check, so they are applied even
            // when no login follows.
            MTHttpUtil.setCookies(domain);

            if (user == null)
            {
            	MTDebug.log("Exiting login due to null user");
                MTDebug.breadCrumb("Login err: Null User");
            }
            else
            {
                int statusCode;

                if (user != null && !TextUtils.isEmpty(user.getId()))
                {
                    if (TextUtils.isEmpty(user.getSecret()))
                    {
                    	MTDebug.log("login user/[userid]/secret are empty");

                        statusCode = loginUsingPassword();
                    }
                    else
                    {
                        MTAccountManagerLoginResponse secretResponse = performLoginWithSecret(hostname, user.getId(), user.getSecret());

                        statusCode = secretResponse.mStatusCode;

                        if (secretResponse.mStatusCode != 0)
                        {
                            MTHttpUtil.onResponseFailed(statusCode);
                        }
                    }

                }
                else
                {
                	statusCode = createAnonymousUser(domain);
                }

                // Only a successful status fetches and applies fresh account info.
                // handleNewAccount does nothing when the fetch returns null.
                if (statusCode == 0)
                {
                	MTAccount new_account = getAccountInfoFromServer(domain);

                    handleNewAccount(new_account, false);

                    setHasLoggedIn(true);
                }

                MTDebug.breadCrumb("Login status: " + statusCode);

                result = statusCode != 0 ? false : success;
            }
        }       
        
        return result;
    }

    /**
     * Uses the username and password saved in MTLoginManager; both must be non-empty. The result
     * is 1 when they are missing, when the response is null or when MHHapiException is thrown.
     */
    protected int loginUsingPassword()
    {
        MTDebug.breadCrumb("LoginWithPassword");

        int status = 1;

        try
        {
            String username = MTLoginManager.getUserName();
            String password = MTLoginManager.getPassword();
            String user_type = MTLoginManager.getUserType();

            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
            {
                MHLoginResponse loginResponse = MTLoginManager.login(username, password, user_type);

                if (loginResponse != null)
                {
                    status = loginResponse.getStatusCode();
                }
            }
        }
        catch (MHHapiException e)
        {
        	MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        return status;
    }

    /**
     * Ignores a null account. A new user with a secret clears MTLoginManager's saved account. When
     * the current user has an id and the new user is absent or has a different id (compared
     * case-insensitively), local data is cleaned up. The account is then stored and listeners are
     * notified.
     */
    public void handleNewAccount(MTAccount newAccount, boolean isSignUp)
    {
    	MTDebug.log("Old Account: " + getAccount());

    	MTDebug.log("New Account: " + newAccount);

    	if(newAccount != null){

    		// Read before setAccount, so this is the outgoing user. For example, current "abc" and
    		// new "ABC" count as the same user and nothing is cleared.
    		MTUser currentUser = getAccount().getUser();
    		MTUser newUser = newAccount.getUser();

    		if (newUser != null && !TextUtils.isEmpty(newUser.getSecret()))
    		{
    			clearUser();
    		}

    		if (currentUser != null && !TextUtils.isEmpty(currentUser.getId()))
    		{
    			if (newUser == null || !currentUser.getId().equalsIgnoreCase(newUser.getId()) )
    			{
    				if(currentUser.isAnonymous())
    				{
    					// Must run before setAccount, because mergeAnonymousUser sends the user
    					// returned by getAccount(), which is still the anonymous one here. Its
    					// status code is not checked.
    					mergeAnonymousUser();

                        clearSyncData();
    				}
    				else
    				{
    					// wipe out data that does not belong to the new user
    					deleteAllData();
    				}

    				// Device state is reset whenever the user changes, whether the old user was
    				// merged or wiped.
    				clearDevices();
    			}
    		}

    		setAccount(newAccount);

    		if (newAccount != null && newAccount.getUser() != null)
    		{
    			// An account without a user, such as the one logout builds, fires logout listeners
    			// instead.
    			notifyLoginListeners(newAccount, isSignUp);
    		}
    		else
    		{
    			notifyLogoutListeners();
    		}

    	}


    }

    /**
     * Overridable hooks, each delegating a single cleanup step to another component.
     */
    protected void resetCookies()
    {
        MTCookieManager.resetCookies();
    }

    protected void clearUser()
    {
        MTLoginManager.setUserAccount(null, null, null, null);
    }

    protected void clearDevices()
    {
        MTDeviceManager.getInstance().reset();
    }

    protected void clearSyncData()
    {
        MTAPIDateManager.clearSyncData(MTApp.getContext());
    }

    protected void deleteAllData()
    {
        MTDataWiperIntentService.wipeData(MTApp.getContext());
    }

    /**
     * mHasLoggedIn is set whatever the returned status is; login() sets it again only when the
     * status is 0.
     */
    protected int createAnonymousUser(MTDomain domain)
    {
        MTDebug.breadCrumb("CreateAnonUser");

        MTAuthRequestManager requestManager = null;
        String anonymousCreateResponse = null;

        try
        {
            requestManager = new MTAuthRequestManager();

            anonymousCreateResponse = requestManager.createAnonymousUser(domain.getHostname());
        }
        catch (MHHapiException e)
        {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        MTDebug.log("anonymousCreateResponse : " + anonymousCreateResponse);

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(anonymousCreateResponse);

        int statusCode = responseJSON.optInt("status_code", 1);

        setHasLoggedIn(true);

        return statusCode;
    }

    /**
     * Uses the current domain's hostname, so a current domain must be set. Sends the cached
     * current user to the server.
     */
    protected int mergeAnonymousUser()
    {
        MTDebug.breadCrumb("MergeAnonUser");

        String baseUrl = MTAppDomainManager.getSharedManager().getCurrentDomain().getHostname();

        MTAuthRequestManager requestManager = null;
        String mergeResponse = null;

        try
        {
            requestManager = new MTAuthRequestManager();

            mergeResponse = requestManager.mergeAnonymousUser(getAccount().getUser(), baseUrl);
        }
        catch (MHHapiException e)
        {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        return handleMergeResponse(mergeResponse);
    }

    /**
     * Parses the merge reply; a missing status_code counts as 1, and failures are reported through
     * onResponseFailed.
     */
    protected int handleMergeResponse(String mergeResponse)
    {
    	MTDebug.log("mergeResponse " + mergeResponse);
        
        int statusCode = 1;

        JSONObject responseJSON = MTHttpUtil.getResponseJSON(mergeResponse);

        statusCode = responseJSON.optInt("status_code", 1);

        if (statusCode != 0)
        {
            MTHttpUtil.onResponseFailed(statusCode);
        }

        return statusCode;
    }

    /**
     * Runs the synchronous logout() in the background and passes its boolean to the callback with
     * a null message.
     */
    public void logout(final MTResponseCallback callback)
    {
    	MTDebug.log("logout with callback");

        new MHAsyncTask<Boolean>()
        {
            public Boolean doInBackground()
            {
                return logout();
            }

            @Override
            public void onPostExecute(Boolean response)
            {
                if (callback != null)
                {
                    callback.onResponse(response, null);
                }
            }
        }.execute();
    }

    /**
     * With no current domain, nothing changes and the method returns false. Otherwise local state
     * is reset even when the server rejects the logout, in which case cookies are also reset
     * locally. The method returns true only for status 0.
     */
    public boolean logout()
    {
        boolean success = true;

        boolean result = false;

        MTDebug.breadCrumb("Logout");

        MTDomain currentDomain = MTAppDomainManager.getSharedManager().getCurrentDomain();

        if (currentDomain == null)
        {
            MTDebug.breadCrumb("Logout err: Null Domain");
        }
        else
        {
        	String hostname = currentDomain.getHostname();
        	MTDebug.log(".");

            MTAuthRequestManager requestManager = null;
            String logoutResponse = null;

            try
            {
                requestManager = new MTAuthRequestManager();

                logoutResponse = requestManager.logout(hostname);
            }
            catch (MHHapiException e)
            {
            	MTDebug.log(e.getClass() + ": " + e.getMessage());
            }

            JSONObject responseJSON = MTHttpUtil.getResponseJSON(logoutResponse);

            MTDebug.log("Logout response: " + responseJSON.toString());

            int statusCode = responseJSON.optInt("status_code", 1);

            if (statusCode != 0)
            {
                MTHttpUtil.onResponseFailed(statusCode);

                resetCookies();
            }
            

            MTDomain default_domain = MTDomainUtil.getDefaultDomain();

            setHasLoggedIn(false);

            // A user-less account on the default domain takes the "different user" path in
            // handleNewAccount: a named user's data is wiped, an anonymous user is merged, the
            // server URL moves to the default host and logout listeners fire.
            handleNewAccount(new MTAccount(null, default_domain), false);

            MTDebug.breadCrumb("Logout Status: "+statusCode);

            result = statusCode != 0 ? false : success;
        }
        
        return result;
    }

    /**
     * Prefers data.message unless it is empty or the literal text "null", and otherwise looks up
     * the status code. For example, {"status_code":3,"data":{"message":"null"}} resolves to the
     * mapping for 3. A missing status_code reads as 0 here, not 1.
     */
    public String getErrorMsg(JSONObject response)
    {
        String errorMsg;

        int statusCode = response.optInt("status_code");

        JSONObject jsonData = response.optJSONObject("data");

        if (jsonData == null)
        {
            errorMsg = getDefaultErrorMsg(statusCode);
        }
        else
        {
            String message = jsonData.optString("message");

            errorMsg = (TextUtils.isEmpty(message) || "null".equals(message)) ? getDefaultErrorMsg(statusCode) : message;
        }

        return errorMsg;
    }

    /**
     * The lookup result is returned as-is; it is null when the mapping holds nothing for the code.
     */
    public String getDefaultErrorMsg(int statusCode)
    {
    	MTDebug.log("Mapping : " + MTC.defaultServerResponse.serverResponseMapping);

        return MTC.defaultServerResponse.serverResponseMapping.get(statusCode);
    }

    /**
     * Process-wide holder of the current user, persisted through MTUserUtil.
     */
    protected static class MTUserManager
    {
        private static MTUserManager instance;

        public static synchronized MTUserManager getInstance()
        {
            if (instance == null)
            {
                instance = new MTUserManager();
            }

            return instance;
        }

        /**
         * Returns the stored user when it has both an id and a secret. Otherwise it builds an
         * unsecured user from MTLoginManager's saved id and name, anonymous unless it is a
         * RenbeNex account user. When no saved id exists either, the stored value is returned
         * as-is, possibly null.
         */
        public MTUser getCurrentUser()
        {
            MTUser user = MTUserUtil.getUser();

            if (user == null || TextUtils.isEmpty(user.getId()) || TextUtils.isEmpty(user.getSecret()))
            {
                String user_id = MTLoginManager.getUserId();
                String user_name = MTLoginManager.getUserName();
                String domain_id = MTDomain.RENBENEX_DOMAIN_ID;
                boolean anonymous = !MTLoginManager.isRenbeNexAccountUser();

                if (!TextUtils.isEmpty(user_id))
                {
                    user = new MTUser(user_id, user_name, domain_id, anonymous, null);
                }
            }

            return user;
        }

        public void setCurrentUser(MTUser user)
        {
            MTUserUtil.setUser(user);
        }

        /**
         * Stores an anonymous user for the RenbeNex domain id in place of the current user.
         */
        public void resetCurrentUser()
        {
            MTUser anonUser = MTUser.anonymousUser(MTDomain.RENBENEX_DOMAIN_ID);

            setCurrentUser(anonUser);
        }
    }


    /**
     * Plain lists with no locking; notification iterates over copies.
     */
    private List<MTAccountLoginListener> mAccountListeners = new ArrayList<MTAccountLoginListener>();
    private List<MTAccountLogoutListener> mLogOutListeners = new ArrayList<MTAccountLogoutListener>();

    public interface MTAccountLoginListener
    {
        public void didLoginWithAccount(MTAccount account, boolean isNewUser);
    }

    public interface MTAccountLogoutListener
    {
        public void didLogOutAccount();
    }

    public interface MTAccountInfoResponse
    {
        public void onAccountResponse(MTAccount account);
    }

    /**
     * When the auth cookie already exists, the listener is called at once with the current account
     * and false, before it is added to the list.
     */
    public void addLoginListener(MTAccountLoginListener listener)
    {
        if (getInstance().isLoggedIn())
        {
            listener.didLoginWithAccount(getInstance().getAccount(), false);
        }

        mAccountListeners.add(listener);
    }

    public void addLogOutListener(MTAccountLogoutListener listener)
    {
        mLogOutListeners.add(listener);
    }

    /**
     * Iterating over a copy lets a listener add other listeners during the callback without a
     * ConcurrentModificationException; those new listeners are not called in this round.
     */
    private void notifyLoginListeners(MTAccount account, boolean isSignUp)
    {
        List<MTAccountLoginListener> existingListeners = new ArrayList<MTAccountLoginListener>(mAccountListeners);

        for (MTAccountLoginListener listener : existingListeners)
        {
            listener.didLoginWithAccount(account, isSignUp);
        }
    }

    /**
     * Uses the same copy-then-iterate pattern for logout listeners.
     */
    private void notifyLogoutListeners()
    {
        List<MTAccountLogoutListener> existingListeners = new ArrayList<MTAccountLogoutListener>(mLogOutListeners);

        for (MTAccountLogoutListener listener : existingListeners)
        {
            listener.didLogOutAccount();
        }
    }

}
