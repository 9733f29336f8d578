/*
 * Models one health-data record: a field id and a loosely typed value stamped with a local
 * calendar date plus seconds after that midnight, together with ids, source details and creation
 * and update times in epoch seconds. A record is built from a date and value, or from a server
 * JSON object keyed by the userData constants, and toJSONObject writes it back under the same
 * keys. Content setters clear the saved flag and refresh updatedAt through setSavedFlags, while
 * the WithoutFlags variants only assign. The constructors use the WithoutFlags variants, so a
 * parsed record keeps its server timestamps. Saves and deletes pass the record to MHBatch, either
 * directly or on an MHAsyncTask that locks the record, and the getValueAs methods convert the
 * value when it is read.
 */
package org.renbenex.hapi.hd;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.account.MHOAuthManager;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.hapi.util.MHDateUtil;

public class MHHealthData {
	/**
	 * JSON keys shared by the JSON constructor and toJSONObject, so a record read from the server
	 * is written back under the same names; note that FIELD_ID maps to the key field_name.
	 */
	public interface userData {
		public static final String RENBENEX_ID = "renbenex_id";
		public static final String USER_ID = "user_id";
		public static final String RELATIVE_ID = "relative_id";
		public static final String DELETED = "deleted";
		public static final String DATE = "date";
		public static final String TIME = "time";
		public static final String UPDATED_AT = "updated_at";
		public static final String CREATED_AT = "created_at";
		public static final String CLIENT_ID = "client_id";
		public static final String IMMUTABLE = "immutable";

		public static final String FIELD_ID = "field_name";
		public static final String VALUE = "value";
		public static final String SOURCE_ID = "source_id";
		public static final String SOURCE_TYPE = "source_type";
		public static final String ORIGIN = "origin";

	}

	private String renbenexId;
	protected String userId = null;
	private String relativeId;
	private Date date;
	/**
	 * Seconds after the local midnight held in date; -1 means unset, and toJSONObject leaves the
	 * time key out while the value is negative.
	 */
	private long timeOfDay = -1;
	private String fieldId;
	/**
	 * Raw value as received from JSON or the caller; a Date passed to a value setter is stored as
	 * a yyyy-MM-dd string instead.
	 */
	private Object value;
	private boolean deleted;
	/**
	 * Both timestamps are epoch seconds, not milliseconds, as every assignment in this class
	 * divides getTime() by 1000.
	 */
	private long updatedAt;
	private long createdAt;
	private String clientId;
	private boolean immutable;
	private String sourceId;
	private String sourceType;
	private String origin;

	/**
	 * Stays false until setSaved, setSavedWithoutFlags or setSavedState sets it; every content
	 * setter resets it, so an edited record reads as unsaved again.
	 */
	private boolean saved;
	private String statusMessage;

	public MHHealthData() {
		// Only createdAt is set here, so timeOfDay stays -1 and date stays null; set a date before
		// calling getDateTime or getDateTimeAsCalendar, which both dereference it.
		setCreatedAtWithoutFlags(new Date().getTime() / 1000);
	}

	public MHHealthData(Date date, String fieldId, Object value) {

		// Splits the instant into local midnight and seconds since then; for example, an instant
		// at 14:30:15 local time gives that day's 00:00 and a timeOfDay of 14*3600+30*60+15 =
		// 52215.
		long now = date.getTime() / 1000;
		Date midnight = MHDateUtil.getLocalMidnight(date.getTime()).getTime();

		setCreatedAtWithoutFlags(now);
		setDateWithoutFlags(midnight);
		setTimeOfDayWithoutFlags((now - midnight.getTime() / 1000));
		setFieldIdWithoutFlags(fieldId);
		setValueWithoutFlags(value);
		setUpdatedAtWithoutFlags(now);
	}

