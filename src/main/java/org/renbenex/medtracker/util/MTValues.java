/*
 * Gives static access to app settings kept in Android resources and in the package manager: names,
 * IDs, tokens, package names, flags, versions, locale, colors, drawables and icons. Most lookups
 * go through the MTApp context and return null, 0 or false when the context is missing or the
 * lookup throws. The formatted getString overloads also return null when the context is missing
 * but do not catch lookup failures. Product flags come from resource booleans, from whether the
 * package name ends in ".beta", or from substrings of the app name.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;

public class MTValues {
	/**
	 * Built anew on every call to getAppIconByPackageName.
	 */
	private static Map<String,String> appKeyFromPackageMapping;
	private static final String BETA_SUFFIX = ".beta";
	
	/**
	 * Maps a base package name, without ".beta", to the short key used in icon resource names. For
	 * example, "org.renbenex.mc" maps to "mc", which is looked up as "mc_app_icon".
	 */
	private static void initAppKeyFromPackageMapping() {
		appKeyFromPackageMapping = new HashMap<String, String>();
		appKeyFromPackageMapping.put("org.renbenex.mc", "mc");
		appKeyFromPackageMapping.put("org.renbenex.mydiet", "mdd");
		appKeyFromPackageMapping.put("org.renbenex.sugarsense", "ss");
		appKeyFromPackageMapping.put("org.renbenex.iamexpecting", "ie");
		appKeyFromPackageMapping.put("org.renbenex.qa", "ah");
		appKeyFromPackageMapping.put("org.renbenex.dp", "plus");
		appKeyFromPackageMapping.put("com.bostonheartdiagnostics.mybostonheart", "bh");
		appKeyFromPackageMapping.put("org.renbenex.heartwell", "hw");
	}
	

	public static String getAppName() {
		return getString(R.string.app_name);
	} 
	
	public static String getAppLoginTitle() {
		// Adds a fixed word in front of the app name only when getISDynacare sees "Plus" in the
		// name.
		return (MTValues.getISDynacare() ? "Northwind " + getAppName() : getAppName());
	}
	
	public static String getAppID() {
		return getString(R.string.app_id);
	}

	public static String getAppURLScheme() {
		return getString(R.string.app_url_scheme) + "://";
	}

	private static String mTmpAppID = null;
	@SuppressWarnings("unused")
	public static void setAppID(String appId) {
		// Cookies for the current domain are cleared before the new ID is stored.
		MTHttpUtil.deleteCookies(MTAppDomainManager.getSharedManager().getCurrentDomain());
		mTmpAppID = appId;
	}

	private static String getTestProductNumber() {
		return getString(R.string.test_google_project_id);
	}

	public static String getProductNumber() {
		return getString(R.string.google_project_id);
	}

	public static String getAppKey() {
		return getString(R.string.app_key);
	}

	public static String getDeviceID() {
		return MTDeviceUtil.getDeviceId(MTApp.getContext());
	}

	public static String getNewRelicAuthToken() {
		// Chooses the beta token whenever this app's package name ends with ".beta".
		return getIsBeta() ? getString(R.string.newrelic_auth_token_beta) : getString(R.string.newrelic_auth_token);
	}

	
	public static String getTestfairyAppToken() {
		return getString(R.string.testfairy_app_token);
	}

	public static String getDomainId() {
		return getString(R.string.domain_id);
		
	}

	public static String getCommunitiesAppName() {
		return getString(R.string.communities_app_name);
	}

	public static String getBrandingAppName() {
		return getString(R.string.branding_app_name);
	}
	
	public static String getMixpanelID() {
		return getString(R.string.mixpanel_id);
	}

	public static String getTNChipKey() {
		return getString(R.string.TN_chip_key);
	}

	public static String getTNAppID() {
		return getString(R.string.TN_app_id);
	}
	
	/* package names */
	public static String getPackageName() {
		return MTApp.getContext().getPackageName();
	}
	
	public static String getMDDPackageName() {
		return getPackageName(R.string.package_mdd);
	}
	
	public static String getMCPackageName() {
		return getPackageName(R.string.package_mc);
	}
	
	public static String getIEPackageName() {
		return getPackageName(R.string.package_ie);
	}
	
	public static String getPHPackageName() {
		return getPackageName(R.string.package_ph);
	}
	
	public static String getSSPackageName() {
		return getPackageName(R.string.package_ss);
	}
	
	protected static String getPackageName(int resource_package_id) {
		String basePackageName = getString(resource_package_id);
		
		if (MTValues.getIsBeta()) {
		}

		return basePackageName;
	}
	
	public static String getBetaVersionOfPackage(String package_name) {
		// "a.b" becomes "a.b.beta", while "a.b.beta" is returned unchanged, so the suffix is never
		// doubled.
		return MTValues.getIsBeta(package_name) ? package_name : package_name + BETA_SUFFIX;
	}
	
	/* app flags */
	public static boolean getIsBeta() {
		return getIsBeta(getPackageName());
	}
	
	public static boolean getIsBeta(String package_name) {
		// The match is case-sensitive and throws NullPointerException on a null name.
		return package_name.endsWith(BETA_SUFFIX);
	}
	
	public static boolean getIsMasterApp() {
		return getBoolean(R.bool.master_app_flag);
	}
	
	public static boolean getIsPeoplePropertiesAllowedApp() {
		return getBoolean(R.bool.people_property_app_flag);
	}
	
	public static boolean getIsTablet() {
		return getBoolean(R.bool.isTablet);
	}
	
	public static boolean getIsMedtronicAppByAppName(String appName) {
		// Case-sensitive substring test; null gives false.
		return appName != null && (appName.contains("iPro") || appName.contains("Medtronic"));
	}

	public static boolean getIsMDD() {
		String app_name = MTValues.getAppName();

		// Case-sensitive, so an app name containing "Diary" but not "diary" does not match.
		return app_name != null && app_name.contains("diary");
	}
	
	public static boolean getISDynacare() {
		String app_name = MTValues.getAppName();

		return app_name != null && app_name.contains("Plus");
	}
	
	public static boolean getIsMedtronic() {
		String app_name = MTValues.getAppName();

		return app_name != null && (app_name.contains("iPro") || app_name.contains("Medtronic"));
	}

	/* app versions */

	private static final Object version_name_mutex = new Object();
	private static String   mCachedVersionName     = null;

	public static String getVersionName() {
		// The first successful lookup is cached for the life of the process; a failed lookup
		// returns "" without caching, so the next call tries again.
		synchronized (version_name_mutex) {
			if (mCachedVersionName == null) {
				try {
				    mCachedVersionName = MTApp.getContext().getPackageManager().getPackageInfo(MTValues.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					MTDebug.log(e.getClass() + ": " + e.getMessage());
					return "";
				}
			}
		}
		return mCachedVersionName;
	}
	
	public static boolean isTestFairyBuild() {
		// Depends on getVersionName returning "" rather than null on failure, which makes this
		// false instead of throwing.
		return getVersionName().endsWith("TF");
	}
	
	public static int getVersionCode() {
		// Not cached; a failed lookup is logged and 0 is returned.
		int version_code = 0;

		try {
			version_code = MTApp.getContext().getPackageManager().getPackageInfo(MTValues.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}

		return version_code;
	}

	
	/* health data */
	public static String getHealthDataAuthority() {
		return getString(R.string.health_data_authority);
	}
	
	public static String getFoodDataAuthority() {
		return getString(R.string.food_data_authority);
	}
	
	/* localization */

	public static String getLocaleStr() {
		String localeStr = getLocale().toString();
		
		MTDebug.log("Locale: " + localeStr);
		
		return localeStr;
	}
	
	public static Locale getLocale() {
	    return MTApp.getContext().getResources().getConfiguration().locale;
	}


	/* auth cookie */

	public static String getAuthCookie() {
		return getString(R.string.auth_cookie);
	}

	/* 
	 * 
	 * Resource Helper Functions
	 * 
	 */

	/* string arrays */
	public static ArrayList<String> getStringArrayAsList(int resource_id) {
		ArrayList<String> array_as_list = null;

		try{
		    // Arrays.asList of a null array throws, which is caught, so a missing array or context
		    // yields null rather than an empty list.
		    array_as_list = new ArrayList<String>(Arrays.asList(getStringArray(resource_id)));
		} catch(Exception e) {}

		return array_as_list;
	}
	
	public static String[] getStringArray(int resource_id) {
		String[] string_array = null;
		Context  context      = MTApp.getContext();

		if (context != null) {
			try{
				string_array = context.getResources().getStringArray(resource_id);
			} catch(Exception e) {}
		}

		return string_array;
	}


	/* strings */
	public static String getString(int resource_id) {
		String string = null;
		Context  context      = MTApp.getContext();

		if (context != null) {
			try{
				string = context.getResources().getString(resource_id);
			} catch(Exception e) {}
		}

		return string;
	}
	
	public static String getString(int resource_id, String injected_string) {
		Context  context = MTApp.getContext();
		
		// Unlike the single-argument getString, a missing resource or a bad format here throws to
		// the caller.
		return context == null ? null : context.getResources().getString(resource_id, injected_string);
	}
	
	public static String getString(int resource_id, String injected_string_1, String injected_string_2) {
		Context  context = MTApp.getContext();
		
		return context == null ? null : context.getResources().getString(resource_id, injected_string_1, injected_string_2);
	}
	
	public static String getString(int resource_id, String injected_string_1, String injected_string_2, String injected_string_3) {
		Context	 context = MTApp.getContext();
		
		return context == null ? null : context.getResources().getString(resource_id, injected_string_1, injected_string_2, injected_string_3);
	}
	
	public static String getString(int resource_id, String injected_string_1, String injected_string_2, String injected_string_3, String injected_string_4) {
		Context  context = MTApp.getContext();
		
		return context == null ? null : context.getResources().getString(resource_id, injected_string_1, injected_string_2, injected_string_3, injected_string_4);
	}
	
	/* colors */
	public static int getColor(int resource_id) {
		int color   = 0;
		Context context = MTApp.getContext();
		
		if (context != null) {
			try {
				color = context.getResources().getColor(resource_id);
			} catch(Exception e) {}
		}

		return color;
	}

	/* drawables */
	public static Drawable getDrawable(int resource_id) {
		Drawable drawable = null;
		Context  context  = MTApp.getContext();

		if (context != null) {
			try{
				drawable = context.getResources().getDrawable(resource_id);
			} catch(Exception e) {}
		}

		return drawable;
	}
	
	/* booleans */
	public static boolean getBoolean(int resource_id) {
		boolean boolVal = false;
		Context context = MTApp.getContext();
		
		if (context != null) {
			try {
				boolVal = context.getResources().getBoolean(resource_id);
			} catch (Exception e) {}
		}
		

		return boolVal;
	}
	
	/* app icon */
	public static int getAppIconResourceID(Activity activity, String appKey) {
		// getIdentifier returns 0 when no drawable named "promo_" + appKey + "_screens" exists in
		// this package.
		int appIcon = activity.getResources().getIdentifier("promo_" + appKey + "_screens", "drawable", activity.getPackageName());
		return appIcon;
	}
	
	public static int getSurveySupportedVersion() {
		return 2;
	}
	
	
	public static String getHexString(int color) {
		// The mask drops the alpha byte, so 0xFF336699 becomes "#336699"; %06X pads with zeros, so
		// 0x0000FF becomes "#0000FF".
		return String.format("#%06X", 0xFFFFFF & color);
	}
	
	public static String getGuidCookieForHttp() {
		// Falls back to the device ID whenever the stored user cookie is null.
		return MTPreferenceUtil.getUserCookie() != null ? MTPreferenceUtil.getUserCookie() : MTDeviceUtil.getDeviceId(MTApp.getContext());
	}


	// returns -1 if there is no icon
	public static int getAppIconByPackageName(String basePackageName) {
		String appIconName;
		int appIconResourceID = -1;

		initAppKeyFromPackageMapping();

		if (basePackageName != null) {
			// Removes ".beta" wherever it appears, so beta and non-beta packages share one icon
			// key.
			String packageName = basePackageName.replace(MTValues.BETA_SUFFIX, "");

			if(null != (appIconName = appKeyFromPackageMapping.get(packageName))) {
				Activity a = MTApp.getCurrentActivity();
				String placeholderAppIconName = appIconName + "_app_icon";
				// Unmapped packages return -1, but a mapped key whose "<key>_app_icon" drawable is
				// missing returns 0 from getIdentifier.
				appIconResourceID = a.getResources().getIdentifier(placeholderAppIconName, "drawable", a.getPackageName());
			}
		}

		return appIconResourceID;
	}
}
