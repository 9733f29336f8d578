/*
 * Keeps a process-wide record of when each article URL was last shown, persisted as JSON in
 * preferences, and uses it to pick one article per category per day. Loading goes through
 * MTDataLoader with a one-day cache, and MTContentBuilder turns the response into a linked list
 * that is handed to the listener. A separate in-memory map keeps article lists by category name
 * for lookup by index.
 */
package org.renbenex.medtracker.content;

import android.text.TextUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTContentManager {

	private static MTContentManager instance;

	private List<MTArticle> selectArticleList = new ArrayList<MTArticle>();

	
	/**
	 * Filled only by putArticles and read only by getArticle; it has no link to the network
	 * loading path.
	 */
	private Map<String, List<MTArticle>> articleMap = new HashMap<String, List<MTArticle>>();
	
	/**
	 * Sequential time stamp for article viewing 
	 */
	private Map<String, Long> articleSeenMap;

	/**
	 * Loads the seen map from preferences once, when getInstance first creates the singleton.
	 */
	private MTContentManager() {
		initSeenMapFromPreferenceUtil();
	}
	
	public synchronized static MTContentManager getInstance() {
		if (instance == null) {
			instance = new MTContentManager();
		}
		return instance;
	}

	public List<MTCategory> getCategories() {
		
		return null;
		
	}

	public List<MTArticle> getArticlesPerCategory(MTCategory category) {
		return null;

	}

	/**
	 * Walks the list in order. An article already seen on the same day as date is returned at
	 * once, and the first never-seen article is stamped with date, saved and returned. For
	 * example, with A seen yesterday and B unseen, B is picked. If every article was seen on some
	 * other day, the stamps for this list are cleared and the first article is stamped with the
	 * current time.
	 */
	public MTArticle getMostRecentUnreadArticle(List<MTArticle> articleList, Date date) {
		
		if (articleList == null || articleList.size() == 0) {
			return null;
		}
		MTArticle selectedArticle = null;
		Iterator<MTArticle> iterator = articleList.iterator();
		while (iterator.hasNext()) {
			MTArticle article = iterator.next();

			// check if an article is seen, by looking up from the seenMap
			String url = article.getUrl();
			Date seenDate = null;
			// Keys are article URLs, so two articles that share a URL also share one stamp.
			Long timeStamp = articleSeenMap.get(url);
			if (timeStamp != null) {
				seenDate = new Date(timeStamp);
			}
			
			// if a certain article is not seen, then mark it as seen
			if (seenDate == null) {
				selectedArticle = article;
				articleSeenMap.put(url, date.getTime());
				saveSeenMapToPreference();
				break;
			} else {

				if (MTDateUtil.isSameDay(date, seenDate)) {
					return article;
				}
			}
		}
		
		if (selectedArticle == null) {
			// all articles in this category has been seen, then we will delete the seen timestamp
			cleanAllArticleSeenTimeStamp(articleList);
			// return the default article - the first in the list
			selectedArticle = articleList.get(0);
			// mark seen
			articleSeenMap.put(selectedArticle.getUrl(), (new Date()).getTime());
			saveSeenMapToPreference();
		}
		return selectedArticle;
	}
	
	@SuppressWarnings("unchecked")	
	public void initSeenMapFromPreferenceUtil() {
		String jsonStr = MTPreferenceUtil.getArticleSeenTimeStamp();
		
		// A missing or empty stored string starts an empty map; otherwise flexjson rebuilds the
		// map that saveSeenMapToPreference wrote.
		if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
			articleSeenMap = new HashMap<String, Long>();
		} else {
			JSONDeserializer<HashMap<String, Long>> der = new JSONDeserializer<HashMap<String, Long>>();
			articleSeenMap = der.deserialize(jsonStr);
		}
	}
	
	private void saveSeenMapToPreference() {
		JSONSerializer ser = new JSONSerializer();
		String jsonStr = ser.deepSerialize(articleSeenMap);
		MTPreferenceUtil.setArticleSeenTimeStamp(jsonStr);
	}
	
	public void cleanAllArticleSeenTimeStamp(List<MTArticle> articleList) {
		if (articleList != null) {
			for (MTArticle article : articleList) {
				String url = article.getUrl();
				articleSeenMap.remove(url);
			}
			
			saveSeenMapToPreference();
		}
	}

	public void getArticleListByCategory(final MTCategory category, final MTArticleListListener listener) {
		
		if (category == null) {
			MTDebug.log("Given category is null!");
			if (listener != null) {
				listener.onArticleListReceived(null);
			}
			return;	
		}
		
		final int category_id = category.getCategoryId();
		
		// one day
		final long CACHE_TIME = 1000 * 3600 * 24L;
		
		// The cache time works out as 1000 * 3600 * 24 = 86,400,000 ms.
		MTDataLoader.getInstance().getJSONData(MTC.url.getCategoryContentUrl(category_id), 0,
				CACHE_TIME, new MTDataLoader.MTDataListener<JSONObject>() {

			@Override
			public void onNewDataReceived(String url, JSONObject json) {
				
				// If json is null or has no "data" array, the listener gets a null list.
				List<MTArticle> articleList = MTContentBuilder.getMTArticleListFromJSON(json, category_id);

				listener.onArticleListReceived(articleList);
				
			}
		});

	}
	
	public void putArticles(String categoryName, List<MTArticle> articleList) {
		articleMap.put(categoryName, articleList);
	}
	
	/**
	 * Returns null for an unknown category name; an index outside the stored list throws, as
	 * List.get does.
	 */
	public MTArticle getArticle(String categoryName, int index) {
		
		MTArticle article = null;
		
		List<MTArticle> articleList = articleMap.get(categoryName);
		if (articleList != null) {
			article = articleList.get(index);	
		}
		
		return article;
	}



}
