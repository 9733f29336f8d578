/*
 * Holds one cache journal record, made of a non-empty key plus a last-access time and a creation
 * time in milliseconds, and converts it to and from a JSONObject using the field names in
 * jsonKeys. A record written by toJSONObject and read back through the JSON constructor keeps the
 * same three values. Two records are equal only when the key and both times all match.
 */
package org.renbenex.medtracker.cache;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTCacheJournalEntry {
	private String key;
	/**
	 * Starts at -1, the same default the JSON constructor uses when last_accessed_time is absent.
	 */
	private long lastAccessedTimeInMillis = -1;
	private long createdAtInMillis;
	
	public MTCacheJournalEntry(){}
	
	public MTCacheJournalEntry(String key, long lastAccessedTimeInMillis, long createdAtInMillis){
		setKey(key);
		setLastAccessedTimeInMillis(lastAccessedTimeInMillis);
		setCreatedAtInMillis(createdAtInMillis);
	}
	
	/**
	 * A null object, or one with a missing or empty key, leaves the key null, the last-access time
	 * at -1 and the creation time at 0. Because setKey is reached only with a non-empty key, this
	 * constructor never throws. A missing created_at_time becomes 0.
	 */
	public MTCacheJournalEntry(JSONObject entryJSON){
		if(entryJSON != null){
			String entryKey = entryJSON.optString(jsonKeys.KEY, null);
			
			if(!TextUtils.isEmpty(entryKey)){
				setKey(entryKey);
				setLastAccessedTimeInMillis(entryJSON.optLong(jsonKeys.LAST_ACCESSED_TIME, -1));
				setCreatedAtInMillis(entryJSON.optLong(jsonKeys.CREATED_AT_TIME, 0));
			}
		}
	}

	public String getKey() {
		return key;
	}

	/**
	 * Rejects null or empty keys with IllegalArgumentException, so an entry built through the
	 * three-argument constructor always has a usable key.
	 */
	public void setKey(String key) {
		if(TextUtils.isEmpty(key)){
			throw new IllegalArgumentException("key cannot be empty in a journal");
		}
		this.key = key;
	}

	public long getLastAccessedTimeInMillis() {
		return lastAccessedTimeInMillis;
	}

	public void setLastAccessedTimeInMillis(long lastAccessedTimeInMillis) {
		this.lastAccessedTimeInMillis = lastAccessedTimeInMillis;
	}

	public long getCreatedAtInMillis() {
		return createdAtInMillis;
	}

	public void setCreatedAtInMillis(long createdAtInMillis) {
		this.createdAtInMillis = createdAtInMillis;
	}
	
	/**
	 * An entry without a key yields an empty JSONObject instead of throwing. A JSONException from
	 * put is logged, and the partly filled object is still returned.
	 */
	public JSONObject toJSONObject(){
		JSONObject object = new JSONObject();
		
		if(!TextUtils.isEmpty(getKey())){
			try {
				object.put(jsonKeys.KEY, getKey());
				object.put(jsonKeys.LAST_ACCESSED_TIME, getLastAccessedTimeInMillis());
				object.put(jsonKeys.CREATED_AT_TIME, getCreatedAtInMillis());
			} catch (JSONException e) {
				MTDebug.log(e.getClass()+": " + e.getMessage());
			}
		}
		return object;
	}
	
	public String toString(){
		JSONObject object = this.toJSONObject();
		return object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString();
	}
	
	/**
	 * The classes must match exactly, so a subclass never equals this class. Refreshing the access
	 * time changes equality.
	 */
	public boolean equals(Object other){
		boolean equals = false;
		
		if(other != null && this.getClass() == other.getClass()){
			MTCacheJournalEntry otherEntry = (MTCacheJournalEntry) other;
			equals =  TextUtils.equals(this.getKey(), otherEntry.getKey())
					&& this.getCreatedAtInMillis() == otherEntry.getCreatedAtInMillis()
					&& this.getLastAccessedTimeInMillis() == otherEntry.getLastAccessedTimeInMillis();
		}
		return equals;
	}
	
	/**
	 * Hashes the key and both times, each as a string, through Arrays.hashCode, so entries that
	 * are equal hash alike.
	 */
	public int hashCode(){
		String keyString = this.getKey() == null ? "" + Calendar.getInstance().getTimeInMillis() : this.getKey();
		
		Object[] hashObjects = new Object[] { 
			keyString
			, "" + this.getLastAccessedTimeInMillis()
			, "" + this.getCreatedAtInMillis()
		};
		
		return Arrays.hashCode(hashObjects);
	}
	
	/**
	 * The constructor and toJSONObject share these names. Renaming one makes records already
	 * stored read back with the defaults -1 and 0.
	 */
	public interface jsonKeys {
		String KEY = "key";
		String LAST_ACCESSED_TIME = "last_accessed_time";
		String CREATED_AT_TIME = "created_at_time";		
	}
}