	/**
	 * Missing created_at or updated_at default to now, and a missing date leaves date null. A
	 * missing time defaults to 0 rather than -1, so a parsed record always writes the time key
	 * back out.
	 */
	public MHHealthData(JSONObject healthDataJSON) {
		setRenbenexIdWithoutFlags(healthDataJSON.optString(userData.RENBENEX_ID));
		setUserIdWithoutFlags(healthDataJSON.optString(userData.USER_ID, ""));
		setRelativeIdWithoutFlags(healthDataJSON.optString(userData.RELATIVE_ID, ""));
		long now = new Date().getTime() / 1000;
		setCreatedAtWithoutFlags(healthDataJSON.optLong(userData.CREATED_AT, now));
		setUpdatedAtWithoutFlags(healthDataJSON.optLong(userData.UPDATED_AT, now));

		String date_string = healthDataJSON.optString(userData.DATE, null);
		if (date_string != null) {
			setDateWithoutFlags(MHDateUtil.getLocalDateFromString(date_string, "yyyy-MM-dd"));
		}

		setDeletedWithoutFlags(healthDataJSON.optBoolean(userData.DELETED));
		setFieldIdWithoutFlags(healthDataJSON.optString(userData.FIELD_ID));
		setImmutableWithoutFlags(healthDataJSON.optBoolean(userData.IMMUTABLE));
		setTimeOfDayWithoutFlags(healthDataJSON.optLong(userData.TIME, 0));
		setValueWithoutFlags(healthDataJSON.opt(userData.VALUE));
		setClientIdWithoutFlags(healthDataJSON.optString(userData.CLIENT_ID));
		setSourceIdWithoutFlags(healthDataJSON.optString(userData.SOURCE_ID));
		setSourceTypeWithoutFlags(healthDataJSON.optString(userData.SOURCE_TYPE));
		setOrigin(healthDataJSON.optString(userData.ORIGIN));

	}

	/**
	 * Lazily created formatter shared by every record; it turns Date values into yyyy-MM-dd
	 * strings and parses them back in getValueAsDate. The mutex guards only its creation.
	 */
	private static SimpleDateFormat simple_date_formatter = null;
	private static Object simple_date_formatter_mutex = new Object();

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat getMHDateSelectFormatter() {
		synchronized (simple_date_formatter_mutex) {
			if (simple_date_formatter == null) {
				simple_date_formatter = new SimpleDateFormat("yyyy-MM-dd");
			}
		}
		return simple_date_formatter;
	}

	/**
	 * Marks the record as changed: it clears saved and stamps updatedAt with the current time in
	 * seconds. It runs for the date, time, field, value, deleted and createdAt setters.
	 */
	private void setSavedFlags() {
		saved = false;
		updateUpdatedAt();
	}

	private void updateUpdatedAt() {
		updatedAt = new Date().getTime() / 1000;
	}

	/************************************************ Getters and Setters **********************************************/

	public String getRenbenexId() {
		return renbenexId;
	}

	/**
	 * Logs the new id, then assigns it without touching saved or updatedAt.
	 */
	public void setRenbenexId(String renbenexId) {
		MHDebug.log("Setting renbenex_id: " + renbenexId);
		setRenbenexIdWithoutFlags(renbenexId);

	}

	public void setRenbenexIdWithoutFlags(String renbenexId) {
		this.renbenexId = renbenexId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		setClientIdWithoutFlags(clientId);

	}

	public void setClientIdWithoutFlags(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * When userId is null or empty, this falls back to the signed-in user's id from MHOAuthManager
	 * and caches it in the field. If that lookup throws, the error is reported and the unchanged
	 * userId is returned.
	 */
	public String getUserId() {
		if (!TextUtils.isEmpty(userId)) {
			return userId;
		}

		try {
			MHOAuthManager oauth = new MHOAuthManager();
			userId = oauth.getUserId();
		} catch (MHHapiException e) {
			RenbeNex.notifyHandledException("getUserId", e);
		}

		return userId;
	}

	public void setUserId(String userId) {
		setUserIdWithoutFlags(userId);
	}

	public void setUserIdWithoutFlags(String userId) {
		this.userId = userId;
	}

	public String getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(String relativeId) {
		setRelativeIdWithoutFlags(relativeId);
	}

	public void setRelativeIdWithoutFlags(String relativeId) {
		this.relativeId = relativeId;
	}

	/**
	 * Rebuilds the instant as date plus timeOfDay seconds; for example, midnight plus 52215
	 * seconds gives 14:30:15.
	 */
	public Date getDateTime() {
		long ms = getDate().getTime();
		ms += getTimeOfDay() * 1000;

		return new Date(ms);
	}

	/**
	 * Cuts the instant back to 00:00 in the default Calendar time zone and stores the remainder in
	 * seconds. Because the public setters are used, saved ends false and updatedAt becomes now.
	 */
	public void setDateTime(Date dateTime) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Date midnight = calendar.getTime();
		long timeOfDay = (dateTime.getTime() - midnight.getTime()) / 1000;

		setDate(midnight);
		setTimeOfDay(timeOfDay);
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		setDateWithoutFlags(date);
		setSavedFlags();
	}

