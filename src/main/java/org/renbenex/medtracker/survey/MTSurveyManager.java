/*
 * Runs one shared survey manager. After each login it downloads the survey configuration, builds
 * prompts from it and registers a trigger for each supported prompt; when a trigger fires, the
 * prompt's view is shown. A prompt that needs server surveys has them downloaded one URL at a
 * time, and its trigger is registered only after every URL returns exactly one supported question.
 * After the user acts, runSurveyAction chains the prompt's actions through callbacks and finally
 * marks the prompt finished or dismissed. Submitted responses are posted in the background and
 * kept in memory, so isConditionMet can check the conditions of later actions.
 */
package org.renbenex.medtracker.survey;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.view.MTBannerLayout;
import org.renbenex.medtracker.view.survey.MTSurveyPromptView;

public class MTSurveyManager {
	/**
	 * surveyResponse starts empty so sendUserSurveyResponse and isConditionMet never see null,
	 * while surveyPromptList stays null until the first configuration download succeeds.
	 */
	public MTSurveyManager(){
		surveyResponse = new ArrayList<MTSurvey>();
	}
	
	private static final Object mutex=new Object();
	private static MTSurveyManager _singleton=null;
	
	/**
	 * Creation is synchronized on mutex, so two threads making the first call still share a single
	 * instance.
	 */
	public static MTSurveyManager getSharedManager(){
		synchronized(mutex){
			if (_singleton==null){
				_singleton=new MTSurveyManager();
			}
			return _singleton;
		}
	}
		
	
	/**
	 * Replaced as a whole on each configuration download, after the previous prompts' triggers are
	 * unregistered.
	 */
	private List<MTSurveyPrompt> surveyPromptList;
	/**
	 * Every survey passed to sendUserSurveyResponse is appended here in call order;
	 * clearAllSurveyHistory does not clear it.
	 */
	private List<MTSurvey> surveyResponse;
	
	/**
	 * Reached from each prompt's trigger runnable. Only a "finished" status blocks the run, so a
	 * dismissed or started survey can run again. The prompt is marked started before its view is
	 * built, so if the view is null the status remains "started" and the next download re-arms it
	 * on the home screen.
	 */
	public void startSurvey(MTSurveyPrompt survey){
		MTDebug.log("Survey: trying to run survey " + survey.getSurveyId());
		
		if (survey.isAlreadyCompleted()){
			MTDebug.log("Survey: survey already completed.  Don't run");
			return;
		}
		
		MTDebug.log("Survey: start survey");
		survey.markSurveyStarted();
		MTSurveyPromptView surveyView = survey.getSurveyView();
		MTDebug.log("Survey: survey view comes back. Ready to display");
		
		if (surveyView != null){
			surveyView.display(MTBannerLayout.BANNER_TYPE.FROM_TOP);
		}else{
			MTDebug.log("Survey: null survey view. Unable to display. ");
		}

	}
	
	/**
	 * The listener calls downloadSurvey on every login, for new and existing accounts alike.
	 */
	public void registerForSurveyDownload(){
		MTDebug.breadCrumb("Download Surveys");
		
		MTAccountManager.getInstance().addLoginListener(new MTAccountManager.MTAccountLoginListener(){
			@Override
			public void didLoginWithAccount(MTAccount mAccount, boolean isNewAccount) {
				downloadSurvey();
			}
		});
	}
	
	/**
	 * The configuration is fetched with a one-day expiry, and everything after that happens inside
	 * the listener callback.
	 */
	private void downloadSurvey(){
		/**
		 * set 24 hr cache cycle
		 */
		MTDataLoader.getInstance().getJSONData(MTC.url.getSurveyConfigUrl(),
				0, MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {
					// A null result leaves the current prompts and their triggers in place.
					@Override
					public void onNewDataReceived(String URL, JSONObject resultData) {
						// check error and return
						
						if (resultData == null){
							MTDebug.log("Survey: Null data on json download " + URL);
							return;
						}
						
						MTDebug.log("Survey: survey config comes back " + URL + " " + JSONObjectInstrumentation.toString(resultData));
						
						// Old triggers are unregistered under "Survey_<id>", the key
						// getSurveyTrigger uses, so prompts dropped from the new configuration
						// stop firing.
						if (surveyPromptList != null){
							for (MTSurveyPrompt surveyPrompt : surveyPromptList){
								// remove the previous registered surveytrigger
								MTTriggerManager.getSharedManager().unRegisterTrigger("Survey_" + surveyPrompt.getSurveyId());
								
							}
						}
						// If the builder returns null, no triggers are registered and the list
						// stays null until the next download.
						surveyPromptList = MTSurveyBuilder.getInstance().buildSurveyPrompt(resultData);
						
						
						if (surveyPromptList != null)registerSurveyTriggers(surveyPromptList);
					}
				});
		
	}
	
