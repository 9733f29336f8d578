/*
 * Converts health data records between model objects and database rows, turns stored string values
 * into typed objects, and builds the calendar day items shown for a month. On write, dates go to
 * UTC millis and client ids lose this install's prefix to become the row `_id`; on read, the
 * prefix is added back and dates return to local time, so the two directions must stay in step. A
 * client-id prefix and a last-updated timestamp are kept in SharedPreferences, and the prefix is
 * also cached in a static field. For calendars, every day of the month is queried, reduced to one
 * record per key, then turned into an item with nine icon flags.
 */
package org.renbenex.medtracker.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTDataEntryDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTCalendarDayItem;

/**
 * Holds only static helpers; the one piece of shared mutable state is the cached client-id prefix,
 * guarded by its own lock.
 */
public class MTHealthDataUtil {

	/**
	 * Accepts any MHHealthData; an MTHealthData instance is used directly, anything else is first
	 * rebuilt from its JSON form.
	 */
	public static ContentValues getHealthDataAsContentValues(MHHealthData hd){
		MTHealthData mthd;
		MTDebug.log("Converting MH to MT");
		if(hd instanceof MTHealthData)
			mthd = (MTHealthData) hd;
		else {
			mthd = new MTHealthData(hd.toJSONObject());
			// The JSON copy starts unsaved; a record read from the server stays saved (synced).
			mthd.setSavedWithoutFlags(hd.isSaved());
		}

		// The static type of mthd is MTHealthData, so this call binds to the other overload rather
		// than back to this method.
		return getHealthDataAsContentValues(mthd);
	}

	/**
	 * Optional string columns are put only when non-empty, so an absent key is left out of the
	 * insert or update rather than written as null or empty.
	 */
	public static ContentValues getHealthDataAsContentValues(MTHealthData hd){
		ContentValues cv = new ContentValues();

		// Only ids carrying this install's prefix map to a row id: for prefix P and client id P +
		// "42", `_id` becomes 42. Other ids leave `_id` out, so the row id comes from the
		// database. Long.valueOf throws if the remainder is not a whole number.
		if(!TextUtils.isEmpty(hd.getClientId()) && hd.getClientId().startsWith(getHealthDataClientIDPrefix())){
			String clientIdWithoutPrefix = hd.getClientId().replace(getHealthDataClientIDPrefix(), "");
			cv.put("_id", Long.valueOf(clientIdWithoutPrefix));
		}

		if(!TextUtils.isEmpty(hd.getRenbenexId())){
			cv.put("renbenex_id", hd.getRenbenexId());
		}


		if(!TextUtils.isEmpty(hd.getSourceId())){
			cv.put("source_id", hd.getSourceId());
		}


		if(!TextUtils.isEmpty(hd.getSourceType())){
			cv.put("source_type", hd.getSourceType());
		}

		if(!TextUtils.isEmpty(hd.getOrigin())){
			cv.put("origin", hd.getOrigin());
		}
		if(!TextUtils.isEmpty(hd.getUserId())){
			cv.put("user_id", hd.getUserId());
		}
		if(!TextUtils.isEmpty(hd.getRelativeId())){
			cv.put("relative_id", hd.getRelativeId());
		}


		Date localDate = hd.getDate();

		// Stored as UTC millis; getHealthDataList reverses this with getLocalFromUTC, so both
		// conversions must change together.
		if(localDate != null)
			cv.put("date",MTDateUtil.getUTCFromLocal(MTDateUtil.dateToCalendar(localDate)).getTime().getTime());
		// A negative time of day means no time is set, and no time column is written.
		if(hd.getTimeOfDay() >= 0)
			cv.put("time", hd.getTimeOfDay());

		cv.put("field_id", hd.getFieldId());
		cv.put("value", hd.getRawValue());
		MTDebug.log("Storing raw value: " + hd.getRawValue());

		// These booleans are stored as integers; the read path treats any value above zero as
		// true.
		cv.put("deleted", hd.isDeleted());	
		cv.put("created_at", hd.getCreatedAt());
		cv.put("updated_at", hd.getUpdatedAt());

		cv.put("immutable", hd.isImmutable());

		// The in-memory saved flag is persisted under the "synced" column.
		cv.put("synced", hd.isSaved());

		return cv;
	}

