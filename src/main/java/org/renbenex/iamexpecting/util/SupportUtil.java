/*
 * Starts the in-app support flow: it bundles the app's database file and the preferences as JSON
 * into an MTSupportHelper and starts its process.
 */
package org.renbenex.iamexpecting.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.renbenex.medtracker.support.MTSupportHelper;
import org.renbenex.medtracker.view.MTLoadingDialog;

public class SupportUtil {

	public static void startSupport(Activity activityContext, MTLoadingDialog loadingDialog) {
		MTSupportHelper supportHelper = new MTSupportHelper(activityContext,
				getProblemReportFiles(activityContext),
				getProblemReportData(), 
				loadingDialog);
		supportHelper.startSupportProcess();
	}

	public static List<File> getProblemReportFiles(Context context) {
		List<File> files = new ArrayList<File>();
		// getDatabasePath only builds the path inside the app's database directory, and this code
		// does not check that the file exists.
		files.add(context.getDatabasePath("renbenex_i_am_expecting.db"));
		return files;
	}

	public static JSONArray getProblemReportData() {
		JSONArray data = new JSONArray();
		// The array always holds exactly one element, the preferences JSON.
		data.put(PreferenceUtil.getPreferencesJSON());
		return data;
	}

}