	/**
	 * The trigger is built before the support checks, so a prompt skipped by those checks never
	 * has its trigger registered.
	 */
	public void registerSurveyTriggers(List<MTSurveyPrompt> surveylist){
		for(final MTSurveyPrompt surveyPrompt : surveylist){
			MTTrigger.MTTriggerRunnable triggerRunner = new MTTrigger.MTTriggerRunnable(){
				@Override
				public void run(MTTriggerManager.MTTriggerManagerAppState appState) {
					startSurvey(surveyPrompt);
				}
			};
			
			MTTrigger trigger;
			
			// A prompt that was shown but never finished or dismissed gets a fresh home-screen
			// trigger. Its ID carries the current millisecond time, for example
			// "Survey_42_retriggered_<millis>", so each registration is distinct.
			if (surveyPrompt.isStartedButNotFinished()){
				// we got an incomplete survey and need to re-register
				MTTrigger.Builder builder = new MTTrigger.Builder();
				trigger = builder.setTriggerID("Survey_" + surveyPrompt.getSurveyId() + "_retriggered_" + new Date().getTime())
						.addScreenViewID(MTTriggerManager.TriggerScreenIDs.HOME)
						.setRepeatCount(0).build();
				
				trigger.setRunnable(triggerRunner);
			}else{
				trigger = surveyPrompt.getSurveyTrigger(triggerRunner);
			}
			
			String surveyType = surveyPrompt.getSurveyType();
			
			List<String> surveyPromptActionList = surveyPrompt.getActionsList();
			
			// The prompt is skipped if its banner type is unsupported or if any one of its action
			// names is unsupported.
			if (!MTSurveyViewFactory.getInstance().isSurveyBannerTypeSupported(surveyType) 
					|| !isSurveyActionSupported(surveyPromptActionList)){
				MTDebug.log("Survey type " + surveyType + " is not supported");			
				continue;
			}
			
			List<String> serverSurveyUrlList = surveyPrompt.getSurveyDetailServerURL();
			
			// if this config json doesn't have detailed question need to get, do a quick check plus register the trigger
			if (serverSurveyUrlList == null){
				continue;
			}
			MTDebug.log("Survey: survey server url list length "+ serverSurveyUrlList.size());
			// An empty list means no server_survey actions, so the trigger is registered at once.
			// Its exception is caught so that one failure does not stop the loop over the other
			// prompts.
			if(serverSurveyUrlList.size()==0) {
				MTDebug.log("Survey:  No server side survey. Fine to run ");
				try{
					MTTriggerManager.getSharedManager().registerTrigger(trigger);
				}catch(Exception e){
					MTDebug.log("Survey: Exception in registering the trigger");
				}
				
				continue;
			}
			// Otherwise registration waits for the asynchronous download chain, which starts at
			// the first URL.
			checkServerSurveyCompatibilityForRegistration(trigger, surveyPrompt, serverSurveyUrlList,0);

		}
	}
	
