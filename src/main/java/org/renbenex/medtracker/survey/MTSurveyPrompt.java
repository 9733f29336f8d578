/*
 * Holds one survey entry from the configuration JSON. The constructor keeps the whole entry and
 * extracts its "trigger" and "survey_info" objects, and the getters walk survey_info.actions to
 * list action names and server survey paths. Progress is stored per survey under the preference
 * key "<id>_status" as "started", "finished" or "dismissed", which the manager reads to skip
 * completed surveys and re-arm started ones. Downloaded server surveys are cached by URL, and the
 * trigger built by getSurveyTrigger is kept so resetSurvey can reset it.
 */
package org.renbenex.medtracker.survey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.trigger.MTTrigger;
import org.renbenex.medtracker.trigger.MTTriggerManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.survey.MTSurveyPromptView;

public class MTSurveyPrompt{

	/**
	 * Used in both the preference key and the trigger ID, so it must stay stable across downloads
	 * for the stored status to carry over.
	 */
	private String mSurveyId;
	protected JSONObject mSurveyDetailData;
	protected JSONObject mSurveyInfo;
	/**
	 * Stays null when the entry has no "trigger" object; the JSONException is only logged.
	 */
	private JSONObject mJsonTrigger;
	/**
	 * Keyed by the full download URL, which is the server URL plus the path.
	 */
	private HashMap<String, MTSurvey> mSurveyMap = new HashMap<String, MTSurvey>();
	/**
	 * Set only by getSurveyTrigger, so a prompt that was re-armed with a retriggered trigger
	 * leaves this unset.
	 */
	protected MTTrigger trigger;
	
	/**
	 * The same list instance is returned to callers of getSurveyDetailServerURL, and each call
	 * appends the paths it finds.
	 */
	private List<String> serverSurveyUrlList = new ArrayList<String>();
	
	/**
	 * Parse failures are logged and leave the field null instead of throwing, so callers must
	 * handle a missing trigger or survey info.
	 */
	public MTSurveyPrompt(String surveyId, JSONObject jsonSurveyDetail){
		setSurveyId(surveyId);
		setSurveyDetailData(jsonSurveyDetail);
		setSurveyTriggerData(jsonSurveyDetail);
		setSurveyInfo(jsonSurveyDetail);
	}
	
	public void setSurveyId(String surveyId){
		this.mSurveyId = surveyId;
	}
	
	public String getSurveyId(){
		return mSurveyId;
	}
	
	public void setSurveyDetailData(JSONObject surveyDetailData){
		mSurveyDetailData = surveyDetailData;
	}
	
	/**
	 * grab the value following "trigger" in survey json
	 * @param surveyDetailData
	 */
	public void setSurveyTriggerData(JSONObject surveyDetailData){
		try {
			mJsonTrigger = surveyDetailData.getJSONObject("trigger");

		} catch (JSONException e) {
			MTDebug.log("Survey: unable to parse and get trigger json");
		}
	}
	/**
	 * grab the value following "survey_info" in survey json
	 * @param surveyDetailData
	 */
	public void setSurveyInfo(JSONObject surveyDetailData){
		try {
			mSurveyInfo = surveyDetailData.getJSONObject("survey_info");

		} catch (JSONException e) {
			MTDebug.log("Survey: unable to parse and get trigger json");
		} 
	}

	public JSONObject getmSurveyDetailData(){
		return mSurveyDetailData;
	}
	
	/**
	 * Reads survey_info.type from the full entry, not from mSurveyInfo, and returns null when
	 * either key is missing.
	 */
	public String getSurveyType(){
		try {
			return mSurveyDetailData.getJSONObject("survey_info").getString("type");
		} catch (JSONException e) {
			MTDebug.log("Null on surveyType parsing");
			return null;
		}
	}
	
	/**
	 * For example, survey ID "42" gives the key "42_status".
	 */
	private String getSurveyPreferenceKey(){
		return mSurveyId + "_status";
	}
	
	/**
	 * True only for the exact status "started", which lasts until markFinished or markDismissed
	 * overwrites it.
	 */
	public boolean isStartedButNotFinished(){
		String currentStatus = MTPreferenceUtil.getStringForKey(getSurveyPreferenceKey(), null);
		
		return currentStatus != null && currentStatus.equals("started");
	}
	
	public void markSurveyStarted(){
		MTPreferenceUtil.setStringForKey("started", getSurveyPreferenceKey());
	}
	
	/**
	 * reset so it can be run again.
	 */
	public void resetSurvey(){
		// set the value to null so we can rerun it
		MTPreferenceUtil.removeKey(getSurveyPreferenceKey());
		
		// de-activate the current trigger so we don't need to restart the app to start it
		MTTriggerManager.getSharedManager().resetTrigger(trigger);
	}
	
	public void markFinished(){
		MTPreferenceUtil.setStringForKey("finished", getSurveyPreferenceKey());
	}
	
	public void markDismissed(){
		MTPreferenceUtil.setStringForKey("dismissed", getSurveyPreferenceKey());
	}
	
