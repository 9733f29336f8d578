/*
 * Describes a category by id, name and icon id. It fetches its articles through the
 * MTContentManager singleton, either as a whole list or as the one article the manager picks for a
 * date.
 */
package org.renbenex.medtracker.content;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MTCategory {

	private int categoryId;
	private String name;
	private int iconId;

	private List<MTArticle> articleList;

	public MTCategory(int categoryId, String name, int iconId) {
		this.categoryId = categoryId;
		this.name = name;
		this.iconId = iconId;
		articleList = new ArrayList<MTArticle>();
	}
	
	public int getCategoryId() {
		return categoryId;
	}
	
	public String getCategoryName() {
		return name;
	}
	
	public int getIconId() {
		return iconId;
	}

	public void setArticleList(List<MTArticle> articleList) {
		this.articleList = articleList;
	}
	
	/**
	 * Starts a new load through the manager on each call and does not return the stored list; the
	 * result arrives on mCallback.
	 */
	public void getArticleList(MTArticleListListener mCallback) {

		MTContentManager.getInstance().getArticleListByCategory(this, mCallback);
		

	}
	
	/**
	 * This call will return the most recent unread article in the category for the indicated date
	 */
	public void getMostRecentUnReadArticle(final MTArticleListener listener, final Date date) {

		
		// Chains the list load with the manager's pick, so listener gets null when the loaded list
		// is null or empty.
		this.getArticleList(new MTArticleListListener() {
						
			@Override
			public void onArticleListReceived(List<MTArticle> articleList) {
				MTArticle article = MTContentManager.getInstance()
						.getMostRecentUnreadArticle(articleList, date);
				listener.onArticleReceive(article);
			}

		});
		
	}

}
