/*
 * Stores byte arrays as files under the app cache directory's dataloader folder and records each
 * file in MTInternalCacheJournal. get reads a file back only when the journal has an entry for it,
 * and refreshes that entry's access time. Before each write, purgeForNewFilesize deletes batches
 * of the least recently accessed files. The size limit lives in SharedPreferences, with a 2 MB
 * floor and a 15 MB default. The current size is measured from the directory on disk each time,
 * not added up from the journal.
 */
package org.renbenex.medtracker.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTCollectionsUtil;
import org.renbenex.medtracker.util.MTIOutil;
import org.renbenex.medtracker.util.MTUnitTest;

/**
 * Size-bounded file cache in the app's cache directory. Cached files
 * are tracked in {@link MTInternalCacheJournal}, which supplies the
 * entries to purge when the max size or the available space is exceeded.
 */
public class MTInternalMemoryCache {
	
	/**
	 * Guards only creation of the singleton.
	 */
	private static final Object mutex = new Object();
	private static MTInternalMemoryCache instance = null;
	private final static String CACHE_PREFERENCES = "mt_cache_preferences";
	private static final String PREF_MAX_SIZE = "pref_max_size";
	private static final long MIN_CACHE_SIZE = 2097152; // 2 Megs
	private static final long DEFAULT_MAX_CACHE_SIZE = 15728640; // 15 Megs
	private File cacheDir = null;
	
	public static MTInternalMemoryCache getInstance(){
		synchronized(mutex){
			if(instance == null){
				instance = new MTInternalMemoryCache();
			}
			return instance;
		}
	}
	
