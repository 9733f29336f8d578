/*
 * Maps each section of a weekly content JSON response to a getter that reads it under a fixed key.
 * Each getter goes through the parent's getJSONObject, so an absent section comes back as null.
 */
package org.renbenex.iamexpecting.data;

import org.json.JSONObject;

public class IAEPregnancyData extends IAEJsonDataWrapper {

	public IAEPregnancyData(JSONObject data) {
		super(data);
	}

	public JSONObject getBabyProgress() {
		return getJSONObject("this_week_1");
	}

	public JSONObject getBodyProgress() {
		return getJSONObject("this_week_2");
	}

	public JSONObject getFetalVideo() {
		return getJSONObject("video_1");
	}

	public JSONObject getPregnancyVideo() {
		return getJSONObject("video_2");
	}

	public JSONObject getArticle() {
		return getJSONObject("article_1");
	}

	public JSONObject getToDo() {
		return getJSONObject("todo_1");
	}

	public JSONObject getTip() {
		return getJSONObject("tip_1");
	}

}
