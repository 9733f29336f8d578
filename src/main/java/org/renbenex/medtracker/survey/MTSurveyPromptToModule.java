/*
 * Wraps a module described by JSON as a survey prompt action. When its condition holds, it opens
 * the module on the current activity, and when the module finishes it sends a survey-complete
 * analytics event. The action's callback is reported OK in both branches.
 */
package org.renbenex.medtracker.survey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleOnDoneListener;
import org.renbenex.medtracker.navigation.MTNavigation;

public class MTSurveyPromptToModule extends MTSurveyPromptAction {

    String surveyName ;

    MTModule module ;

    public MTSurveyPromptToModule(String surveyName, JSONObject mModuleJSON) {
        this.surveyName = surveyName ;
        module = new MTModule(mModuleJSON) ;

    }

    @Override
    public void startAction(MTSurveyPromptActionCallBack callBack) {
        if ( ! isConditionalMeet() ) {
            callBack.onResult(MTSurveyPromptActionCallBack.ResultOK);
            return ;
        }

        MTBaseActivity activity = MTApp.getCurrentActivity();


        // The callback below is reported right after this call, not from onDone, so the module's
        // completion shows up only as the analytics event.
        MTNavigation.navigateWithModule( activity,module,
                new MTModuleOnDoneListener() {
                    @Override
                    public void onDone(String data) {

                        List<Object> extras = new ArrayList<Object>() ;
                        // The event name is the survey name plus a suffix, so survey "intro" gives
                        // "intro_completed_crossPromo". It carries the data string the module
                        // handed to onDone.
                        extras.add(new GoogleAnalyticsEvent(surveyName + "_completed_crossPromo",data)) ;

                        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SURVEY_COMPLETE, extras);

                    }
                }
        );


        callBack.onResult(MTSurveyPromptActionCallBack.ResultOK);

    }
}
