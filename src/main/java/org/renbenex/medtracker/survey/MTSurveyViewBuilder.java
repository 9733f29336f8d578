/*
 * Lazily created shared helper that turns a survey prompt into its view. It asks the view factory
 * for the view registered under the given type, using the current activity, then hands the prompt
 * to that view.
 */
package org.renbenex.medtracker.survey;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.survey.MTSurveyPromptView;

public class MTSurveyViewBuilder {

    private static MTSurveyViewBuilder _singleton = null ;

    private static final Object mutex = new Object() ;

    public static MTSurveyViewBuilder getSharedManager() {
        // The check and the creation happen under one lock, so concurrent first calls still share
        // a single instance.
        synchronized (mutex) {
            if ( _singleton == null ) {
                _singleton = new MTSurveyViewBuilder() ;
            }

            return _singleton ;

        }
    }

    public MTSurveyPromptView buildSurveyPromptView( MTSurveyPrompt data , String type) {
        if ( data == null ) {
            MTDebug.log("Survey: Null data being pass in for buildSurveyView") ;
            return null ;
        }

        MTBaseActivity activity = MTApp.getCurrentActivity() ;

        // A null activity is only logged; it is still passed on to the factory below.
        if ( activity == null ) {
            MTDebug.log("Survey: current activity is null ") ;
        } else {
            MTDebug.log("Survey: current activity is " + activity.getLocalClassName() + " and type is " + type ) ;
        }



        MTSurveyPromptView view =  MTSurveyViewFactory.getInstance().getSurveyBannerViewForType(type, activity );

        // A type with no registered banner view ends up here and yields null.
        if ( view == null ) {
            MTDebug.log("Survey: got a null survey view back") ;
            return null ;
        }

        view.setSurveyPrompt(data);

        return view ;

    }




}
