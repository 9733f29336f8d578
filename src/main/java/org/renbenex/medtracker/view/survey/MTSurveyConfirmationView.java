/*
 * Banner that shows a confirmation message for a chosen time and reports result 0 to the prompt
 * action callback when the banner closes. setData fills the message text, stores the display time
 * that getDuration returns, and puts the close listener into the inherited mListener field.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.survey.MTSurveyPromptAction;
import org.renbenex.medtracker.view.MTBannerLayout;
import org.renbenex.medtracker.view.stickylistheaders.MTBannerOnCloseListener;

public class MTSurveyConfirmationView extends MTBannerLayout{

	/**
	 * Starts at 1800 and is replaced by the displayTime passed to setData.
	 */
	private long DURATION_OVERRIDE = 1800;
	private MTSurveyPromptAction.MTSurveyPromptActionCallBack callBack;
	public MTSurveyConfirmationView(Context context) {
		super(context, R.layout.survey_confirmation, null);
	}
	
	public void setData(String message, int displayTime,
			MTSurveyPromptAction.MTSurveyPromptActionCallBack callBack) {
		DURATION_OVERRIDE = displayTime;
		TextView mMessage = (TextView) mPopupLayout.findViewById(R.id.survey_confirmation_message);
		mMessage.setText(message);
		this.callBack = callBack;
		mListener = new MTBannerOnCloseListener(){

			@Override
			public void onBannerClose() {
				if(MTSurveyConfirmationView.this.callBack != null){
					MTSurveyConfirmationView.this.callBack.onResult(0);
				}
			}
		
		}; 
	}

	protected long getDuration() {
		return DURATION_OVERRIDE;
	}
	
}
