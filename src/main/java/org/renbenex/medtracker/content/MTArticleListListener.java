/*
 * Callback that receives a category's article list once loading finishes, possibly null.
 */
package org.renbenex.medtracker.content;

import java.util.List;

public interface MTArticleListListener {

	public void onArticleListReceived(List<MTArticle> articleList);
	
}
