/*
 * Converts user settings between local preferences and the JSON exchanged during account sync. The
 * build method compares each setting's last-modified time with the last config sync time and
 * includes only settings changed since then. It still lists every supported key, five in all. The
 * load method reads a server reply, writes each recognized setting back to preferences and then
 * records the current time as the new sync time. That timestamp limits what the next build call
 * sends.
 */
package org.renbenex.iamexpecting.util;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.C;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class SyncUtil implements C.userSyncJsonKeys {

	public static JSONObject getUserConfigsToSync() {
		JSONObject configDataObject = new JSONObject();
		JSONArray supportedConfigs = new JSONArray();
		JSONObject configObject = null;

		// The cutoff is read once, so every setting below is compared with the same value.
		long timeStamp, configsLastSyncTime = PreferenceUtil.getConfigsLastSyncTime();
		try {
			// Expected due date
			timeStamp = PreferenceUtil.getDueDateUpdatedTime();
			// The key is listed as supported even when its data is left out, so the receiver
			// learns which keys the client understands.
			supportedConfigs.put("Expected Due date");
			// A negative timestamp skips the setting. A change time equal to the cutoff counts as
			// changed: with a cutoff of 1000 ms, 1000 and 1500 are sent and 900 is not. Outgoing
			// entries wrap the value as {updated_at, data}, with the time in UTC.
			if (timeStamp >= 0 && timeStamp >= configsLastSyncTime) {
				configObject = new JSONObject();
				String updated_at = DateUtil.formatDateToUTC(new Date(timeStamp),
						"yyyy-MM-dd HH:mm:ss");
				configObject.put("updated_at", updated_at);

				String expectedDueDate = DateUtil.formatDateToUTC(
						MTPreferenceUtil.getDueDate().getTime(),
						"yyyy-MM-dd");
				configObject.put("data", expectedDueDate);

				configDataObject.put("Expected Due date", configObject);
			}

			// Last Height
			timeStamp = PreferenceUtil.getHeightUpdatedTime();
			supportedConfigs.put("last_height");
			if (timeStamp >= 0 && timeStamp >= configsLastSyncTime) {
				// The height is clamped to the range 0 to 100 inches, so -5 goes out as 0 and 120
				// goes out as 100.
				double heightInInch = PreferenceUtil.getHeightInInches();
				if (heightInInch < 0)
					heightInInch = 0;
				else if (heightInInch > 100.0)
					heightInInch = 100.0;
				configObject = new JSONObject();
				String updated_at = DateUtil.formatDateToUTC(new Date(timeStamp),
						"yyyy-MM-dd HH:mm:ss");
				configObject.put("updated_at", updated_at);
				configObject.put("data", heightInInch);
				configDataObject.put("last_height", configObject);
			}

			// Units - Length
			timeStamp = PreferenceUtil.getHeightUnitsUpdatedTime();
			supportedConfigs.put("unit_length");
			if (timeStamp >= 0 && timeStamp >= configsLastSyncTime) {
				// Only "cm", in any case, maps to centimeters. Every other stored value, including
				// "in", is sent as inches.
				String configData = MTPreferenceUtil.getHeightUnits();
				if (configData.equalsIgnoreCase("cm"))
					configData = "centimeters";
				else
					// Default to Inches
					configData = "inches";
				configObject = new JSONObject();
				String updated_at = DateUtil.formatDateToUTC(new Date(timeStamp),
						"yyyy-MM-dd HH:mm:ss");
				configObject.put("updated_at", updated_at);
				configObject.put("data", configData);
				configDataObject.put("unit_length", configObject);
			}

			// Units - Weight
			timeStamp = PreferenceUtil.getWeightUnitsUpdatedTime();
			supportedConfigs.put("unit_weight");
			if (timeStamp >= 0 && timeStamp >= configsLastSyncTime) {
				MTUnits.Weight configData = MTPreferenceUtil.getWeightUnits();
				String configDataStr;
				// Only KG is sent as kilograms. Any other weight unit is sent as pounds.
				if (configData == MTUnits.Weight.KG)
					configDataStr = "kilograms";
				else
					// Default LB
					configDataStr = "pounds";
				configObject = new JSONObject();
				String updated_at = DateUtil.formatDateToUTC(new Date(timeStamp),
						"yyyy-MM-dd HH:mm:ss");
				configObject.put("updated_at", updated_at);
				configObject.put("data", configDataStr);
				configDataObject.put("unit_weight", configObject);
			}

			// Doctor and Hospital Info
			timeStamp = PreferenceUtil.getDoctorInfoUpdatedTime();
			supportedConfigs.put("pregnancy_doctor");
			if (timeStamp >= 0 && timeStamp >= configsLastSyncTime) {

				JSONObject doctorInfoObject = new JSONObject();

				String tempString;
				String empty = "";
				Map<String, String> doctorInfo = PreferenceUtil.getDoctorInfo();
				Map<String, String> hospitalInfo = PreferenceUtil.getHospitalInfo();

				// Missing map entries become empty strings, so every doctor and hospital key is
				// present in the output. Local keys are renamed on the way: doctor_phone_1 becomes
				// doctor_phone and doctor_phone_2 becomes other_phone.
				tempString = doctorInfo.get("doctor_name");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("doctor_name", tempString);

				tempString = doctorInfo.get("doctor_phone_1");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("doctor_phone", tempString);

				tempString = doctorInfo.get("doctor_phone_2");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("other_phone", tempString);

				tempString = doctorInfo.get("doctor_address");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("doctor_address", tempString);

				tempString = hospitalInfo.get("hospital_name");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("hospital_name", tempString);

				tempString = hospitalInfo.get("hospital_phone");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("hospital_phone", tempString);

				tempString = hospitalInfo.get("hospital_address");
				if (tempString == null)
					tempString = empty;
				doctorInfoObject.putOpt("hospital_address", tempString);

				MTUnits.Weight configData = MTPreferenceUtil.getWeightUnits();
				String configDataStr;
				if (configData == MTUnits.Weight.KG)
					configDataStr = "kilograms";
				else
					// Default LB
					configDataStr = "pounds";

				configObject = new JSONObject();
				String updated_at = DateUtil.formatDateToUTC(new Date(timeStamp),
						"yyyy-MM-dd HH:mm:ss");
				configObject.put("updated_at", updated_at);
				configObject.put("data", doctorInfoObject);
				configDataObject.put("pregnancy_doctor", configObject);
			}

			// The method's result is this wrapper, which replaces the last per-setting object. If
			// a JSONException occurs first, the method returns whatever configObject last held,
			// possibly null.
			configObject = new JSONObject();
			configObject.put("supported_config_keys", supportedConfigs);
			configObject.put("config_data", configDataObject);
			// The cutoff is read again from preferences and sent as last_sync, formatted like the
			// updated_at values.
			long lastConfigsSyncTime = PreferenceUtil.getConfigsLastSyncTime();
			configObject.put("last_sync",
					DateUtil.formatDateToUTC(new Date(lastConfigsSyncTime), "yyyy-MM-dd HH:mm:ss"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return configObject;
	}

	public static void loadUserConfigs(String userSyncResult) {
		// Anonymous users get no settings applied. Null or empty input is also ignored.
		if (!MTAccountManager.getInstance().getAccount().getUser().isAnonymous()) {
			if (userSyncResult != null && userSyncResult.length() != 0) {
				try {
					JSONObject resultObject = JSONObjectInstrumentation.init(userSyncResult);
					// A missing status_code defaults to -1, so only an explicit 0 goes on to
					// parsing.
					int statusCode = resultObject.optInt("status_code", -1);
					if (statusCode == 0) {
						JSONArray configsJSONArray = resultObject
								.optJSONObject("data")
								.optJSONArray("config");
						if (configsJSONArray != null) {
							// Parse configsJSONArray and store
							for (int i = 0, configsLength = configsJSONArray.length(); i < configsLength; ++i) {
								// Incoming elements carry the value directly under the setting's
								// name, unlike the {updated_at, data} wrapper sent out. The
								// else-if chain means only the first matching key in an element is
								// applied.
								JSONObject configObject = configsJSONArray.optJSONObject(i);
								if (configObject.has("Expected Due date")) {
									// The date is parsed as UTC and moved to UTC midnight, and its
									// calendar fields then become the stored due date.
									Calendar c = DateUtil
											.getUTCMidnight(DateUtil.getUTCDateFromString(
													configObject
															.optString("Expected Due date"),
													"yyyy-MM-dd")
													.getTime());
									PreferenceUtil.setDueDate(c.get(Calendar.YEAR),
											c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
								} else if (configObject.has("last_height")) {
									// A missing value or a value of 0 or below leaves the stored
									// height unchanged.
									float heightInInches = (float) configObject.optDouble(
											"last_height", 0);
									if (heightInInches > 0.0)
										PreferenceUtil.setHeightInInches(heightInInches);
								} else if (configObject.has("unit_length")) {
									String lengthUnit = configObject
											.optString("unit_length");
									// These are the reverse of the outgoing mapping: "inches"
									// becomes "in" and "centimeters" becomes "cm". Any other
									// string leaves the stored unit unchanged, and the weight
									// block below handles its units the same way.
									if (lengthUnit
											.equalsIgnoreCase("inches"))
										PreferenceUtil.setLengthUnits("in");
									else if (lengthUnit
											.equalsIgnoreCase("centimeters"))
										PreferenceUtil.setLengthUnits("cm");
								} else if (configObject.has("unit_weight")) {
									String weightUnit = configObject
											.optString("unit_weight");
									if (weightUnit
											.equalsIgnoreCase("kilograms"))
										PreferenceUtil.setWeightUnits(MTUnits.Weight.KG);
									else if (weightUnit
											.equalsIgnoreCase("pounds"))
										PreferenceUtil.setWeightUnits(MTUnits.Weight.LB);
								} else if (configObject.has("pregnancy_doctor")) {
									JSONObject doctorInfoObject = configObject
											.optJSONObject("pregnancy_doctor");
									// Save Doctor and Hospital info
									if (doctorInfoObject != null) {
										// The outgoing key names are mapped back, with
										// doctor_phone saved as the first phone and other_phone as
										// the second.
										PreferenceUtil
												.saveDoctorInfo(
														doctorInfoObject.optString(
																"doctor_name", ""),
														doctorInfoObject.optString(
																"doctor_phone", ""),
														doctorInfoObject.optString(
																"other_phone", ""),
														doctorInfoObject
																.optString("doctor_address"));

										PreferenceUtil
												.saveHospitalInfo(
														doctorInfoObject.optString(
																"hospital_name", ""),
														doctorInfoObject.optString(
																"hospital_phone", ""),
														doctorInfoObject
																.optString("hospital_address",
																		""));
									}
								}
							}
							// The sync time is advanced only when a config array was present, even
							// if none of its elements was recognized. Settings changed before this
							// moment therefore drop out of the next outgoing build.
							PreferenceUtil.setConfigsLastSyncTime(new Date().getTime());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