	/**
	 * Every stored date is normalized to local midnight, so date never carries a time part; the
	 * argument must be non-null.
	 */
	public void setDateWithoutFlags(Date date) {
		this.date = MHDateUtil.getLocalMidnight(date.getTime()).getTime();
	}

	public long getTimeOfDay() {
		return timeOfDay;
	}

	public void setTimeOfDay(long timeOfDayFromMidnightInSeconds) {
		setTimeOfDayWithoutFlags(timeOfDayFromMidnightInSeconds);
		setSavedFlags();
	}

	public void setTimeOfDayWithoutFlags(long timeOfDayFromMidnightInSeconds) {
		timeOfDay = timeOfDayFromMidnightInSeconds;
	}

	/**
	 * Adds timeOfDay as seconds to a fresh local-midnight Calendar built from date.
	 */
	public Calendar getDateTimeAsCalendar() {
		Calendar cal = MHDateUtil.getLocalMidnight(date.getTime());
		cal.add(Calendar.SECOND, (int) timeOfDay);

		return cal;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		setFieldIdWithoutFlags(fieldId);
		setSavedFlags();
	}

	public void setFieldIdWithoutFlags(String fieldId) {
		this.fieldId = fieldId;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		setValueWithoutFlags(value);
		setSavedFlags();
	}

	/**
	 * A Date is turned into a yyyy-MM-dd string before storage, so toJSONObject sends a string and
	 * getValueAsDate can parse it back. Any other value is stored as it is.
	 */
	public void setValueWithoutFlags(Object value) {
		if (value instanceof Date) {
			String dateString = getMHDateSelectFormatter().format((Date) value);
			value = dateString;
		}
		setValue_Var(value);
	}

	/**
	 * The one place where value is assigned; both value setters end here.
	 */
	protected void setValue_Var(Object _value) {
		value = _value;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		setDeletedWithoutFlags(deleted);
		setSavedFlags();
	}

