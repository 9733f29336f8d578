/*
 * Holds process-wide static state for the hAPI client: the application context, the authentication
 * manager, the server base URL, and optional observers for breadcrumbs, handled exceptions and
 * network requests. setContext must run before getContext, which otherwise throws MHHapiException
 * with INITIALIZATION_FAILURE. Each observer slot holds one listener, so registering a new one
 * replaces the old. Each notify method does nothing while its slot is null.
 */
package org.renbenex.hapi;

import android.content.Context;
import android.text.TextUtils;

import org.renbenex.hapi.account.MHAuthenticationManager;
import org.renbenex.hapi.datadef.MHDataDefManager;

/**
 * Provides context for all hAPI functions
 *
 */
public class RenbeNex {
	private static Context context;
    private static MHAuthenticationManager authManager;
    private static final String URL_RENBENEX_STAGING = "https://staging.healthapi.example";
    private static final String URL_RENBENEX_PRODUCTION = "https://platform.healthapi.example";
    /**
     * Starts at production and changes only through initializeServer or setServerURL.
     */
    private static String serverUrl = URL_RENBENEX_PRODUCTION;
	
	public interface MHNetworkObserver {
		public void networkRequest(String type, String url, long responseTime, long bytesRead, long bytesSent, int responseCode, Throwable throwable);
	}
	
	public static interface MHBreadcrumbObserver {
		public void breadCrumb(String breadCrumb);
	}
	
	public static interface MHHandledExceptionObserver {
		public void handledException(String message, Throwable throwable);
	}
	
	/**
	 * Each slot is overwritten by its register method and read by its notify method without
	 * synchronization.
	 */
	protected static MHNetworkObserver mNetworkObserver;
	protected static MHBreadcrumbObserver mBreadCrumbObserver;
	protected static MHHandledExceptionObserver mObserver;
	
	public static Context getContext() throws MHHapiException {
        if(null == context) {
            throw new MHHapiException(MHC.statusCode.INITIALIZATION_FAILURE);
        }
        return context;
    }
	
	public static void setContext(final Context ctx){
		// Keeps the application context rather than the one passed in, so the static field does
		// not hold a short-lived component. A null ctx throws here.
		context = ctx.getApplicationContext();
	}
	
	public static void initializeServer(final boolean production) {
	    final String url = production? URL_RENBENEX_PRODUCTION : URL_RENBENEX_STAGING;
	    setServerURL(url);
	}

	public static String getServerURL() {
        return serverUrl;
    }

	public static void setServerURL(final String serverURL) {
		// A null or empty URL is ignored and the previous value is kept.
		if(!TextUtils.isEmpty(serverURL))
			RenbeNex.serverUrl = serverURL;
	}

	/**
	 * Returns null until setAuthManager has been called.
	 */
	public static MHAuthenticationManager getAuthManager() {
		return authManager;
	}

	public static void setAuthManager(final MHAuthenticationManager authManager) {
		RenbeNex.authManager = authManager;
	}
	
	public static void initializeDataDefinitions(final int resId){
		// A resId of 0 is never a valid Android resource id, so it is skipped.
		if (resId != 0) {
            final MHDataDefManager ddm = MHDataDefManager.getInstance();
            // Locking the shared singleton serializes this initialization with any other code that
            // locks the same instance.
            synchronized (ddm) {
                ddm.initializeDefinitions(resId);
            }
        }
	}
	
	public static void registerHandledExceptionObserver(final MHHandledExceptionObserver observer) {
		mObserver = observer;
	}
	
	public static MHHandledExceptionObserver getRegisteredHandledExceptionObserver() {
		return mObserver;
	}
	
	public static void notifyHandledException(final String message, final Throwable throwable){
		if (mObserver != null) {
			mObserver.handledException(message, throwable);
		}
	}

	public static void registerBreadCrumbObserver(final MHBreadcrumbObserver observer) {
		mBreadCrumbObserver = observer;
	}
	
	public static MHBreadcrumbObserver getRegisteredBreadcrumbObserver() {
		return mBreadCrumbObserver;
	}

	public static void notifyBreadcrumb(final String breadcrumb){
		if (mBreadCrumbObserver != null) {
			// Adds a "hAPI " prefix: notifyBreadcrumb("login") delivers "hAPI login".
			mBreadCrumbObserver.breadCrumb("hAPI "+breadcrumb);
		}
			
	}
	
	public static void registerNetworkObserver(final MHNetworkObserver observer) {
		mNetworkObserver = observer;
	}
	
	/**
	 * Forwards each request's timing, byte counts, response code and error unchanged to the one
	 * registered network observer.
	 */
	public static void notifyNetworkRequest(final String type, final String url, final long responseTime, final long bytesRead, final long bytesSent, final int responseCode, final Throwable throwable){
		if (mNetworkObserver != null) {
			mNetworkObserver.networkRequest(type, url, responseTime, bytesRead, bytesSent, responseCode, throwable);
		}
	}
	

}
