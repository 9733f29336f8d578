package org.renbenex.medtracker.loader;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.cache.MTCacheJournalEntry;
import org.renbenex.medtracker.cache.MTInternalCacheJournal;
import org.renbenex.medtracker.cache.MTInternalMemoryCache;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTTextUtil;
import org.renbenex.medtracker.util.MTURLUtil;

/**
 * This class handles the task of loading data. It first checks to see if it can pull data out of the cache, since that will
 * be most efficient from an app standpoint. 
 */
public class MTDataLoaderTask {
	
	/**
	 * Written on a pool thread and read by the main-thread handler after the message is sent.
	 */
	protected byte[] data;
	private int resourceId;
	private String url, urlHash;
	private long expiresIn;
	private List<NameValuePair> mHeaders;
	private Map<String, Integer> mNetworkOverrides;
	private MTDataLoader.MTDataListener<byte[]> dataListener;
	private ThreadPoolExecutor mThreadPool;
	private Runnable bgTask;
	private LruCache<String, byte[]> mLRUCache;

	MTDataLoaderTask(String url, int resourceId, long expiresIn, LruCache<String, byte[]> lruCache, ThreadPoolExecutor threadPool, final Handler handler,
			List<NameValuePair> headers, Map<String, Integer> networkOverrides,
			final MTDataLoader.MTDataListener<byte[]> dataListener ) {
		this.url = url;
		urlHash = MTTextUtil.getMD5Hash(url);
		this.resourceId = resourceId;
		this.expiresIn = expiresIn;
		mHeaders = headers;
		mNetworkOverrides = networkOverrides;
		this.dataListener = dataListener;
		mThreadPool = threadPool;
		mLRUCache = lruCache;
		// Runs on a pool thread at background priority, then posts this task as Message.obj, which
		// MTDataLoader's handler casts back.
		bgTask = new Runnable() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				data = doInBackground();
				Message msg = handler.obtainMessage(-1, MTDataLoaderTask.this);
				msg.sendToTarget();
			};
		};
	}
	
	protected void execute() {
		mThreadPool.execute(bgTask);

	}

	/**
	 * Lookup order: an unexpired journal entry, then the LRU, then the disk cache; otherwise the
	 * network; and last, the raw resource. Example: an entry created at T with a one-day expiry is
	 * served until T + 86,400,000 ms.
	 */
	protected synchronized byte[] doInBackground() {
		MTDebug.breadCrumb( "Fetching: " + url );
		byte[] cachedData = null;
		
		MTDebug.breadCrumb("Accessing url: " + url );

		MTCacheJournalEntry entry = MTInternalCacheJournal.getInstance().getEntry(urlHash);
		MTDebug.log("Cache: " + entry);
		if (entry != null) {
			long expiryTime = entry.getCreatedAtInMillis()
					+ expiresIn;
			Calendar calendarInstance = Calendar.getInstance();
			long now = calendarInstance.getTimeInMillis();
			// Strictly less-than, so a load at exactly the expiry time counts as expired.
			if (now < expiryTime) {
				// We can find the file in our caches, it isn't time to expire, so let's load it up and move on.
				cachedData = MTDataLoaderTask.getDataFromLruCache(url, mLRUCache);
				if (cachedData == null) {
					cachedData = MTInternalMemoryCache.getInstance().get(
							urlHash);
					if (cachedData != null) {
						// A disk hit is promoted into the LRU so the next call skips the disk.
						mLRUCache.put(url, cachedData);
					}
				} else {
					MTDebug.log("LRU wasn't null");
				}
				if (cachedData != null) {
					MTDebug.log("Returning cached");
					return cachedData;
				} else {
					MTDebug.log("All cached was null");
				}
			}
		} else {
			MTDebug.log("entry was null");		
		}

		// We cannot find the file in our caches, or it has expired, so we need to fetch it from the network.
		byte[] dataToLoad = getNetworkData(url, mHeaders, mNetworkOverrides);
		if (dataToLoad == null) {
			// The network gave us nothing, so fall back to any cached copy, even an expired one.
			cachedData = MTDataLoaderTask.getDataFromLruCache(url, mLRUCache);
			if (cachedData == null) {
				cachedData = MTInternalMemoryCache.getInstance().get(urlHash);
			}
			dataToLoad = cachedData;
		} else {
			MTDebug.log("Storing into disk cache for url: " + url);
			// Network data goes to the disk cache under the URL hash and then into the LRU.
			MTInternalMemoryCache.getInstance().put(urlHash, dataToLoad);
		}

		if( dataToLoad != null ) {
			mLRUCache.put(url, dataToLoad);
		} else {
			// Resource data is cached nowhere, so each later load tries the network first.
			dataToLoad = getDataFromResources( resourceId );
		}
		
		return dataToLoad;
	}

	protected byte[] getNetworkData(String url, List<NameValuePair> extraHeaders,
			Map<String, Integer> availableOverrides) {
		// An override registered for the URL's endpoint replaces the network request entirely.
		return ( checkResourceOverride(url, availableOverrides) ? getNetworkOverride( url, availableOverrides ) :getNetworkData( url, extraHeaders) );
	}

	/**
	 * Attempts to fetch network data from the URL specified, with the specified headers.
	 */
	protected byte[] getNetworkData( String url, List<NameValuePair> extraHeaders) {
		byte[] data = null;
		try {
			MTDebug.log("Accessing Network");
			MHHttpConnection connection = new MHHttpConnection();
			connection.setRequestType("GET");
			connection.setURLString(url);
			List<NameValuePair> headers = MTAccountManager.getInstance().getRequestHeaders();
			// Extra headers are appended after the account's request headers.
			headers.addAll( extraHeaders );
			connection.setHeaders(headers);
			data = connection.requestDataAsBytes();
		} catch (MHHapiException e) {
			MTDebug.log( e.getClass() + ": " + e.getMessage() );
		}
		return data;
	}

	/**
	 * Loads the raw resource registered as an override for the URL's endpoint.
	 */
	protected byte[] getNetworkOverride( String url, Map<String, Integer> availableOverrides ) {
		Integer resource = getResourceOverride(url, availableOverrides);
		byte[] data =  getDataFromResources(resource);
		return data;
	}
	
	protected boolean checkResourceOverride( String url, Map<String, Integer> availableOverrides ) {
		return getResourceOverride(url, availableOverrides) != null;
	}
	
	protected Integer getResourceOverride(String url, Map<String, Integer> availableOverrides) {
		String endpoint = MTURLUtil.getEndpoint(url);
		// A null endpoint means no override.
		return ( endpoint == null ? null : ( availableOverrides.get(endpoint) ) );
	}

	/** 
	 * This method is called on the UI thread to execute the callback.
	 */
	protected void onPostExecute( byte[] data ) {
		if( dataListener != null ) {
			dataListener.onNewDataReceived(url, data);
		}
	}

	static protected byte[] getDataFromLruCache(String url, LruCache<String, byte[]> lruCache) {
		// A null url returns null without touching the cache, since LruCache rejects null keys.
		return ( url == null ? null : lruCache.get( url ) );
	}
	
	private byte[] getDataFromResources(int resourceId) {
		byte[] data = null;
		
		try {
			// Resource id 0 means none, giving null. An IOException also gives null.
			if( resourceId != 0 ) {
				InputStream inputStream = MTApp.getContext().getResources().openRawResource( resourceId );
				int dataSize = inputStream.available();
				data = new byte[ dataSize ];
				inputStream.read( data );
				inputStream.close();
			}
		} catch (IOException e) {
			MTDebug.log( e.getClass() + ": " + e.getMessage() );
			data = null;
		}
		return data;
	}
}
