/*
 * Describes an article view for Mixpanel with its category id, link, title and source. It also
 * tracks whether this is the first article ever read, using a timestamp kept in preferences, where
 * -1 means none has been recorded yet.
 */
package org.renbenex.medtracker.model.analytics.mixpanel;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class ArticleReadEvent extends MixpanelEvent {

	protected static final String ARTICLE_READ_EVENT_PERM_NAME = "ViewContent";
	protected static final String ARTICLE_READ_EVENT_EVENT_NAME = ARTICLE_READ_EVENT_PERM_NAME;

	protected long mCategoryId;
	protected String mArticleUrl;
	protected String mHeadLine;
	protected String mSource;

	public ArticleReadEvent(long categoryId, String articleUrl,
			String headLine, String source) {
		mCategoryId = categoryId;
		mArticleUrl = articleUrl;
		mHeadLine = headLine;
		mSource = source;
	}

	@Override
	public String getPermanentName() {
		return ARTICLE_READ_EVENT_PERM_NAME;
	}

	@Override
	public String getEventName() {
		return ARTICLE_READ_EVENT_EVENT_NAME;
	}

	/**
	 * Has a side effect: the first call stores the current time as the first-read time, so every
	 * later call, on this event or any other, reports FirstTime false.
	 */
	@Override
	public void populatePropertiesMapping(Map<String, Object> props) {
		props.put("CategoryId", mCategoryId);
		props.put("ArticleUrl", mArticleUrl);
		props.put("Title", mHeadLine);
		props.put("Source", mSource);

		// -1 means no article has been read yet
		long firstReadTimeStamp = MTPreferenceUtil
				.getFirstTimeArticleReadTimeStamp();
		// Taken before the stored value changes, so it reflects the state before this read.
		props.put("FirstTime", firstReadTimeStamp == -1);
		if (firstReadTimeStamp == -1) {
			firstReadTimeStamp = System.currentTimeMillis();
			MTPreferenceUtil.setFirstTimeArticleReadTimeStamp(firstReadTimeStamp);
			Date date = new Date(firstReadTimeStamp);
			// Formatted in GMT with no zone suffix, for example as year-month-day, a literal T,
			// then hour:minute:second.
			props.put("DateOfFirstEntry", MTDateUtil.formatDate(date,
					"yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT")));
		} else
			props.put("DateOfFirstEntry", null);
	}

}
