/*
 * Keeps a process-wide map from cache key to MTCacheJournalEntry and mirrors it in a JSON file in
 * the app's files directory. The singleton loads that file once, when it is constructed. Each
 * saveEntry or removeEntry changes the map and then rewrites the whole file while holding the
 * shared mutex. The file holds one JSON object whose keys are the entry keys and whose values are
 * each entry's own JSON form. getNextPurgableFiles sorts the entries by last access, so callers
 * delete the least recently used ones first.
 */
package org.renbenex.medtracker.cache;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTCollectionsUtil;
import org.renbenex.medtracker.util.MTIOutil;

public class MTInternalCacheJournal {
	private static MTInternalCacheJournal instance = null;
	/**
	 * Guards instance creation and the map access in getEntry, saveEntry, removeEntry,
	 * getNextPurgableFiles and toJSONObject.
	 */
	protected static final Object mutex = new Object();
	private Map<String, MTCacheJournalEntry> entriesMap;
	private static final String JOURNAL_FILENAME = "mt_caches_files_journal";
	
	protected MTInternalCacheJournal(){
		init();
	}
	
	/**
	 * Creates the instance lazily under the mutex. The constructor reads the journal file, so the
	 * first call does disk I/O.
	 */
	public static MTInternalCacheJournal getInstance(){
		synchronized(mutex){
			if(instance == null){
				instance = new MTInternalCacheJournal();
			}
		}
		return instance;
	}
	
	
	protected String getFilesJournalFileName(){
		return MTApp.getContext().getFilesDir().getAbsolutePath() + File.separator + JOURNAL_FILENAME;
	}
	
	/**
	 * A missing or empty file gives an empty map. If a JSONException occurs partway through, the
	 * entries parsed before it stay in the map. A value that lacks its own key field still goes
	 * into the map, as an entry with a null key.
	 */
	private void init(){
		entriesMap = new HashMap<String, MTCacheJournalEntry>();
		String journalsString = MTIOutil.readFileFromInternalMemory(getFilesJournalFileName());
		
		if(!TextUtils.isEmpty(journalsString)){
			try {
				JSONObject journalsJSON = JSONObjectInstrumentation.init(journalsString);
				
				Iterator<String> keyIterator = journalsJSON.keys();
				
				String key = null;
				
				while(keyIterator.hasNext()){
					key = keyIterator.next();
					if(!TextUtils.isEmpty(key)){
						entriesMap.put(key, new MTCacheJournalEntry(journalsJSON.getJSONObject(key)));
					}
				}
			} catch (JSONException e) {
				MTDebug.notifyHandledException("MTInternalCacheJournal init", e);
				MTDebug.log("JSONException: " + e.getMessage());
			}
		}
		MTDebug.log("Post init size: " + entriesMap.keySet().size());
	}
	
	/**
	 * Returns the map field itself. Changes made through it reach the file only at the next
	 * saveEntry or removeEntry.
	 */
	public Map<String, MTCacheJournalEntry> getCacheEntriesMap(){
		return entriesMap;
	}
	
	public MTCacheJournalEntry getEntry(String key){
		MTCacheJournalEntry entry = null;
		synchronized(mutex){
			if(!TextUtils.isEmpty(key)){
				entry = entriesMap.get(key);
				
			}
		}
		return entry;
	}
	
	/**
	 * Replaces any entry with the same key and rewrites the full journal before releasing the
	 * mutex, so the map and the file change together.
	 */
	public void saveEntry(MTCacheJournalEntry entry){
		if(entry != null && !TextUtils.isEmpty(entry.getKey())){
			synchronized(mutex){
				entriesMap.put(entry.getKey(), entry);
				this.save();
			}
		}
	}
	
	/**
	 * Resolves the key first. Unknown or empty keys give null, which the overload below ignores.
	 */
	public void removeEntry(String key){
		MTCacheJournalEntry entryToRemove = this.getEntry(key);
		this.removeEntry(entryToRemove);
	}

	public void removeEntry(MTCacheJournalEntry entry){
		if(entry != null && !TextUtils.isEmpty(entry.getKey())){
			synchronized(mutex){
				entriesMap.remove(entry.getKey());
				this.save();
			}
		}
	}
	
	/**
	 * Overwrites the journal file with toString's JSON. toJSONObject takes the mutex again while
	 * the callers already hold it, which works because Java monitors are reentrant.
	 */
	private void save() {
		if(entriesMap != null){
			MTDebug.log("Saving: " + toString());
			MTIOutil.writeToNewFile(getFilesJournalFileName(), this.toString());
		}else{
			MTDebug.log("entriesMap is null. cannot save");
		}
	}
	
	/**
	 * Entries are sorted oldest access first, and a window of up to 10 entries from the start is
	 * returned. For 25 entries: startIndex 0, endIndex 10, and subList(0, 10) gives indices
	 * 0..9. With one entry that entry is returned.
	 */
	public List<MTCacheJournalEntry> getNextPurgableFiles(){
		List<MTCacheJournalEntry> journals = null;
		synchronized(mutex){
			journals = MTCollectionsUtil.getValuesAsList(entriesMap);
			MTDebug.log("Num entries: " + journals.size());
			// Sorts ascending by last-access time, so entries still at -1 come first.
			Collections.sort(journals, new MTJournalEntryAccessedTimeComparator());
			if(journals.size() > 0){
				int startIndex = 0;
				int endIndex = journals.size() >= 10 ? 10 : journals.size();
				MTDebug.log("returning entries from start " + startIndex + " to " + endIndex);
				// subList returns a view backed by the sorted list.
				journals = journals.subList(startIndex, endIndex);
			}else{
				MTDebug.log("No entries *at all*");
			}
		}
		return journals;
	}
	
	public class MTJournalEntryAccessedTimeComparator implements Comparator<MTCacheJournalEntry>{
		public int compare(MTCacheJournalEntry lhs, MTCacheJournalEntry rhs) {
			// Reduces the long difference to its sign instead of casting it to int, which could
			// flip the sign. For example, 5000 - 2000 = 3000 gives 1.
			long comparison = lhs.getLastAccessedTimeInMillis() - rhs.getLastAccessedTimeInMillis();
			
			return comparison == 0 ? 0 : (comparison > 0 ? 1 : -1);
		}
	}
	
	/**
	 * Builds one object keyed by the map keys. An entry whose put throws is logged and left out.
	 */
	public JSONObject toJSONObject(){
		synchronized(mutex){
			Iterator<Map.Entry<String, MTCacheJournalEntry>> entriesIterator = entriesMap.entrySet().iterator();
			JSONObject journalJSON = new JSONObject();
			while(entriesIterator.hasNext()){
				Map.Entry<String, MTCacheJournalEntry> entry = entriesIterator.next();
				try {
					journalJSON.put(entry.getKey(), entry.getValue().toJSONObject());
				} catch (JSONException e) {
					MTDebug.log(e.getClass()+": " + e.getMessage());
				}
			}
			return journalJSON;
		}
	}
	
	public String toString(){
		JSONObject object = this.toJSONObject();
		
		return object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString();
	}
}
