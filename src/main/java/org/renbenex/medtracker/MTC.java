/*
 * Holds the app's shared constants and URL builders as nested static classes and interfaces inside
 * MTC. The url class assembles request URLs on each call, mostly by putting
 * RenbeNex.getServerURL() in front of path suffixes, and reads the current user id or app name
 * from MTAccountManager and MTValues, so each result reflects what those return at call time. The
 * uri class builds Android Uri values from fixed scheme bases plus the package name, and defaults
 * supplies a fallback birth date. The remaining interfaces group constants: database and
 * preference keys, sync and server JSON keys, unit conversion factors and limits, date patterns,
 * HTTP names, analytics keys and option arrays, plus one map from server response codes to
 * messages built by createMap. Most members are compile-time String or number constants, which
 * Java copies into each class that reads them, so a changed value takes effect only in classes
 * rebuilt afterwards.
 */
package org.renbenex.medtracker;

import android.net.Uri;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * MTC holds no instance state: every member is static or an interface constant, so nothing here
 * needs an MTC object. Nested interfaces are implicitly static, and their fields are implicitly
 * public, static and final even where those modifiers are left off.
 */
public class MTC{

	/**
	 * Builds request URLs. Most methods prepend RenbeNex.getServerURL() at call time, so a change
	 * of server applies to every URL built afterwards. A few use a fixed host, or one taken from
	 * an MTDomain.
	 */
	public static class url {

		/**
		 * These endpoint paths carry no host, so code that uses them must prepend one. They are
		 * public static and not final, so any of them can be reassigned at runtime, and every
		 * later reader then sees the new value.
		 */
		public static String MANAGEDEVICE_ENDPOINT = "/users/-/user_devices";
		public static String COMMUNITIES_ENDPOINT = "/forums/list";
		public static String WEIGHT_LOSS_ENDPOINT = "/forums/show/190";
		public static String NUTRITION_ENDPOINT = "/forums/show/58";
		public static String HEALTHY_COOKING_ENDPOINT = "/forums/show/280";
		public static String EXERCISE_FITNESS_ENDPOITN = "/forums/show/69";
		public static String DIABETES_TYPE_1_ENDPOINT = "/forums/Diabetes---Type-1/show/220";
		public static String DIABETES_TYPE_2_ENDPOINT = "/forums/Diabetes---Type-2/show/46";
		public static String DIABETES_PREVENTION_ENDPOINT = "/forums/Diabetes-Prevention--Pre-Diabetes/show/1393";
		public static String DIABETES_GESTATIONAL_ENDPOINT = "/forums/Diabetes---Gestational/show/1950";

		/**
		 * Returns only a path built from the current user id, and the caller adds the host. The id
		 * is read on each call through MTAccountManager.getInstance().getAccount().getUser(), so a
		 * null account or user at that moment throws a NullPointerException instead of returning a
		 * partial path. With user id 42 the result is /forums/list_my_forums/42.
		 */
		public static String getMyCommunitiesEndPoint() {
			String userId = MTAccountManager.getInstance().getAccount().getUser().getId();
			String endPoint = "/forums/list_my_forums/" + userId;
			return endPoint;
		}
		/**
		 * Holds the same prefix that getMyCommunitiesEndPoint writes as a literal, so editing one
		 * does not change the other.
		 */
		private static final String MY_COMMUNITIES_ENDPOINT = "/forums/list_my_forums/";

		/**
		 * Like getMyCommunitiesEndPoint, this returns a host-less path and goes through the same
		 * account chain, so a missing account or user throws. The user id is placed in the path
		 * without encoding and is followed by a query string with a fixed personal_page_id. For
		 * user id 42 the result begins /user_posts/list/42?personal_page_id=.
		 */
		public static String getMyPostsEndpoint() {
			String userId = MTAccountManager.getInstance().getAccount().getUser().getId();
			String endPoint = "/user_posts/list/"+ userId +"?personal_page_id=3062766";
			return endPoint;
		}

		/**
		 * Joins three parts: the current server URL, the prefix from getResourcesSuffixBeginning()
		 * and SUFFIX_UPGRADE. With branding app name abc, the path part is
		 * /resources/mobile-apps/abc/upgrade/android.json. SUFFIX_UPGRADE is not final, so
		 * assigning it at runtime changes the result of later calls.
		 */
		public static String getUpgradeURL() {
			return RenbeNex.getServerURL() + getResourcesSuffixBeginning() + SUFFIX_UPGRADE;
		}

		/**
		 * This method and the ones down to getSyncUrl each append a fixed literal path to the
		 * server URL read at call time. They keep no state and can be called in any order.
		 */
		public static String getTermsUrl() {
			return RenbeNex.getServerURL() + "/mobile/terms_of_use.htm";
		}

		public static String getTimeOutStatusUrl() {
			return RenbeNex.getServerURL() + "/apis/sessions/status";
		}

		public static String getTimeOutUpdateUrl() {
			return RenbeNex.getServerURL() + "/apis/sessions/update_activity";
		}

		public static String getRenbeNexAnalyticsUrl() {
			return RenbeNex.getServerURL() + "/analytics/create";
		}

		public static String getProblemReportUrl() {
			return RenbeNex.getServerURL() + "/apis/problem_reports/upload.json";
		}

		public static String getSyncUrl() {
			return RenbeNex.getServerURL() + "/user_data/sync";
		}

		public static String getLoginUrl(MTDomain domain) {
			// A null domain gives null rather than an exception, so callers must check the result.
			// The host comes from the domain, not from RenbeNex.getServerURL(), and the scheme is
			// always https.
			return domain == null ? null : "https://" + domain.getHostname() + SUFFIX_LOGIN_AUTH_WEB;
		}

		/**
		 * Marked deprecated so that each use gets a compiler warning. It pairs with the equally
		 * deprecated SUFFIX_LOGIN_WITH_USERNAME_PW suffix.
		 */
		@Deprecated
		public static String getLoginWithUsernamePasswordUrl(MTDomain domain) {
			return RenbeNex.getServerURL() + SUFFIX_LOGIN_WITH_USERNAME_PW;
		}

		/**
		 * This builder, the anonymous create and merge builders, getLogoutUrl and getDomainsUrl
		 * share one pattern: the server URL read now plus a SUFFIX_ field read now. A reassigned
		 * suffix therefore shows up on the next call.
		 */
		public static String getLoginWithSecretUrl() {
			return RenbeNex.getServerURL() + SUFFIX_LOGIN_WITH_SECRET;
		}

		/**
		 * Delegates to the String overload with domain.getHostname(). Unlike getLoginUrl it has no
		 * null check, so a null domain throws a NullPointerException before any URL is built.
		 */
		public static String getGetAccountInfoUrl(MTDomain domain) {
			return getGetAccountInfoUrl(domain.getHostname());
		}

		public static String getGetAccountInfoUrl(String hostname) {
			return "https://" + hostname + SUFFIX_GET_ACCOUNT_INFO;
		}

		public static String getAnonymousUserCreationUrl() {
			return RenbeNex.getServerURL() + SUFFIX_ANONYMOUS_CREATE;
		}

		public static String getAnonymousUserMergeUrl() {
			return RenbeNex.getServerURL() + SUFFIX_ANONYMOUS_MERGE;
		}

		public static String getLogoutUrl() {
			return RenbeNex.getServerURL() + SUFFIX_LOGOUT;
		}

		public static String getDomainsUrl() {
			return RenbeNex.getServerURL() + SUFFIX_GET_DOMAINS;
		}

		/**
		 * Builds inline the same /resources/mobile-apps/ plus branding app name prefix that
		 * getResourcesSuffixBeginning() returns. A change to that helper therefore reaches neither
		 * this URL nor getHomeBackgroundUrl or getThemeUrl, which also write the prefix inline.
		 * The finished URL is logged through MTDebug before it is returned.
		 */
		public static String getSponsorsUrl () {
			String sponsorsURL = RenbeNex.getServerURL() + "/resources/mobile-apps/" + MTValues.getBrandingAppName() + "/sponsors.json";
			MTDebug.log("Sponsors URL: " + sponsorsURL);
			return sponsorsURL;
		}

		public static String getBrandingUrl() {
			String brandingURL = RenbeNex.getServerURL() + getResourcesSuffixBeginning() + "/branding.json";
			MTDebug.log("Branding URL: " + brandingURL);
			return brandingURL;
		}

		/**
		 * Shared prefix for branding-scoped resources, used by getUpgradeURL and getBrandingUrl.
		 * The branding app name is read from MTValues on every call. The method is protected, so
		 * subclasses and classes in this package can reuse it.
		 */
		protected static String getResourcesSuffixBeginning() {
			return "/resources/mobile-apps/" + MTValues.getBrandingAppName();
		}

		/**
		 * A fixed path with its own app directory rather than the branding app name.
		 * getHomeBGImagePathUrl uses it, while getHomeBackgroundUrl below builds a
		 * branding-specific path to the same file name, so the two return different URLs whenever
		 * the branding app name differs from that directory.
		 */
		protected static final String ImageInfoPathEndpoint = "/resources/mobile-apps/mdd/background/background_image.json";
		public static String getHomeBackgroundUrl() {
			String backgroundURL = RenbeNex.getServerURL() + "/resources/mobile-apps/" + MTValues.getBrandingAppName() + "/background/background_image.json";
			return backgroundURL;
		}