	/**
	 * A dismissed survey does not count as completed, so it can be shown again.
	 */
	public boolean isAlreadyCompleted(){
		String currentStatus = MTPreferenceUtil.getStringForKey(getSurveyPreferenceKey(), null);
		
		return currentStatus != null && currentStatus.equals("finished");
	}
	
	/**
	 * Builds its ID as "Survey_<id>", the key the manager unregisters before a new download.
	 */
	public MTTrigger getSurveyTrigger(MTTrigger.MTTriggerRunnable triggerRunner){
		MTDebug.log("Survey:  trigger json is " + mJsonTrigger);

		String triggerUniqueKey = "Survey_" + getSurveyId();
		
		MTTrigger trigger = MTTriggerManager.generateTriggerFromJSONTrigger(triggerUniqueKey, mJsonTrigger, triggerRunner);
		
		this.trigger = trigger;
		return trigger;
	}
	
	
	/**
	 * Walks survey_info.actions as groups, then numbered actions, then action-name keys, and adds
	 * the "path" under each server_survey key. For example,
	 * {"tap":{"0":{"server_survey":{"path":"/s/5"}}}} adds "/s/5". Returns null on malformed JSON
	 * and an empty list when there is no server_survey.
	 */
	public List<String> getSurveyDetailServerURL(){
		try{
			
			JSONObject mActionDetail = mSurveyDetailData.getJSONObject("survey_info").getJSONObject("actions");
			Iterator<String> keys = mActionDetail.keys();
			if (keys == null){
				// cannot find any action.  just return an empty list of action
				MTDebug.log("Survey: can't find any action.  just return an empty list");
				return serverSurveyUrlList;
			}else{
				while(keys.hasNext()){ // get key of user_action
					String key = keys.next();
					JSONObject mActions = mActionDetail.getJSONObject(key);
					// iterator of trigger actions
					Iterator<String> listOfAction = mActions.keys();
					while(listOfAction.hasNext()){ // iterate over all actions
						String actionIndex = listOfAction.next();
						JSONObject mAction = mActions.getJSONObject(actionIndex);
						Iterator<String> actionKeys = mAction.keys();						
						while(actionKeys.hasNext()){
							String actionKey = actionKeys.next();
							if("server_survey".equals(actionKey)){
								String url = mAction.getJSONObject("server_survey").getString("path");
								serverSurveyUrlList.add(url);
							}
						}
					}
				}
				return serverSurveyUrlList;
			}
		}catch(JSONException e){
			MTDebug.log("Survey: Unable to retrieve survey detail type " + e.getMessage());
		}
		
		return null;
	}
	
	public void setSurvey(String URL, MTSurvey survey){
		mSurveyMap.put(URL, survey);
	}
	
	/**
	 * Order follows HashMap iteration, not download order.
	 */
	public List<MTSurvey> getSurveys(){
		List<MTSurvey> surveyList = new ArrayList<MTSurvey>();
		
		Iterator itr = mSurveyMap.entrySet().iterator();
		
		while (itr.hasNext()){
			Map.Entry pair = (Map.Entry)itr.next();
			MTSurvey eachSurvey = (MTSurvey)pair.getValue();
			surveyList.add(eachSurvey);
		}
		
		return surveyList;
	}
	
	public MTSurvey getSurvey(String URL){
		return mSurveyMap.get(URL);
	}
	
	/**
	 * The builder may return null, which startSurvey logs instead of displaying.
	 */
	public MTSurveyPromptView getSurveyView(){		
		return MTSurveyViewBuilder.getSharedManager().buildSurveyPromptView(this, getSurveyType());
	}
	
	/**
	 * Uses the same walk but collects every action name, so a name used by two actions appears
	 * twice. Returns null when the detail data is null or malformed.
	 */
	public List<String> getActionsList(){
		if(mSurveyDetailData==null){
			MTDebug.log("Survey: empty survey data. Unable to detect action list");
			return null; 
		}
		
		List<String> actionList = new ArrayList<String>();
		
		try{
			JSONObject mActionDetail = mSurveyDetailData.getJSONObject("survey_info").getJSONObject("actions");
			Iterator<String> keys = mActionDetail.keys();
				// get action dictionary
				while(keys.hasNext()){ // get key of user_action
					String key = keys.next();
					JSONObject mActions = mActionDetail.getJSONObject(key);
					// iterator of trigger actions
					Iterator<String> actionIndexes = mActions.keys();
					while(actionIndexes.hasNext()){ // iterate over all actions
						String actionIndex = actionIndexes.next();
						JSONObject mAction = mActions.getJSONObject(actionIndex);
						Iterator<String> actionKeys = mAction.keys();
						while(actionKeys.hasNext()){
							String actionKey = actionKeys.next();
							MTDebug.log("Survey: adding action key " + actionKey);
							actionList.add(actionKey);
						}
					}
				}
				
				MTDebug.log("Survey: action list length " + actionList.size());
		}catch(JSONException e){
			MTDebug.log("Survey: Null on surveyType parsing");
			return null;
		}
		
		return actionList;
	}
	
}
