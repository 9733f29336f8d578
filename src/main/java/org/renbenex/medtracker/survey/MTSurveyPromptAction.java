package org.renbenex.medtracker.survey;

/**
 * One step in the chain run by MTSurveyManager. The next step starts only after this one reports
 * ResultOK through the callback.
 */
public abstract class MTSurveyPromptAction {
		
	private MTCondition condition;
	
	/**
	 * With no condition, the action always runs.
	 */
	public boolean isConditionalMeet(){
		return condition == null? true: MTSurveyManager.getSharedManager().isConditionMet(condition);
	}
	
	public void addCondition(MTCondition condition){
		this.condition=condition;
	}
	
	public interface MTSurveyPromptActionCallBack{
		public static final int ResultOK = 0;
		public static final int ResultCancel = -1;
		
		public void onResult(int result);
	}
	
	/**
	 * function to start the action and report its result through the callback
	 * @param callback
	 */
	public abstract void startAction(MTSurveyPromptActionCallBack callback);
}
