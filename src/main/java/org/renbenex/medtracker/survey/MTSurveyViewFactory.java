/*
 * Singleton registry of survey view classes built on MTViewFactory. Each key is a type name with a
 * namespace prefix, one for question views and one for banner (prompt) views. The private
 * constructor registers the built-in types: "choose one" for questions and "yes_no" for banners.
 * Lookups rebuild the same key to create a view for an activity.
 */
package org.renbenex.medtracker.survey;

import android.app.Activity;

import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.factory.MTViewFactory;
import org.renbenex.medtracker.view.survey.MTSurveyPromptView;
import org.renbenex.medtracker.view.survey.MTSurveyQuestionChooseOneView;
import org.renbenex.medtracker.view.survey.MTSurveyQuestionView;
import org.renbenex.medtracker.view.survey.MTSurveyTwoQuestionPromptView;

public class MTSurveyViewFactory extends MTViewFactory {

    private static MTSurveyViewFactory _singleton =null ;

    private static final Object mutex = new Object() ;


    /**
     * Runs once, when getInstance first builds the instance, so these types are present before any
     * lookup.
     */
    private MTSurveyViewFactory() {
        registerSurveyQuestionViewForType("choose one", MTSurveyQuestionChooseOneView.class);
        registerSurveyBannerViewForType("yes_no", MTSurveyTwoQuestionPromptView.class);
    }

    public static MTSurveyViewFactory getInstance() {
        synchronized (mutex) {
            if ( _singleton  == null ) {
                _singleton = new MTSurveyViewFactory() ;
            }

            return _singleton ;
        }
    }

    public void registerSurveyQuestionViewForType( String type , Class<? extends MTSurveyQuestionView> className ) {
        registerViewTypeForKey(getSurveyQuestionTypeKey(type), className) ;
    }

    private String getSurveyQuestionTypeKey( String type ) {
        // For example, "choose one" becomes "survey_question_type_choose one", with the space
        // kept.
        return "survey_question_type_" + type ;
    }


    public void registerSurveyBannerViewForType( String type, Class<? extends MTSurveyPromptView> className ) {
        registerViewTypeForKey(getSurveyBannerTypeKey(type), className);
    }

    private String getSurveyBannerTypeKey(String type) {
        // The separate prefix keeps banner and question types apart, so "yes_no" could be
        // registered in both without clashing.
        return "survey_banner_type_" + type ;
    }

    public MTSurveyPromptView getSurveyBannerViewForType( String type , Activity activity ) {
        // The result is cast to MTSurveyPromptView; the bound on registerSurveyBannerViewForType
        // keeps keys made there to that type.
        return (MTSurveyPromptView) getViewForKey(getSurveyBannerTypeKey(type), null, activity);
    }

    public MTSurveyQuestionView getSurveyQuestionViewForType( String type, MTBaseActivity activity  ) {
        return (MTSurveyQuestionView) getViewForKey(getSurveyQuestionTypeKey(type), null, activity);
    }



    public boolean isSurveyBannerTypeSupported( String type ){
        return viewTypeRegisteredForKey(getSurveyBannerTypeKey(type)) ;
    }

    public boolean isSurveyQuestionTypeSupported( String type ) {
        return viewTypeRegisteredForKey(getSurveyQuestionTypeKey(type)) ;
    }



}
