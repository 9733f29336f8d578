/*
 * Shows a confirmation banner from the top, with the given text and duration, as one step in a
 * survey action chain.
 */
package org.renbenex.medtracker.survey;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.MTBannerLayout;
import org.renbenex.medtracker.view.survey.MTSurveyConfirmationView;

public class MTSurveyPromptToConfirmation extends MTSurveyPromptAction {

	String text;
	int duration;
	
	public MTSurveyPromptToConfirmation(String text, int duration) {
		this.text = text;
		this.duration= duration;
	}

	@Override
	public void startAction(MTSurveyPromptActionCallBack callback) {
		MTDebug.log("Survey: start action for confirmation message");
		// An unmet condition reports ResultOK rather than cancel, so runSurveyAction skips this
		// step and continues the chain.
		if(!isConditionalMeet()){
			callback.onResult(MTSurveyPromptActionCallBack.ResultOK);
			return;
		}
		
		MTDebug.log("Survey: showConfirmationMessage " + (callback == null) );
		

		MTSurveyConfirmationView confirmationView = new MTSurveyConfirmationView(MTApp.getContext());
		
		// On this path the callback is handed to the view, and this method itself does not report
		// any result.
		confirmationView.setData(text, duration, callback);
		
		confirmationView.display(MTBannerLayout.BANNER_TYPE.FROM_TOP);
	}
}
