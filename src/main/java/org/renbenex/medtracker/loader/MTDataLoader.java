package org.renbenex.medtracker.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.cache.MTInternalCacheJournal;
import org.renbenex.medtracker.cache.MTInternalMemoryCache;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.hapi.util.LinkedBlockingStack;
import org.renbenex.medtracker.util.MTTextUtil;

/**
 * This object's responsibility is to provide the interface for retrieving data. This data could originate from the chain of caches, the network, or raw resources in the codebase.
 * The caching policy is as follows:
 * an LruCache in memory (4 MB), holding the byte arrays for easy retrieval and insertion, backed by
 * MTInternalMemoryCache and its journal, whose entries are valid for the time the caller specifies.
 * Data is retrieved from the network when no valid cache entry is available.
 */
public class MTDataLoader {

	/**
	 * Capacity in bytes, because sizeOf counts array length: 4 * 1024 * 1024 = 4,194,304.
	 */
	private static final int LRU_CACHE_SIZE = 4 * 1024 * 1024;
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	public static final long ONE_DAY_EXPIRES_IN = 86400000;
	/**
	 * Default expiry of 365 days = 31,536,000,000 ms. ONE_DAY_EXPIRES_IN is a long, so the product
	 * cannot overflow int.
	 */
	public static final long MAX_DATA_EXPIRIES_IN = 365 * ONE_DAY_EXPIRES_IN;
	
	protected static final Object mutex = new Object();    
	
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    
    private final BlockingQueue<Runnable> mBGWorkQueue;
    private ThreadPoolExecutor mBGThreadPool;
    
    protected static LruCache<String, byte[]> mLruCache;
    
    protected static MTDataLoader singleton = null;
    
