/*
 * Base for survey question views. setSurveyQuestionData stores the question's position, the
 * question and the answer listener in protected fields, then calls the subclass's initQuestion,
 * which reads those fields to build its content.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;

import org.renbenex.medtracker.survey.MTSurvey;
import org.renbenex.medtracker.survey.MTSurveyAnswerListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public abstract class MTSurveyQuestionView extends MTRelativeLayout {
	
	protected int position;
	protected MTSurvey.MTSurveyQuestion question;
	protected MTSurveyAnswerListener answerListener;
	
	public MTSurveyQuestionView(Context context){
		super(context);
	}
	
	public void setSurveyQuestionData(int position,MTSurvey.MTSurveyQuestion question, MTSurveyAnswerListener answerListener){
		this.position = position;
		this.question = question;
		this.answerListener = answerListener;
		
		// Called last so the subclass sees all three fields already set.
		initQuestion();
		
	}
	
	public void setOnAnswerListener(MTSurveyAnswerListener listener){
		this.answerListener = listener;
	}
	
	public abstract void initQuestion();

}
