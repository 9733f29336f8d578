/*
 * Reads the most recent forum thread out of a forum JSON response. Each thread accessor calls
 * getRecentThread, which calls getRecentThreadList, so every call reads the "recent_activity"
 * array again from the wrapped data and takes its first element. A missing key, an empty array or
 * a wrong type gives null, or "" for the timestamp, rather than an exception.
 */
package org.renbenex.iamexpecting.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.util.MTDateUtil;

public class IAEForumData extends IAEJsonDataWrapper {

	public IAEForumData(JSONObject data) {
		super(data);
	}

	public JSONArray getRecentThreadList() {
		JSONArray ja = null;

		if (data != null) {
			try {
				ja = data.getJSONArray("recent_activity");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ja;
	}

	public JSONObject getRecentThread() {
		JSONObject jsonObj = null;

		JSONArray recentThreadList = getRecentThreadList();

		if (recentThreadList != null) {

			try {
				// An empty array leaves jsonObj null, so every thread field then reads as null, or
				// "" for the timestamp.
				if (recentThreadList.length() >= 1) {
					jsonObj = recentThreadList.getJSONObject(0);
				}
			} catch (JSONException e) {
			}
		}

		return jsonObj;
	}

	public String getRecentThreadTitle() {
		String threadTitle = null;
		JSONObject jsonObj = getRecentThread();

		if (jsonObj != null) {
			try {
				threadTitle = jsonObj.getString("name");
			} catch (JSONException e) {
			}
		}

		return threadTitle;
	}

	public String getRecentThreadDetail() {
		String threadDetail = null;
		JSONObject jsonObj = getRecentThread();

		if (jsonObj != null) {
			try {
				threadDetail = jsonObj.getString("text");
			} catch (JSONException e) {

			}
		}

		return threadDetail;
	}

	public String getRecentThreadTimeStampInString() {
		// Starts as "" rather than null, so a missing thread or a bad timestamp also yields "".
		String timeString = "";
		JSONObject jsonObj = getRecentThread();

		if (jsonObj != null) {
			try {
				long timeInSeconds = jsonObj.getLong("timestamp");
				// The feed gives seconds and the formatter is passed milliseconds, so 1500 becomes
				// 1,500,000.
				long millisecond = timeInSeconds * 1000;
				timeString = MTDateUtil.getFormatedElapseTime(millisecond);

				// A null result or the formatter's "N/A" is turned into "", so callers only see an
				// empty string.
				if (timeString == null || timeString.equals("N/A")) {
					timeString = "";
				}
			} catch (JSONException e) {
			}
		}

		return timeString;
	}

	public String getRecentThreadUrl() {
		String url = null;
		JSONObject jsonObj = getRecentThread();

		if (jsonObj != null) {
			try {
				url = jsonObj.getString("url");
			} catch (JSONException e) {
			}
		}

		return url;
	}

}