	/**
	 * Core and maximum pool size are both the core count, so requests beyond that wait in
	 * mBGWorkQueue.
	 */
	protected MTDataLoader() {
		int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	        // Instantiates the queue of Runnables as a LinkedBlockingStack
	        mBGWorkQueue = new LinkedBlockingStack<Runnable>();
	        
	        // Creates a thread pool manager
	        mBGThreadPool = new ThreadPoolExecutor(
	            NUMBER_OF_CORES,       // Initial pool size
	            NUMBER_OF_CORES,       // Max pool size
	            KEEP_ALIVE_TIME,
	            KEEP_ALIVE_TIME_UNIT,
	            mBGWorkQueue);
	        // Bound to the main looper, so onPostExecute and every data listener run on the UI
	        // thread. Message.obj must be an MTDataLoaderTask.
	        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message inputMessage) {
		        	// Gets the task from the incoming Message object.
		            MTDataLoaderTask task = (MTDataLoaderTask) inputMessage.obj;
		            byte[] data = task.data;
		            task.onPostExecute(data);
		            return true;
			}
		});
	}
	
	private static Handler mHandler;
	
	/**
	 * The instance, the static LRU cache and the low-memory listener are each set up once, under
	 * mutex.
	 */
	public static MTDataLoader getInstance() {
		
		synchronized( mutex ) {
			if( singleton == null ) {
				singleton = new MTDataLoader();
				initLruCache();
				// Low memory empties only the in-memory LRU. The disk cache and the journal keep
				// their entries.
				MTApp.addListener(new MTApp.MTLowMemoryListener() {
					@Override
					public void onLowMemory() {
						MTDebug.log("Evict Cache");
						mLruCache.evictAll();
					}
				});
			}
		}
		
		return singleton;
	}
	
	private static void initLruCache() {
		mLruCache = new LruCache<String, byte[]>(LRU_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, byte[] data) {
				return data.length;
			}
		};
	}
	
	public byte[] getByteData( String url, MTDataListener<byte[]> dataListener ) {
		// Defaults: resource 0 (no raw-resource fallback) and a one-year expiry.
		return getByteData(url, 0, MAX_DATA_EXPIRIES_IN, dataListener);
	}
	
	public byte[] getByteData( String url, int resourceId, long expiresIn, MTDataListener<byte[]> dataListener ) {
		return getByteData(url, resourceId, expiresIn, new ArrayList<NameValuePair>(), dataListener);
	}

	/**
	 * Returns whatever the LRU holds right now, possibly null, and always starts a background load
	 * as well. The listener can therefore receive data even after a non-null return.
	 */
	public byte[] getByteData( String url, int resourceId, long expiresIn, List<NameValuePair> headers, MTDataListener<byte[]> dataListener) {
		byte[] data = MTDataLoaderTask.getDataFromLruCache(url, mLruCache);
		
		//TODO: Instead of creating new Tasks, we should have a single lockable task, and create new Runnables.
		//The regular handler will take the hit on the notifyDataSetChanged, however.
		//Possibility using a shared variable and an onWakeup method in an interface which the caller can implement
		//We could even have a low level data object which contains the url and a reference to the caller.
		
		new MTDataLoaderTask( url, resourceId, expiresIn, mLruCache, mBGThreadPool, mHandler, headers, mResourceOverrideMapping, dataListener ).execute();
		return data;
	}
	
	public String getStringData( String url, MTDataListener<String> dataListener ) {
		return getStringData(url, 0, MAX_DATA_EXPIRIES_IN, dataListener);
	}
	
	public String getStringData( String url, int resourceId, long expiresIn, MTDataListener<String> dataListener ) {
		return getStringData(url, resourceId, expiresIn, new ArrayList<NameValuePair>(), dataListener);
	}

	public String getStringData( String url, int resourceId, long expiresIn, List<NameValuePair> headers, final MTDataListener<String> dataListener ) {
		byte[] data = getByteData(url, resourceId, expiresIn, headers, new MTDataListener<byte[]>() {

			@Override
			public void onNewDataReceived(String url, byte[] data) {
				String returnString = null;
				if( data != null ) {
					// Decodes with the platform default charset, matching the synchronous return
					// below.
					returnString = new String( data );
				}
				if( dataListener != null ) {
					dataListener.onNewDataReceived(url, returnString);
				}
			}
		});
		
		return ( data == null ? null: new String( data ) );
	}

	public JSONObject getJSONData( String url, MTDataListener<JSONObject> dataListener ) {
		return getJSONData(url, 0, MAX_DATA_EXPIRIES_IN, dataListener);
	}
	
	public JSONObject getJSONData( String url, int resourceId, long expiresIn, final MTDataListener<JSONObject> dataListener ) {
		MTDebug.log("Expiration: " +  expiresIn);
		JSONObject object = null;
		List<NameValuePair> jsonHeaders = new ArrayList<NameValuePair>();
		// Every JSON request sends Accept: application/json on top of the account headers.
		jsonHeaders.add( new BasicNameValuePair("Accept", "application/json") );

		String data = getStringData(url, resourceId, expiresIn, jsonHeaders, new MTDataListener<String>() {

			@Override
			public void onNewDataReceived(String url, String data) {
				JSONObject object = null;
				if( !TextUtils.isEmpty( data ) ) {
					try {
						object = JSONObjectInstrumentation.init( data );
					} catch (JSONException e) {
						MTDebug.log("JSON Exception: " + e.getMessage() );
						mLruCache.remove( url );
						
						// The journal is keyed by the MD5 of the URL, the same key
						// MTDataLoaderTask uses.
						String urlHash = MTTextUtil.getMD5Hash( url );
						MTInternalCacheJournal.getInstance().removeEntry( urlHash );
					}
				}
				if( dataListener != null ) {
					dataListener.onNewDataReceived(url, object);
				}
			}
		});

		try {
			if( !TextUtils.isEmpty( data ) ) {
				MTDebug.log("Parsing cached data: " + data );
				object = JSONObjectInstrumentation.init( data );
			}
		} catch ( JSONException e) {
			MTDebug.log( e.getClass() + ": " + e.getMessage() );
		}

		return object;
	}

	public boolean hasCachedData( String url ) {
		// Only the memory LRU is checked, so data held only on disk reports false.
		return ( url == null ? false : ( mLruCache.get( url) != null ? true: false ) );
	}

	/**
	 * Clears disk and LRU but leaves the journal entry. With both caches empty, an unexpired entry
	 * still falls through to the network.
	 */
	public void resetCacheForURL( String url ) {
		String hashUrl = MTTextUtil.getMD5Hash( url );
		MTInternalMemoryCache.getInstance().clear( hashUrl );
		mLruCache.remove( url );
	}
	
	public void registerResourceOverride( String URLEndpoint, int resourceId ) {
		//TODO: Register resource overrides so that test code can be properly inserted.
	}
	
	/**
	 * Object responsible for responding to data requests made by the DataLoader.
	 * @param <T> Can be byte array, JSONObject or a String. Having templates allows for cleaner
	 * abstraction.
	 */
	public interface MTDataListener<T> {
		void onNewDataReceived( String url, T data );
	}
	
	/**
	 * Endpoint to raw-resource id. The same map is passed to every task and read on pool threads.
	 */
	protected Map<String, Integer> mResourceOverrideMapping = new HashMap<String, Integer>();
}
