package org.renbenex.medtracker.support;

import android.app.Activity;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.thread.MTBasicTaskStateListener;
import org.renbenex.medtracker.thread.MTProblemReportTask;
import org.renbenex.medtracker.util.MTSupportUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;

/**
 * This is a helper class to generate a report and send the support email.
 * If you are only interested in generate report, please take a look at MTProblemReport.
 */
public class MTSupportHelper {

    // for launching the email
    Activity mContext;
    /**
     * A string resource id, not the address itself.
     */
    int mEmailResourceId;
    
    // for generating report
    Activity mActivity;
    MTLoadingDialog mLoadingDialog;
    List<File> mFileList;
    JSONArray mCustomDataArray;

    public MTSupportHelper(Activity activity, List<File> fileList, JSONArray customDataArray, MTLoadingDialog dialog) {
        mActivity = activity;
        // Both fields hold the same activity: one for the email, one for the report.
        mContext = activity;
        mEmailResourceId = R.string.support_email_address;

        mFileList = fileList;
        mCustomDataArray = customDataArray;
        mLoadingDialog = dialog;
    }

    public MTProblemReportTask getProblemReportTask() {
        // Replaces any dialog passed to the constructor. This new dialog is the one the listener
        // shows and dismisses.
        mLoadingDialog = new MTLoadingDialog(mContext);
        MTBasicTaskStateListener listener = getReportTaskListener();
        MTProblemReportTask task = new MTProblemReportTask(listener, mFileList, mCustomDataArray);
        return task;
    }

    /**
     * generate a report and then sends the support email with report id in the subject line.
     */
    public void startSupportProcess() {

        MTProblemReportTask asyncTask = getProblemReportTask();
        // Runs through New Relic instrumentation. The listener shows the dialog, then sends the
        // email when the task ends.
        AsyncTaskInstrumentation.execute(asyncTask, new Void[0]);
    }

    public MTBasicTaskStateListener getReportTaskListener() {
        return new MTBasicTaskStateListener() {

            @Override
            public void onPreExecute() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            }

            @Override
            public void onPostExecute(Object object) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                // The task result must be the report id String, or this cast throws
                // ClassCastException.
                String problemReportId = (String) object;
                // The id goes into the subject so the email can be matched to the uploaded report.
                MTSupportUtil.sendSupportEmail(mContext, mEmailResourceId, "Problem Report: " + problemReportId);
            }

            // On cancel, only the dialog is closed and no email is sent.
            @Override
            public void onCancelled() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        };
    }
}
