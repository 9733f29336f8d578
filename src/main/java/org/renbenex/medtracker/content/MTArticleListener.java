/*
 * Callback that receives a single chosen article, which may be null.
 */
package org.renbenex.medtracker.content;

public interface MTArticleListener {
	
	
	public void onArticleReceive(MTArticle article);

}
