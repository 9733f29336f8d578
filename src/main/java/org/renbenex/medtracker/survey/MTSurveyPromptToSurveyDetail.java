/*
 * Survey prompt action that opens MTSurveyActivity for one survey. It passes the title and the
 * survey object as intent extras and reports back through the callback when that activity returns
 * a result.
 */
package org.renbenex.medtracker.survey;

import android.app.Activity;
import android.content.Intent;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTSurveyActivity;
import org.renbenex.medtracker.debug.MTDebug;

public class MTSurveyPromptToSurveyDetail extends MTSurveyPromptAction {

    private String title;
    private MTSurvey survey ;

    public MTSurveyPromptToSurveyDetail(String title, MTSurvey survey) {
        super() ;
        this.title = title ;
        this.survey = survey ;
    }



    @Override
    public void startAction(MTSurveyPromptActionCallBack callBack) {

        if ( ! isConditionalMeet() ) {
            // When the condition fails, the callback gets 0 rather than ResultOK, and no activity
            // is started.
            callBack.onResult(0);
            return ;
        }

        MTBaseActivity currentActivity = MTApp.getCurrentActivity();

        MTDebug.log("Survey: showSurveyDetail. About to launch survey activity");

        Intent i = new Intent(currentActivity, MTSurveyActivity.class);

        i.putExtra("title", title);

        // A null survey is only logged here and is still put into the intent below.
        MTDebug.log("SurveyDebug: is survey null? " + (survey == null));
        i.putExtra("survey", survey);

        MTDebug.log("SurveyDebug: finish putting extra into intent");

        currentActivity.startActivityForResult(i, new MTBaseActivity.ActivityResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Only RESULT_OK reaches the callback; any other result code leaves it uncalled.
                if ( resultCode ==  Activity.RESULT_OK ) {
                    callBack.onResult(MTSurveyPromptActionCallBack.ResultOK);
                }
            }
        });



    }
}
