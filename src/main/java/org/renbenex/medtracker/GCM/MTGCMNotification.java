/*
 * Holds one cached push notification: id, title, body, read flag and the parsed module. The
 * creation time, avatar URL and type are not stored but read from the module, and getJSONObject
 * puts the stored fields into a JSONObject under the KEY_ constants.
 */
package org.renbenex.medtracker.GCM;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;

public class MTGCMNotification {

	private int mId;
	private String mTitle;
	private String mBody;
	private MTModule mModule;
	private boolean isRead = false;

	public static String KEY_ID = "id";
	public static String KEY_TITLE = "title";
	public static String KEY_BODY = "body";
	public static String KEY_IS_READ = "is_read";
	public static String KEY_URL = "url";
	public static String KEY_MODULE = "module";

	public MTModule getModule() {
		return mModule;
	}

	public void setModule(MTModule module) {
		this.mModule = module;
	}

	/**
	 * This and the next two getters read from mModule, so they throw NullPointerException when no
	 * module was set; GcmMessageHandler calls getCreatedTime only after checking the module.
	 */
	public String getAvatarUrl() {
		return mModule.getMenuIconURL();
	}

	/**
	 * The handler and helper pass this value to Calendar.setTimeInMillis, treating it as epoch
	 * milliseconds.
	 */
	public long getCreatedTime() {
		return mModule.getTimeCreated();
	}

	public MTModule.ModuleType getType() {
		return mModule.getModuleType();
	}

	public int getNotificationId() {
		return mId;
	}

	public void setNotificationId(int id) {
		this.mId = id;
	}

	public String getNotificationTitle() {
		return mTitle;
	}

	public void setNotificationTitle(String title) {
		this.mTitle = title;
	}

	public String getNotificationBody() {
		return mBody;
	}

	public void setNotificationBody(String body) {
		this.mBody = body;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * A JSONException is logged rather than thrown, so the caller may get an object holding only
	 * the keys put before the failure.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_ID, mId);
			obj.put(KEY_TITLE, mTitle);
			obj.put(KEY_BODY, mBody);
			obj.put(KEY_IS_READ, isRead);
			obj.put(KEY_MODULE, mModule);
		} catch (JSONException e) {
			MTDebug.log("translate MTGCMNotification to JSON error:" + e);
		}
		return obj;
	}
}
