/*
 * Collects diagnostics for user support. A problem report is built from the health database file
 * plus the preferences as JSON, and MTSupportHelper carries it out. Other methods build an
 * ACTION_SEND email that includes OS and device details, form parameters for a problem report, and
 * a JSON object describing the device and its clock.
 */
package org.renbenex.medtracker.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.support.MTSupportHelper;
import org.renbenex.medtracker.view.MTLoadingDialog;

public class MTSupportUtil {

	public static void startSupport(Activity activityContext,
			MTLoadingDialog loadingDialog) {
		// The files and data are gathered before the helper exists; startSupportProcess then runs
		// the process.
		MTSupportHelper helper = new MTSupportHelper(activityContext,
				getProblemReportFiles(activityContext),
				getProblemReportData(), loadingDialog);

		helper.startSupportProcess();

	}

	public static List<File> getProblemReportFiles(Activity context) {
		List<File> files = new ArrayList<File>();
		// getDatabasePath gives the file's location whether or not the database has been created.
		files.add(context.getDatabasePath("mt_healthdata.sqlite"));
		return files;
	}

	public static JSONArray getProblemReportData() {
		final JSONArray data = new JSONArray();

		// The array holds a single element, the whole preferences JSON.
		data.put(MTPreferenceUtil.getPreferencesJSON());

		return data;
	}

	public static String getSupportEmailSubject() {
		return "Feedback for " + MTValues.getAppName() + " Android  v"
				+ MTValues.getVersionName();
	}

	/**
	 * If no app can handle the send intent, startActivity throws ActivityNotFoundException, and a
	 * toast asks the user to configure an email client instead.
	 */
	public static void sendSupportEmail(Activity activityContext,int emailResId, String message) {
		try {
			activityContext
					.startActivity(getSupportEmailIntent(activityContext,emailResId, message));
		} catch (ActivityNotFoundException e) {
			MTViewUtil.showToast(
					activityContext,
					R.string.Android_Category_Please_configure_your_Email_Client);
		}
	}

	private static Intent getSupportEmailIntent(Context activityContext,
			int emailResId, String message) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		// The recipient address comes from a string resource chosen by the caller.
		String[] toList = { MTValues.getString(emailResId) };
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getSupportEmailSubject());
		emailIntent
				.putExtra(android.content.Intent.EXTRA_TEXT, getSupportEmailBody(message));
		return emailIntent;
	}

	/**
	 * The body holds a description header, the OS release, SDK level, brand and model, and then
	 * the message only when it is non-empty.
	 */
	private static String getSupportEmailBody(String message) {
		StringBuffer body = new StringBuffer();
		
			body.append("Description of issue :\n\n");
		
		body.append("OS VER : " + android.os.Build.VERSION.RELEASE + "\n");
		body.append("OS SDK : " + android.os.Build.VERSION.SDK_INT + "\n");
		body.append("BRAND  : " + Build.BRAND + "\n");
		body.append("MODEL  : " + Build.MODEL + "\n");
		body.append("\n");
		if (!TextUtils.isEmpty(message)) {
			body.append("Message to Developer: " + message + "\n");
		}
		return body.toString();
	}
	
	public static List<NameValuePair> getProblemReportParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("problem_report[app_name]",
				MTValues.getAppName()));
		
		params.add(new BasicNameValuePair("problem_report[app_version]",
				MTValues.getVersionName()));
		
		// The username is added only when the account has a user; getAccount itself is used
		// without a check.
		if (MTAccountManager.getInstance().getAccount()
				.getUser() != null) {
			params.add(new BasicNameValuePair("problem_report[username]",
					MTAccountManager.getInstance().getAccount()
							.getUser().getName()));
		}
		
		// The parameter named ios_version carries the Android release string.
		params.add(new BasicNameValuePair("problem_report[ios_version]",
				android.os.Build.VERSION.RELEASE));
		
		params.add(new BasicNameValuePair("problem_report[udid]",
				MTPreferenceUtil.getDeviceId()));
		return params;
	}
	
	/**
	 * putOpt skips null values. On a JSONException the error is logged and whatever was already
	 * added is returned.
	 */
	public static JSONObject getDeviceData() {
		JSONObject data = new JSONObject();
		try {
			data.putOpt("app_name", MTValues.getAppName());
			data.putOpt("app_version", MTValues.getVersionName());
			data.putOpt("os_version", android.os.Build.VERSION.RELEASE);
			data.putOpt("sdk_version", android.os.Build.VERSION.SDK_INT);
			data.putOpt("manufacturer", Build.BRAND);
			data.putOpt("model", Build.MODEL);
			data.putOpt("timeZone", TimeZone.getDefault()
					.getDisplayName(Locale.ENGLISH));
			data.putOpt("timezone-string", TimeZone.getDefault().toString());
			Date now = new Date();
			data.putOpt("current_time", now.getTime() + ", string: "
					+ now.toString());
			data.putOpt("formatted_current_time", MTDateUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss"));

		} catch (JSONException e) {
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}
		return data;

	}

}
