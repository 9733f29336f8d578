/*
 * Shows a choose-one survey question as its prompt text above a list with one row per answer.
 * initQuestion runs once the base class has stored the question data. It gives the list an adapter
 * that creates or reuses a row for each position and binds that position's answer. Every row gets
 * the same question, the question's survey position and the same answer listener.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.survey.MTSurvey;
import org.renbenex.medtracker.survey.MTSurveyAnswerListener;

public class MTSurveyQuestionChooseOneView extends MTSurveyQuestionView {
	Context mContext;
	ListView mChooseOneListView;
	TextView mQuestion;

	public MTSurveyQuestionChooseOneView(Context context) {
        super(context);
        this.mContext = context;
    }

	@Override
	public int getLayoutResourceId() {
		return R.layout.survey_choose_one;
	}

	@Override
	public void initQuestion() {
		mChooseOneListView = (ListView) findViewById(R.id.choose_one_list_view);
		mQuestion =  (TextView) findViewById(R.id.question_text);
		mQuestion.setText(question.getQuestion());
		// Passes the question's position in the survey, not a list index, so every row reports the
		// same position when tapped.
		ChooseOneQuestionAdapter adapter = new ChooseOneQuestionAdapter(mContext, question, position, answerListener);
        mChooseOneListView.setAdapter(adapter);
	}
	
	
	private class ChooseOneQuestionAdapter extends BaseAdapter {
		 
		  private Context mContext;
		  private MTSurvey.MTSurveyQuestion mQuestion;
		  private MTSurveyAnswerListener  mListener;
		  /**
		   * Position of the question in the survey; it is the same for every row, unlike getView's
		   * position argument.
		   */
		  private int questionPosition;

		 
		  public ChooseOneQuestionAdapter(Context context, MTSurvey.MTSurveyQuestion question, int position, MTSurveyAnswerListener listener) {
		    mContext = context;
		    mQuestion = question;
		    mListener = listener;
		    questionPosition = position;
		  }
	
		 
		  public int getCount() {
		    // The row count comes straight from the answers array, so an empty array gives an
		    // empty list.
		    return mQuestion.getAnswers().length;
		  }
	
		 
		  public Object getItem(int position) {
		    // Returns null and an id of 0 for every row, so the list carries no per-row item data.
		    return null;
		  }
	
		 
		  public long getItemId(int position) {
		    return 0;
		  }
	
		  
		  public View getView(int position, View convertView, ViewGroup parent) {
	
		    // Reuses recycled rows; setAnswer then overwrites the text and the click handler, so a
		    // reused row never keeps an earlier answer.
		    if (convertView == null) {
		      convertView = new MTSurveyChooseOneAnswerView(mContext);
		    }
		    
		    String answer =	mQuestion.getAnswers()[position];		 
		    ((MTSurveyChooseOneAnswerView) convertView).setAnswer(answer,mQuestion, questionPosition,  mListener);
	
		    return convertView;
		  }
	}
	
	

}
