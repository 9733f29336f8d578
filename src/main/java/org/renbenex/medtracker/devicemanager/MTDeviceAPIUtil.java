package org.renbenex.medtracker.devicemanager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.device.MTNativeDeviceManager;
import org.renbenex.medtracker.device.MTNativeDeviceModel;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTDeviceAPIUtil {

	protected static final String DEVICE_ID_KEY = "device_id";
	protected static final String APP_ID_KEY = "app_id";
	protected static final String APP_URL_SCHEME_KEY = "app_url_scheme";
	protected static final String ACCOUNT_USER_ID_KEY = "user_id";
	protected static final String ACCOUNT_SECRET_KEY = "secret";
	protected static final String EXPIRES_AT_KEY = "expires_at";
	protected static final String GUID_KEY = "guid";
	protected static final String SEAMLESS_KEY = "seamless";

	/**
	 * @description Builds the connect or delete URL for a device, with the
	 *              encrypted seamless parameters appended
	 */
	public static String getDeviceConnectionURL(MTNativeDeviceModel device,
			MTDeviceManager.MTDeviceConnectionStatus status) {

		MTDebug.log("Connecting to device: " + device);

		int device_id = device.getDeviceID();

		// get base url
		String base_url = MTC.url.getDeviceConnectionUrl();

		// if it is a delete, create correct type of delete url
		if (status == MTDeviceManager.MTDeviceConnectionStatus.DELETE) {
			base_url = getDeviceConnectionDeleteURL(base_url, device_id);
		} else {
			// default connect url
			base_url = getDeviceConnectionConnectURL(base_url);
		}

		// For device 7, DELETE gives "<base>/7?seamless=..." and CONNECT gives
		// "<base>?seamless=...". The device id is also sent inside the encrypted parameters.
		return base_url + "?" + getEncryptedParams("" + device_id);
	}

	/**
	 * @description checks whether the user has a device for the given model ID
	 */
	protected static boolean validateDeviceInfo(int device_id) {

		// A lookup result of -1 means the user has no device of this model.
		return MTNativeDeviceManager.getInstance().getUserDeviceIDBaseOnModelID(
				device_id) != -1;

	}

	/**
	 * @description Create the delete url for a device connection
	 */

	protected static String getDeviceConnectionDeleteURL(String url,
			int device_id) {
		// The compound assignment only changes the local parameter. The result is url + "/" +
		// device_id.
		String delete_url = url += "/" + device_id;

		return delete_url;
	}

	/**
	 * @description Create the connection URL
	 */
	protected static String getDeviceConnectionConnectURL(String url) {
		return url;
	}

	/**
	 * @description Generate Get Request Parameters to authorize the user /device
	 * relationship
	 */
	protected static String getEncryptedParams(String deviceID) {

		String encryptedGetParams = "";
		String encodedDeviceID = deviceID; // in case other encryption algorithm
											// is used

		Map<String, String> keysAndValues = new HashMap<>();

		// The account, its domain and its user are used directly, so a signed-in account must
		// exist before this is called.
		MTAccount account = MTAccountManager.getInstance().getAccount();

		// guid
		keysAndValues.put(GUID_KEY, MTHttpUtil.getCookieValueByNameAtCurrentDomain(GUID_KEY,
				account.getDomain().getHostname()));

		// app id
		keysAndValues.put(APP_ID_KEY, MTValues.getAppID());

		// app scheme
		keysAndValues.put(APP_URL_SCHEME_KEY, MTValues.getAppURLScheme());

		// account id
		keysAndValues.put(ACCOUNT_USER_ID_KEY, account.getUser().getId());

		// secret key
		keysAndValues.put(ACCOUNT_SECRET_KEY, account.getUser().getSecret());

		// device id
		keysAndValues.put(DEVICE_ID_KEY, encodedDeviceID);

		// expires one day from now, in seconds
		long expires_at = (new Date().getTime() + 86400000) / 1000;

		// The expiry is in Unix seconds, and 86400000 ms is one day. For example, now =
		// 1,000,000,000,000 ms gives 1,000,086,400.
		keysAndValues.put(EXPIRES_AT_KEY, "" + expires_at);

		// If MHHapiException is thrown, the empty string is returned, so the caller's URL ends in
		// a bare "?".
		try {

			// Convert parameters to a string
			String params = MHHttpUtil.convertToString(keysAndValues, null);
			MTDebug.log("Encrypting seamless params");

			// encrypt parameters
			String encryptedParams = MTSecurityManager.getInstance()
					.encrypt_server(params);

			MTDebug.log("Encrypted: " + encryptedParams);

			Map<String, String> seamlessParamMap = new HashMap<>();
			// The encrypted string becomes the only value in the query string, under "seamless".
			seamlessParamMap.put(SEAMLESS_KEY, encryptedParams);

			// encode result
			encryptedGetParams = MHHttpUtil.convertToString(seamlessParamMap, null);
			MTDebug.log("Encoded Get Params: " + encryptedGetParams);

			// encode + so it is not read as a space
			encryptedGetParams = encryptedGetParams.replace("+", "%2B");

			MTDebug.log("Post + conversion: " + encryptedGetParams);

		} catch (MHHapiException e) {
			MTDebug.notifyHandledException("getEncryptedParams", e);

		}

		return encryptedGetParams;

	}

}