		public static String getThemeUrl () {
			String themesURL = RenbeNex.getServerURL() + "/resources/mobile-apps/" + MTValues.getBrandingAppName() + "/themes.json";
			MTDebug.log("Theme URL: " + themesURL);
			return themesURL;
		}

		/**
		 * Both device lists sit under /hapi/v1. The user list has a dash segment where other
		 * user-scoped paths such as the forum list place an id.
		 */
		public static String getServerDeviceListUrl() {
			String deviceListURL = RenbeNex.getServerURL() + "/hapi/v1/devices.json";
			MTDebug.log("Server Device URL: " + deviceListURL);
			return deviceListURL;
		}

		public static String getUserDeviceListUrl() {
			String deviceListURL = RenbeNex.getServerURL() + "/hapi/v1/users/-/user_devices.json";
			MTDebug.log("User Device URL: " + deviceListURL);
			return deviceListURL;
		}

		public static String getDeviceConnectionUrl() {
			String deviceConnectionURL = RenbeNex.getServerURL() + "/account/login_and_connect_device";
			MTDebug.log("Device Connection URL: " + deviceConnectionURL);
			return deviceConnectionURL;
		}

		/**
		 * Has the same path as MANAGEDEVICE_ENDPOINT, prefixed with the server URL. The two are
		 * separate strings and change independently.
		 */
		public static String getDeviceConnectionUrl_Old() {
			String deviceConnectionURL = RenbeNex.getServerURL() + "/users/-/user_devices";
			return deviceConnectionURL;
		}

		public static String getCategoryContentUrl(int categoryId) {
			// Unlike the other URLs, this one uses getAppsContentHost(), a separate plain-http
			// host, not RenbeNex.getServerURL(). Paging is fixed at offset 0 and limit 100, so only
			// the first 100 resources of a category are requested. For categoryId 7 the path is
			// /categories/7/resources.json?offset=0&limit=100&user_id= followed by the current
			// user id.
			String categoryContentURL = MTC.getAppsContentHost() + "/categories/" + categoryId + "/resources.json?offset=0&limit=100&user_id=" + MTAccountManager.getInstance().getUserId();
			MTDebug.log("Category URL: " + categoryContentURL);
			return categoryContentURL;
		}

		/**
		 * SUFFIX_DEVICE holds the same path that getUserDeviceListUrl writes inline, so the two
		 * methods return equal URLs from separate copies of the path, and editing one copy leaves
		 * the other as it was.
		 */
		public static String getDeviceUrl() {
			return RenbeNex.getServerURL() + SUFFIX_DEVICE;
		}

		/**
		 * This method and getEndEvaluationUrl read their non-final suffixes at call time, like the
		 * other suffix-based builders.
		 */
		public static String getEvaluationPeriodUrl() {
			return RenbeNex.getServerURL() + SUFFIX_EVALUATION_PERIOD;
		}

		public static String getEndEvaluationUrl() {
			return RenbeNex.getServerURL() + SUFFIX_END_STUDY;
		}
		/**
		 * The config, tips and survey URLs key their path on MTValues.getAppKey(), while the
		 * sponsors, branding, themes and background URLs use MTValues.getBrandingAppName(). The
		 * two values can differ, so files under the same /resources/mobile-apps/ root may come
		 * from different directories.
		 */
		public static String getServerConfigUrl() {
			return RenbeNex.getServerURL() + "/resources/mobile-apps/" + MTValues.getAppKey() + "/configure.json";
		}
		public static String getTipsUrl() {
			return RenbeNex.getServerURL() + "/resources/mobile-apps/" + MTValues.getAppKey() + "/tips.json";
		}

		/**
		 * Food search has no file extension, while show and edit end in .json. Callers append any
		 * query parameters.
		 */
		public static String getFoodSearchUrl() {
			return RenbeNex.getServerURL() + "/apis/foods/search";
		}

		public static String getFoodsUrl() {
			return RenbeNex.getServerURL() + "/apis/foods/show.json";
		}
		
		public static String getFoodEditUrl() {
			return RenbeNex.getServerURL() + "/apis/foods/edit.json";
		}

		public static String getNotificationTokenUrl() {
			return RenbeNex.getServerURL() + "/notification/token";
		}

		public static String getNotificationSettingUrl() {
			return RenbeNex.getServerURL() + "/notification/setting";
		}

		public static String getHomeBGImagePathUrl() {
			return RenbeNex.getServerURL() + ImageInfoPathEndpoint;
		}

		/**
		 * Logs the server URL before building the path, so the log shows the host used for this
		 * call.
		 */
		public static String getSurveyConfigUrl() {
			MTDebug.log("Survey: server host at MTC is "+ RenbeNex.getServerURL());
			return RenbeNex.getServerURL() + "/resources/mobile-apps/" + MTValues.getAppKey() + "/survey.json";
		}

		public static String getAppInfoUrl() {
			return RenbeNex.getServerURL() + "/hapi/v1/renbenex_applications.json";
		}

		/**
		 * Ends with a slash, so callers can append a further segment directly.
		 */
		public static String getUnitSettingsUrl() {
			return RenbeNex.getServerURL() + "/hapi/v1/users/-/units/";
		}

		/**
		 * Already carries a query string, so any further parameter must be joined with an
		 * ampersand, not a question mark.
		 */
		public static String getResetStepUrl() {
			return RenbeNex.getServerURL() + "/notification/setting/reset_limit?notification_type=steps_goal_close";
		}

		public static String getDynacareLogOutUrl() {
			// This host is fixed and not derived from RenbeNex.getServerURL(), so it does not
			// follow a change of server; the same holds for the method below.
			return "https://partner-portal.example/logout.htm";
		}

		public static String getDynacareKeepActiveUrl() {
			return "https://partner-portal.example/faq.html";
		}
		/**
		 * These suffixes are public and not final, and each builder above reads its current value
		 * at call time. Assigning a new suffix at runtime changes every URL built afterwards.
		 */
		public static String SUFFIX_LOGIN = "/account/login.json";
		public static String SUFFIX_LOGIN_AUTH_WEB = "/account/login";
		@Deprecated
		public static String SUFFIX_LOGIN_WITH_USERNAME_PW = "/account/login.xml";
		public static String SUFFIX_LOGIN_WITH_SECRET = "/account/login_with_secret";
		public static String SUFFIX_LOGIN_WITH_SECRET_SEAMLESS = "/account/login_with_seamless_secret";
		public static String SUFFIX_GET_ACCOUNT_INFO = "/account/info";
		public static String SUFFIX_GET_DOMAINS = "/domains.json";
		public static String SUFFIX_ANONYMOUS_CREATE = "/account/anonymous/create.json";
		public static String SUFFIX_ANONYMOUS_MERGE = "/account/anonymous/merge";
		public static String SUFFIX_LOGOUT = "/account/logout";
		public static String SUFFIX_SIGNUP = "/account/signup.json";
		public static String SUFFIX_RESET_PASSWORD = "/account/reset_password_with_link.json";
		public static String SUFFIX_CHECK_USERNAME = "/account/check_username.json";
		public static String SUFFIX_DEVICE = "/hapi/v1/users/-/user_devices.json";
		public static String SUFFIX_UPGRADE = "/upgrade/android.json";
		public static String SUFFIX_EVALUATION_PERIOD = "/current_study";
		public static String SUFFIX_END_STUDY = "/end_study";

	}

	public static class uri {
		private static final String auth_uri_base = "renbenex://auth_uri/";
		private static final String conectivity_uri_base = "renbenex://connectivity_uri/";

		public static Uri getAuthURI() {
			return Uri.parse(auth_uri_base + MTValues.getPackageName());
		}

		public static Uri getConnectivityURI() {
			return Uri.parse(conectivity_uri_base + MTValues.getPackageName());
		}
	}