	/**
	 * download the server surveys one by one and register the trigger once all of them are supported
	 * @param trigger
	 * @param surveyPrompt
	 * @param serverSurveyUrlList
	 * @param currentServerSurveyIndex
	 */
	private void checkServerSurveyCompatibilityForRegistration(final MTTrigger trigger, 
			final MTSurveyPrompt surveyPrompt, 
			final List<String> serverSurveyUrlList,
			final int currentServerSurveyIndex){

		// Precondition: the index is within the list. Each path is relative to the server URL, and
		// the next download starts only from inside this callback, so downloads run one after
		// another. For example, with two paths: index 0 succeeds, index 1 succeeds, nextIndex 2
		// equals size 2, and the trigger is registered.
		String URL = RenbeNex.getServerURL() + serverSurveyUrlList.get(currentServerSurveyIndex);
		
		MTDataLoader.getInstance().getJSONData(URL,
				0, MTDataLoader.ONE_DAY_EXPIRES_IN, new MTDataLoader.MTDataListener<JSONObject>() {
					@Override
					public void onNewDataReceived(String URL, JSONObject resultData) {
						// check error and return
						
						if (resultData == null){
							// A null download sends a GA error event and ends the chain, so this
							// prompt's trigger is never registered and nothing retries.
							try{
								List<Object> dataList = new ArrayList<Object>();
								dataList.add(new GoogleAnalyticsErrorEvent("Server Survey Download", "Got null data for url " + URL));
								
								MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ERROR_NULL_SURVEY, dataList);
							}catch(Exception e){
								MTDebug.log("Survey: exception in parsing survey json " + e.getMessage() + " " + JSONObjectInstrumentation.toString(resultData));
							}
							return;
						}
						try{
							// The expected shape is {"data":{"id":int,"survey_questions":[...]}}.
							// A missing key throws a JSONException, which the catch below logs and
							// which also ends the chain.
							JSONObject dataRoot = resultData.getJSONObject("data");
							int serverSurveyId = dataRoot.getInt("id");
							JSONArray surveyQuestions = dataRoot.getJSONArray("survey_questions");
							
							// Exactly one question is required, so an array of zero or two
							// questions stops registration.
							if (surveyQuestions == null || surveyQuestions.length() != 1){
								MTDebug.log("Only support one question right now. Do not register otherwise");
								return;
							}
							
							MTSurvey survey = new MTSurvey(surveyPrompt.getSurveyId(), serverSurveyId, surveyQuestions); 
							
							// The survey is stored on the prompt, keyed by the full URL, before
							// the support check, so an unsupported survey is still cached there.
							surveyPrompt.setSurvey(URL, survey);
							
							if (!isSurveyDetailQuestionsSupported(survey)){
								MTDebug.log("Survey: Detailed question is not supported.");
								return;
							}
							
							MTDebug.log("Survey: Detailed question is supported.");
							
							int nextServerSurveyIndex = currentServerSurveyIndex + 1;
							if (nextServerSurveyIndex == serverSurveyUrlList.size()){
								try{
									MTDebug.log("Survey: registering trigger " + trigger.mTriggerID);
									
									MTTriggerManager.getSharedManager().registerTrigger(trigger);
								}catch(Exception e){
									MTDebug.log("Survey. Exception at registerTrigger for SurveyManager " + e.getMessage());
								}
							}else
								checkServerSurveyCompatibilityForRegistration(trigger, surveyPrompt, serverSurveyUrlList, nextServerSurveyIndex);
								
						}catch(JSONException e){
							MTDebug.log("Survey: exception in parsing survey json " + e.getMessage() + " " + JSONObjectInstrumentation.toString(resultData));
						}
					}
				});
	}
	
	/**
	 * Returns false for a null survey or as soon as one question type is unsupported. It returns
	 * true when every type is supported, including when there are no questions.
	 */
	private boolean isSurveyDetailQuestionsSupported(MTSurvey survey){
		boolean isSupported = false;
		
		if (survey != null){
			for (MTSurvey.MTSurveyQuestion question : survey.getSurveyQuestions()){
				if (!MTSurveyViewFactory.getInstance().isSurveyQuestionTypeSupported(question.getType()))
					return isSupported;
			}
			isSupported = true;
			return isSupported;
		}
		
		return isSupported;
	}
	
	/**
	 * Does nothing before the first download; otherwise it resets each prompt's stored status and
	 * trigger.
	 */
	public void clearAllSurveyHistory(){
        // clear all survey preference
		if (surveyPromptList != null){
			for (MTSurveyPrompt surveyPrompt : surveyPromptList){
				surveyPrompt.resetSurvey();
			}
		}
	}
	
	/**
	 * With a null or empty list the prompt is marked at once. The flag chooses finished over
	 * dismissed, and only finished later stops startSurvey from running the prompt again.
	 */
	public void startSurveyAction(MTSurveyPrompt surveyPrompt, List<MTSurveyPromptAction> actionList,
			final boolean shoudlMarkSurveyCompletedAtTheEnd){
		if (actionList == null || actionList.size() == 0){
			if (shoudlMarkSurveyCompletedAtTheEnd){
				surveyPrompt.markFinished();
			}else{
				surveyPrompt.markDismissed();
			}
		}else{
			runSurveyAction(surveyPrompt, actionList, 0, shoudlMarkSurveyCompletedAtTheEnd);
		}
		
	}

	/**
	 * Precondition: currentIndex is less than actionList.size(). The next action starts only when
	 * this one reports ResultOK; any other code, such as ResultCancel, ends the chain unmarked and
	 * leaves the status "started". For example, with 3 actions, 0, 1 and 2 each report OK,
	 * nextIndex 3 is not below 3, and the prompt is marked.
	 */
	private void runSurveyAction(final MTSurveyPrompt surveyPrompt, final List<MTSurveyPromptAction> actionList, 
			final int currentIndex, final boolean shoudlMarkSurveyCompletedAtTheEnd){
		
		MTDebug.log("Survey: run survey action " + currentIndex + " " + actionList.size());
		
		MTSurveyPromptAction action = actionList.get(currentIndex);
		
		MTDebug.log("Survey: action is " + action.getClass().getName());
		
		action.startAction(new MTSurveyPromptAction.MTSurveyPromptActionCallBack(){
			@Override
			public void onResult(int resultCode) {
					
				if (resultCode == MTSurveyPromptAction.MTSurveyPromptActionCallBack.ResultOK){
					int nextIndex = currentIndex + 1;
					
					
					if (nextIndex < actionList.size()){
						runSurveyAction(surveyPrompt, actionList, nextIndex, shoudlMarkSurveyCompletedAtTheEnd);
					}else{

						if (shoudlMarkSurveyCompletedAtTheEnd){
							surveyPrompt.markFinished();
						}else{
							surveyPrompt.markDismissed();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Builds form parameters: survey_id, then one "question_<id>" entry per question holding its
	 * response (question 7 becomes "question_7"), then completed=true. The POST runs on a
	 * background task, and its exceptions are only logged.
	 */
	public void sendUserSurveyResponse(MTSurvey survey){
		if (survey == null){
			MTDebug.log("Suvey: empty response?  Do not post");
		}else{
			final String url = RenbeNex.getServerURL() + "/survey_response";
			final Map<String, String> params = new HashMap<String, String>();
			params.put("survey_id", Integer.toString(survey.getId()));

			for (int i=0; i < survey.getSurveyQuestions().size();i++){
				String questionNumber 	= Integer.toString(survey.getSurveyQuestions().get(i).getId());
				String response 		= survey.getSurveyQuestions().get(i).getResponse();
				
				params.put("question_" + questionNumber, response);
			}

			params.put("completed", "true");
			
			final MTHttpConnection connection = new MTHttpConnection();
			
			MTAsyncTaskUtil.generateAsyncTaskForHandler(
					new MTAsyncTaskUtil.MTAsyncHandler<Void>() {
						@Override
						public Void runOnBackground() {
							try {
								String response = connection.doRequest(
										url,
										"POST",
										params, MTAccountManager.getInstance().getRequestHeaders(), null);
								
								MTDebug.log("Survey: response is " + response);
							} catch (Exception e) {
								MTDebug.log("Survey: posting user response runs into exception " + e.getMessage());
							}
							
							return null;
						}
						
						@Override
						public void runOnPostExecute(Void result){
						}
					}).execute();
			
			// The survey is recorded right after the task is started, whatever the network
			// outcome, so isConditionMet can use it at once.
			surveyResponse.add(survey);
		}
	}
	
	/**
	 * A null condition counts as met. Otherwise every stored response is scanned for a question
	 * whose ID equals condition.getSurvey_id(), and the first acceptable answer that equals that
	 * question's response index returns true. With no stored responses the result is false.
	 */
	public boolean isConditionMet(MTCondition condition){
		boolean isConditionMet = true;
		
		if (condition != null){
			for (MTSurvey survey: surveyResponse){
				for (MTSurvey.MTSurveyQuestion question : survey.getSurveyQuestions()){
					if (question.getId() == condition.getSurvey_id()){
						String answerIndex = question.getResponseIndex();
						for (int i=0; i<condition.getAnswers().length; i++){
							
							String acceptableAnswer = condition.getAnswers()[i];
							
							if (acceptableAnswer.equals(answerIndex)){
								MTDebug.log("Survey: Condition Checked and Met.");
								return true;								
							}
						}
					}
				}
			}
			
			MTDebug.log("Survey: Condition not met. return false");
			isConditionMet = false;
		}
		
		return isConditionMet;
	}


	/**
	 * A null or empty list is supported. Otherwise each name must be confirmation_message,
	 * server_survey, module or condition, and the first other name returns false.
	 */
	public boolean isSurveyActionSupported(List<String> actionList){
		boolean isActionSupport = true;
		if (actionList == null || actionList.size() == 0){
			return isActionSupport;
		}
		
		for (String action : actionList){
			MTDebug.log("Survey: Testing action compatibility: " + action);
			
			if (!"confirmation_message".equals(action)
					&& !"server_survey".equals(action)
					&& !"module".equals(action) 
					&& !"condition".equals(action)){
				isActionSupport = false;
				return isActionSupport;
			}
		}
		
		MTDebug.log("Survey: survey click action supported.");
		
		return isActionSupport;
	}
	
}