	public void setDeletedWithoutFlags(boolean deleted) {
		this.deleted = deleted;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Assigns without clearing saved.
	 */
	public void setUpdatedAt(long updatedAt) {
		setUpdatedAtWithoutFlags(updatedAt);
	}

	public void setUpdatedAtWithoutFlags(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Unlike setUpdatedAt, this runs setSavedFlags, so updatedAt is overwritten with now right
	 * after.
	 */
	public void setCreatedAt(long createdAt) {
		setCreatedAtWithoutFlags(createdAt);
		setSavedFlags();
	}

	public void setCreatedAtWithoutFlags(long createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isImmutable() {
		return immutable;
	}

	/**
	 * Refreshes updatedAt but leaves saved as it was, unlike the content setters.
	 */
	public void setImmutable(boolean immutable) {
		setImmutableWithoutFlags(immutable);
		updateUpdatedAt();
	}

	public void setImmutableWithoutFlags(boolean immutable) {
		this.immutable = immutable;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		setSourceIdWithoutFlags(sourceId);
	}

	public void setSourceIdWithoutFlags(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		setSourceTypeWithoutFlags(sourceType);
	}

	public void setSourceTypeWithoutFlags(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		setOriginWithoutFlags(origin);
	}

	public void setOriginWithoutFlags(String origin) {
		this.origin = origin;
	}

	public boolean isSaved() {
		return saved;
	}

	/**
	 * Passing false also stamps updatedAt with now, matching setSavedFlags; passing true leaves
	 * updatedAt unchanged.
	 */
	public void setSaved(boolean saved) {
		setSavedWithoutFlags(saved);
		if (!saved) {
			setUpdatedAtWithoutFlags(new Date().getTime() / 1000);
		}
	}

	public void setSavedWithoutFlags(boolean saved) {
		this.saved = saved;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		setStatusMessageWithoutFlags(statusMessage);

	}

	public void setStatusMessageWithoutFlags(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	@Override
	public String toString() {
		// Serializes the toJSONObject result through the JSON instrumentation helper.
		return JSONObjectInstrumentation.toString(toJSONObject());
	}

	/******************************************************** Methods *******************************************************/

	public JSONObject toJSONObject() {
		// In org.json, put with a null value removes the key, so null fields such as userId or
		// fieldId are simply absent; putOpt skips nulls for relative_id and client_id.
		JSONObject healthData = new JSONObject();
		try {

			// renbenex_id is only included when present
			if (!TextUtils.isEmpty(renbenexId)) {
				healthData.putOpt(userData.RENBENEX_ID, renbenexId);
			}

			// Reads the field directly rather than getUserId, so no OAuth lookup happens while
			// serializing.
			healthData.put(userData.USER_ID, userId);
			healthData.putOpt(userData.RELATIVE_ID, relativeId);
			healthData.put(userData.DATE, MHDateUtil.formatDateToLocal(date, "yyyy-MM-dd"));

			if (timeOfDay >= 0) {
				healthData.put(userData.TIME, timeOfDay);
			}

			healthData.put(userData.FIELD_ID, fieldId);
			healthData.put(userData.VALUE, value);
			healthData.put(userData.DELETED, deleted);

			healthData.put(userData.UPDATED_AT, updatedAt);
			healthData.put(userData.CREATED_AT, createdAt);

			healthData.putOpt(userData.CLIENT_ID, clientId);
			healthData.put(userData.IMMUTABLE, immutable);
			healthData.put(userData.SOURCE_ID, sourceId);
			healthData.put(userData.SOURCE_TYPE, sourceType);
			healthData.put(userData.ORIGIN, origin);

		} catch (JSONException e) {
			// On a JSONException only the stack trace is printed, and the object built so far is
			// still returned.
			e.printStackTrace();
		}

		return healthData;
	}

	// Utilities to read the value in different types.

	// This one will be used for objects.
	public JSONObject getValueAsJSON() {

		JSONObject valueAsJSON = new JSONObject();
		// Any value that is not a JSONObject, null included, yields a new empty object rather than
		// null.
		if (getValue() != null && getValue() instanceof JSONObject) {
			valueAsJSON = (JSONObject) getValue();
		}

		return valueAsJSON;
	}

	/**
	 * A String is parsed, so "42" gives 42, while "4.5" fails, is reported and gives 0. A Number
	 * is truncated, so 4.9 gives 4. A null value gives 0.
	 */
	public int getValueAsInt() {
		int res = 0;
		if (getValue() != null) {
			Object oVal = getValue();
			if (oVal instanceof String) {
				try {
					res = Integer.parseInt((String) oVal);
				} catch (NumberFormatException e) {
					RenbeNex.notifyHandledException("getValueAsInt", e);
				}
			} else {
				res = ((Number) oVal).intValue();
			}
		}
		return res;
	}

	/**
	 * Same rules as getValueAsInt, with Float.parseFloat for strings; unparsable strings and null
	 * give 0.
	 */
	public float getValueAsFloat() {
		float res = 0;
		if (getValue() != null) {
			Object oVal = getValue();
			if (oVal instanceof String) {
				try {
					res = Float.parseFloat((String) oVal);
				} catch (NumberFormatException e) {
					RenbeNex.notifyHandledException("getValueAsFloat", e);
				}
			} else {
				res = ((Number) oVal).floatValue();
			}
		}
		return res;
	}

	/**
	 * Null gives 0; otherwise the value is cast to Number with no string parsing.
	 */
	public double getValueAsDouble() {
		return getValue() == null ? 0 : ((Number) getValue()).doubleValue();
	}

	/**
	 * Reads through getValueAsStringValue and parses the result with the shared yyyy-MM-dd
	 * formatter. Any failure is reported, and null is returned.
	 */
	public Date getValueAsDate() {
		String dateString = getValueAsStringValue();
		Date date = null;
		try {
			date = getMHDateSelectFormatter().parse(dateString);
		} catch (ParseException e) {
			RenbeNex.notifyHandledException("getValueAsDate", e);
		} catch (Exception e) {
			RenbeNex.notifyHandledException("getValueAsDate", e);
		}
		return date;

	}

	/**
	 * Boolean.parseBoolean is true only for "true", ignoring case; null and every other string
	 * give false.
	 */
	public boolean getValueAsBoolean() {
		return Boolean.parseBoolean(getValueAsStringValue());
	}

	// This one might be a key for singleSelect and MultiSelect, or some other object, but will be converted to string
	public String getValueAsStringKey() {
		return getValue() != null ? getValue().toString() : null;
	}

	// if it is a SingleSelect, we will get the value text, rather than the
	// value key
	public String getValueAsStringValue() {

		// Looks up the definition for this record's field in the cached data definitions of
		// MHDataDefManager.
		MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(getFieldId());

		// if we don't have the data definitions yet, just return the string value
		if (dataDef == null) {
			return getValueAsStringKey();
		}

		// otherwise, do the lookup
		if (dataDef.getType().equalsIgnoreCase("singleSelect")) {

			List<MHDataDef.MHDataDefChoice> choices = dataDef.getChoices();
			for (MHDataDef.MHDataDefChoice choice : choices) {
				// Matches with equals against the raw value, so the choice id and the stored value
				// must be of the same type to match. When no choice matches, the key is returned.
				if (choice.getId().equals(getValue())) {
					return choice.getName();
				}
			}
		}
		// otherwise, just return key
		return getValueAsStringKey();

	}

	/**************************************************************
	 * 
	 * Save/database methods
	 * 
	 ********************************************************************************************/

	public void save() throws MHHapiException {
		// Wraps this record as a one-element list for MHBatch.save; errors propagate to the
		// caller.
		MHBatch.save(Arrays.asList(this));
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	/**
	 * Errors are reported, not passed on. The callback is still called on completion whether or
	 * not the save succeeded. Background saves and deletes of one record run one after another.
	 */
	public void saveInBackground(final MHCallback callback) {
		new MHAsyncTask<Void>() {
			@Override
			public Void doInBackground() {
				try {
					synchronized (MHHealthData.this) {
						save();
					}
				} catch (MHHapiException e) {
					RenbeNex.notifyHandledException("saveInBackground", e);
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				if (callback != null) {
					callback.done();
				}
			}
		}.execute();
	}

	public void delete() throws MHHapiException {
		// Marks the record deleted, which clears saved and refreshes updatedAt, before
		// MHBatch.delete sends it.
		setDeleted(true);
		MHBatch.delete(Arrays.asList(this));
	}

	public void deleteInBackground() {
		deleteInBackground(null);
	}

	public void deleteInBackground(final MHCallback callback) {
		// The deleted flag is set on the calling thread before the task starts, so the record
		// reads as deleted at once; delete() sets it again inside the task.
		setDeleted(true);
		new MHAsyncTask<Void>() {
			@Override
			public Void doInBackground() {
				try {
					synchronized (MHHealthData.this) {
						delete();
					}
				} catch (MHHapiException e) {
					RenbeNex.notifyHandledException("deleteInBackground", e);
				}
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				if (callback != null) {
					callback.done();
				}
			}
		}.execute();
	}

	/**
	 * Assigns both fields directly and leaves updatedAt as it is, unlike setSaved(false).
	 */
	public void setSavedState(boolean clean, String errorMessage) {
		saved = clean;
		statusMessage = errorMessage;
	}

}
