/*
 * Collects diagnostic data into a zip file, uploads it as a multipart POST and returns an
 * identifier string taken from the server's reply. send() appends account, preference and device
 * JSON to the caller's custom data, writes it to a file, then zips that file together with the log
 * file, the health database and the caller's files before posting. filesToDelete names the two
 * files this class creates, and clean() removes them both when an instance is constructed and
 * after every upload attempt, so leftovers from an earlier run never end up in a new zip.
 */
package org.renbenex.medtracker.support;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTLog4j;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTIOutil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSupportUtil;

public class MTProblemReport {

    private static final String PROBLEM_REPORT_FILE = "problem_report.zip";
    private static final String CUSTOM_DATA_FILE = "custom_data.json";
    
    Context mContext;
    List<String> filesToDelete;
    
    
    public MTProblemReport() {
        mContext = MTApp.getContext();
        filesToDelete = new ArrayList<String>();
        filesToDelete.add(PROBLEM_REPORT_FILE);
        filesToDelete.add(CUSTOM_DATA_FILE);
        // Removes a zip or custom data file left behind by an earlier report before any new one is
        // built.
        clean();
    }
    
    /**
     * The caller's list and JSON array are appended to rather than copied, so after the call they
     * also hold the added entries.
     */
    public String send(List<File> files, JSONArray customData) {
        
        String ZIP_FILE_PATH = MTIOutil.getFilePathForFileName(PROBLEM_REPORT_FILE);

        if (files == null) {
            files = new ArrayList<File>();
        }

        if (customData == null) {
            customData = new JSONArray();
        }
        
        if (MTAccountManager.getInstance().getAccount() != null)
            customData.put(MTAccountManager.getInstance().getAccount().toJSONObject());
        customData.put(MTPreferenceUtil.getPreferencesJSON());
        customData.put(MTSupportUtil.getDeviceData());
        
        try {
            // Indents the JSON by four spaces; if serialising fails only a log line is written,
            // and the file is still added to the list below.
            MTIOutil.writeToNewFile(MTIOutil.getFilePathForFileName(CUSTOM_DATA_FILE), customData.toString(4));
        } catch (JSONException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
        }
        
        // Points at the custom data file by its location under the app's files directory.
        files.add(new File(mContext.getFilesDir().getAbsolutePath() + "/" + CUSTOM_DATA_FILE));
        
        files.add(new File(MTLog4j.getFileLocation()));
        
        List<String> filesToZip = new ArrayList<String>();
        
        //
        // Database Works
        //
        MTIOutil.addFileToListIfExists(filesToZip, mContext.getDatabasePath("mt_healthdata.sqlite"));
        
        for (File f : files) {
            MTIOutil.addFileToListIfExists(filesToZip, f);
        }
        
        MTIOutil.compressFiles(ZIP_FILE_PATH, filesToZip);
        
        List<MHHttpConnection.MultiPartPostPart> fileParamPathList = new ArrayList<MHHttpConnection.MultiPartPostPart>();
        fileParamPathList.add(new MHHttpConnection.MultiPartPostPart("problem_report[zip_file]", ZIP_FILE_PATH));
        
        // Stays "unavailable" when the upload throws MHHapiException, so the caller always
        // receives some string.
        String problemReportId = "unavailable";
        try {
            String response = new MTHttpConnection().doMultiPartPost(MTC.url.getProblemReportUrl(), MTAccountManager
                    .getInstance().getRequestHeaders(), MTSupportUtil.getProblemReportParams(), fileParamPathList);
            MTDebug.log("response " + response);
            problemReportId = getProblemReportId(response);
            
            
        } catch (MHHapiException ex) {
            // failed to upload the file;
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
        }

        // Runs after both success and upload failure, deleting the zip and custom data files.
        clean();
        
        return problemReportId;
    }

    /**
     * For {"status_code":0,"data":{"id":"42"}} this returns "42". A missing status_code counts as
     * -1 and yields "error status for ...". A missing "data" object, or a reply that is not JSON,
     * yields "JSONException for [...]".
     */
    private String getProblemReportId(String response) {

        String problemReportId = "unavailable";
        if (TextUtils.isEmpty(response)) {
            return "empty response";
        }
        try {
            JSONObject json = new JSONObject(response);

            int statusCode = json.optInt("status_code", -1);

            if (statusCode == 0) {
                json = json.getJSONObject("data");
                problemReportId = json.optString("id", "ID unavailable for " + response);
            } else {
                problemReportId = "error status for " + response;
            }

        } catch (JSONException ex) {
            problemReportId = "JSONException for [" + response + "]";
        }

        return problemReportId;
    }


    public void clean() {
        for (String fileName : filesToDelete) {
            MTIOutil.deleteFile(mContext, fileName);
        }
    }
}
