/*
 * Holds one article's fields as MTContentBuilder parses them, and links the article to its
 * neighbours in the same list through prev and next references. Each field is filled by a setter
 * after construction, so any value the JSON lacked stays null, false or 0. The class is
 * Serializable, so serializing one article also serializes every article reachable through prev
 * and next.
 */
package org.renbenex.medtracker.content;

import java.io.Serializable;

public class MTArticle implements Serializable{

	

		private String title;
		private String type;
		private String thumbnail;
		private String url;
		private String short_summary;
		private String long_summary;
		private String date;
		private boolean featured;
		private String featured_order;
		
		/**
		 * Stays 0 when the builder is given category 0, because the builder logs a warning and
		 * skips setCategoryId.
		 */
		private int category_id;
		/**
		 * Set by MTContentBuilder.setUpPrevAndNextArticleList, and null at either end of a list.
		 */
		private MTArticle prev;
		private MTArticle next;

		
		public void setTitle(String title){
			this.title = title;
		}

		public String getTitle(){
			return title;
		}
		
		public void setType(String type){
			this.type = type;
		}
		
		public String getType(){
			return type;
		}
		
		public void setThumbNail(String t){
			this.thumbnail = t;
		}
		
		public String getThumbNail(){
			return thumbnail;
		}
		
		public void setUrl(String url){
			this.url = url;
		}
		
		public String getUrl(){
			return url;
		}
		
		public void setShortSummary(String s){
			this.short_summary = s;
		}
		
		public String getShortSummary(){
			return short_summary;
		}
		
		public void setLongSummary(String s){
			this.long_summary = s;
		}
		
		public String getLongSummary(){
			return long_summary;
		}
		
		public void setDate(String date){
			this.date = date;
		}
		
		public String getDate(){
			return date;
		}
		
		public void setFeatured(boolean f){
			this.featured = f;
		}
		
		public boolean getFeatured(){
			return featured;
		}
		
		public void setFeaturedOrder(String f){
			featured_order = f;
		}

		public String getFeaturedOrder(){
			return featured_order;
		}
		
		public void setCategoryId(int categoryId) {
			this.category_id = categoryId;
		}
		
		public int getCategory_id() {
			return category_id;
		}
		
		public void setPrevArticle(MTArticle prev) {
			this.prev = prev;
		}
		
		public MTArticle getPrevArticle() {
			return(prev);
		}
		
		public void setNextArticle(MTArticle next) {
			this.next = next;
		}
		
		public MTArticle getNextArticle() {
			return(next);
		}
}
