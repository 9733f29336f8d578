/*
 * Gathers the app's shared constants into one class of nested interfaces and classes: database and
 * sync key names, preference and account keys, JSON field names, intent extras, request and
 * notification codes, and content-provider parts. Only three members do work. symptom_url is
 * filled once by the static block when C is first initialised, and url and path build strings
 * afresh on each call from RenbeNex.getServerURL() and MTValues.getPackageName(). Everything else
 * is a constant read by qualified name, so no call order is needed. Several string values repeat
 * under different nested types (for example "date", "_id", "updated_at"), so the types separate
 * names, not values.
 */
package org.renbenex.iamexpecting;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.util.MTValues;

/**
 * Holds no instance state; every member is static or an interface constant, so callers reach
 * values as C.data.DB_NAME and the like.
 */
public class C {
	
	/**
	 * final fixes only the reference: the raw HashMap stays mutable and unsynchronised, so any
	 * caller can add or replace entries, and nothing here copies it.
	 */
	public static final HashMap symptom_url = new HashMap();
	
	/**
	 * Runs once, when class C is initialised, so the map is full before any code can read
	 * symptom_url; lookups before that point cannot happen.
	 */
	static
	{
		// Keys are matched by exact, case-sensitive String.equals, so "fatigue" or "Fatigue "
		// misses and get() returns null; a caller must handle null for any symptom not listed
		// here.
		symptom_url.put("Fatigue", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-fatigue/1094" );
		symptom_url.put("Nausea", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-nausea/1087" );
		symptom_url.put("Bloating", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-bloating/1095" );
		symptom_url.put("Breast tenderness", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-breast-tenderness/1096" );
		symptom_url.put("Food cravings", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-food-cravings/1097" );
		symptom_url.put("Acid reflux", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-acid-reflux/1098" );
		symptom_url.put("Back pain", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-backpain/1099" );
		symptom_url.put("BP increase", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-bp-increase/1100" );
		symptom_url.put("Cervical thinning", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-cervical-thinning/1101" );
		symptom_url.put("Constipation", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-constipation/1102" );
		symptom_url.put("Contractions", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-contractions/1103" );
		// "Cramps" and "Leg cramps" are separate keys; a lookup for one never returns the other's
		// page.
		symptom_url.put("Cramps", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-cramps/1104" );
		symptom_url.put("Diarrhea", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-diarrhea/1105" );
		symptom_url.put("Dizziness", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-dizziness/1106" );
		symptom_url.put("Fainting", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-fainting/1107" );
		symptom_url.put("Food aversion", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-foodaversion/1108" );
		symptom_url.put("Headache", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-headache/1109" );
		symptom_url.put("Heartburn", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-heartburn/1111" );
		symptom_url.put("Hemorrhoids", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-hemorrhoids/1113" );
		symptom_url.put("Indigestion", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-indigestion/1114" );
		symptom_url.put("Itching", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-itching/1115" );
		symptom_url.put("Leg cramps", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-legcramps/1116" );
		symptom_url.put("Morning sickness", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-morning-sickness/1117" );
		symptom_url.put("Nasal congestion", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-nasalcongestion/1118" );
		symptom_url.put("Nipple soreness", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-nipple-soreness/1119" );
		symptom_url.put("Nosebleed", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-nosebleed/1120" );
		// The slash is part of the key text, so the caller must pass "Numbness/tingling" exactly,
		// not either word alone.
		symptom_url.put("Numbness/tingling", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-numbness-tingling/1121" );
		symptom_url.put("Spotting", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-spotting/1122" );
		symptom_url.put("Stretch marks", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-stretch-marks/1123" );
		symptom_url.put("Swelling", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-swelling/1124" );
		symptom_url.put("Urination", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-urination/1125" );
		symptom_url.put("Vaginal bleeding", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-vaginalbleeding/1126" );
		symptom_url.put("Varicose veins", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-varicose-veins/1127" );
		symptom_url.put("Vomiting", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-vomiting/1128" );
		symptom_url.put("Acne", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-acne/1129" );
		symptom_url.put("Mood swings", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-mood-swings/1130" );
		// The block inserts 37 distinct keys, so the map ends with 37 entries; HashMap iteration
		// order does not follow this insertion order, so code that lists symptoms from keySet()
		// gets no fixed order.
		symptom_url.put("Rib pain", "http://apps.pregnancy-guide.example/pregnancy-health/pages/ie-symptoms-ribpain/1131" );
	}

	/**
	 * Interface fields are implicitly public static final, so the modifiers here change nothing;
	 * the strings name database file, table and column or key names.
	 */
	public interface data {
		
		/**
		 * "_id" is the column name Android cursor adapters require for row ids, and provider._ID
		 * holds the same value.
		 */
		public static final String _ID = "_id";
		/**
		 * Used as a file name, so renaming it points at a different file and leaves rows in the
		 * old one unread.
		 */
		public static final String DB_NAME = "renbenex_i_am_expecting.db";
        public static final String TABLE_KEY_VALUE_DAY_DATA = "KeyValueDayData";
		/**
		 * DATE and DD_DATE hold the same string, so either names the same column.
		 */
		public static final String DATE = "date";
		
		public static final String TABLE_SYNC_TRAC = "sync_tracker";
		
        /**
         * These keys each hold one timestamp per data kind, with SYNC_LAST_SYNC_ALL covering every
         * kind at once.
         */
        public static final String SYNC_LAST_SYNC_TIME = "last_sync_time";
        public static final String SYNC_LAST_SYNC_SYMPTOMS = "last_sync_symptoms";
        public static final String SYNC_LAST_SYNC_TREATMENTS = "last_sync_treatments";
        public static final String SYNC_LAST_SYNC_DOCTOR_APPOINTMENTS = "last_sync_doc_appointments";
        public static final String SYNC_LAST_SYNC_EVENTS = "last_sync_events";
        public static final String SYNC_LAST_SYNC_NOTES = "last_sync_notes";
        public static final String SYNC_LAST_SYNC_ALL = "last_sync_all";
		
		public static final String STATUS_OLD_DB_VERSION = "status_old_db_version";
		public static final String STATUS_MIGRATION_HAPI = "migration_hapi";
        
        /**
         * Its value "month_year_timestamp" names one key that combines month and year.
         */
        public static final String SYNC_MONTH_YEAR = "month_year_timestamp";
		
		// DAY DATA
		public static final String DD_DATE = "date";
		public static final String DD_BABY_INFO = "baby_info";
		public static final String DD_SYMPTOMS = "symptoms";
		public static final String DD_TREATMENTS = "treatments";
		public static final String DD_DOCTOR_APPOINTMENT = "doctor_appointment";
		public static final String DD_EVENTS = "events";
		public static final String DD_NOTES = "note";
		public static final String DD_WEIGHT = "weight";
		/**
		 * Three different update-time names exist here: DD_LAST_UPDATE_TIME, UPDATED_AT and
		 * LAST_UPDATED_TIME; each maps to a different string, so they are not interchangeable.
		 */
		public static final String DD_LAST_UPDATE_TIME = "last_update_timestamp";
		public static final String UPDATED_AT = "updated_at";
		public static final String LAST_UPDATED_TIME = "last_updated_time";
		
		// WEEKLY SYMPTOMS
		public static final String WS_INITIALIZED = "weekly_symptoms_initialized";
		/**
		 * One row per week and symptom id, with percent as its value; WS_INITIALIZED is a separate
		 * flag key.
		 */
		public static final String WS_WEEK = "week";
		public static final String WS_SYMPTOM_ID = "symptom_id";
		public static final String WS_PERCENT = "percent";
	}
	
	public interface units {
		/**
		 * A bare number with no unit attached here, so whether it bounds pounds or kilograms
		 * depends on the code that compares against it.
		 */
		public static final double MAX_WEIGHT = 1500;
	}
	
	/**
	 * Every getter reads RenbeNex.getServerURL() again on each call; nothing is cached here. Each
	 * path starts with "/", so a base URL ending in a slash would produce a double slash.
	 */
	public static final class url {
		
		/**
		 * A fixed full address, not built from the server base, so changing the server URL does
		 * not move it.
		 */
		public static final String URL_ECOMMERCE_AMAZON = "http://astore.amazon.com/YOUR_ASSOCIATE_TAG";
		
		/**
		 * Returns a complete address ending in a .json file name; unlike the weekly getters below,
		 * nothing needs to be appended.
		 */
		public static String getHomeBgJsonUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/resources/mobile-apps/ie/background/background_image.json");
		    return sb.toString();
		}
		
		/**
		 * Returns only a prefix ending in "week_", not a complete address; the caller must append
		 * the week value and any suffix itself.
		 */
		public static String getPregnancyWeeklyUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/resources/mobile-apps/ie/pregnancy_data/week_");
		    return sb.toString();
		}
		
		/**
		 * Same prefix form as getPregnancyWeeklyUrl, but with "baby_week_", so the two differ only
		 * in that last segment.
		 */
		public static String getBabyWeeklyUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/resources/mobile-apps/ie/pregnancy_data/baby_week_");
		    return sb.toString();
		}
		
		/**
		 * Prefix ending in "week_" under a different folder than getPregnancyWeeklyUrl; callers
		 * append the week the same way.
		 */
		public static String getSymptomWeeklyUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/resources/mobile-apps/ie/symptoms_data/week_");
		    return sb.toString();
		}
		
		/**
		 * The query string is already present, so a caller adding parameters must join them with
		 * "&", not "?".
		 */
		public static String getForumsHomescreenUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/forums/Pregnancy-Social/show/1541.json?recent_activity=true");
		    return sb.toString();
		}
		
		/**
		 * Same form as getForumsHomescreenUrl: a fixed forum path plus "recent_activity=true",
		 * differing only in the forum segment and number.
		 */
		public static String getForumsParentingStageUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/forums/First-Time-Parents-with-0-6-Month-Old-Baby-/show/1039.json?recent_activity=true");
		    return sb.toString();
		}

		public static String getForumsParentingUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/forums/Parenting-Babies-Newborn-to-1-year/show/1851.json?recent_activity=true");
		    return sb.toString();
		}

		public static String getForumsPPDUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/forums/Postpartum-Depression-PPD/show/309.json?recent_activity=true");
		    return sb.toString();
		}
		
		/**
		 * Ends with a slash, so the caller appends a file name directly without adding a
		 * separator.
		 */
		public static String getDashboardForumUrl() {
			final String base_url = RenbeNex.getServerURL();			
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/resources/mobile-apps/ie/forum_data/");
		    return sb.toString();
		}
		
		/**
		 * POST name and due_date; the reply's data.url is the link that invites one contact.
		 */
		public static String getInviteUrl() {
			final String base_url = RenbeNex.getServerURL();
			StringBuilder sb = new StringBuilder();
			sb.append(base_url);
		    sb.append("/apis/invites/url.json");
		    return sb.toString();
		}
		
		/**
		 * A bare relative path with no server base, unlike the getters above; whoever uses it must
		 * prefix the host.
		 */
		public static final String URL_FORUMS = "/forums/list?app=preg";
	}

	/**
	 * Builds storage paths by chaining: each getter calls the one above it and adds one segment,
	 * so changing getDIRHome moves every other path.
	 */
	public static final class path {
		/**
		 * Used as written, SEPERATOR is "/" and joins each segment below.
		 */
		public static final String SEPERATOR = "/";
		/**
		 * With package "a.b" this gives "/Android/data/a.b"; it has no storage root in front, and
		 * the package name is read again on every call.
		 */
		public static String getDIRHome() {
			return "/Android/data/" + MTValues.getPackageName();
		}
		
		public static String getDIRFiles() {
			// For package "a.b" the result is "/Android/data/a.b/files".
			return getDIRHome() + SEPERATOR + "files";
		}
		
		public static String getDIRPhotosRoot() {
			return getDIRFiles() + SEPERATOR + "photos";
		}
		
		/**
		 * "all" and "thumbs" are siblings under the photos root, e.g.
		 * "/Android/data/a.b/files/photos/all" and ".../photos/thumbs".
		 */
		public static String getDIRPhotosAll() {
			return getDIRPhotosRoot() + SEPERATOR + "all";
		}
		
		public static String getDIRPhotosThumbs() {
			return getDIRPhotosRoot() + SEPERATOR + "thumbs";
		}		
	}
	
	public interface propertyArrays{
		/**
		 * One list shared by the whole process; it starts empty and nothing in this class adds to
		 * it, so its contents depend entirely on whatever code fills it.
		 */
		public static final ArrayList<String> symptoms = new ArrayList<String>();
	}
	
	/**
	 * Keys for extras passed between screens; DATE holds "date", the same string as data.DATE but
	 * used for a different purpose.
	 */
	public static interface extras {
		public static final String EDIT_PREFERENCES = "edit_preferences";

		public static final String DATE = "date";
		public static final String ABOUT = "about";
		public static final String LOGIN = "login";
	}
	
	public static interface requestCodes {
		/**
		 * Codes for startActivityForResult; each result handler compares against these values.
		 */
		public static final int EDIT_DATA = 1001;
		public static final int EDIT_SYMPTOMS = 1002;
		public static final int EDIT_TREATMENTS = 1003;
		public static final int EDIT_EVENTS = 1004;
		/**
		 * Equal to EDIT_DATA, so a result carrying 1001 matches both names and the two cannot be
		 * told apart by code alone.
		 */
		public static final int EDIT_DAY_DATA = 1001;
		
		/**
		 * Login and signup sit at 4000 and 4001, well away from the 1001 to 1004 edit codes.
		 */
		public static final int LOGIN = 4000;
		public static final int SIGNUP = 4001;

		/**
		 * 1112 is distinct from every other request code in this interface.
		 */
		public static final int DUE_DATE_CALCULATOR_RESULT_CODE = 1112;
	}

	/**
	 * Keys for account and sync state; the LUT_ entries name per-field values kept apart from the
	 * day-data keys.
	 */
	public interface userAccount {
		
		public static final String STATUS_INITIAL_SYNC = "status_initial_sync";
		public static final String CONFIGS_LAST_SYNC_TIME = "configs_last_sync_time";

		/**
		 * SYNC_SYMPTOM_IDS, SYNC_TREATMENT_IDS and SYNC_EVENT_IDS are separate keys, one per data
		 * kind.
		 */
		public static final String SYNC_DATA_KEYS_VERSION = "sync_data_keys_version";
		public static final String SYNC_SYMPTOM_IDS = "sync_symptom_ids";
		public static final String SYNC_TREATMENT_IDS = "sync_treatment_ids";
		public static final String SYNC_EVENT_IDS = "sync_event_ids";
		
		public static final String LUT_DUE_DATE = "lut_due_date";
		public static final String LUT_DOCTOR_INFO = "lut_doctor_info";
		
		public static final String LUT_HEIGHT_UNITS = "lut_height_units";
		public static final String LUT_WEIGHT_UNITS = "lut_weight_units";
		public static final String LUT_HEIGHT = "lut_height";

		public static final String SYNC_DAY_DATA_ACTIVE = "sync_day_data_active";
		public static final String LAST_SYNC_DAY_DATA = "last_sync_day_data";
	}

	/**
	 * Fixed identifier strings for stored values and section titles.
	 */
	public interface dataDef {
		
		/**
		 * Comparisons are case-sensitive, so String.valueOf(true), which is "true", does not equal
		 * CHOICE_TRUE_ID "True".
		 */
		public static final String CHOICE_NONE_ID = "None";
		public static final String CHOICE_TRUE_ID = "True";
		public static final String CHOICE_FALSE_ID = "False";
		
		/**
		 * These values equal the BI_ constants in userSyncJsonKeys letter for letter, e.g. "Baby's
		 * weight".
		 */
		public static final String BABY_WEIGHT_ID = "Baby's weight";
		public static final String BABY_HEAD_SIZE_ID = "Head size";
		public static final String BABY_ABDOMINAL_SIZE_ID = "Abdominal size";
		public static final String BABY_KICKS_ID = "Baby kicks";
		public static final String BABY_FEMUR_ID = "Baby's femur";
		public static final String BABY_BPD_ID = "BPD";
		
		/**
		 * "Doctor visit" equals userSyncJsonKeys.DOCTOR_APPOINTMENT, and "Weight" and
		 * "PregnancyNotes" also repeat there.
		 */
		public static final String DOCTOR_APPT_ID = "Doctor visit";
		public static final String WEIGHT_ID = "Weight";
		public static final String PREGNANCY_NOTES_ID = "PregnancyNotes";
		public static final String SECTION_BABY_INFO = "Baby Info";
		public static final String SECTION_SYMPTOMS = "Symptoms";
		public static final String SECTION_TREATMENTS = "Treatments";
		public static final String SECTION_EVENTS = "Events";
		
	}
	
	/**
	 * Doctor and hospital keys; "doctor_phone_1" here differs from
	 * userSyncJsonKeys.DOC_INFO_DOC_PHONE ("doctor_phone"), so the two sets cannot be swapped.
	 */
	public static interface PregnancyData {
		public static final String DOCTOR_NAME = "doctor_name";
		public static final String DOCTOR_ADDRESS = "doctor_address";
		public static final String DOCTOR_PHONE_1 = "doctor_phone_1";
		public static final String DOCTOR_PHONE_2 = "doctor_phone_2";
		public static final String HOSPITAL_NAME = "hospital_name";
		public static final String HOSPITAL_ADDRESS = "hospital_address";
		public static final String HOSPITAL_PHONE = "hospital_phone";
	}

	/**
	 * Field names for requests to and replies from the sync server, plus fixed values sent with
	 * them.
	 */
	public static interface userSyncJsonKeys {
        public static final String SOURCE = "source";
        public static final String APP_NAME = "app_name";

        public static final String VERSION = "version";
        public static final String OS = "os";
        public static final String OS_VERSION = "os_version";

        public static final String OS_VALUE = "Android";
        /**
         * A fixed literal sent as the version value; it does not follow the installed app's
         * version.
         */
        public static final String VERSION_VALUE = "4.0";
        /**
         * Unlike the other fields this is not a compile-time constant: Build.VERSION.RELEASE is
         * read from the device when the interface is initialised, so it varies by device while the
         * literals beside it do not.
         */
        public static final String OS_VERSION_VALUE = Build.VERSION.RELEASE;

        public static final String RESPONSE_MESSAGE = "message";
        public static final String RESPONSE_CAUSE = "cause";
        public static final String RESPONSE_DATA = "data";

        public static final String RESPONSE_STATUS_CODE = "status_code";
        public static final String RESPONSE_RESPONSE_CODE = "response_code";
        public static final String RESPONSE_CONFIG = "config";
    	
    	public static final String CONFIG_DATA = "config_data";
    	public static final String USER_DATA = "user_data";
    	public static final String START_DATE = "start_date";
    	public static final String END_DATE = "end_date";
    	public static final String LIMIT = "limit";
    	public static final String OFFSET = "offset";

    	public static final String CLEAR_ALL = "clear_all";
    	public static final String LAST_SYNC = "last_sync";
    	public static final String DAYS_TO_SYNC = "days_to_sync";
    	
    	public static final String SUPPORTED_CONFIG_KEYS = "supported_config_keys";
    	public static final String SUPPORTED_KEYS = "supported_keys";
    	public static final String IN_APP_ID = "in_app_id";

        //Units config keys
        public static final String UNITS_WEIGHT = "unit_weight";
        /**
         * Values stored under UNITS_WEIGHT; UNITS_CM and UNITS_IN play the same role for
         * UNITS_LENGTH.
         */
        public static final String UNITS_KG = "kilograms";
        public static final String UNITS_LB = "pounds";

        public static final String UNITS_LENGTH = "unit_length";
        public static final String UNITS_CM = "centimeters";
        public static final String UNITS_IN = "inches";

        /**
         * UNITS_DISTANCE has no matching value constants in this interface.
         */
        public static final String UNITS_DISTANCE = "unit_distance";

    	//Preference configs
        public static final String PROMPT_TO_SHOP = "prompt_users_to_shop";
        public static final String IS_COMMERCE_ON = "is_ecommerce_on";
    	
    	//Day data keys
    	public static final String ID = "id";
    	/**
    	 * CREATED_AT and UPDATED_AT hold the same strings as data.UPDATED_AT uses for
    	 * "updated_at".
    	 */
    	public static final String CREATED_AT = "created_at";
    	public static final String UPDATED_AT = "updated_at";
    	
    	public static final String DATE = "date";
    	/**
    	 * Holds "Doctor visit", a readable label rather than a snake_case key like the fields
    	 * above.
    	 */
    	public static final String DOCTOR_APPOINTMENT = "Doctor visit";
    	public static final String USER_DUE_DATE = "Expected Due date";
    	public static final String DATE_TIME_STRING = "date_time_string";
    	
    	public static final String USER_HEIGHT = "last_height";
    	public static final String DOC_INFO_PREGNANCY = "pregnancy_doctor";
    	public static final String DOC_INFO_DOC_NAME = "doctor_name";
    	public static final String DOC_INFO_DOC_ADDRESS = "doctor_address";
    	public static final String DOC_INFO_DOC_PHONE = "doctor_phone";
    	public static final String DOC_INFO_DOC_PHONE_OTHER = "other_phone";
    	public static final String DOC_INFO_HOS_NAME = "hospital_name";
    	public static final String DOC_INFO_HOS_ADDRESS = "hospital_address";
    	public static final String DOC_INFO_HOS_PHONE = "hospital_phone";
    	
    	public static final String PREGNANCY_NOTES = "PregnancyNotes";
    	public static final String WEIGHT = "Weight";
    	/**
    	 * The BI_ values here are display labels, while jsonKeys has different lowercase strings
    	 * under the same BI_ names, so userSyncJsonKeys.BI_WEIGHT ("Baby's weight") and
    	 * jsonKeys.BI_WEIGHT ("weight") are not interchangeable.
    	 */
    	public static final String BI_WEIGHT = "Baby's weight";
    	public static final String BI_HEAD_SIZE = "Head size";
    	public static final String BI_ABDOMINAL_SIZE  = "Abdominal size";
    	public static final String BI_FEMUR = "Baby's femur";
    	public static final String BI_BPD = "BPD";
    	public static final String BI_KICKS = "Baby kicks";
	}

	/**
	 * Lowercase JSON field names for baby measurements and the login reply.
	 */
	public static interface jsonKeys {
		public static final String BI_WEIGHT = "weight";
		public static final String BI_HEAD_SIZE = "head_size";
		public static final String BI_ABDOMINAL_SIZE = "abdominal_size";
		public static final String BI_FEMUR = "femur";
		public static final String BI_BPD = "bpd";
		public static final String BI_KICKS = "kicks";

		/**
		 * LOGIN_DATA and LOGIN_RESPONSE_CODE hold the same strings as RESPONSE_DATA and
		 * RESPONSE_RESPONSE_CODE in userSyncJsonKeys.
		 */
		public static final String LOGIN_DATA = "data";
		public static final String LOGIN_RESPONSE_CODE = "response_code";
		public static final String LOGIN_USER_ID = "user_id";
	}

    /**
     * Extras, ids and preference keys for reminder notifications.
     */
    public interface notif {

        public static final String EXTRA_NOTIFICATION_ID = "notification_id";
        public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
        public static final String EXTRA_NOTIFICATION_MESSAGE = "notification_message";
        public static final String EXTRA_NOTIFICATION_TIME = "notification_time";

        /**
         * Android replaces a shown notification when one is posted again with the same id, so each
         * reminder kind with its own id replaces only its own earlier notification.
         */
        public static final int ID_PREGNANCY_WEEK_NOTIFICATION  = 1001;
        public static final int ID_SYMPTOMS_NOTIFICATION        = 1002;
        public static final int ID_PRENATALS_NOTIFICATION       = 1003;
        public static final int ID_MEDICATIONS_NOTIFICATION     = 1004;
        public static final int ID_BABY_KICKS_NOTIFICATION      = 1005;

        /**
         * Each reminder key pairs with one LAST_ key below that records when that reminder last
         * fired.
         */
        public static final String PREGNANCY_WEEK_REMINDER   = "pregnancy_week_reminder";
        public static final String SYMPTOMS_REMINDER         = "symptoms_reminder";
        public static final String PRENATAL_VITAMINS_REMINDER = "prenatal_vitamins_reminder";
        public static final String MEDICATIONS_REMINDER       = "medications_reminder";
        public static final String BABY_KICKS_REMINDER       = "baby_kicks_reminder";


        /**
         * This one records a week, while the other four LAST_ keys record dates.
         */
        public static final String LAST_PREG_WEEK_NOTIFICATION_WEEK = "last_weekly_notification_week";
        public static final String LAST_SYMPTOMS_NOTIFICATION_DATE   = "last_symptoms_notification_date";
        public static final String LAST_PRENATAL_VIT_NOTIFICATION_DATE = "last_prenatal_notification_date";
        public static final String LAST_MEDICATIONS_NOTIFICATION_DATE = "last_medications_notification_date";
        public static final String LAST_BABY_KICKS_NOTIFICATION_DATE = "last_baby_kicks_notification_date";

    }

    /**
     * Key names for one preferences store, with PREFERENCES_FILE as its file name.
     */
    public interface PreferenceData {

        public static final String PREFERENCES_FILE     = "i_am_expecting_preferences";

        /**
         * A date is split into three keys, so reading it back needs all three of day, month and
         * year.
         */
        public static final String DUE_DATE_DAY         = "dueDateDay";
        public static final String DUE_DATE_MONTH       = "dueDateMonth";
        public static final String DUE_DATE_YEAR        = "dueDateYear";
        public static final String LAST_PERIOD_DAY      = "lastPeriodDay";
        public static final String LAST_PERIOD_MONTH    = "lastPeriodMonth";
        public static final String LAST_PERIOD_YEAR     = "lastPeriodYear";
        public static final String ARRIVAL_DATE_DAY     = "arrivalDateDay";
        public static final String ARRIVAL_DATE_MONTH   = "arrivalDateMonth";
        public static final String ARRIVAL_DATE_YEAR    = "arrivalDateYear";
        public static final String MISCARRIAGE_DAY      = "miscarriageDay";
        public static final String MISCARRIAGE_MONTH    = "miscarriageMonth";
        public static final String MISCARRIAGE_YEAR     = "miscarriageYear";
        public static final String AVERAGE_CYCLE_LENGTH = "averageCycleLength";
        /**
         * Weight and height each have separate keys for the two units.
         */
        public static final String PRE_PREG_WEIGHT_LB   = "weightInLb";
        public static final String PRE_PREG_WEIGHT_KG    = "weightInKG";
        public static final String HEIGHT_INCHES        = "heightInInches";
        public static final String HEIGHT_CM             = "heightInCM";

        public static final String HAS_BABY_INFO        = "hasBabyInfo";
        public static final String LAST_COMMERCE_DISPLAY_WEEK = "last_commerce_display_week";
        public static final String SHOW_PROMOTIONAL_PROMPT    = "show_promotional_prompt";
        public static final String LAST_PROMOTIONAL_PROMPT_AT = "last_promotional_prompt_time";
        public static final String PROMPT_TO_RATE= "prompt_to_rate";
        public static final String LAST_PROMPT_TO_RATE_AT     = "last_prompt_to_rate_at";
        public static final String LAST_LOGIN_PROMPT_AT       = "lastLoginPromptAt";
        public static final String DATA_SAVE_COUNT      = "data_save_count";
        public static final String CALENDAR_FIRST_USE = "calendar_first_use";

        public static final String DUE_MONTH_FORUM_TITLE    = "due_month_forum_title";
        public static final String DUE_MONTH_FORUM_URL      = "due_month_forum_url";
        public static final String BABY_ANNOUNCE_TEXT  		= "baby_announce_text";
        public static final String BABY_ANNOUNCE_TITLE 		= "baby_announce_title";
        public static final String ECOMMERCE_DISPLAY_COUNT  = "ecommerce_display_count";
        public static final String NEVER_SHOW_COMMERCE      = "never_show_commerce";

        /**
         * The stored value under PREGNANCY_FINAL_STATUS is one of the four PFS_ strings below.
         */
        public static final String PREGNANCY_FINAL_STATUS   = "pregnancyFinalStatus";
        public static final String PFS_DUE                  = "due";
        public static final String PFS_RESET                = "reset";
        public static final String PFS_CHILDBIRTH           = "childBirth";
        public static final String PFS_MISCARRIAGE          = "miscarriage";

        /**
         * Length codes are 1 and 2 and weight codes are 11 and 12, so a length code never equals a
         * weight code.
         */
        public static final int INCHES                  	= 1;
        public static final int CM                      	= 2;
        public static final int LB                      	= 11;
        public static final int KG                      	= 12;
        /**
         * A SimpleDateFormat pattern: full month name, two-digit day padded with zero, four-digit
         * year.
         */
        public static final String SUMMARY_DATE_FORMAT      = "MMMM dd, yyyy";

    }


    /**
     * Parts for content URIs: CONTENT, then AUTHORITY_IAE, then "/", then a path, e.g. CONTENT +
     * AUTHORITY_IAE + "/" + PATH_DAY_DATA.
     */
    public interface provider {
        public static final String AUTHORITY_IAE    = "org.renbenex.iamexpecting.provider.iaeprovider";
        public static final String CONTENT          = "content://";
        public static final String PATH_DAY_DATA    = "day_data";
        /**
         * Nests under PATH_SYNC_STATUS as its "clear" child.
         */
        public static final String PATH_SYNC_CLEAR  = "sync_status/clear";
        public static final String PATH_SYNC_STATUS = "sync_status";

        public static final String MH_ID    = "renbenex_id";
        public static final String SYNC     = "sync";
        public static final String _ID       = "_id";
        public static final String DATE     = "date";

        /**
         * Query-parameter names for limiting day-data queries by date range and row count.
         */
        public static final String PARAM_MIN_DATE	= "min_date";
        public static final String PARAM_MAX_DATE	= "max_date";
        public static final String PARAM_LIMIT		= "limit";
    }

    /**
     * Keys for app-level state such as first use and usage count.
     */
    public static final class app {
        public static final String FIRST_USE   = "first_use";
        public static final String GENERATED_UUID = "generated_uuid";
        public static final String SETUP_DONE = "setup_done";
        public static final String LAST_VERSION = "last_version";
        public static final String USAGE_COUNT = "usage_count";
        public static final String APP_VERSION_CHANGES = "last_display_version_changes" ;
        /**
         * A compile-time flag; code gated on it changes only after a rebuild.
         */
        public static final boolean SHOW_VERSION_CHANGES = false;
    }

    /**
     * Type tags for info items; each value is a distinct snake_case string.
     */
    public interface info_data_type {
        public static final String NEW_PREGNANCY = "new_pregnancy";
        public static final String ADD_SYMPTOM = "add_symptom";
        public static final String PREGNANCY_ARTICLE = "pregnancy_article";
        public static final String PREGNANCY_VIDEO = "pregnancy_video";
        public static final String FETAL_VIDEO = "fetal_video";
        public static final String LEARN_MORE = "learn_more";
        public static final String ANNOUCEMENT = "baby_announcement";
        public static final String CROSS_SELL_OTHER_APP = "cross_sell_other_app";
        public static final String HEALTH_TIP = "health_tip";
        public static final String BABY_ARRIVED_QUESTION = "baby_arrived_question";
        public static final String RECENT_POST = "recent_post";
        public static final String TOP_SYMPTOMS = "top_symptoms";
        public static final String TODO_LIST = "todo_list";
        public static final String ASK_BABY_INFO = "ask_baby_info";
        public static final String BABY_PROGRESS = "baby_progress";
        public static final String BODY_PROGRESS = "body_progress";
        public static final String SYMPTOM_RECAP = "symptom_recap";
        public static final String SHOW_WEIGHT = "show_weight";
        public static final String TOP_SYMPTOM_ONE = "top_symptom_one";
        public static final String TOP_SYMPTOM_TWO = "top_symptom_two";
        public static final String TOP_SYMPTOM_THREE = "top_symptom_three";
    }
 /**
  * Keys for the baby details kept for sharing.
  */
 public interface baby_info_for_share_preference {
     public static final String BABY_NAME    = "baby_name";
     public static final String BABY_GENDER    = "baby_gender";
     public static final String BABY_LENGTH    = "baby_length";
     public static final String BABY_WEIGHT    = "baby_weight";
     public static final String BABY_PARENT_ONE_NAME    = "baby_parent_one_name";
     public static final String BABY_PARENT_TWO_NAME     = "baby_parent_two_name";
     public static final String BABY_COUNTRY    = "baby_country";
     public static final String BABY_CITY_OF_BIRTH    = "baby_city_of_birth";
     public static final String BABY_PHOTO_PATH    = "baby_photo_path";
     public static final String BABY_BIRTH_TIME    = "baby_birth_time";
     public static final String BABY_HOSPITAL    = "baby_hospital";
     public static final String BABY_ABOUT    = "baby_about";
 }

}
