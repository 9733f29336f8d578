/*
 * Converts records from the old per-day database format into MTHealthData items for the medtracker
 * store. isOldDatabasePresent probes whether the old database file can be opened.
 * getHealthDataList then splits one KeyValueDayDataOld into one item per filled field: weight,
 * doctor visit, notes, symptom, treatment and event entries that match a section definition, and
 * baby-info JSON fields. Every item carries the record's day and its last-update time in seconds
 * and is marked as saved.
 */
package org.renbenex.iamexpecting.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.hd.MTHealthData;

public class DBMigrator {

	/**
	 * Opening read-only throws SQLiteException when the file is missing or unreadable, leaving
	 * checkDb null and the result false; isDbPresent itself is never changed.
	 */
	public boolean isOldDatabasePresent(Context context) {
		boolean isDbPresent = true;
		
		SQLiteDatabase checkDb = null;
		 
		try{
		    String myPath= context.getDatabasePath("renbenex_i_am_expecting.db").toString();
		    checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		    checkDb.close();
		}catch(SQLiteException e){
			
		}
		 
		return checkDb == null ? false : isDbPresent;
	}
	
	public List<MTHealthData> getHealthDataList(KeyValueDayDataOld kvData) {
		List<MTHealthData> dataList = new ArrayList<MTHealthData>();
		if (kvData != null) {
			Date date = DateUtil.getUTCMidnight(kvData.cal).getTime();
			// Converts milliseconds to seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
			// lastUpdateTimestamp must be non-null here, as it is when the record comes from
			// mapCursorRowToObject.
			long createdAt = kvData.lastUpdateTimestamp.getTimeInMillis()/1000l;
			
			// The constructor leaves weight at -1, so unset and zero weights produce no item.
			if (kvData.weight > 0) {
				MTHealthData hd = new MTHealthData(date, "Weight", kvData.weight + "");
				addToDataList(dataList, hd, createdAt);
			}
			if (kvData.doctorAppointment) {
				MTHealthData hd = new MTHealthData(date, "Doctor visit", kvData.doctorAppointment + "");
				addToDataList(dataList, hd, createdAt);
			}
			
			if (!TextUtils.isEmpty(kvData.notes)) {
				MTHealthData hd = new MTHealthData(date, "PregnancyNotes", kvData.notes + "");
				addToDataList(dataList, hd, createdAt);
			}
			addTrackerItems(dataList, date, kvData.symptoms, "Symptoms", createdAt);
			addTrackerItems(dataList, date, kvData.treatments, "Treatments", createdAt);
			addTrackerItems(dataList, date, kvData.events, "Events", createdAt);
			addBabyInfoToDataList(dataList, kvData, date, createdAt);
		}
		return dataList;
	}

	/**
	 * A key missing from the JSON makes getString throw, which stops the remaining keys; items
	 * already added stay in the list.
	 */
	private void addBabyInfoToDataList(List<MTHealthData> dataList, KeyValueDayDataOld kvData, Date date, long createdAt) {
		String babyInfoJSONString = kvData.babyInfoJSONString;
		if (babyInfoJSONString != null
				&& babyInfoJSONString.length() > 0) {
			try {
				JSONObject babyInfoJSON = new JSONObject(
						babyInfoJSONString);
				
				addBabyInfoItemToDataList(babyInfoJSON,"kicks","Baby kicks", dataList, date, createdAt);
				addBabyInfoItemToDataList(babyInfoJSON,"weight","Baby's weight", dataList, date, createdAt);
				addBabyInfoItemToDataList(babyInfoJSON,"bpd","BPD", dataList, date, createdAt);
				addBabyInfoItemToDataList(babyInfoJSON,"head_size","Head size", dataList, date, createdAt);
				addBabyInfoItemToDataList(babyInfoJSON,"abdominal_size","Abdominal size", dataList, date, createdAt);
				addBabyInfoItemToDataList(babyInfoJSON,"femur","Baby's femur", dataList, date, createdAt);
				

			} catch (JSONException e) {
				e.printStackTrace(); // TODO : Perhaps determine if this is
										// appropriate error handling.
			}
		}
	}
	
	private void addBabyInfoItemToDataList(JSONObject babyInfoJSON, String key, String dataDefId, List<MTHealthData> dataList, Date date, long createdAt) throws JSONException {
		
		String itemValue = babyInfoJSON.getString(key);
		if(itemValue != null && itemValue.length() > 0) {
			// Double.valueOf normalizes the text, so "12" is stored as "12.0".
			MTHealthData hd = new MTHealthData(date, dataDefId, Double.valueOf(itemValue) + "");
			addToDataList(dataList, hd, createdAt);
		}
	}
	

	/**
	 * Created and updated times both take the original last-update time before the item is
	 * appended.
	 */
	private void addToDataList(List<MTHealthData> dataList, MTHealthData hd, long createdAt) {
		hd.setCreatedAtWithoutFlags(createdAt);
		hd.setUpdatedAtWithoutFlags(createdAt);
		hd.setSavedWithoutFlags(true);
		dataList.add(hd);
	}
	
	/**
	 * Iterates the section's definitions rather than the properties, so a property with no
	 * definition in that section is dropped. Values that are empty, or that equal "false" or
	 * "none" in any case, are skipped as well. For example, {a:"true", b:"None"} yields only an
	 * item for a, provided a is defined in the section.
	 */
	private void addTrackerItems(List<MTHealthData> dataList, Date date, Properties properties, String section, long createdAt) {
		if (properties != null && !properties.isEmpty()) {
			MHDataDefManager ddm = MHDataDefManager.getInstance();
			List<MHDataDef> dataDefs = ddm.getSectionDefinitions(section);
			for (MHDataDef dataDef : dataDefs) {
				if (properties.containsKey(dataDef.getId())) {
					String propertyValue = properties.getProperty(dataDef.getId());
					if(!TextUtils.isEmpty(propertyValue)) {
						if(propertyValue.equalsIgnoreCase("false") || 
								propertyValue.equalsIgnoreCase("None") )
							continue;
						
						MTHealthData hd = new MTHealthData(date, dataDef.getId(), propertyValue);
						addToDataList(dataList, hd, createdAt);
					}
				}
			}
		}
	}
	
}
