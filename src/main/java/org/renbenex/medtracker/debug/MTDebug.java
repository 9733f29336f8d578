/*
 * Adds app-specific debug helpers on top of MHDebug: in-memory toggles for showing analytics
 * events, preference-backed switches for WebView debug info and a base-URL override, logging that
 * masks the device ID, Crashlytics breadcrumbs, and a list of handlers told about caught
 * exceptions. Every call to log first installs, once per process, an external logger that forwards
 * messages to MTLog4j. Breadcrumbs can go through that same log path before being written as a
 * Crashlytics key.
 */
package org.renbenex.medtracker.debug;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTDeviceUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTDebug extends MHDebug {

	// Keys
	protected static final String DEBUG_OVERRIDE_BASE_URL_KEY = "DEBUG_OVERRIDE_BASE_URL_KEY";
	protected static final String SHOW_WEBVIEW_DATA_KEY = "SHOW_WEB_VIEW_DATA";
	
	/**
	 * Held only in memory, so both toggles go back to false whenever the process restarts, unlike
	 * the WebView and base-URL switches kept in preferences.
	 */
	private static boolean showGAEvents = false;
	private static boolean showMixPanelEvents = false;
	
	/**
	 * Filled lazily by getDeviceID and then reused for every masking call.
	 */
	private static String DeviceID = null;
	private static boolean externalLoggerInitialized = false;
    
	public static List<MTDebugExceptionHandler> mDebugExceptionHandlers = new ArrayList<MTDebugExceptionHandler>();
	/**
	 * Guards notifyHandledException so that a notification arriving while handlers are running,
	 * from any thread, is dropped rather than queued.
	 */
	protected static ReentrantLock handledExceptionNotificationLock = new ReentrantLock();

		public static void setShowGAEventsAsToasts(boolean show) {
		showGAEvents = show;
	}
	
	public static boolean showGAEventsAsToasts() {
		return showGAEvents;
	}
	
	public static void setShowMixPanelEventsAsToasts(boolean show) {
		showMixPanelEvents = show;
	}
	
	public static boolean showMixPanelEventsAsToasts() {
		return showMixPanelEvents;
	}
	
	public static void setShowWebViewDebugInfo(boolean show) {
		MTPreferenceUtil.setBooleanForKey(show, SHOW_WEBVIEW_DATA_KEY);
	}
	
	public static boolean showWebViewDebugInfo() {
		return MTPreferenceUtil.getBooleanForKey(SHOW_WEBVIEW_DATA_KEY, false);
	}
	
	public static void toast(String message) {
	}
	
	/**
	 * Calling initialize first makes sure the MTLog4j forwarder is in place before the message
	 * reaches MHDebug.
	 */
	public static void log(String message) {
		initialize();
		MHDebug.log(getCleanMsg(message));
	}
	
	/**
	 * Replaces every occurrence of the device ID with a placeholder, e.g. "id=abc123" becomes
	 * "id=[Device ID]" when abc123 is the ID.
	 */
	protected static String getCleanMsg(String message) {
		return message.replace(getDeviceID(), "[Device ID]");
	}
	
	/**
	 * Synchronized so that concurrent first calls look up the ID only once; later calls return the
	 * cached value.
	 */
	protected static synchronized String getDeviceID() {
		if (DeviceID == null) {
			DeviceID= MTDeviceUtil.getDeviceId(MTApp.getContext());
		}
		
		return DeviceID;
	}
	
	public static void breadCrumb(String breadCrumb) {
		breadCrumb(breadCrumb, true);
	}
		
	/**
	 * Main to be called to add a breadcrumb to crash
	 */
	public static void breadCrumb(String breadCrumb, boolean log) {
		if (log){
			log("Breadcrumb: " + breadCrumb);
		}
		
		if (isCrashReportingEnabled()) {
			// Crashlytics keeps one value per key, so each breadcrumb replaces the previous one
			// instead of adding to a trail.
			Crashlytics.setString("breadCrumb", breadCrumb);
		}
	}
	
	/**
	 * Fixed at true, so breadCrumb always writes to Crashlytics.
	 */
	public static boolean isCrashReportingEnabled() {
		return true;
	}
	
	/**
	 * The flag is checked and set under the class lock, so only the first caller installs the
	 * forwarder; the forwarder joins tag and message with a single space.
	 */
	private static synchronized void initialize(){
		if (!externalLoggerInitialized) {
			MTDebug.setExternalLogger(new MHExternalLogger() {
				@Override
				public void log(String tag, String msg) {
					MTLog4j.log(tag + " " + msg); 
				}	
			});
			
			externalLoggerInitialized = true;
		}
	}
	
	public static boolean isDebugOverrideBaseURL() {
		// An override counts as active whenever any string, even an empty one, is stored; the auth
		// screen stores null instead of an empty string to clear it.
		return getDebugOverrideBaseURL() != null;
	}
	
	public static String getDebugOverrideBaseURL() {
		return MTPreferenceUtil.getStringForKey(DEBUG_OVERRIDE_BASE_URL_KEY, null);
	}
	
	public static void setDebugOverrideBaseURL(String baseURL) {
		MTPreferenceUtil.setStringForKey(baseURL, DEBUG_OVERRIDE_BASE_URL_KEY);
	}
	
	public static void delay(long milisecond_duration) {
	}
	
	public static void printStack() {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace(); 
		printStack(stackTraceElements);
	}

	/**
	 * Walks the frames from last to first and prepends each one, so the output reads in array
	 * order and ends with an arrow; for frames A.run and B.main it logs "A:run -> B:main -> ".
	 */
	public static void printStack(StackTraceElement[] stackTraceElements){
		String stackTrace = "";
		
		for (int i = stackTraceElements.length-1; i >= 0; i--) {
			StackTraceElement element = stackTraceElements[i];
			String element_str = element.getClassName() + ":" + element.getMethodName();
			stackTrace = element_str + " -> " + stackTrace;
		}
		
		MTDebug.log(stackTrace);
	}

	public interface MTDebugExceptionHandler{
		public abstract void handleException(final String msg, final Throwable t);
	}
	
	public static void notifyHandledException(String msg, final Throwable t){

		// Skip notification while handlers are already being notified
		if (handledExceptionNotificationLock.isLocked()){
			return;
		}
		
		// tryLock also fails if another thread took the lock after the check above; in that case
		// this notification is skipped without any message.
		if (handledExceptionNotificationLock.tryLock()){
			try{
				for(MTDebugExceptionHandler handler : mDebugExceptionHandlers){
					handler.handleException(msg, t);
				}
				
			}finally{
				handledExceptionNotificationLock.unlock();
			}
		}
	}
	
	public static void resetExceptionHandlers(){
		mDebugExceptionHandlers.clear();;
	}

	public static void registerExceptionHandler(MTDebugExceptionHandler handler){
		mDebugExceptionHandlers.add(handler);
	}
	

	/**
	 * Any exception from the state lookups is caught and recorded as a breadcrumb, so this can be
	 * called from error paths without throwing; each breadcrumb written here overwrites the one
	 * before under the shared key.
	 */
	public static void printAppStateViaBreadcrumb(){
		try{
			printAuthStateViaBreadcrumb();
			printEncryptionStateViaBreadcrumb();
		}catch (Exception ex){
			breadCrumb("App State Breadcrumbs failed due to exception: " + ex.getMessage());
		}
	}
	
	protected static void printAuthStateViaBreadcrumb(){
		boolean loggedIn = MTAccountManager.getInstance().isLoggedIn();
		MTDebug.breadCrumb("Logged in: " + loggedIn, false);
	}
	
	/**
	 * Both summaries skip the log step and go only to Crashlytics, and the second one overwrites
	 * the first under the breadcrumb key.
	 */
	protected static void printEncryptionStateViaBreadcrumb(){
		String encrypted1 = "EncStat #1" +
				" - Log:" + MTPreferenceUtil.isLogFileEncryptionMigrated() +
				" DB:" + MTPreferenceUtil.isDBEncryptionMigrated() +
				" Account:" + MTPreferenceUtil.isAccountMirgated() +
				" DBV:" + MTPreferenceUtil.isDBEncryptionVerified();
		breadCrumb(encrypted1, false);
		String encrypted2 = "EncStat #2" +
				" - Log:" + MTPreferenceUtil.isLogFileEncryptionMigrated2() +
				" DB:" + MTPreferenceUtil.isDBEncryptionMigrated2() +
				" Account:" + MTPreferenceUtil.isAccountMirgated2() +
				" DBV:" + MTPreferenceUtil.isDBEncryptionVerified2();
		breadCrumb(encrypted2, false);
	
	}
	
}
