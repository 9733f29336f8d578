/*
 * Turns JSON from the content service into MTArticle objects, from a single article object, an
 * array of them, or a wrapper whose "data" field holds the array. Each pass over an array stamps
 * the given category id on every article and ends by linking the built articles into a doubly
 * linked chain in list order. Parse errors are logged and skipped, not thrown, so callers get
 * partial articles, shorter lists or null.
 */
package org.renbenex.medtracker.content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTContentBuilder {

	public static MTArticle getMTArticleJSON(JSONObject jsonObject) {
		return getMTArticleJSON(jsonObject, 0);
	}
	
	/**
	 * Returns null only for a null object. Otherwise each field is read on its own, so a missing
	 * "title" logs a message and leaves title null while the other fields still fill in.
	 */
	public static MTArticle getMTArticleJSON(JSONObject jsonObject, int categoryId) {
		
		MTArticle article = null;

		if (jsonObject == null) {
			return article;
		}
		
		
		article = new MTArticle();
		
		if (categoryId == 0) {
			MTDebug.log("Warning: categoryId is 0!");
		} else {
			article.setCategoryId(categoryId);
		}
		
		try{
			article.setTitle(jsonObject.getString("title"));
		} catch(JSONException e){
			MTDebug.log("Unable to get title " + e.getMessage());
		}
		
		try{
			article.setType(jsonObject.getString("type"));
		} catch(JSONException e){
			MTDebug.log("Unable to get type " + e.getMessage());
		}
		
		try{
			article.setThumbNail(jsonObject.getString("thumbnail"));
		} catch(JSONException e){
			MTDebug.log("Unable to get thumbnail " + e.getMessage());
		}

		try{

			article.setUrl(jsonObject.getString("url"));
		} catch(JSONException e){
			MTDebug.log("Unable to get url " + e.getMessage());
		}
		
		try{
			article.setShortSummary(jsonObject.getString("short_summary"));
		} catch(JSONException e){
			MTDebug.log("Unable to get short summary " + e.getMessage());
		}
		
		try{
			article.setLongSummary(jsonObject.getString("long_summary"));
		} catch(JSONException e){
			MTDebug.log("Unable to get long summary " + e.getMessage());
		}
		
		try{
			article.setDate(jsonObject.getString("date"));
		} catch(JSONException e){
			MTDebug.log("Unable to get date " + e.getMessage());
		}
		
		try{
			// getBoolean throws when the value is missing or can't be read as a boolean, which
			// leaves featured false.
			article.setFeatured(jsonObject.getBoolean("featured"));
		} catch(JSONException e){
			MTDebug.log("Unable to get featured" + e.getMessage());
		}
		
		try{
			article.setFeaturedOrder(jsonObject.getString("featured_order"));
		} catch(JSONException e){
			MTDebug.log("Unable to get featured order "  + e.getMessage());
		}

		return article;
	}
	
	public static List<MTArticle> getMTArticleListFromJSON(JSONObject jsonObject) {
		return getMTArticleListFromJSON(jsonObject, 0);
	}
	
	/**
	 * Returns null for a null object or for one without a "data" array; an empty array gives an
	 * empty list.
	 */
	public static List<MTArticle> getMTArticleListFromJSON(JSONObject jsonObject, int categoryId) {

		List<MTArticle> articleList = null;
		
		if (jsonObject == null) {
			return articleList;
		}
		
		try {
			JSONArray list = jsonObject.getJSONArray("data");
			articleList = getMTArticleListFromJSON(list, categoryId);
			
		} catch (JSONException e) {
			MTDebug.log("Error in parsing category json object " + e.getMessage());
		}
		
		return articleList;
		
	}
	
	public static List<MTArticle> getMTArticleListFromJSON(JSONArray array) {
		return getMTArticleListFromJSON(array, 0);
	}

	/**
	 * The array must be non-null. Any element that is not a JSON object is skipped with a stack
	 * trace, so list positions may not match array positions.
	 */
	public static List<MTArticle> getMTArticleListFromJSON(JSONArray array, int categoryId) {
		
		List<MTArticle> articleList = new ArrayList<MTArticle>();
		for (int i = 0; i < array.length(); ++i) {
			JSONObject articleJsonObj;
			try {
				articleJsonObj = array.getJSONObject(i);
				MTArticle article = getMTArticleJSON(articleJsonObj, categoryId);
				if (article != null) {
					articleList.add(article);	

				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		setUpPrevAndNextArticleList(articleList);
		
		return articleList;
		
	}
	
	/**
	 * For A, B, C the loop sets A.next=B, B.prev=A, B.next=C, C.prev=B and C.next=null. The loop
	 * never sets prev on the first item, so that link is cleared beforehand.
	 */
	public static void setUpPrevAndNextArticleList(List<MTArticle> articleList) {

		if (articleList == null || articleList.size() == 0) {
			return;
		}
		int lastIndex = 0;
		articleList.get(lastIndex).setNextArticle(null);
		articleList.get(lastIndex).setPrevArticle(null);

		int size = articleList.size();
		for (int i = 0; i < size; ++i) {
			
			int nextIndex = i + 1;
			if (nextIndex == size) {
				articleList.get(i).setNextArticle(null);
			} else {
				articleList.get(i).setNextArticle(articleList.get(nextIndex));
			
				articleList.get(nextIndex).setPrevArticle(articleList.get(i));
			}

		}

	}

	/**
	 * Replaces the category's list only when "data" parses; a null object or a missing array
	 * leaves the old list in place.
	 */
	public static void getMTCategoryWithArticlesFromJSON(JSONObject object, MTCategory mCategory) {
		
		if (object == null) {
			return;
		}
		
		try {
			JSONArray list = object.getJSONArray("data");
			
			List<MTArticle> articleList = getMTArticleListFromJSON(list, mCategory.getCategoryId());
			mCategory.setArticleList(articleList);
			
		} catch (JSONException e) {
			MTDebug.log("Error in parsing category json object " + e.getMessage());
		}
	}
	
}
