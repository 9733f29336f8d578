/*
 * Debug screen with two buttons for the daily step feature. One asks for a number and saves it as
 * a "Total Steps" health-data record dated now, with origin "device" and the app ID as its source.
 * The other sends a POST with an empty form and the account's request headers to the reset-step
 * URL through an async task. It reads "status_code" from the JSON reply and reports success only
 * when that code is 0.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.view.input.MTTextInputDialog;

public class MTDebugStepFragment extends MTFragment {

    private MTBrandButton mEnterSteps;
    private MTBrandButton mResetStepsNotification;

    @Override
    public int getLayoutResourceId() {
        return R.layout.debug_steps;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEnterSteps = (MTBrandButton) findViewById(R.id.btn_enter_steps);
        mResetStepsNotification = (MTBrandButton)findViewById(R.id.btn_reset_step_notification);

        mEnterSteps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTTextInputDialog.showNumericInputDialog(MTApp.getCurrentActivity(), "Enter Steps", "", new MTTextInputDialog.MTTextInputDialogListener() {

                    @Override
                    public void dialogDidCancel() {

                    }

                    @Override
                    public void dialogDidFinishWithText(String inputText) {

                        // Starts at 0, so unparseable input such as an empty string or "abc" still
                        // saves a record with value 0, while "1234.5" saves 1234.5.
                        float valueFloat = 0.0f;
                        try{
                            valueFloat = Float.parseFloat(inputText);
                        }catch(NumberFormatException nfe){

                        }

                        MTHealthData mHealthData = new MTHealthData();
                        mHealthData.setOrigin("device");
                        mHealthData.setSourceId(MTValues.getAppID());
                        mHealthData.setDate(new Date());
                        mHealthData.setFieldId("Total Steps");
                        mHealthData.setValue(valueFloat);
                        mHealthData.saveInBackground();

                    }
                });

            }
        });

        mResetStepsNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String url = MTC.url.getResetStepUrl();
                // An empty parameter map: the request carries no form fields, only the headers.
                final Map<String,String> params = new HashMap<String, String>();
                final MTHttpConnection connection = new MTHttpConnection();

                MTAsyncTaskUtil.MTAsyncHandler<Integer> mResetStepAsyncTask = new MTAsyncTaskUtil.MTAsyncHandler<Integer>() {
                    @Override
                    public Integer runOnBackground() {
                        Integer responseCode;
                        try{
                            String response = connection.doRequest(url,
                                                                  "POST",
                                                                  params,
                                                                  MTAccountManager.getInstance().getRequestHeaders(),
                                                                  null);
                            MTDebug.log("Response is " + response);
                            JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                            int statusCode = jsonObject.getInt("status_code");

                            MTDebug.log("The response code is " + statusCode);
                            responseCode = statusCode;
                        }catch(Exception ex){
                          MTDebug.log("Error in resetting daily step notification " + ex.getMessage());
                          responseCode =  null;
                        }
                        return responseCode;

                    }

                    @Override
                    public void runOnPostExecute(Integer statusCode) {
                        // The null check comes first because unboxing a null Integer for the == 0
                        // comparison would throw. Only 0 counts as success. A reply of 3 shows
                        // "Status Code 3", and a failed request shows "Status Code null".
                        if(statusCode != null && statusCode == 0){
                            MTViewUtil.showToast(getActivity(),"Daily Step Notification Reset Successfully");
                        }else {
                            MTViewUtil.showErrorDialog(getActivity(),"Daily Step Notification Reset Error: Status Code " + statusCode);
                        }

                    }
                };

                // A new task is created and executed on each click, so repeated taps send repeated
                // requests.
                MTAsyncTaskUtil.generateAsyncTaskForHandler(mResetStepAsyncTask).execute();

            }
        });

    }
}