	/**
	 * Reads every row; the limit is effectively unbounded.
	 */
	public static ArrayList<MTHealthData> getHealthDataList(Cursor cursor){
		return getHealthDataList(cursor, Integer.MAX_VALUE);
	}

	/**
	 * Returns an empty list for a null cursor, and closes the cursor otherwise, so the caller must
	 * not use it afterwards. The limit is checked after a row is added and after moveToNext, so
	 * with limit 2 and five rows the loop stops holding two rows, and a limit of 0 or less still
	 * yields one row.
	 */
	public static ArrayList<MTHealthData> getHealthDataList(Cursor cursor, int limit){
		ArrayList<MTHealthData> dataList = new ArrayList<MTHealthData>();

		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					MTHealthData hd = new MTHealthData();

					// Re-adding the prefix means writing this record back through
					// getHealthDataAsContentValues recovers the same `_id`.
					long clientId = cursor.getLong(cursor.getColumnIndex("_id"));
					hd.setClientIdWithoutFlags(getHealthDataClientIDPrefix() + clientId);
					// Nullable columns are copied only when present; otherwise the model keeps its
					// own default.
					if(!cursor.isNull(cursor.getColumnIndex("renbenex_id"))){
						hd.setRenbenexIdWithoutFlags(cursor.getString(cursor.getColumnIndex("renbenex_id")));
					}	

					if(!cursor.isNull(cursor.getColumnIndex("source_id"))){
						hd.setSourceId(cursor.getString(cursor.getColumnIndex("source_id")));
					}

					if(!cursor.isNull(cursor.getColumnIndex("source_type"))){
						hd.setSourceTypeWithoutFlags(cursor.getString(cursor.getColumnIndex("source_type")));
					}

					if(!cursor.isNull(cursor.getColumnIndex("origin"))){
						hd.setOriginWithoutFlags(cursor.getString(cursor.getColumnIndex("origin")));
					}

					if(!cursor.isNull(cursor.getColumnIndex("user_id"))){
						hd.setUserIdWithoutFlags(cursor.getString(cursor.getColumnIndex("user_id")));
					}

					if(!cursor.isNull(cursor.getColumnIndex("relative_id"))){
						hd.setRelativeIdWithoutFlags(cursor.getString(cursor.getColumnIndex("relative_id")));
					}

					// Reverses the UTC conversion done on write, so callers see the record's local
					// date.
					Date utcDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
					Date localDate = MTDateUtil.getLocalFromUTC(MTDateUtil.dateToCalendar(utcDate)).getTime();

					hd.setDateWithoutFlags(localDate);

					if(!cursor.isNull(cursor.getColumnIndex("time"))){
						hd.setTimeOfDayWithoutFlags(cursor.getLong(cursor.getColumnIndex("time")));
					}


					hd.setFieldIdWithoutFlags(cursor.getString(cursor.getColumnIndex("field_id")));


					// Any stored integer above zero counts as true.
					if(!cursor.isNull(cursor.getColumnIndex("deleted"))){
						hd.setDeletedWithoutFlags(cursor.getInt(cursor.getColumnIndex("deleted")) > 0);
					}
					hd.setUpdatedAtWithoutFlags(cursor.getLong(cursor.getColumnIndex("updated_at")));
					hd.setCreatedAtWithoutFlags(cursor.getLong(cursor.getColumnIndex("created_at")));


					if(!cursor.isNull(cursor.getColumnIndex("immutable"))){
						hd.setImmutableWithoutFlags(cursor.getInt(cursor.getColumnIndex("immutable")) > 0);
					}

					if(!cursor.isNull(cursor.getColumnIndex("synced"))){
						hd.setSavedWithoutFlags(cursor.getInt(cursor.getColumnIndex("synced")) > 0);
					}
					// The raw string is stored unchanged; typed parsing is left to
					// getValueObjectForStringValue.
					setHealthDataValue(hd, cursor.getString(cursor.getColumnIndex("value")));

					dataList.add(hd);
				} while (cursor.moveToNext() && dataList.size() < limit);
			}

			cursor.close();
		}
		return dataList;
	}

	protected static void setHealthDataValue(MTHealthData hd, String value){
		hd.setRawValue(value);
	}

	/**
	 * The field's data definition supplies the type; an unknown field id gives a null type, which
	 * takes the JSON-or-string path.
	 */
	public static Object getValueObjectForStringValue(String value,String field_id) {
		MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(field_id);
		String type = dataDef == null ? null : dataDef.getType();
		return getValueObjectForStringValue_Type(value,type);
	}

	/**
	 * Null or empty values come back unchanged. "boolean" yields true only for "true" in any case.
	 * "float" maps "." to 0, and an unparseable float falls through to return the original string.
	 * "integer" parses as a float and truncates, so "7.9" becomes 7; a parse failure there is not
	 * caught. Any other type tries a JSON object, so "{\"a\":1}" becomes a JSONObject while "abc"
	 * is returned as the string "abc".
	 */
	protected static Object getValueObjectForStringValue_Type(String value,String type) {
		if (!TextUtils.isEmpty(value)) {
			MTDebug.log("Managing for type: "+type);
			if ("boolean".equalsIgnoreCase(type)) {
				return Boolean.valueOf(value);
			} else if ("float".equalsIgnoreCase(type)) {
				if (value.equals("."))
					value = "0";
				Float floatVal = null;
				try{
					floatVal = Float.valueOf(value);
					return floatVal;
				} catch (NumberFormatException ex) {}
			} else if ("integer".equalsIgnoreCase(type)) {
				Float f = Float.valueOf(value);
				return (int)(f.floatValue());
			}
			else{
				try {
					JSONObject testJSONValue = JSONObjectInstrumentation.init(value);
					MTDebug.log("Get that JSON: "+testJSONValue);
					return testJSONValue;
				} catch (JSONException e) {
				}
			}
		}
		return value;
	}

	/**
	 * Lock for the lazy setup of the cached prefix below.
	 */
	private static final Object client_id_prefix_mutex = new Object();
	private static String mClientIDPrefix = null;

	/**
	 * The prefix is read from preferences once per process and then served from memory. An empty
	 * or missing stored value makes a new "Android___" + random UUID + "___" prefix. It is saved
	 * with apply, which writes in the background, but the cache returns it at once. Changing the
	 * prefix would stop existing client ids from mapping back to their row ids.
	 */
	public static String getHealthDataClientIDPrefix(){
		synchronized (client_id_prefix_mutex) {

			if(mClientIDPrefix == null){
				SharedPreferences sp = MTApp.getContext().getSharedPreferences("hd_preferences", Context.MODE_PRIVATE);
				String prefix = sp.getString("hd_client_id_prefix", "");

				if(TextUtils.isEmpty(prefix)){
					prefix = "Android___" + UUID.randomUUID().toString() + "___";

					SharedPreferences.Editor editor = sp.edit();
					editor.putString("hd_client_id_prefix", prefix);
					editor.apply();
				}

				mClientIDPrefix =  prefix;
			}

			return mClientIDPrefix;
		}
	}

	/**
	 * Records the current wall-clock time in millis as the moment health data last changed.
	 */
	public static void updateHealthDataLastUpdatedTime(){
		SharedPreferences sp = MTApp.getContext().getSharedPreferences("hd_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("hd_last_updated_time", (new Date()).getTime());
		editor.apply();
	}

	/**
	 * Zero matches the getter's default, so after a reset the time reads as never updated.
	 */
	public static void resetHealthDataLastUpdatedTime(){
		SharedPreferences sp = MTApp.getContext().getSharedPreferences("hd_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("hd_last_updated_time", 0);
		editor.apply();
	}

	public static long getHealthDataLastUpdatedTime(){
		SharedPreferences sp = MTApp.getContext().getSharedPreferences("hd_preferences", Context.MODE_PRIVATE);
		return sp.getLong("hd_last_updated_time", 0);
	}

	/**
	 * Keyed by definition id; if two definitions share an id, the later one in the list wins.
	 */
	public static Map<String, MHDataDef> getDataDefMap(List<MHDataDef> dataDefList){
		Map<String, MHDataDef> dataMap = new HashMap<String,MHDataDef>();
		for(MHDataDef dd: dataDefList){
			dataMap.put(dd.getId(), dd);
		}
		return dataMap;
	}

	/**
	 * Keyed by display name; definitions with the same name collapse and the last one wins.
	 */
	public static Map<String, MHDataDef> getDataDefMapWithDisplayNameAsKey(List<MHDataDef> dataDefList){
		Map<String, MHDataDef> dataMap = new HashMap<String,MHDataDef>();
		for(MHDataDef dd: dataDefList){
			dataMap.put(dd.getName(), dd);
		}
		return dataMap;
	}


	/**
	 * The list follows HashMap iteration order, not the order the map was built in.
	 */
	public static List<MHDataDef> getDataDefList(Map<String, MHDataDef> dataDefMap){
		List<MHDataDef> dataDefList = new ArrayList<MHDataDef>();
		Iterator<Entry<String, MHDataDef>> it = dataDefMap.entrySet().iterator();
		while(it.hasNext()){
			Entry<String, MHDataDef> data = it.next();
			dataDefList.add(data.getValue());
		}

		return dataDefList;
	}


	/**
	 * Keeps, for each field id, the record with the largest updatedAt; on a tie the first one seen
	 * stays. For example, updatedAt 100 then 200 keeps 200, while 200 then 200 keeps the first.
	 */
	public static Map<String, MTHealthData> getHealthDataMapWithLatestData(List<MTHealthData> dataList){
		Map<String, MTHealthData> dataMap = new HashMap<String,MTHealthData>();
		for(MTHealthData hd: dataList){
			if(dataMap.containsKey(hd.getFieldId())){
				MTHealthData existingData = dataMap.get(hd.getFieldId());
				if(hd.getUpdatedAt() > existingData.getUpdatedAt()){
					dataMap.put(hd.getFieldId(), hd);
				}
			}
			else{
				dataMap.put(hd.getFieldId(), hd);
			}
		}
		return dataMap;
	}


	/**
	 * Order of the result follows HashMap iteration and is not sorted.
	 */
	public static List<MTHealthData> getHealthDataList(Map<String, MTHealthData> dataMap){
		List<MTHealthData> dataList = new ArrayList<MTHealthData>();
		Iterator<Entry<String, MTHealthData>> it = dataMap.entrySet().iterator();
		while(it.hasNext()){
			Entry<String, MTHealthData> data = it.next();
			dataList.add(data.getValue());
		}

		return dataList;
	}

	/**
	 * Any instant within the month expands to that whole month; the flag chooses which day builder
	 * and icon-key mapping is used.
	 */
	public static ArrayList<MTCalendarDayItem> getDayItemsForMonth(long startDayMidnight, MTCalendarDayItemTopBarDecorator decorator, boolean isMedtronicIcons){
		Calendar startCalendarMidnight = Calendar.getInstance();
		startCalendarMidnight.setTimeInMillis(startDayMidnight);

		Calendar monthStartDay = MTDateUtil.getMonthStartDayMidnightInLocal(startCalendarMidnight);
		Calendar monthEndDay = MTDateUtil.getMonthEndDayMidnightInLocal(monthStartDay);
		return isMedtronicIcons ? getMedDayItemsFromDB(monthStartDay.getTimeInMillis(),monthEndDay.getTimeInMillis(), decorator):getDayItemsFromDB(monthStartDay.getTimeInMillis(),monthEndDay.getTimeInMillis(), decorator);
	}

	//For Medtronic
	private static ArrayList<MTCalendarDayItem> getMedDayItemsFromDB(long monthStartDate, long monthEndDate, MTCalendarDayItemTopBarDecorator decorator){
		// Builds one item for each day of the month, taking the day count from the start day's
		// calendar, for example 28 for a non-leap February.
		ArrayList<MTCalendarDayItem> dayItems = new ArrayList<MTCalendarDayItem>();

		Calendar currentDay = MTDateUtil.getLocalMidnight(monthStartDate);

		int daysInMonth = currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);

		for(int i = 0; i < daysInMonth; i++){
			Calendar iMonthDay = Calendar.getInstance();
			iMonthDay.setTimeInMillis(currentDay.getTimeInMillis());
			iMonthDay.add(Calendar.DAY_OF_MONTH, i);

			// Runs one database query per day, so a month costs 28 to 31 queries.
			List<MTHealthData> dataList = DBQuery.queryAll((List<String>) null, iMonthDay.getTime());
			Map<String, MTHealthData> dayDataMap = new HashMap<String,MTHealthData>();

			//For Medtronic - Map up all the treatment on a particular date into one "Treatment" field
			//Similarly for Exercise
			List<String> medNames = MTDataEntryDataDefManager.getInstance().getOriginalFieldKeys(MTValues.getString(R.string.Section_Treatments));
			List<String> ExerciseNames = MTDataEntryDataDefManager.getInstance().getOriginalFieldKeys(MTValues.getString(R.string.Section_Exercises));
			// Treatment and exercise records share one key each and are put without comparing
			// updatedAt, so the last one in query order wins. Other fields keep the newest
			// updatedAt.
			for(MTHealthData hd: dataList){
				if(medNames.contains(hd.getFieldId())){
					dayDataMap.put("Treatment",hd);
				}
				else if(ExerciseNames.contains(hd.getFieldId())){
					dayDataMap.put("Generic Exercise",hd);
				}
				else{
					if(dayDataMap.containsKey(hd.getFieldId())){
						if(hd.getUpdatedAt() > dayDataMap.get(hd.getFieldId()).getUpdatedAt()){
							dayDataMap.put(hd.getFieldId(), hd);
						}
					}
					else{
						dayDataMap.put(hd.getFieldId(), hd);
					}
				}
			}

			// Each day gets an item even when it has no records, because the map passed in is
			// empty rather than null.
			dayItems.add(getMedDayItem(iMonthDay, dayDataMap, decorator));
		}
		return dayItems;
	}

	//For Medtronic
	protected static synchronized MTCalendarDayItem getMedDayItem(Calendar day, Map<String, MTHealthData> dayData, MTCalendarDayItemTopBarDecorator decorator){
		// Returns null only when dayData is null. The method is synchronized on the class, as is
		// getDayItem.
		MTCalendarDayItem dayItem = null;

		if (dayData != null) {

			dayItem = new MTCalendarDayItem(MTDateUtil.formatDateToLocal(
					day.getTime(), "d"));

			dayItem.isEnabled = true;
			// Nine icon slots, each bound to a data key read from the icon preferences.
			dayItem.visibleIconPositions = new boolean[9];
			for(int i = 0; i < 9; i++){
				String dataKey = MTPreferenceUtil.getCalendarIconProperty(i);

				if(dataKey != null){
					// Display names from settings are mapped to the shared keys used in the day
					// map built by getMedDayItemsFromDB.
					if(dataKey.equalsIgnoreCase(MTValues.getString(R.string.Settings_Blood_Sugar))){
						dataKey = "Blood glucose";
					}
					if(dataKey.equalsIgnoreCase(MTValues.getString(R.string.Treatments_Meds))){
						dataKey = "Treatment"; //Medtronic specific
					}
					if(dataKey.equalsIgnoreCase(MTValues.getString(R.string.Section_Exercise))){
						dataKey = "Generic Exercise"; //Medtronic specific
					}
				}

				if(dayData.containsKey(dataKey) && !dayData.get(dataKey).isDeleted()){
					String value = "";
					// A glucose record shows its parsed glucose value; if parsing fails, the value
					// stays empty and the icon stays off.
					if(dataKey.equals("Blood glucose")){
						MTBloodGlucoseData bloodData;
						try {
							bloodData = new MTBloodGlucoseData(dayData.get(dataKey));
							value = String.valueOf(bloodData.getGlucoseValue());
						} catch (JSONException e) {

						}

					}else
						value = dayData.get(dataKey).getValueAsStringKey();
					// An icon shows only for a non-empty value other than "False" or "None",
					// compared without case.
					if(!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("False") && !value.equalsIgnoreCase("None")){
						dayItem.visibleIconPositions[i] = true;
					}
				}
			}

			// This builder never marks a day as having notes.
			dayItem.hasNotes = false;
			
			// The decorator is optional and runs last, so it sees the final icon and notes flags.
			if(decorator != null)
				decorator.updateMTCalendarDayItemWithTopBar(day, dayData, dayItem);
		}
		return dayItem;
	}

	
	/**
	 * Same per-day flow as the other builder, but glucose readings are grouped by glucose type and
	 * other fields by field id.
	 */
	private static ArrayList<MTCalendarDayItem> getDayItemsFromDB(long monthStartDate, long monthEndDate, MTCalendarDayItemTopBarDecorator decorator){
		ArrayList<MTCalendarDayItem> dayItems = new ArrayList<MTCalendarDayItem>();

		Calendar currentDay = MTDateUtil.getLocalMidnight(monthStartDate);

		int daysInMonth = currentDay.getActualMaximum(Calendar.DAY_OF_MONTH);

		for(int i = 0; i < daysInMonth; i++){
			Calendar iMonthDay = Calendar.getInstance();
			iMonthDay.setTimeInMillis(currentDay.getTimeInMillis());
			iMonthDay.add(Calendar.DAY_OF_MONTH, i);

			List<MTHealthData> dataList = DBQuery.queryAll((List<String>) null, iMonthDay.getTime());
			Map<String, MTHealthData> dayDataMap = new HashMap<String,MTHealthData>();

			//Blood glucose entries are keyed by their glucose type
			MTBloodGlucoseData bloodData;
			for(MTHealthData hd: dataList){
				// A glucose record that fails to parse is skipped for this day rather than
				// stopping the month.
				if(hd.getFieldId().equals("Blood glucose")){
					bloodData = null;
					try {
						bloodData = new MTBloodGlucoseData(hd);

					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					// Within each glucose type only the reading with the newest updatedAt is kept.
					if(dayDataMap.containsKey(bloodData.getGlucoseType())){
						if(bloodData.getUpdatedAt() > dayDataMap.get(bloodData.getGlucoseType()).getUpdatedAt()){
							dayDataMap.put(bloodData.getGlucoseType(), bloodData);
						}
					}
					else{
						dayDataMap.put(bloodData.getGlucoseType(), bloodData);
					}
				}
				else{
					if(dayDataMap.containsKey(hd.getFieldId())){
						if(hd.getUpdatedAt() > dayDataMap.get(hd.getFieldId()).getUpdatedAt()){
							dayDataMap.put(hd.getFieldId(), hd);
						}
					}
					else{
						dayDataMap.put(hd.getFieldId(), hd);
					}
				}
			}

			dayItems.add(getDayItem(iMonthDay, dayDataMap, decorator));
		}
		return dayItems;
	}

	/**
	 * Unlike getMedDayItem, preference keys are used as stored with no renaming, and the notes
	 * flag is computed.
	 */
	protected static synchronized MTCalendarDayItem getDayItem(Calendar day, Map<String, MTHealthData> dayData, MTCalendarDayItemTopBarDecorator decorator){
		MTCalendarDayItem dayItem = null;

		if (dayData != null) {

			dayItem = new MTCalendarDayItem(MTDateUtil.formatDateToLocal(
					day.getTime(), "d"));

			dayItem.isEnabled = true;
			dayItem.visibleIconPositions = new boolean[9];
			for(int iconIndex = 0; iconIndex < 9; iconIndex++){
				String dataKey = MTPreferenceUtil.getCalendarIconProperty(iconIndex);

				if(dayData.containsKey(dataKey) && !dayData.get(dataKey).isDeleted()){
					String value = "";
					if(dataKey.equals("Blood glucose")){
						MTBloodGlucoseData bloodData;
						try {
							bloodData = new MTBloodGlucoseData(dayData.get(dataKey));
							value = String.valueOf(bloodData.getGlucoseValue());
						} catch (JSONException e) {

						}

					}else
						value = dayData.get(dataKey).getValueAsStringKey();
					if(!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("False") && !value.equalsIgnoreCase("None")){
						dayItem.visibleIconPositions[iconIndex] = true;
					}
				}
			}

			// The day is marked as having notes if any of these three keys holds a non-deleted,
			// meaningful value, using the same test as the icons.
			String[] notesKeys = new String[]{"Notes","PeriodNotes","PregnancyNotes"};
			for(String noteKey: notesKeys){
				if(dayData.containsKey(noteKey) && !dayData.get(noteKey).isDeleted()){
					String value = dayData.get(noteKey).getValueAsStringKey();
					if(!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("False") && !value.equalsIgnoreCase("None")){
						dayItem.hasNotes = true;
					}
				}
			}

			if(decorator != null)
				decorator.updateMTCalendarDayItemWithTopBar(day, dayData, dayItem);
		}
		return dayItem;
	}

	/**
	 * Callback that adds top-bar details to an item after its icons and notes are set, given the
	 * day and that day's record map.
	 */
	public interface MTCalendarDayItemTopBarDecorator{
		public void updateMTCalendarDayItemWithTopBar(Calendar current, Map<String, MTHealthData> dayData, MTCalendarDayItem item);
	}
}
