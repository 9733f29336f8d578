/*
 * Holds the current study status of a Medtronic account and runs the end-of-evaluation flow. A
 * single lazily built instance registers a logout listener when it is created.
 * retrieveEndEvaluationDate loads the evaluation end time from the server, saves it to preferences
 * and registers a trigger. Once that time has passed, the trigger queues a confirmation dialog on
 * the home, calendar, reminders and settings screens. Pressing its button POSTs the end-evaluation
 * request, and a success result logs the user out. Logging out from anywhere unregisters the
 * trigger, so a later account does not get the prompt.
 */
package org.renbenex.auth;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dialog.MTDialogButton;
import org.renbenex.medtracker.dialog.MTDialogManager;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTMedtronicAccountManager {

    /**
     * One fixed trigger ID is used for both registering and unregistering, so at most one
     * end-evaluation trigger is active through this class.
     */
    public static final String mEndEvaluationTriggerName = "EndEvaluation";

    public enum MEDTRONIC_ACCOUNT_STATUS {
        current_study("current_study"),
        not_in_study("not_in_study"),
        new_study("new_study"),
        new_user("new_user");

        private String typeId;

        MEDTRONIC_ACCOUNT_STATUS(String name) {
            typeId = name;
        }

        /**
         * Matching is exact and case-sensitive; for example "new_user" gives new_user, while null,
         * "" or any unknown string gives null.
         */
        public static MEDTRONIC_ACCOUNT_STATUS getAccountStatus(String typeId) {
            MEDTRONIC_ACCOUNT_STATUS accountStatus = null;

            if (!TextUtils.isEmpty(typeId)) {
                if (typeId.equals(current_study.getId()))
                    accountStatus = current_study;
                else if (typeId.equals(not_in_study.getId()))
                    accountStatus = not_in_study;
                else if (typeId.equals(new_study.getId()))
                    accountStatus = new_study;
                else if (typeId.equals(new_user.getId()))
                    accountStatus = new_user;
            }

            return accountStatus;
        }

        public String getId() {
            return typeId;
        }

        public String getName() {
            return typeId;
        }
    }

    private static MTMedtronicAccountManager _singleton = null;
    private static final Object mutex = new Object();

    /**
     * Creation is guarded by mutex so concurrent first calls build only one instance, and
     * therefore register the logout cleanup only once.
     */
    public static MTMedtronicAccountManager getSharedManager() {
        synchronized (mutex) {
            if (_singleton == null) _singleton = new MTMedtronicAccountManager();
            return _singleton;
        }
    }

    MTMedtronicAccountManager() {

        registerLogOutCleanUp();
    }

    /**
     * Stays null until setMedtronicAccountStatus is called.
     */
    private MEDTRONIC_ACCOUNT_STATUS medtronicAccountStatus;

    public void setMedtronicAccountStatus(MEDTRONIC_ACCOUNT_STATUS medtronicAccountStatus) {
        this.medtronicAccountStatus = medtronicAccountStatus;

        // new_study and new_user clear the edu-displayed flag; current_study, not_in_study and
        // null all set it to true.
        if (medtronicAccountStatus == MEDTRONIC_ACCOUNT_STATUS.new_study ||
                medtronicAccountStatus == MEDTRONIC_ACCOUNT_STATUS.new_user) {
            MTPreferenceUtil.setEduDisplayed(false);
        } else {
            MTPreferenceUtil.setEduDisplayed(true);
        }
    }

    public MEDTRONIC_ACCOUNT_STATUS getMedtronicAccountStatus() {
        return medtronicAccountStatus;
    }

    public void retrieveEndEvaluationDate() {
        getEvaluationInBackground(new MTEvaluationCallback() {
            @Override
            public void onEvaluationReceived(Date date) {
                // The millisecond timestamp is saved before the trigger is set up, so
                // handleEvaluationJson can fall back to it if a later response lacks an end value.
                MTPreferenceUtil.setEndEvaluationTimestamp(date.getTime());

                setEndEvaluationDate(date, new EndEvaluationListener() {
                    @Override
                    public void onEvaluationEnded(boolean success) {
                        if (success) {
                            // A successful end is followed by logout, whose listener in turn
                            // unregisters the trigger that started this flow.
                            performLogout();
                        } else {
                            MTViewUtil.showToast("End Evaluation Unsuccessful");
                        }
                    }
                });
            }
        });
    }

    public void performLogout() {
        // The loading dialog is shown before the asynchronous logout and hidden inside its
        // callback, so it stays up until a response arrives.
        MTApp.getCurrentActivity().showLoadingDialog();
        MTAccountManager.getInstance().logout(new MTResponseCallback() {
            @Override
            public void onResponse(boolean success, String errMsg) {
                MTApp.getCurrentActivity().hideLoadingDialog();
                MTViewUtil.showToast(MTApp.getCurrentActivity(), "You are logged out");
                MTApp.getCurrentActivity().finishWithSuccessResult();
            }
        });
    }

    public void setEndEvaluationDate(Date date, final EndEvaluationListener listener) {

        // Removing any earlier trigger first means repeated calls replace the prompt rather than
        // stacking duplicates.
        MTTriggerManager.getSharedManager().unRegisterTrigger(mEndEvaluationTriggerName);
        // A repeat count of Integer.MAX_VALUE keeps the trigger active in practice until it is
        // unregistered, for instance by the logout listener.
        MTTriggerManager.getSharedManager().registerTrigger(new MTTrigger.Builder()
                .setRepeatCount(Integer.MAX_VALUE)
                .setTriggerID(mEndEvaluationTriggerName)
                .setNotifyAfter(date)
                .addScreenViewIDs(getValidPromptItems())
                .setTriggerRunnable(new MTTrigger.MTTriggerRunnable() {
                    @Override
                    public void run(MTTriggerManager.MTTriggerManagerAppState obj) {
                        displayEndEvaluation(listener);
                    }
                })
                .build());
    }

    /**
     * Builds a new four-element array on each call, so callers may change it without affecting
     * later triggers.
     */
    public MTTriggerManager.TriggerScreenIDs[] getValidPromptItems() {

        MTTriggerManager.TriggerScreenIDs data[] = new MTTriggerManager.TriggerScreenIDs[4];

        data[0] = MTTriggerManager.TriggerScreenIDs.HOME;
        data[1] = MTTriggerManager.TriggerScreenIDs.CALENDAR;
        data[2] = MTTriggerManager.TriggerScreenIDs.REMINDERS;
        data[3] = MTTriggerManager.TriggerScreenIDs.SETTINGS;
        return data;
    }

    /**
     * Turns the request's two callbacks into the listener's single boolean, true for success and
     * false for failure.
     */
    public void endEvaluation(final EndEvaluationListener listener) {
        makeEndEvaluationRequest(MTC.url.getEndEvaluationUrl(), "POST",
                new MTEndEvaluationCallback() {
                    @Override
                    public void onEvaluationEndSuccessful() {
                        listener.onEvaluationEnded(true);
                    }

                    @Override
                    public void onEvaluationEndFailed() {
                        listener.onEvaluationEnded(false);
                    }
                });
    }

    public void makeEndEvaluationRequest(final String url, final String requestMethod, final MTEndEvaluationCallback callback) {

        new MHAsyncTask<String>() {
            @Override
            public String doInBackground() {
                MTHttpConnection connection = new MTHttpConnection();
                Map<String, String> resetPWParams = MTAccountManager.getInstance().getRequestParams();
                String status = null;
                try {
                    // Any non-null response counts as success, and a null one counts as failure,
                    // including the case where MHHapiException leaves status null.
                    status = connection.doRequest(url, requestMethod, resetPWParams,
                            MTAccountManager.getInstance().getRequestHeaders(), null);
                } catch (MHHapiException e) {
                    // a null status reports the failure
                }
                return status;

            }

            @Override
            public void onPostExecute(String status) {
                if (status != null)
                    callback.onEvaluationEndSuccessful();
                else
                    callback.onEvaluationEndFailed();
            }
        }.execute();
    }

    public void displayEndEvaluation(final EndEvaluationListener listener) {

        List<MTDialogButton> buttonList = new ArrayList<>();
        // The button does not close the flow itself; its click starts the network request through
        // endEvaluation, passing the same listener on.
        MTDialogButton button = new MTDialogButton(MTDialogButton.MButtonType.PRIMARY, MTValues
                .getString(R.string.Android_Category_End_Evaluation), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endEvaluation(listener);
            }
        });
        buttonList.add(button);

        AlertDialog dialog = MTDialogManager.getSharedManager().getStandardDialog(MTApp.getCurrentActivity(),
                MTViewUtil.getDrawablePNG("icn_entries"),
                MTValues.getString(R.string.Android_Category_Evaluation_Complete),
                MTValues.getString(R.string.Android_Category_Are_you_sure_you_want_to_end_Confirm_with_your_healthcare_professional_first),
                buttonList);

        // The dialog is queued through MTNavigation rather than shown at once, so its timing
        // depends on that queue.
        MTNavigation.queueDialogForPrompting(dialog);
    }

    public void displayForceEndEvaluation(final EndEvaluationListener listener) {

        List<MTDialogButton> buttonList = new ArrayList<>();
        // Unlike displayEndEvaluation, this button sends no request and reports success directly,
        // which leads straight to logout in retrieveEndEvaluationDate's listener.
        MTDialogButton button = new MTDialogButton(MTDialogButton.MButtonType.PRIMARY, MTValues.getString(R.string.Android_Category_Force_End), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onEvaluationEnded(true);
            }
        });
        buttonList.add(button);

        AlertDialog dialog = MTDialogManager.getSharedManager().getStandardDialog(MTApp.getCurrentActivity(),
                MTViewUtil.getDrawablePNG("icn_medtronic"), MTValues.getString(R.string.Android_Category_Debug_Force_End),
                MTValues.getString(R.string.Android_Category_End_evaluation_failed_do_you_want_to_force_end_your_evaluation),
                buttonList);

        MTNavigation.queueDialogForPrompting(dialog);
    }

    public void getEvaluationInBackground(final MTEvaluationCallback callback) {
        MTDataLoader.getInstance().getJSONData(MTC.url.getEvaluationPeriodUrl(), 0,
                0L, new MTDataLoader.MTDataListener<JSONObject>() {
                    @Override
                    public void onNewDataReceived(String url, JSONObject data) {
                        // Nothing is called back when the loader delivers null data or when no
                        // callback was given, so the trigger is not registered in that case.
                        if (data != null && callback != null)
                            callback.onEvaluationReceived(handleEvaluationJson(data));
                    }
                });
    }

    private Date handleEvaluationJson(JSONObject json) {

        // Starts from the stored timestamp so that a response without a usable end value still
        // yields a date.
        Date endDate = new Date(MTPreferenceUtil.getEndEvaluationTimestamp());

        try {
            // recover the end timestamp, given in seconds
            long timestamp_end = json.getLong("end");
            // The server's end is in seconds and Date expects milliseconds; for example an end of
            // 86400 becomes 86400000.
            endDate = new Date(timestamp_end * 1000);
        } catch (JSONException e) {
            // keep the stored end date
        }

        return endDate;
    }

    /**
     * Receives true when the evaluation ended, either through the request or by the force option,
     * and false when the request failed.
     */
    public interface EndEvaluationListener {
        public void onEvaluationEnded(boolean success);
    }

    public interface MTEvaluationCallback {
        public void onEvaluationReceived(Date endDate);
    }

    public interface MTEndEvaluationCallback {
        public void onEvaluationEndSuccessful();

        public void onEvaluationEndFailed();
    }

    private void registerLogOutCleanUp() {
        MTAccountManager.getInstance().addLogOutListener(new MTAccountManager.MTAccountLogoutListener() {
            @Override
            public void didLogOutAccount() {
                // Unregistering on logout stops the end-evaluation prompt from reaching whoever
                // signs in next.
                MTTriggerManager.getSharedManager().unRegisterTrigger(mEndEvaluationTriggerName);
            }
        });
    }
}
