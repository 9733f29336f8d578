/*
 * Lazily created singleton that turns server JSON into survey prompts and their click handlers.
 * buildSurveyPrompt creates a two-question prompt for each supported "yes_no" survey. buildAction
 * wraps a prompt and its raw action JSON in a click handler. On each click that handler may send
 * an analytics event, then parses the actions through generateSurveyPromptActions and passes them
 * to MTSurveyManager. Because parsing happens at click time, errors in the action JSON appear only
 * when the user taps.
 */
package org.renbenex.medtracker.survey;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTSurveyBuilder {

	/**
	 * Lock that guards lazy creation, so concurrent first calls share a single instance.
	 */
	private static final Object mutex = new Object();
	private static MTSurveyBuilder _singleton = null;

	public static MTSurveyBuilder getInstance() {
		synchronized (mutex) {
			if (_singleton == null) {
				_singleton = new MTSurveyBuilder();
			}

			return _singleton;
		}
	}

	/**
	 * Replaces every "%pregnancy_week%" with the week count between today and the stored due date;
	 * with 12 weeks, "Week %pregnancy_week%" becomes "Week 12".
	 */
	public String translateAppSpecificText(String text) {
		Calendar edd = MTPreferenceUtil.getPregnancyDate();
		Calendar today = Calendar.getInstance();
		long weeks = MTPreferenceUtil.getWeeksOfPregnancy(today, edd);
		String strWeeks = new Long(weeks).toString();
		String translated = text.replace("%pregnancy_week%", strWeeks);
		return translated;
	}

	/**
	 * A JSONException in any entry, such as a missing version or survey_info.type, discards the
	 * whole list and returns null. A list with no usable entries comes back empty.
	 */
	public List<MTSurveyPrompt> buildSurveyPrompt(JSONObject data) {
		List<MTSurveyPrompt> mSurveyPromptList = null;
		try {
			Iterator<String> it = data.keys();
			mSurveyPromptList = new ArrayList<MTSurveyPrompt>();
			while (it.hasNext()) {
				String surveyKey = it.next();
				int versionNumber = data.getJSONObject(surveyKey).getInt("version");
				int supportedVersion = MTValues.getSurveySupportedVersion();
				// With a supported version of 2, surveys at versions 1 and 2 are built and version
				// 3 is silently skipped.
				if (versionNumber <= supportedVersion) {
					JSONObject surveyInfoData = data.getJSONObject(surveyKey);
					String surveyType = surveyInfoData.getJSONObject("survey_info").getString("type");
					if ("yes_no".equals(surveyType)) {
						MTSurveyPrompt mSurveyPrompt = new MTSurveyTwoQuestionPrompt(surveyKey, surveyInfoData);
						mSurveyPromptList.add(mSurveyPrompt);
					} else {
						MTDebug.log("Survey: unsupported type " + surveyType);
					}
				}
			}
			MTDebug.log("Survey: Done generating survey.  Proceed " + mSurveyPromptList.size());
			return mSurveyPromptList;
		} catch (JSONException ex) {
			MTDebug.log("Survey: Exeption in parsing json object to generate MTSurveyPrompt " + ex.getMessage() + " "
					+ data.toString());
			return null;
		}
	}

	public MTSurveyPromptClickAction buildAction(final MTSurveyPrompt surveyPrompt, final JSONObject actionData,
			final boolean shouldMarkSurveyCompleted, final String analytic_key, final String analytic_value) {
		MTSurveyPromptClickAction action = new MTSurveyPromptClickAction() {

			@Override
			public void onClick() {
				// The event is sent only when both the key and the value are non-null.
				if (analytic_key != null && analytic_value != null) {
					List<Object> analyticData = new ArrayList<Object>();
					Object analytic = new GoogleAnalyticsEvent(analytic_key, analytic_value);
					analyticData.add(analytic);
					MTInternalEventManager.getInstance().sendInternalEvent(
							MTInternalEventManager.EVENT_NAME.GA_ANALYTICS, analyticData);
				}
				// executed when an action is clicked
				MTSurveyManager.getSharedManager().startSurveyAction(surveyPrompt,
						generateSurveyPromptActions(surveyPrompt.getSurveyId(), actionData, surveyPrompt),
						shouldMarkSurveyCompleted);
			}
		};
		return action;
	}

	/**
	 * Actions are keyed "0", "1" and so on. Null data returns null, while entries that fail to
	 * parse are simply left out of the list.
	 */
	private List<MTSurveyPromptAction> generateSurveyPromptActions(String survey_id, JSONObject data,
			MTSurveyPrompt surveyPrompt) {
		List<MTSurveyPromptAction> mActionList;
		if (data == null || TextUtils.isEmpty(data.toString())) {
			return null;
		} else {
			mActionList = new ArrayList<MTSurveyPromptAction>();
		}

		// Indices run from 0 to the key count minus 1. With keys "1" and "2", lookup "0" fails and
		// is logged, "1" is parsed, and "2" is never read.
		int actionSize = data.length();
		for (int actionIndex = 0; actionIndex < actionSize; actionIndex++) {
			String key = Integer.toString(actionIndex);
			try {
				JSONObject mAction = data.getJSONObject(key);
				Iterator<String> actionKeys = mAction.keys();
				// Only the first key from the iterator decides the action type; an unrecognised
				// key adds nothing.
				String actionKey = actionKeys.next();
				if ("confirmation_message".equals(actionKey)) {
					MTDebug.log("Survey: parsing confirmation message action");

					String text = mAction.getJSONObject("confirmation_message").getString("text");
					int duration = mAction.getJSONObject("confirmation_message").getInt("duration");

					// The duration is converted from seconds to milliseconds, so 3 becomes 3000.
					MTSurveyPromptToConfirmation confirmationAction = new MTSurveyPromptToConfirmation(text,
							duration * 1000);

					// optJSONObject returns null when "condition" is absent, which makes the
					// condition optional.
					JSONObject conditionJson = mAction.getJSONObject("confirmation_message").optJSONObject("condition");
					if (conditionJson != null) {
						MTCondition condition = buildMTCondition(conditionJson);
						confirmationAction.addCondition(condition);
					}

					mActionList.add(confirmationAction);
					MTDebug.log("Survey3: Added confirmation " + mActionList.size());
				} else if ("server_survey".equals(actionKey)) {
					MTDebug.log("Survey: parsing server survey action");
					String url = mAction.getJSONObject("server_survey").getString("path");
					String title = mAction.getJSONObject("server_survey").getString("title");
					MTSurveyPromptToSurveyDetail surveyDetail = new MTSurveyPromptToSurveyDetail(title,
							surveyPrompt.getSurvey(RenbeNex.getServerURL() + url));

					JSONObject conditionJson = mAction.getJSONObject("server_survey").optJSONObject("condition");
					if (conditionJson != null) {
						MTCondition condition = buildMTCondition(conditionJson);
						surveyDetail.addCondition(condition);
					}
					mActionList.add(surveyDetail);
					MTDebug.log("Survey: Added survey detail " + mActionList.size());
				} else if ("module".equals(actionKey)) {
					MTDebug.log("Survey: parsing master controller action");
					MTSurveyPromptToModule pathAction = new MTSurveyPromptToModule(surveyPrompt.getSurveyId(),
							mAction.getJSONObject("module"));

					JSONObject conditionJson = mAction.getJSONObject("module").optJSONObject("condition");
					if (conditionJson != null) {
						MTCondition condition = buildMTCondition(conditionJson);
						pathAction.addCondition(condition);
					}
					mActionList.add(pathAction);
					MTDebug.log("Survey: Added module " + mActionList.size());
				}
			} catch (JSONException ex) {
				// Only this action is dropped; the loop carries on with the next index.
				MTDebug.log("Survey: error in parsing action json " + ex.getMessage());
			}
		}

		MTDebug.log("Survey3: before returning mActionList size is " + mActionList.size());
		return mActionList;
	}

	/**
	 * Needs "question_number" as an int and "valid_answers" as a string. If either is missing, the
	 * method logs and returns null.
	 */
	private MTCondition buildMTCondition(JSONObject data) {
		MTCondition condition;
		if (data == null) {
			MTDebug.log("Survey: data is null for condition. Nothing to build");
			return null;
		}

		try {
			int question = data.getInt("question_number");
			String valid_answer = data.getString("valid_answers");
			condition = new MTCondition(question, valid_answer);
			return condition;
		} catch (JSONException ex) {
			MTDebug.log("Survey: condition json exception " + ex.getMessage());
			return null;
		}
	}

}
