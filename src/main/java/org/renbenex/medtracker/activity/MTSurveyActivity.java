/*
 * Displays a survey passed in through the launching intent as a paginated, horizontally scrolling
 * list with one view per question. The activity ends early when the intent carries no survey.
 * Otherwise a factory picks each question's view by its format string, and each view is tied to
 * its position in the survey's question list. A shared listener uses that position to look the
 * answer back up in the same survey object, report analytics, send the survey to the server and
 * close the activity.
 */
package org.renbenex.medtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.survey.MTSurvey;
import org.renbenex.medtracker.survey.MTSurveyAnswerListener;
import org.renbenex.medtracker.survey.MTSurveyManager;
import org.renbenex.medtracker.survey.MTSurveyViewFactory;
import org.renbenex.medtracker.view.MTPaginatedHorizontalScrollView;
import org.renbenex.medtracker.view.survey.MTSurveyQuestionView;

public class MTSurveyActivity extends MTBaseActivity {

    MTPaginatedHorizontalScrollView mQuestionsListView;

    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MTDebug.log("Survey: Starting survey activity");
        setContentView(R.layout.activity_survey);

        removeActionBar();

        // The survey to display and fill out.
        Intent intent = getIntent();
        // The title extra is shown unchanged, so a missing extra leaves the title view with null
        // text.
        String title = intent.getStringExtra("title");
        final MTSurvey survey = (MTSurvey) intent.getSerializableExtra("survey");

        // Without a survey there is nothing to build, so the activity finishes and returns before
        // any view lookup.
        if (survey == null) {
            MTDebug.log("SurveyDebug: empty survey");
            finish();
            return;
        } else {
            MTDebug.log("SurveyDebug: survey object retrieved successfully");
        }

        mTitle = (TextView) findViewById(R.id.survey_activity_title);
        mTitle.setText(title);

        MTDebug.log("SurveyDebug: displaying survey detail");

        // Set up one view per question.
        mQuestionsListView = (MTPaginatedHorizontalScrollView)findViewById(R.id.mSurveyQuestionListView);
        // Clears any views already in the layout so that the pages match the survey's questions
        // one for one.
        mQuestionsListView.removeAllViews();
        int questionNum = 0;

        // For a survey with three questions, the views get numbers 0, 1 and 2 in list order, the
        // same indices the listener later passes to get().
        for (MTSurvey.MTSurveyQuestion question : survey.getSurveyQuestions()) {
            String questionFormat = question.getFormat();
            MTSurveyQuestionView questionView = MTSurveyViewFactory.getInstance().getSurveyQuestionViewForType(questionFormat, this);
            // One listener instance per question, but every one closes over the same survey, so
            // the answer read here is whatever the question view stored on that shared object.
            questionView.setSurveyQuestionData(questionNum, question, new MTSurveyAnswerListener() {
                /**
                 * This is called when each question is answered by user.
                 *
                 * @param questionNumber
                 */
                public void onQuestionAnswered(int questionNumber) {
                    MTDebug.log("SurveyAnswer: question number is " + questionNumber);
                    MTDebug.log("SurveyAnswer: answer is " + survey.getSurveyQuestions().get(questionNumber).getResponse());
                    MTDebug.log("SurveyAnswer: answer index is " + survey.getSurveyQuestions().get(questionNumber).getResponseIndex());

                    // Send Google Analytics tracking info for question answered
                    List<Object> metadata = new ArrayList<>();
                    // The event name joins the survey name and the question index, so a survey
                    // named "flu" answered at question 1 gives "flu_surveyquestion_1", with the
                    // response as the value.
                    metadata.add(new GoogleAnalyticsEvent(survey.getSurveyName() + "_surveyquestion_" + questionNumber, survey.getSurveyQuestions().get(questionNumber).getResponse()));
                    // The completion event is added on every answer, since any answered question
                    // ends the activity below.
                    metadata.add(new GoogleAnalyticsEvent(survey.getSurveyName() + "_complete", ""));

                    // Both events go out together as one internal event.
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SURVEY, metadata);

                    // Send users response to the server.
                    MTSurveyManager.getSharedManager().sendUserSurveyResponse(survey);

                    // Exit survey.
                    MTSurveyActivity.this.finishWithSuccessResult();
                }
            });
            // Incremented after setSurveyQuestionData so that the first question is bound as 0.
            questionNum++;
            mQuestionsListView.addView(questionView);
        }

        // The first question's page is shown first.
        mQuestionsListView.scrollToPage(0, false);
        mQuestionsListView.invalidate();
        mQuestionsListView.requestLayout();
    }

    /**
     * Logs the given answer.
     * @param answer
     */
    public void onAnswer(String answer) {
        // Only logs the answer; nothing is sent from here.
        MTDebug.log("Survey: answer about to post to server " + answer);

    }
}