	public static class defaults {
		/**
		 * Starts from the current instant in the default time zone and changes only the year, so
		 * the month, day and time of day stay those of the call. Calendar is lenient by default,
		 * so a call on a leap day rolls forward one day, because 1975 is not a leap year.
		 */
		public static Date getDefaultDOB() {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, 1975);
			return cal.getTime();
		}
	}

	/**
	 * Returns the same fixed plain-http host on every call and never consults
	 * RenbeNex.getServerURL(). It is a top-level MTC method rather than a url member, so the url
	 * class reaches it through the MTC prefix.
	 */
	public static String getAppsContentHost () {
		return "http://apps-platform.example";
	}

	/**
	 * Names the SQLite file, its two tables and their columns, plus a preference file and keys
	 * used alongside them. These strings name stored data, so changing one makes code look for a
	 * table, column or key that existing installs do not have.
	 */
	public interface db {
		String DB_NAME 					= "mt_healthdata.sqlite";
		String MT_TABLE_HEALTH_DATA		= "mt_health_data";
		String MT_TABLE_SYNC			= "mt_sync";

		String MT_FIELD_ID				= "field_id";
		String MT_RENBENEX_ID			= "renbenex_id";
		String MT_USER_ID				= "user_id";
		String MT_DATE					= "date";
		String MT_TIME					= "time";
		String MT_VALUE					= "value";
		String MT_ORIGIN				= "origin";
		String MT_CREATED_AT			= "created_at";
		String MT_UPDATED_AT			= "updated_at";
		/**
		 * Has the same value as MT_UPDATED_AT, so a query using either constant refers to a column
		 * named updated_at in whichever table it targets.
		 */
		String MT_SYNC_UPDATED_AT		= "updated_at";
		String MT_SYNC_KEY				= "sync_key";
		String MT_IMMUTABLE				= "immutable";
		String MT_SOURCE_ID				= "source_id";
		String MT_SOURCE_TYPE			= "source_type";
		/**
		 * The HD_ constants name a preference file and entries in it, not table columns, although
		 * they sit in this interface.
		 */
		String HD_CLIENT_ID_PREFIX		= "hd_client_id_prefix";
		String HD_LAST_UPDATED_TIME		= "hd_last_updated_time";
		String HD_PREFERENCES_FILE		= "hd_preferences";
		String MT_RELATIVE_ID			= "relative_id";
		String MT_SYNCED                = "synced";
		String MT_DELETED               = "deleted";
	}

	/**
	 * Deep linking to key parts of the app
	 */
	public interface deepLinking {

		/**
		 * finishedDeepLinking is an int, while the other members are string keys. All of them are
		 * public, static and final despite the missing public modifier, because they are interface
		 * fields.
		 */
		static final int finishedDeepLinking 										= 1;
		static final String DEEPLINKING 											= "deep_linking";
		static final String BLOODGLUCOSEENTRY 										= "blood_glucose_entry";
		static final String MEALENTRY 												= "meal_entry";
		static final String CALORIECHART 											= "calorie_chart";
	}

	/**
	 * Keys for the sync request and response JSON. Some values repeat: FOODS and MEAL_FOODS are
	 * both foods, and DATA and RESPONSE_DATA are both data, so renaming a key means updating every
	 * constant that shares it.
	 */
	public interface userSyncJsonKeys {

		public static final String CONFIG_DATA 				= "config_data";
		public static final String SUPPORTED_KEYS 			= "supported_keys";
		public static final String SUPPORTED_CONFIG_KEYS 	= "supported_config_keys";
		public static final String CLEAR_ALL 				= "clear_all";
		public static final String USER_DATA 				= "user_data";

		public static final String LAST_SYNC 				= "last_sync";
		public static final String VERSION 					= "version";
		/**
		 * Equal to syncKeys.VERSION_VALUE but a separate constant. Editing one leaves the other at
		 * 4.0, and each caller gets whichever constant it names.
		 */
		public static final String VERSION_VALUE 			= "4.0";

		/**
		 * These sync keys are capitalised, unlike the lower-case field keys below. JSON keys are
		 * case-sensitive, so Weight and weight are different keys.
		 */
		public static final String SK_WEIGHT 				= "Weight";
		public static final String SK_MEAL 					= "Meal";
		public static final String SK_WATER = "Water";

		public static final String DATA 					= "data";
		public static final String ID 						= "id";
		public static final String CREATED_AT 				= "created_at";
		public static final String UPDATED_AT 				= "updated_at";
		public static final String DATE 					= "date";
		public static final String START_DATE 				= "start_date";
		public static final String END_DATE 				= "end_date";

		public static final String OFFSET 					= "offset";
		public static final String LIMIT 					= "limit";
		public static final String DAYS_TO_SYNC 			= "days_to_sync";

		public static final String UPDATED_FOODS 			= "updated_foods";
		public static final String DATE_TIME_STRING 		= "date_time_string";
		public static final String FOOD_SERVINGS 			= "food_servings";

		/**
		 * Constants for Meal JSON
		 */
		public static final String MEAL_USER_INPUT_CALORIES 	= "user_input_calories";
		public static final String MEAL_TIME 					= "meal_time";
		public static final String MEAL_TYPE 					= "meal_type";
		public static final String MEAL_WITH 					= "company_type";
		public static final String MEAL_LOCATION 				= "location";
		public static final String MEAL_LOCATION_TYPE 			= "location_type";
		public static final String MEAL_NOTES 					= "quick_note";

		public static final String FOODS 						= "foods";
		public static final String MEAL_FOODS 					= "foods";
		public static final String MEAL_SERVING_ID 				= "serving_id";
		public static final String MEAL_AMOUNT 					= "amount";
		public static final String IN_APP_ID 					= "in_app_id";

		/**
		 * Constants for User Preferences JSON
		 */
		public static final String USER_AVATAR 					= "avatar";
		/**
		 * Several values differ from their constant names: USER_HEIGHT holds last_height and
		 * USER_WEIGHT holds last_weight. Match JSON by the value, not by the name.
		 */
		public static final String USER_BIRTHDAY 				= "birthday";
		public static final String USER_GENDER 					= "gender";
		public static final String USER_HEIGHT 					= "last_height";
		public static final String USER_WEIGHT 					= "last_weight";
		public static final String USER_ACTIVITY_LEVEL 			= "activity_level";

		public static final String SOURCE 						= "source";

		// response JSON parsing keys
		public static final String RESPONSE_STATUS_CODE 	= "status_code";
		public static final String RESPONSE_MESSAGE 		= "message";
		public static final String RESPONSE_DATA 			= "data";
		public static final String RESPONSE_RESPONSE_CODE 	= "response_code";
		public static final String RESPONSE_CAUSE 			= "cause";
		public static final String RESPONSE_USER_ID = "user_id";
		public static final String RESPONSE_USERNAME = "username";
		public static final String RESPONSE_PASSWORD = "password";
		public static final String RESPONSE_CONFIG = "config";


		/**
		 * E_TIME_AT holds exercise_time and E_TIME_PERIOD holds time, so these constant names do
		 * not match the JSON keys word for word.
		 */
		public static final String E_SPEED 					= "speed";
		public static final String E_DISTANCE 				= "distance";
		public static final String E_CALORIES 				= "calories";
		public static final String E_TYPE 					= "type";
		public static final String E_TIME_AT 				= "exercise_time";
		public static final String E_TIME_PERIOD 			= "time";

		/**
		 * UNIT_TYPE_ values name a kind of measurement, the UNITS_ group below names a preference
		 * field for a kind, and the last group names the units themselves. UNITS_WATER holds
		 * unit_volume, not a key with water in it.
		 */
		public static final String UNIT_TYPE_DISTANCE 			= "distance";
		public static final String UNIT_TYPE_WEIGHT 			= "weight";
		public static final String UNIT_TYPE_LENGTH 			= "length";
		public static final String UNIT_TYPE_VOLUME 			= "volume";
		public static final String UNIT_TYPE_GLUCOSE 			= "glucose";
		public static final String UNIT_TYPE_TEMPERATURE 		= "temperature";

		public static final String UNITS_WEIGHT 				= "unit_weight";
		public static final String UNITS_DISTANCE 				= "unit_distance";
		public static final String UNITS_LENGTH 				= "unit_length";
		public static final String UNITS_WATER 					= "unit_volume";

		/**
		 * Unit names as exchanged in JSON. millilitres uses that spelling and must match exactly,
		 * and glucose units use underscores, as in mmol_l and mg_dl.
		 */
		public static final String UNITS_KG 					= "kilograms";
		public static final String UNITS_LB 					= "pounds";
		public static final String UNITS_MI 					= "miles";
		public static final String UNITS_KM 					= "kilometers";
		public static final String UNITS_IN 					= "inches";
		public static final String UNITS_CM 					= "centimeters";
		public static final String UNITS_ML 					= "millilitres";
		public static final String UNITS_FL_OZ 					= "fluid_ounces";
		public static final String UNITS_GLASSES 				= "glasses";
		public static final String UNITS_MMOL_L 				= "mmol_l";
		public static final String UNITS_MG_DL 					= "mg_dl";
	}

	/**
	 * Response keys and e-commerce flags from the server
	 */
	public interface serverJsonKeys {
		/**
		 * Server Response JSON parsing keys
		 */
		public static final String RESPONSE_STATUS_CODE 	= "status_code";
		/**
		 * These response keys repeat values from userSyncJsonKeys, so either copy reads the same
		 * JSON field.
		 */
		public static final String RESPONSE_MESSAGE 		= "message";
		public static final String RESPONSE_DATA 			= "data";
		/**
		 * flag for commerce
		 */
		public static final String IS_COMMERCE_ON 			= "is_ecommerce_on";
		public static final String PROMPT_TO_SHOP 			= "prompt_users_to_shop";

	}

	/**
	 * OS_VALUE is the fixed value placed under the OS key. OS_VERSION holds only a key name, so
	 * the version value itself must come from the caller.
	 */
	public interface syncKeys {
		public static final String SOURCE 					= "source";
		public static final String DEVICE_ID 				= "device_id";
		public static final String USER_DATA 				= "user_data";
		public static final String CONFIG_DATA 				= "config_data";
		public static final String SUPPORTED_KEYS 			= "supported_keys";
		public static final String SUPPORTED_CONFIG_KEYS 	= "supported_config_keys";

		public static final String VERSION 					= "version";
		public static final String VERSION_VALUE 			= "4.0";

		public static final String OS 						= "os";
		public static final String OS_VERSION 				= "os_version";
		public static final String OS_VALUE 				= "Android";
	}

	/**
	 * These are keys that are supposed to be contained in the response at the server
	 */
	public interface response {
		/**
		 * Equal to the matching RESPONSE_ keys in userSyncJsonKeys and serverJsonKeys, apart from
		 * the prefix on the constant name.
		 */
		public static final String DATA 				= "data";
		public static final String USER_ID = "user_id";
		public static final String MESSAGE 				= "message";
		public static final String RESPONSE_CODE 		= "response_code";
		public static final String CAUSE 				= "cause";

	}

	/**
	 * These are default error messages for server response codes
	 */
	public interface defaultServerResponse {
		/**
		 * The minimum lengths appear only in the message text. Nothing in this file checks the
		 * length of a password or username.
		 */
		public static final String CODE_151_SHORT_PASSWORD = "Password is too short. Minimum is 4 characters.";
		public static final String CODE_152_USERNAME_TAKEN = "Sorry! This username has already been taken.";
		public static final String CODE_153_USERNAME_SHORT = "Sorry! This username is too short. Minimum is 3 characters";
		public static final String CODE_154_USER_WEIRD_CHARACTERS = "Sorry! Username can only contain letters, numbers or underscores '_'";
		public static final String CODE_155_EMAIL_INVALID = "This email is invalid. Please try with a different one.";
		public static final String CODE_156_EMAIL_EXISTS = "This email is already taken. If you already have an account, please log in with that email.";
		public static final String CODE_157_INCORRECT_PW = "Password does not match username. Please try again.";
		public static final String CODE_158_USER_DOES_NOT_EXIST = "Username/email address does not exist! Please sign up for a new account!";

		/**
		 * Built by MTC.createMap() once, when this interface is first initialised by a read of
		 * this field. Reads of the String constants alone do not trigger that, because they are
		 * compile-time constants. The field is final, as every interface field is, but the HashMap
		 * behind it stays mutable, so a put changes it for every later reader.
		 */
		public static Map<Integer, String> serverResponseMapping = createMap();

	}

	/**
	 * Maps the eight codes 151 through 158 to the messages above, one entry each. It reads
	 * compile-time constants, which are inlined, so building the map while defaultServerResponse
	 * initialises does not recurse into it. A lookup with an unlisted code such as 150 or 159
	 * returns null from HashMap.get, so callers need their own fallback.
	 */
	private static Map<Integer, String> createMap()
	{
		Map<Integer, String> myMap = new HashMap<Integer, String>();
		// The keys are autoboxed to Integer, so a lookup must pass an int or Integer. A Long key
		// such as 151L finds nothing.
		myMap.put(151, defaultServerResponse.CODE_151_SHORT_PASSWORD);
		myMap.put(152, defaultServerResponse.CODE_152_USERNAME_TAKEN);
		myMap.put(153, defaultServerResponse.CODE_153_USERNAME_SHORT);
		myMap.put(154, defaultServerResponse.CODE_154_USER_WEIRD_CHARACTERS);
		myMap.put(155, defaultServerResponse.CODE_155_EMAIL_INVALID);
		myMap.put(156, defaultServerResponse.CODE_156_EMAIL_EXISTS);
		myMap.put(157, defaultServerResponse.CODE_157_INCORRECT_PW);
		myMap.put(158, defaultServerResponse.CODE_158_USER_DOES_NOT_EXIST);

		return myMap;
	}

	/**
	 * MIN_TIME_FOR_SAME_QUERY evaluates to 30 * 1000 = 30000 milliseconds, that is 30 seconds. The
	 * product is computed as an int and widened to long.
	 */
	public interface server {
		// prevent same query within this period in milliseconds
		public static final long MIN_TIME_FOR_SAME_QUERY = 30 * 1000;
	}

	/**
	 * Multiplying by a factor converts from the first named unit to the second. For glucose, 180
	 * mg/dL times MGDL_TO_MMOLL gives 10 mmol/L, and 10 times MMOLL_TO_MGDL gives 180 again. The
	 * factors are floats, so a round trip can differ in the last bits.
	 */
	public interface units {
		public static final float MGDL_TO_MMOLL 	= 1f / 18f;
		public static final float MMOLL_TO_MGDL 	= 18f;

		/**
		 * The volume factors agree with each other: FLOZ_TO_ML times GLASS_TO_FLOZ is 29.57353 × 8
		 * = 236.58824, which equals GLASS_TO_ML, and ML_TO_GLASSES is about 1 / 236.58824.
		 * FLOZ_TO_GLASSES is derived from GLASS_TO_FLOZ, so it is 0.125 and follows any change to
		 * that constant.
		 */
		public static final float GLASS_TO_ML 		= 236.58824f;
		public static final float ML_TO_GLASSES 	= 0.0042267526f;
		public static final float GLASS_TO_FLOZ 	= 8f;
		public static final float FLOZ_TO_GLASSES 	= 1f / GLASS_TO_FLOZ;
		public static final float ML_TO_FLOZ 		= 0.03381402f;
		public static final float FLOZ_TO_ML 		= 29.57353f;

		/**
		 * Each pair is reciprocal to float precision: CM_TO_IN × IN_TO_CM and KM_TO_MI × MI_TO_KM
		 * both come to about 1. Editing one side without the other breaks round trips between the
		 * units.
		 */
		public static final float CM_TO_IN 			= 0.39370078f;
		public static final float IN_TO_CM 			= 2.54f;
		public static final float KM_TO_MI 			= 0.6213712f;
		public static final float MI_TO_KM 			= 1.609344f;

		/**
		 * KG_TO_LB × LB_TO_KG is about 1, and OZ_TO_LB is exactly 1/16. OZ_TO_G × G_TO_OZ is about
		 * 1.0000003, so ounces can go through grams and back with only float rounding.
		 */
		public static final float KG_TO_LB 			= 2.2046225f;
		public static final float LB_TO_KG 			= 0.45359236f;
		public static final float OZ_TO_LB 			= 0.0625f;
		public static final float OZ_TO_G 			= 28.3495f;
		public static final float G_TO_OZ 			= 0.035274f;

		/**
		 * F_TO_C is 1 / C_TO_F rounded to float, so 1.8 × 0.5555556 comes to about 1.
		 * STANDARD_ZERO is kept apart from the scale factors, and a temperature conversion needs
		 * both, because a ratio alone cannot shift the zero point by 32.
		 */
		public static final float C_TO_F 			= 1.8f;
		public static final float F_TO_C 			= 0.5555556f;
		public static final float STANDARD_ZERO 	= 32f;

		/**
		 * Written as the sum 40 + 1, which the compiler folds into the constant 41.
		 */
		public static final int PREGNANCY_TO_BABY 	= 40 + 1;

		/**
		 * Upper limits stored as floats, with no unit recorded in this file. A caller comparing a
		 * value against them must know which unit that value is in.
		 */
		public static final float MAX_WATER 		= 500;
		public static final float MAX_WEIGHT 		= 1500;
		public static final float MAX_HEIGHT 		= 118;
	}

	/**
	 * Keys and codes for the preference file named by PREFERENCES_FILE. The string values are the
	 * names under which settings are stored, so changing one leaves earlier saved values under the
	 * old name unread.
	 */
	public interface preferenceData {
		/**
		 * Constants for preference variables
		 */
		static final String BBT_UNITS 				= "units_bbt";
		static final String DISTANCE_UNITS 			= "units_distance";
		static final String WEIGHT_UNITS 			= "units_weight";
		static final String WATER_UNITS 			= "units_water";
		static final String BLOOD_SUGAR_UNITS 		= "units_blood_sugar";
		static final String HEIGHT_UNITS 			= "units_height";
		static final String CARBS_UNITS 			= "units_carbs";

		static final String GENDER 					= "user_gender";
		static final String GENDER_MALE 			= "Male";
		static final String GENDER_FEMALE 			= "Female";

		static final String SETUP_DONE 				= "setup_done";
		static final String TERMS_AGREED 			= "terms_agreed";
		static final String GOAL_CALORIES 			= "goal_calories";
		static final String ACTIVITY_LEVEL 			= "activity_level";
		static final String THEME_PREFERENCE_KEY 	= "theme_preference_key";
		static final String LAST_PROMPT_TO_RATE_AT 	= "last_prompt_to_rate_at";
		static final String TARGET_DATE 			= "target_date";
		static final String DATA_SAVE_COUNT 		= "data_save_count";
		static final String PROMPT_TO_RATE 			= "prompt_to_rate";
		static final String PROMPT_GOAL_REACHED 	= "prompt_goal_reached";

		/**
		 * The birth date and the target date are each stored as three separate year, month and day
		 * entries, so a reader needs all three keys to rebuild either date.
		 */
		static final String DOB_YEAR 				= "dob_year";
		static final String DOB_MONTH 				= "dob_month";
		static final String DOB_DAY 				= "dob_day";
		static final String TARGET_DATE_YEAR 		= "target_date_year";
		static final String TARGET_DATE_MONTH 		= "target_date_month";
		static final String TARGET_DATE_DAY 		= "target_date_day";

		static final String WEIGHT_CHANGE_PER_WEEK 	= "weight_change_per_week";
		static final String REFERENCE_DATE 			= "reference_date";

		static final String WEIGHT_GOAL 			= "weight_goal";
		static final String DESIRED_WEIGHT 			= "desired_weight";
		/**
		 * Desired weight has one key for kilograms and one for pounds, as does current weight
		 * below. Each pair holds two independent entries, so writing one does not update the
		 * other.
		 */
		static final String DESIRED_WEIGHT_KG 		= "desired_weight_in_kg";
		static final String DESIRED_WEIGHT_LB 		= "desired_weight_in_lb";

		static final String USER_INPUT_BMR 			= "user_input_bmr";

		static final String WEIGHT_KG 				= "weight_in_kg";
		static final String WEIGHT_LB 				= "weight_in_lb";
		static final String HEIGHT_IN 				= "height_in_inches";
		static final String HEIGHT_CM 				= "height_in_cm";

		/**
		 * Three entries hold the last recorded step date and running totals. Their key strings are
		 * long and do not follow one spelling pattern, so use these constants rather than retyping
		 * the strings.
		 */
		static final String STEPS_LAST_RECORDED_DATE 								= "steps_last_recorded_date";
		static final String STEPS_LAST_RECORDED_ACCUMULATED_TOTAL 					= "steps_last_recorded_acccumulated_total";
		static final String STEPS_LAST_RECORDED_ACCUMULATED_TOTAL_FROM_PREVIOUS_DATE 	= "steps_last_recorded_accumulated_total_from_previous_date";

		/**
		 *  Constant for int values that represent unit defaults.
		 */
		static final String PREFERENCES_FILE 			= "mt_preferences";
		/**
		 * Unit codes are ints: INCHES is 1 and CM is 2 for length, LB is 11 and KG is 12 for
		 * weight. The two groups use different ranges, so a length code never equals a weight
		 * code.
		 */
		public static final int INCHES 					= 1;
		public static final int CM 						= 2;
		public static final String AVATAR_POSITION 		= "avatar_position";

		public static final int LB 						= 11;
		public static final int KG 						= 12;

	}

	/**
	 * Each product is computed as an int and then widened to long. The largest, 24 * 60 * 60 *
	 * 1000 = 86,400,000, is well under Integer.MAX_VALUE. A longer span such as 30 days,
	 * 2,592,000,000 ms, would overflow as an int unless one factor were written as a long, for
	 * example 1000L.
	 */
	public interface time {
		public final static long MILLISECONDS_IN_DAY 			= 24 * 60 * 60 * 1000;
		public final static long MILLISECONDS_IN_HOUR 			= 60 * 60 * 1000;
		public final static long MILLISECONDS_IN_MINUTE 		= 60 * 1000;
		public final static long MILLISECONDS_IN_FIVE_MINUTES 	= 5 * MILLISECONDS_IN_MINUTE;
		/**
		 * Not a compile-time constant: MTDateUtil computes it once, when this interface is
		 * initialised, which happens on the first read of this field rather than of the constants
		 * above. The value then stays fixed for the life of the process. An exception inside that
		 * call surfaces at that first read as an ExceptionInInitializerError.
		 */
		public final static long MEDTRONIC_DAILY_REMINDER_TIME 	= MTDateUtil.getSpecificTimeOfDayInMilliSeconds(19,0,0,0); // 7:00pm every day
	}

	/**
	 * Keys for intent extras and names of query-string parameters. TITLE, SUB_TITLE and MENU_ITEM
	 * share one declaration, but each is a separate public constant.
	 */
	public interface extras {
		public static final String TITLE = "title", SUB_TITLE = "sub_title", MENU_ITEM = "menu_item";
		public static final String URL_KEY = "url_key";
		public static final String APP_KEY = "app_key";
		public static final String ABOUT = "about";
		public static final String SECTION = "section";
		public static final String FIELD_NAME = "field_name";
		public static final String PER_PAGE = "per_page";
		
		// key words for server query strings
		public static final String USER_ID		= "user_id";
		public static final String PASSWORD		= "password";
		public static final String USER_NAME	= "username";
		public static final String VALUE		= "value";
		public static final String VALUE_GE		= "ge";
		public static final String VALUE_RENBENEX = "renbenex";
		public static final String DATE			= "date";
		public static final String NOTES		= "notes";
		/**
		 * REQUEST_CODE holds exercise_request_code and BG_RES_ID holds bg_res_id, so the key
		 * strings do not always repeat the constant names. Refer to the constant rather than
		 * guessing the string.
		 */
		public static final String REQUEST_CODE		= "exercise_request_code";
		public static final String TRANSIENT_EI_KEY	= "transient_exercise_item";
		public static final String EDIT_PREFERENCES = "edit_preferences";
		public static final String BG_RES_ID = "bg_res_id";
		public static final String SCROLL_TO_SECTION = "scroll_to_section";
		public static final String EXTRA_ICON_TAG 	= "icon_number";
		public static final String TRANSIENT_FOODS_KEY = "transient_foods";
		public static final String DATA_CHANGED = "data_changed";
		public static final String TRANSIENT_MEAL_KEY = "transient_meal";
		public static final String MEAL_ID = "meal_id";
		public static final String MEAL_TYPE = "meal_type";
		public static final String ADD_MORE_FOODS = "add_more_foods";
		public static final String MEALS_WITH_WHOM = "with_whom";
		public static final String MEALS_WHERE = "where";
		public static final String FOOD_BARCODE_ID = "product_id";
		public static final String FOOD_AMOUNT = "amount";
		public static final String FOOD_SERVING_ID = "serving_id";

		/**
		 * Nested one level deeper, these are reached as MTC.extras.seamless_auth. APP_ID here
		 * holds app_id, the same text as http.COOKIE_APP_ID but a separate constant.
		 */
		public interface seamless_auth {
			public static final String APP_ID		= "app_id";
			public static final String GUID			= "guid";
			public static final String CONSTELLERATION_USER	= "constelleration_user";
			public static final String ACCOUNT		= "account";
			public static final String PACKAGE_NAME = "package_name";
		}

	}

	/**
	 * Keys for app usage tracking
	 * */
	public interface app {
		/**
		 * Each holds the name of a stored entry. The two first-use keys are distinct names, so
		 * they are tracked independently.
		 */
		public static final String FIRST_USE 	= "first_use";
		public static final String FIRST_MIXPANEL_USE 	= "first_use_mixpanel";
		public static final String LOGGED_FIRST_USE		= "logged_first_use";
		public static final String APP_INSTALLATION_TIME = "app_installation_time";
		public static final String GENERATED_UUID		= "generated_uuid";
		public static final String USAGE_COUNT = "usage_count";
	}

	/**
	 * Identifiers of tracked fields and sections, as plain strings. Several values repeat:
	 * OTHER_ID and CHOICE_NONE both hold None, WEIGHT_ID equals userSyncJsonKeys.SK_WEIGHT, and
	 * each CHOICE_ value equals its CHOICE_*_ID twin, so an equality check works with either name.
	 */
	public interface dataDef {
		public static final String OTHER_ID = "None";
		public static final String OTHER = "Other";
		public static final String NOTE = "Note";
		public static final String MANAGE_DEVICE_ID = "Manage devices";
		public static final String QUICK_CALORIE_ID = "quick calorie entry";
		public static final String ACTIVITY_LEVEL_ID = "Activity level";
		public static final String GOAL_START_DATE_ID = "Goal start date";
		public static final String GOAL_END_DATE_ID = "Goal end date";
		public static final String WEIGHT_ID = "Weight";
		public static final String DATE_OF_BIRTH_ID = "Date of birth";
		public static final String HEIGHT_ID = "Height";
		public static final String GENDER_ID = "Gender";
		public static final String BLOOD_GLUCOSE_ID = "Blood glucose";
		public static final String BLOOD_PRESSURE_ID = "Blood Pressure";
		public static final String OPK_ID = "OPK";
		public static final String PERIOD_NOTES_ID = "PeriodNotes";
		public static final String BBT_ID = "BBT";
		public static final String WATER_ID = "Water";
		public static final String CARBS_ID = "Carbs";
		public static final String A1C_ID = "A1c";
		public static final String ESTIMATED_A1C_ID = "Estimated A1c";
		public static final String DIABETES_TYPE_ID = "Diabetes Type";
		public static final String INSULIN_ID = "Insulin";
		public static final String SLEEP_ID = "Sleep Session";
		public static final String BABY_WEIGHT_ID = "Baby's weight";
		public static final String DAILY_CALORIES_GOAL = "Daily calories";
		public static final String DAILY_STEPS_GOAL = "Goal Daily Steps";
		public static final String GOAL_WEIGHT_ID = "Goal Weight";
		public static final String MAINTAIN_WEIGHT_ID = "Maintain Weight";
		public static final String START_WEIGHT_ID = "Start Weight";
		public static final String MOOD_ID = "Mood";
		public static final String BLOOD_GLUCOSE_SCHEDULE_ID = "Blood Glucose Schedule";
		public static final String MISCARRIAGE_ID = "Miscarriage";
		public static final String CHILDBIRTH_ID = "Childbirth";
		public static final String BEFORE_BREAKFAST_ID = "Before breakfast";
		public static final String AFTER_BREAKFAST_ID = "After breakfast";
		public static final String BEFORE_LUNCH_ID = "Before lunch";
		public static final String AFTER_LUNCH_ID = "After lunch";
		public static final String BEFORE_DINNER_ID = "Before dinner";
		public static final String AFTER_DINNER_ID = "After dinner";
		public static final String BEFORE_SNACK_ID = "Before snack";
		public static final String AFTER_SNACK_ID = "After snack";
		public static final String BEDTIME_ID = "Bedtime";
		/**
		 * FASTING_ID and SERVER_FASTING_ID are different strings, so a value matched against one
		 * will not match the other.
		 */
		public static final String FASTING_ID = "Fasting";
		public static final String SERVER_FASTING_ID = "Blood Glucose Fasting";
		public static final String BEFORE_EXERCISE_ID = "Before exercise";
		public static final String AFTER_EXERCISE_ID = "After exercise";
		public static final String FLOW_ID = "Flow";
		public static final String CERVIX_POSITION_ID = "Cervix position";
		public static final String CERVIX_OPENING_ID = "Cervix opening";
		public static final String CERVIX_TEXTURE_ID = "Cervix texture";
		public static final String CERVICAL_MUCOUS_ID = "Cervical mucous";
		public static final String OVULATION_DAY_ID = "Ovulation day";
		public static final String DEVICE_FLOOR_ID = "Floors";
		public static final String DEVICE_ACTIVE_SECOND_ID = "Active Seconds";
		public static final String DEVICE_TOTAL_DISTANCE_ID = "Total Distance";
		public static final String DEVICE_TOTAL_STEPS_ID = "Total Steps";

		public static final String BLURRED_VISION = "Blurred vision";
		public static final String NUMBNESS_TINGLING = "Numbness/tingling";
		public static final String FOOT_EXAM = "Foot exam";
		public static final String EYE_EXAM = "Eye exam";

		public static final String CHOICE_TRUE = "True";
		public static final String CHOICE_FALSE = "False";
		public static final String CHOICE_NONE = "None";

		public static final String CHOICE_TRUE_ID = "True";
		public static final String CHOICE_FALSE_ID = "False";
		public static final String CHOICE_NONE_ID = "None";

		/**
		 * Both values end with a 2, and a comparison must include it.
		 */
		public static final String CALF_RAISE_ID = "Calf-raises2";
		public static final String CALVES = "Calves2";
		
		public static final String TREATMENT = "Treatment";
		public static final String HUMALOG = "Humalog";
		public static final String JANUVIA = "Januvia";
		
		public static final String GENERIC_EXERCISE = "Generic Exercise";
		
		// backend ids
		public static final String SECTION_EVENTS = "Events";
		public static final String SECTION_EXERCISES = "Exercises";
		public static final String SECTION_SYMPTOMS = "Symptoms";
		public static final String SECTION_BABY_INFO = "Baby Info";
		public static final String SECTION_TREATMENTS = "Treatments";
		/**
		 * MEAL_SECTION_ID is Meals and MEAL_ID below is Meal. The two differ only by the final s.
		 */
		public static final String MEAL_SECTION_ID = "Meals";
		public static final String DIABETES_HYPO_ID = "Goal Hypo Glucose Level";
		public static final String DIABETES_HYPER_ID = "Goal Hyper Glucose Level";
		public static final String MEAL_ID = "Meal";
		
		/**
		 * GENDER_MALE and GENDER_FEMALE here equal preferenceData.GENDER_MALE and GENDER_FEMALE,
		 * and FLOW_NONE equals the other None strings in this file.
		 */
		public interface values {
			public static final String GENDER_MALE = "Male";
			public static final String GENDER_FEMALE = "Female";
			
			public static final String ACTIVITY_LEVEL_EXTREMELY_ACTIVE = "Extremely Active";
			public static final String ACTIVITY_LEVEL_VERY_ACTIVE = "Very Active";
			public static final String ACTIVITY_LEVEL_MODERATELY_ACTIVE = "Moderately Active";
			public static final String ACTIVITY_LEVEL_LIGHTLY_ACTIVE = "Lightly Active";
			public static final String ACTIVITY_LEVEL_SEDENTARY = "Sedentary";
			
			public static final String FLOW_HEAVY = "Heavy";
			public static final String FLOW_MEDIUM = "Medium";
			public static final String FLOW_LIGHT = "Light";
			public static final String FLOW_SPOTTING = "Spotting";
			public static final String FLOW_NONE = "None";

		}
		
		/**
		 * The array lists the seven type strings in the order of their numbered constants, so
		 * index 0 is Type 1 and index 6 is None. Any code that stores an index relies on this
		 * order.
		 */
		public interface diabetes_type_values {
			public static final String DIABETES_TYPE_1 = "Type 1";
			public static final String DIABETES_TYPE_2 = "Type 2";
			public static final String DIABETES_TYPE_3 = "Gestational";
			public static final String DIABETES_TYPE_4 = "Prediabetes";
			public static final String DIABETES_TYPE_5 = "LADA";
			public static final String DIABETES_TYPE_6 = "Other";
			public static final String DIABETES_TYPE_7 = "None";
			
			/**
			 * The array reference is final, as every interface field is, but its elements are not,
			 * so a write into the array is seen by every reader.
			 */
			static final String[] DIABETES_TYPES = {DIABETES_TYPE_1, DIABETES_TYPE_2
				,DIABETES_TYPE_3, DIABETES_TYPE_4, DIABETES_TYPE_5, DIABETES_TYPE_6, DIABETES_TYPE_7};
		}
		
		/**
		 * insulin_values and med_insulin_values both define INSULIN_TYPE_1 to INSULIN_TYPE_3 and
		 * INSULIN_TYPES with different strings. A reference must name its interface to get the
		 * intended list: five entries here, three in the other.
		 */
		public interface insulin_values {
			public static final String INSULIN_TYPE_1 = "Rapid-acting";
			public static final String INSULIN_TYPE_2 = "Short-acting";
			public static final String INSULIN_TYPE_3 = "Intermediate-acting";
			public static final String INSULIN_TYPE_4 = "Long-acting";
			public static final String INSULIN_TYPE_5 = "Mix";
			
			static final String[] INSULIN_TYPES = {INSULIN_TYPE_1, INSULIN_TYPE_2
				,INSULIN_TYPE_3, INSULIN_TYPE_4, INSULIN_TYPE_5};
		}
		
		public interface med_insulin_values {
			public static final String INSULIN_TYPE_1 = "Short/Rapid Acting";
			public static final String INSULIN_TYPE_2 = "Long Acting";
			public static final String INSULIN_TYPE_3 = "Pre-Mix";
			
			static final String[] INSULIN_TYPES = {INSULIN_TYPE_1, INSULIN_TYPE_2
				,INSULIN_TYPE_3};
		}

		public interface insulin_brand {
			public static final String INSULIN_BRAND_1 = "Humalog";
			public static final String INSULIN_BRAND_2 = "Humulin";
			public static final String INSULIN_BRAND_3 = "Lantus";
			public static final String INSULIN_BRAND_4 = "Levemir";
			public static final String INSULIN_BRAND_5 = "Novolin";
			public static final String INSULIN_BRAND_6 = "Novolog";

			/**
			 * Six entries, in the order of the numbered constants.
			 */
			static final String[] INSULIN_BRAND = {INSULIN_BRAND_1, INSULIN_BRAND_2
					,INSULIN_BRAND_3, INSULIN_BRAND_4, INSULIN_BRAND_5,INSULIN_BRAND_6};
		}

		public interface med_exe_intensity_values {
			public static final String INTENSITY_TYPE_1 = "Light";
			public static final String INTENSITY_TYPE_2 = "Moderate";
			public static final String INTENSITY_TYPE_3 = "Intense";

			/**
			 * The trailing comma in the initializer is legal Java and adds no element, so the
			 * array has three entries.
			 */
			static final String[] INTENSITY_TYPE = {INTENSITY_TYPE_1, INTENSITY_TYPE_2
					,INTENSITY_TYPE_3,};
		}

	}
	
	/**
	 * EASY_CARBS holds four levels in rising order, with NONE at index 0 and HIGH at index 3.
	 */
	public interface bloodSugar {
		static final String BLOOD_SUGAR 			= "Blood Sugar";
		static final String NONE 					= "None";
		static final String CARBS 					= "Carbs";
		static final String LOW 					= "Low";
		static final String MEDIUM 					= "Medium";
		static final String HIGH 					= "High";

		final static String[] EASY_CARBS 			= { NONE, LOW, MEDIUM, HIGH };

		/**
		 * Entry limits as ints for each unit. Converted with units.MGDL_TO_MMOLL, 600 mg/dL is
		 * about 33.3 mmol/L and 20 mg/dL about 1.1, so the mmol bounds 2 and 33 are near the mg/dL
		 * bounds but not exact conversions of them.
		 */
		static final int MMOL_MIN 					= 2;
		static final int MMOL_MAX 					= 33;
		static final int MG_MIN 					= 20;
		static final int MG_MAX 					= 600;
	}

	/**
	 * Constants for base nutrient guidelines
	 */
	public interface nutrients {
		/**
		 * Reference amounts stored as doubles, one per nutrient, with no unit recorded alongside
		 * them.
		 */
		static final double DRI_CHLORIDE 			= 3.4;
		static final double DRI_CHROMIUM 			= 120.0;
		static final double DRI_PANTOTHENIC_ACID 	= 10.0;
		static final double DRI_BIOTIN 				= 300.0;
		static final double DRI_MANGANESE 			= 2.0;
		static final double DRI_VITAMIN_E 			= 20.0;
		static final double DRI_THIAMIN 			= 1.5;
		static final double DRI_RIBOFLAVIN 			= 1.7;
		static final double DRI_VITAMIN_A 			= 5000.0;
		static final double DRI_IRON 				= 18.0;
		static final double DRI_NIACIN 				= 20.0;
		static final double DRI_FOLATE 				= 400.0;
		static final double DRI_VITAMIN_B12 		= 6.0;
		static final double DRI_VITAMIN_B6 			= 2.0;
		static final double DRI_VITAMIN_C 			= 60.0;
		static final double DRI_SODIUM 				= 2400.0;
		static final double DRI_POTASSIUM 			= 3500.0;
		static final double DRI_PHOSPHORUS 			= 1000.0;
		static final double DRI_IODINE 				= 150.0;
		static final double DRI_ZINC 				= 15.0;
		static final double DRI_COPPER 				= 2.0;
		static final double DRI_MOLYBDENUM 			= 75.0;
		static final double DRI_SELENIUM 			= 70.0;
		static final double DRI_CALCIUM 			= 1000.0;
		static final double DRI_VITAMIN_D 			= 400.0;
		static final double DRI_MAGNESIUM 			= 400.0;
		static final double DRI_VITAMIN_K 			= 80.0;
		static final double DRI_MACRO_NUTRIENTS 	= 25.0;
	}

	/**
	 * An int status code, separate from the 151 to 158 codes mapped in defaultServerResponse.
	 */
	public interface statusCode {
		public static final int ANONYMOUS_USER_DISABLED 	= 2001;
	}

	/**
	 * Patterns use java.text date pattern letters, where MM is the month and mm the minute, and HH
	 * runs from 0 to 23 while h runs from 1 to 12. TIME_AM_PM_FORMAT renders 19:05 as 7:05 PM in
	 * an English locale, while FORMAT_SYNC_DATE_TIME renders the same time as 19:05:00 after the
	 * date.
	 */
	public interface format {
		static final String DATE_SUMMARY_FORMAT = "MMMM dd, yyyy";
		static final String DATE_SPACE_FORMAT_LONG = "EEEE MMM d, yyyy";
		static final String DATE_SLASH_FORMAT_LONG = "EEE, MM/dd/yyyy";
		static final String TIME_AM_PM_FORMAT 	= "h:mm aa";

		static final String SLASH_M_D 			= "M/d";
		static final String EEE_c_MMM_d 		= "EEE, MMM d";
		static final String SLASH_M_D_YY 		= "M/d/yy";

		static final String FORMAT_SYNC_DATE_ONLY 	= "yyyy-MM-dd";
		static final String FORMAT_SYNC_DATE_TIME 	= "yyyy-MM-dd HH:mm:ss";
		/**
		 * FORMAT_COUNTRY and FORMAT_LANGUAGE are the two parts of an English, United States
		 * java.util.Locale. UTF_8 is a charset name string, not a Charset object.
		 */
		static final String FORMAT_COUNTRY 			= "US";
		static final String FORMAT_LANGUAGE 		= "en";
		public static final String UTF_8 			= "UTF-8";
	}

	/**
	 * HTTP header field names compare case-insensitively, so X-MH-APP-ID and x-mh-app-id name the
	 * same header. Cookie names are compared exactly.
	 */
	public interface http {
		public static final String CURRENT_TIME = "X-CURRENT-TIME";
		public static final String UTC_OFFSET 	= "MH-UTC-OFFSET";

		public static final String USER_AGENT 	= "User-Agent";

		public static final String APP_ID 		= "X-MH-APP-ID";

		public static final String COOKIE_DEVICE_ID = "guid";
		public static final String COOKIE_LOCALE_ID = "locale";
		public static final String COOKIE_APP_ID = "app_id";
		public static final String DEVICE_ID = "device_id";

	}

	/**
	 * These hold the same text as the platform's Manifest.permission names, kept here as literals.
	 * A permission request needs the exact string.
	 */
	public interface permissionCodes {
		public static final String write_external 	= "android.permission.WRITE_EXTERNAL_STORAGE";
		public static final String read_external 	= "android.permission.READ_EXTERNAL_STORAGE";
		public static final String camera 			= "android.permission.CAMERA";
		public static final String internet 		= "android.permission.INTERNET";
		public static final String network 			= "android.permission.ACCESS_NETWORK_STATE";
		public static final String call 			= "android.permission.CALL_PHONE";
		public static final String boot 			= "android.permission.RECEIVE_BOOT_COMPLETED";
	}

	public interface featureCodes {
		public static final String estimate_carb = "carb_estimate";
		public static final String feature_tip 	 = "tips";
	}

	public interface images {
		public static final String DEFAULT_ACTIVITY_BACKGROUND_DRAWABLE 	= "bg_default_activities";
	}

	/**
	 * Names for a second SQLite file, separate from db.DB_NAME, with a foods table and its
	 * columns. FOOD_RENBENEX_ID holds the same renbenex_id text as db.MT_RENBENEX_ID.
	 */
	public interface postHapiData {
		public final static String DIET_DIARY_DB 			= "my_diet_diary.sqlite";
		public final static String TABLE_FOODS 				= "foods";
		public final static String FOOD_RENBENEX_ID 			= "renbenex_id";
		public final static String FOOD_SERVING_ID 			= "serving_id";
		public final static String FOOD_JSON 				= "food";
		public final static String FOOD_NAME 				= "name";
		public final static String FOOD_AMOUNT 				= "amount";
		public final static String ACCESS_COUNT 			= "access_count";
		public final static String LAST_ACCESSED_TIME 		= "last_accessed_time";
		public final static String CREATED_AT 				= "created_at";
		public final static String UPDATED_AT 				= "updated_at";
		public static final String DATE 					= "date";
	}

	public interface branchIoKey {
		/**
		 * An int hex literal widened to long. Its top hex digit is below 8, so the value is
		 * positive and widens without sign extension.
		 */
		public static final long MASK 							= 0x50C16390;
		public static final String DUE_DATE_KEY 				= "renbenex_value_1";
	}

	public interface analytics {
		public static final String SENT_DUE_DATE 				= "sent_due_date";
		public static final String TN_SharePreference_Prefix 	= "TN_";
		public static final String PASS							= "Pass";
		public static final String FAIL							= "Fail";
		public static final String RESUME						= "Resume";

		/**
		 * These keys mix naming styles, including spaces and capitals as in user diabetes type and
		 * Partner Name. Analytics keys match by exact text, so they must be kept as written.
		 */
		public interface super_property_keys {
			public static final String RENBENEX_DISTINCT_ID_KEY 			= "RenbenexDistinctID";
			public static final String CURRENT_RENBENEX_USER_ID_KEY 		= "CurrentRenbenexUserID";
			public static final String GENDER_KEY 						= "gender";
			public static final String AGE_KEY							= "age";
			public static final String DIABETES_TYPE_KEY 				= "user diabetes type";
			public static final String BG_SCHEDULE_KEY 					= "BG_Schedule";
			public static final String CARB_BUDGET_KEY 					= "carbBudget"; //meal budget
			public static final String PLATFORM_KEY 					= "Platform";
			public static final String PARTNER_NAME_KEY 				= "Partner Name";
			public static final String AB_TEST_CARB_ESTIMATE_KEY 		= "ABtestCarbEstimate";
			public static final String NUM_APP_OPENS_LIFE_TIME_KEY 		= "numAppOpenLifeTime";
			public static final String NUM_APP_OPEN_THIS_MONTH_KEY 		= "numAppOpenThisMonth";
			public static final String TOTAL_BG_REMINDERS_KEY 			= "Total_BG_Reminders";
			public static final String TRACKING_EXERCISE_MIN_KEY 		= "TrackingExerciseMinutes";
			public static final String STEPS_GOAL_NOTIF_ENABLED_KEY 	= "StepsGoalNotificationEnabled";
			public static final String USER_TREATMENT_TYPE_KEY 			= "UserTreatmentType";
			public static final String DATE_OF_LAST_LAUNCH_KEY 			= "dateOfLastLaunch";
			public static final String DATE_OF_FIRST_LAUNCH_KEY 		= "dateOfFirstLaunch"; // dateOfInstallation
			public static final String CARB_ENTRY_PREF_KEY 				= "CarbEntryPreference"; //Meal Entry
		}

		public interface mixpanel {
			public interface tab_bar_module_names {
				public static final String TAB_BAR_HOME = "Home";
				public static final String TAB_BAR_LOG_BOOK = "Logbook";
				public static final String TAB_BAR_PROGRESS = "Progress";
				public static final String TAB_BAR_REPORT = "Report";
				public static final String TAB_BAR_MORE = "More";

				/**
				 * Built once, when the enclosing interface is initialised. The field is final, but
				 * the HashSet stays mutable, so an add or remove changes it for every reader.
				 * contains is case-sensitive, so home does not match Home.
				 */
				public static final HashSet<String> SUPPORTED_NAMES = new HashSet<String>(Arrays.asList( TAB_BAR_HOME, TAB_BAR_LOG_BOOK
							, TAB_BAR_PROGRESS, TAB_BAR_REPORT
							, TAB_BAR_MORE));

			}

			/**
			 * Each tab has three keys, for the lifetime count, this month's count and the date of
			 * the last increment. They follow the pattern numCard_TabBar plus the tab name from
			 * SUPPORTED_NAMES plus a suffix, for example numCard_TabBarLogbook_ThisMonth.
			 */
			public interface tab_bar_num_card_keys {
				public static final String TAB_BAR_HOME_NUM_CARD_LIFE_TIME 				= "numCard_TabBarHome_LifeTime";
				public static final String TAB_BAR_HOME_NUM_CARD_THIS_MONTH 				= "numCard_TabBarHome_ThisMonth";
				public static final String TAB_BAR_HOME_NUM_CARD_LAST_INCREMENTED_DATE 		= "numCard_TabBarHome_LastIncrementedDate";

				public static final String TAB_BAR_LOG_BOOK_NUM_CARD_LIFE_TIME 				= "numCard_TabBarLogbook_LifeTime";
				public static final String TAB_BAR_LOG_BOOK_NUM_CARD_THIS_MONTH 			= "numCard_TabBarLogbook_ThisMonth";
				public static final String TAB_BAR_LOG_BOOK_NUM_CARD_LAST_INCREMENTED_DATE 	= "numCard_TabBarLogbook_LastIncrementedDate";

				public static final String TAB_BAR_PROGRESS_NUM_CARD_LIFE_TIME 				= "numCard_TabBarProgress_LifeTime";
				public static final String TAB_BAR_PROGRESS_NUM_CARD_THIS_MONTH 			= "numCard_TabBarProgress_ThisMonth";
				public static final String TAB_BAR_PROGRESS_NUM_CARD_LAST_INCREMENTED_DATE 	= "numCard_TabBarProgress_LastIncrementedDate";

				public static final String TAB_BAR_REPORT_NUM_CARD_LIFE_TIME 				= "numCard_TabBarReport_LifeTime";
				public static final String TAB_BAR_REPORT_NUM_CARD_THIS_MONTH 				= "numCard_TabBarReport_ThisMonth";
				public static final String TAB_BAR_REPORT_NUM_CARD_LAST_INCREMENTED_DATE 	= "numCard_TabBarReport_LastIncrementedDate";

				public static final String TAB_BAR_MORE_NUM_CARD_LIFE_TIME 					= "numCard_TabBarMore_LifeTime";
				public static final String TAB_BAR_MORE_NUM_CARD_THIS_MONTH 				= "numCard_TabBarMore_ThisMonth";
				public static final String TAB_BAR_MORE_NUM_CARD_LAST_INCREMENTED_DATE 		= "numCard_TabBarMore_LastIncrementedDate";
			}

			/**
			 * Uses the same three-part lifetime, this-month and last-incremented pattern as the
			 * tab keys, plus one entry for the previous weight.
			 */
			public interface weight_keys {
				public static final String WEIGHT_LIFE_TIME 				= "weight_LifeTime";
				public static final String WEIGHT_THIS_MONTH 				= "weight_ThisMonth";
				public static final String WEIGHT_LAST_INCREMENTED_DATE 	= "weight_LastIncrementedDate";
				public static final String WEIGHT_PREVIOUS 					= "weight_previous";
			}

			public interface treatment_meds_keys {
				public static final String TREATMENT_MEDS_TOTAL_DATA 					= "treatment_meds_total_data";
				public static final String TREATMENT_MEDS_TOTAL_DATA_THIS_MONTH 		= "treatment_meds_total_data_this_month";
				public static final String TREATMENT_MEDS_LAST_INCREMENTED_DATE 		= "treatment_meds_last_incremented_date";
			}
		}

		public interface ga {
			/**
			 * The unsuffixed constants hold strings ending in v2, and the _V2 constants hold
			 * strings ending in v3. Matching is done on the string, so go by the value rather than
			 * the constant name.
			 */
			public interface encryption {
				public static final String MIGRATION_CATEGORY = "Encryption_Migration_Attempt_v2";
				public static final String MIGRATION_TIME = "Encryption_Migration_Time_v2";
				public static final String MIGRATION_FIX = "Encryption_Migration_Fix";

				public static final String MIGRATION_CATEGORY_V2 = "Encryption_Migration_Attempt_v3";
				public static final String MIGRATION_TIME_V2 = "Encryption_Migration_Time_v3";
			}
		}
	}

	public interface brandingKeys {

		public static final String AB_BACKGROUND 				= "action_bar_background";
		public static final String AB_LEFT_LOGO 				= "action_bar_left_logo";
		public static final String AB_RIGHT_LOGO 				= "action_bar_right_logo";
		public static final String AB_TITLE_TEXT_COLOR			= "action_bar_title_text_color";
		public static final String NAV_BAR_LOGO 				= "nav_bar_logo";
		public static final String NAV_BAR_TEXT_COLOR 			= "nav_bar_list_text_color";

		/**
		 * Equals AB_BACKGROUND, so both look up the same branding entry. As a compile-time
		 * constant it is copied into each class that reads it, so a change here takes effect only
		 * in classes rebuilt afterwards.
		 */
		public static final String AB_NAV_DRAWER_ICON = AB_BACKGROUND; // change this to new key when needed

	}

	public interface mealSize {
		static final String NONE = "None";
		static final String SMALL = "Small";
		static final String MEDIUM = "Medium";
		static final String LARGE = "Large";

		/**
		 * Four sizes in rising order, with NONE at index 0.
		 */
		final static String[] MEAL_SIZE = { NONE, SMALL, MEDIUM, LARGE };

	}

	public interface MyMeds {
		public static final String POP_MED_1 = "Metaformin";
		public static final String POP_MED_2 = "Amaryl";
		public static final String POP_MED_3 = "Januvia";
		public static final String myMed = "My Med";
		public static final String otherMed = "Other";
		/**
		 * POP_MEDS holds only the three numbered entries. myMed and otherMed are separate
		 * constants and are not in the array.
		 */
		final static String[] POP_MEDS = { POP_MED_1, POP_MED_2, POP_MED_3};

	}

	public interface debug {
		/**
		 * Both flags are compile-time false, so code guarded by if (HAPITRACKER) or if
		 * (SHOW_EXCEPTION_TRACE) does not run. Java allows such constant conditions, and turning a
		 * flag on takes effect only in classes rebuilt after the change.
		 */
		public static final boolean HAPITRACKER = false;

		public static final boolean SHOW_EXCEPTION_TRACE = false;

	};

	/**
	 * The five int request codes all differ, so a result can be matched to its request. A new code
	 * must not reuse any of these values.
	 */
	public interface requestCode {
		public static final int LOGIN				= 1000;
		public static final int SIGNUP				= 1001;
		public static final int ACCOUNT				= 1002;
		public static final int SCAN_BARCODE		= 1051;
		public static final int CREATE_FOOD_WITH_BARCODE_ID	= 1052;
	}

	public interface intentNames {
		public static final String NOTIFICATION				= "notification";
	}

	public interface intentExtras {

		public static final String TAB_DEFAULT_MODULE_ID 				= "tab_default_module_id";
		public static final String TAB_MODULES_SIZE 				= "tab_module_size";
	}

	/**
	 * The extra keys mix lower-case and upper-case strings, for example extra_notification_type
	 * beside EXTRA_NOTIFICATION_TITLE. Extras match by exact key, so writer and reader must use
	 * the same constant.
	 */
	public interface notification {
		public static final String EXTRA_NOTIFICATION_TYPE			= "extra_notification_type";
		public static final String EXTRA_NOTIFICATION_TITLE			= "EXTRA_NOTIFICATION_TITLE";
		public static final String EXTRA_NOTIFICATION_MESSAGE		= "EXTRA_NOTIFICATION_MESSAGE";
		public static final String EXTRA_NOTIFICATION_ACTION		= "notification_action";
		public static final String EXTRA_NOTIFICATION_ACTION_SUFFIX			= "extra_notification_action_suffix";
		public static final String EXTRA_NOTIFICATION_MODULE		= "extra_notification_module";
		public static final String EXTRA_NOTIFICATION_ID			= "EXTRA_NOTIFICATION_ID";
		public static final String EXTRA_NOTIFICATION_TIME			= "notification_time";
		public static final String EXTRA_NOTIFICATION_SMALL_ICON	= "notification_small_icon";
        public static final String EXTRA_NOTIFICATION_LARGE_ICON = "notification_large_icon";
		/**
		 * This is a suffix string ending in _notification_message, not a complete key on its own.
		 */
		public static final String NOTIFICATION_MESSAGE_FOR_NOTIFICATION_MODEL_POSTFIX	= "_notification_message";
		public static final String EXTRA_TRACKER_EVENT_NAME	    = "extra_tracker_event_name";
		public static final String EXTRA_TRACKER_EVENT_SECOND_PROPERTY = "extra_tracker_event_second_property";
		public static final String NOTIFICATION_PREFERENCE_NAME    = "notification_preference_name";

		public static final String page_view					= "page_view_notification";
		
		/**
		 * Two distinct int ids, 100 and 101, so neither collides with the other.
		 */
		public static final int SENSOR_STEP_COUNTER_ID			= 100;
		public static final int SENSOR_STEP_COUNTER_MIDNIGHT_RESET			= 101;
	}

}