	/**
	 * Creates the cache directory on first use. If that fails, a RuntimeException is thrown, so
	 * getInstance never returns an instance without its directory.
	 */
	private MTInternalMemoryCache(){
		File cacheDirectory = getCacheDir();
		
		if(cacheDirectory.exists() == false){
			boolean success = cacheDirectory.mkdirs();
			if(!success){
				throw new RuntimeException("Could create cache directory");
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private static long getAvailableSpace(){
		long available;
		if(MTUnitTest.getIsUnitTest()){
			available = Long.MAX_VALUE;
		}else{
			StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			available = ((long)stats.getAvailableBlocks() * (long)stats.getBlockSize());
		}
		return available;
	}
	
	/**
	 * Purges, measures again, and writes only if the data fits both the max size and the free
	 * space. The journal is updated only after a successful write, so a refused or failed write
	 * leaves no new entry.
	 */
	public void put(String fileName, byte[] data){
		
		 long currentSize = getCurrentSize();
		 
		 this.purgeForNewFilesize(currentSize, data.length);
		 // Measured again because the purge removed files from the directory.
		 currentSize = getCurrentSize();
		 
		 String filepath = this.getFilePathInCacheDir(fileName);
		 boolean successfulCache = false;
		 
		 if(currentSize + data.length <= getMaxSize() && data.length <= getAvailableSpace()){
			successfulCache = MTIOutil.writeToNewFile(filepath, data);
			
		 }else{
			 // Still not enough room
			 MTDebug.log("Greater than max size: " + currentSize + " max size: " + getMaxSize() + " Data Length: " + data.length + " Available space: " + getAvailableSpace());
		 }
		 
		 if(successfulCache){
			 MTDebug.log("caching file successful");
			 // Sets both the creation time and the access time to now, including when an existing
			 // file is overwritten.
			 this.updateFileCreatedTime(fileName);
		 }
		 
	}
	
	/**
	 * Each round deletes up to 10 of the least recently accessed entries, then measures the
	 * directory again. For example, with a 15 MB max, 14 MB used and a 2 MB file, 16 > 15 starts a
	 * round. The loop ends when the file fits, when the journal is empty, or after six rounds.
	 * Files on disk without a journal entry are never chosen, so the loop can end without room,
	 * and put's own check then refuses the write.
	 */
	protected void purgeForNewFilesize(long currentSize, long newFileSize) {
		
		int purges = 0;
		long remainingSize = currentSize;
		 while(remainingSize + newFileSize > getMaxSize() || newFileSize > getAvailableSpace()){
			List<MTCacheJournalEntry> deletableJournals = MTInternalCacheJournal.getInstance().getNextPurgableFiles();
			
			if(deletableJournals.size() == 0){
				 MTDebug.log("Nothing to delete");
				 break;
			 }
			
			 delete(deletableJournals);
			 remainingSize = getCurrentSize();
			 purges++;
			 MTDebug.log("Purge #: " + purges);
			 
			 // purges is checked after it is incremented, so at most six rounds run.
			 if(purges>5){
				 break;
			 }
		 }
		
		long resultingSize = getCurrentSize();
		MTDebug.log("Resulting Size: " + resultingSize + " from: " + currentSize);
	}

	/**
	 * Returns null when the journal has no entry, even if the file exists on disk. When there is
	 * an entry, the access time is refreshed before the read, which moves this file later in the
	 * purge order.
	 */
	public byte[] get(String fileName){
		MTCacheJournalEntry journalEntry = MTInternalCacheJournal.getInstance().getEntry(fileName);
		byte[] data = null;
		String filepath = null;
		if(journalEntry == null){
			MTDebug.log("cache journal has no entry for " + fileName);
		}else{
			MTDebug.log("update accessed Time for " + fileName + " from get at a ");
			this.updateFileAccessedTime(fileName);
			filepath = this.getFilePathInCacheDir(fileName);
			data = MTIOutil.readFile(filepath);
			MTDebug.log("returning from get " + filepath);
		}
		
		return data;
	}
	
	/**
	 * A name with no journal entry is ignored, because delete(null) does nothing.
	 */
	public void clear(String fileName){
		MTCacheJournalEntry entry = MTInternalCacheJournal.getInstance().getEntry(fileName);
		this.delete(entry);
	}
	
	/**
	 * The result of File.delete is not checked, so the journal entry is removed even if the file
	 * stays on disk.
	 */
	private void delete(MTCacheJournalEntry entry){
		if(entry != null){
			new File(getFilePathInCacheDir(entry.getKey())).delete();
			MTInternalCacheJournal.getInstance().removeEntry(entry);
		}
	}
	
	private void delete(List<MTCacheJournalEntry> entries){
		if(entries != null){
			for(MTCacheJournalEntry entry : entries){
				this.delete(entry);
			}
		}
	}
	
	/**
	 * Deletes every file that has a journal entry. Files in the directory without an entry stay.
	 */
	public void clear(){
		List<MTCacheJournalEntry> entries = MTCollectionsUtil.<MTCacheJournalEntry>getValuesAsList(MTInternalCacheJournal.getInstance().getCacheEntriesMap());

		this.delete(entries);
	}
	
	/**
	 * Read on every call, so a value stored by setMaxSize applies to the next put.
	 */
	private long getMaxSize(){
		SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPrefs.getLong(PREF_MAX_SIZE, DEFAULT_MAX_CACHE_SIZE);
	}
	
	/**
	 * Clamped up to at least MIN_CACHE_SIZE: for example, 1,000,000 is stored as 2,097,152. apply
	 * makes the new value visible to later reads at once, while the write to disk happens
	 * asynchronously.
	 */
	public void setMaxSize(long sizeInBytes){
		SharedPreferences sharedPrefs = MTApp.getContext().getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putLong(PREF_MAX_SIZE, Math.max(sizeInBytes, MIN_CACHE_SIZE));
		editor.apply();
	}
	
	private long getCurrentSize(){
		return MTIOutil.getFileSize(getCacheDir());
	}
	
	
	private File getCacheDir(){
		if(cacheDir == null){
			// Built once and reused. The directory is created in the constructor, not here.
			cacheDir = new File(MTApp.getContext().getCacheDir() + "/dataloader");
		}
		return cacheDir;
	}
	
	/**
	 * The cache key is used directly as the file name, so journal keys and file names must match
	 * for get, clear and the purge to find the file.
	 */
	private String getFilePathInCacheDir(String fileName){
		return getCacheDir().getAbsolutePath() + "/" + fileName;
	}
	
	/**
	 * A file without an entry gets a new one, with its creation time also set to now.
	 */
	private void updateFileAccessedTime(String fileName){
		
		MTInternalCacheJournal journal = MTInternalCacheJournal.getInstance();
		MTCacheJournalEntry entry = journal.getEntry(fileName);
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		if(entry == null){
			entry = new MTCacheJournalEntry(fileName, currentTime, currentTime);
			JSONObject object = entry.toJSONObject();
			MTDebug.log("New Entry: " + (object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString()));
		}
		
		entry.setLastAccessedTimeInMillis(currentTime);
		
		journal.saveEntry(entry);
	}
	
	private void updateFileCreatedTime(String fileName){
		MTInternalCacheJournal journal = MTInternalCacheJournal.getInstance();
		MTCacheJournalEntry entry = journal.getEntry(fileName);
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		if(entry == null){
			entry = new MTCacheJournalEntry(fileName, currentTime, currentTime);
			JSONObject object = entry.toJSONObject();
			MTDebug.log("New Entry: " + (object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString()));
		}
		
		entry.setCreatedAtInMillis(currentTime);
		entry.setLastAccessedTimeInMillis(currentTime);
		journal.saveEntry(entry);
		
	}
}
