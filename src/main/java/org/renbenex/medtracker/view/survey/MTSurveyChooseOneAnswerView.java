/*
 * A single answer row for a choose-one survey question: it shows one answer on its button and,
 * when tapped, stores that answer as the question's response and then tells the listener which
 * question position was answered.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.survey.MTSurvey;
import org.renbenex.medtracker.survey.MTSurveyAnswerListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTSurveyChooseOneAnswerView extends MTRelativeLayout {
	private String answer;
	private MTSurveyAnswerListener answerListener;
	public MTSurveyChooseOneAnswerView(Context context){
		super(context);
	}
	
	/**
	 * Looks the button up inside this view's own layout, so the layout from getLayoutResourceId
	 * must already be in place; each call replaces both the text and the click listener.
	 */
	public void setAnswer(String answer, final MTSurvey.MTSurveyQuestion question, final int questionPosition,
			MTSurveyAnswerListener listener) {
		this.answer = answer;
		this.answerListener = listener;
		Button btn = (Button) findViewById(R.id.choose_one_answer_button);
		btn.setText(this.answer);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field, not the parameter, so a reused row reports the answer most
				// recently set on it; the response is stored before the listener is told.
				question.setResponse(MTSurveyChooseOneAnswerView.this.answer);
				if(answerListener != null){
					MTDebug.log("Survey:  About to trigger answerListener ");
					answerListener.onQuestionAnswered(questionPosition);
				}
			}
		});
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.survey_choose_one_answer;
	}

}
