/*
 * Two-button survey banner, 180 high, built from a two-question prompt. setSurveyPrompt first lets
 * the base class record the prompt for pull-up dismissal. Then, only for an
 * MTSurveyTwoQuestionPrompt, it reads the title, center text and button labels, and wraps each
 * button action so the banner hides before the action runs. setData stores these values and init
 * pushes them into the popup's views. display sends an analytics event carrying the survey id each
 * time the banner is shown, using the prompt stored here.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.survey.MTSurveyPrompt;
import org.renbenex.medtracker.survey.MTSurveyTwoQuestionPrompt;

public class MTSurveyTwoQuestionPromptView extends MTSurveyPromptView {

	public MTSurveyTwoQuestionPromptView(Context context) {
        super(context, R.layout.simple_two_choices_layout, 180);
    }

    Button leftButton;
    Button rightButton;
    String title;
    String question;
    String leftButtonText;
    String rightButtonText;
    TextView mSurveyTitle;
    TextView mSurveyQuestion;
    View.OnClickListener leftButtonListener;
    View.OnClickListener rightButtonListener;
    /**
     * A separate field from the base class's private prompt; it is set only for two-question
     * prompts and is read by display.
     */
    MTSurveyTwoQuestionPrompt surveyPrompt;

    public void setData(String title,
                        String question,
                        String leftButtonText,
                        String rightButtonText,
                        View.OnClickListener leftButtonListener,
                        View.OnClickListener rightButtonListener) {
        this.title = title;
        this.question = question;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.leftButtonListener = leftButtonListener;
        this.rightButtonListener = rightButtonListener;
        // Applies the values at once, so calling setData again replaces the text and the
        // listeners.
        init();
    }

    private void init() {
        mSurveyTitle = (TextView) mPopupLayout.findViewById(R.id.survey_title);
        // Text is set only on views the layout actually contains.
        if (mSurveyTitle != null) {
            MTDebug.log("Setting SurveyTitle " + title);
            mSurveyTitle.setText(title);
        }

        mSurveyQuestion = (TextView) mPopupLayout.findViewById(R.id.survey_question);
        if (mSurveyQuestion != null) {
            mSurveyQuestion.setText(question);
        }

        leftButton = (Button) mPopupLayout.findViewById(R.id.survey_twochoices_leftbtn);
        if (leftButton != null) {
            leftButton.setText(leftButtonText);
        }

        rightButton = (Button) mPopupLayout.findViewById(R.id.survey_twochoices_rightbtn);
        if (rightButton != null) {
            rightButton.setText(rightButtonText);
        }

        // Both buttons must be in the layout, because only the text steps above are guarded.
        leftButton.setOnClickListener(leftButtonListener);
        rightButton.setOnClickListener(rightButtonListener);
    }

    @Override
    public void setSurveyPrompt(MTSurveyPrompt surveyPrompt){
        // Runs first so the base class's dismissal key and prompt are in place for this prompt
        // too.
        super.setSurveyPrompt(surveyPrompt);
        // Other prompt types set nothing in this class.
        if(surveyPrompt instanceof MTSurveyTwoQuestionPrompt) {
        	this.surveyPrompt = (MTSurveyTwoQuestionPrompt) surveyPrompt;
            final MTSurveyTwoQuestionPrompt twoQuestionSurvey = (MTSurveyTwoQuestionPrompt) surveyPrompt;

            String title = twoQuestionSurvey.getTopTitle();
            String question = twoQuestionSurvey.getCenterText();
            String yes_text = twoQuestionSurvey.getLeftButtonText();
            String no_text = twoQuestionSurvey.getRightButtonText();

            View.OnClickListener leftListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the banner before running the prompt's action, for both buttons alike.
                    MTSurveyTwoQuestionPromptView.this.hide(BANNER_TYPE.FROM_TOP);
                    twoQuestionSurvey.getLeftButtonAction().onClick();
                }
            };

            View.OnClickListener rightListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTSurveyTwoQuestionPromptView.this.hide(BANNER_TYPE.FROM_TOP);
                    twoQuestionSurvey.getRightButtonAction().onClick();
                }
            };

            setData(title, question, yes_text, no_text, leftListener, rightListener);
        }
     }

    @Override
    public void display(BANNER_TYPE bannerType){
        // Shows the banner through the base class first, then sends the event. The event name is
        // fixed and the value is the survey id.
        super.display(bannerType);
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent("survey_banner_displayed", surveyPrompt.getSurveyId()));
        MTInternalEventManager.getInstance().sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_SURVEY_TWO_QUESTION_PROMPT,
                eventData);
    }
}
