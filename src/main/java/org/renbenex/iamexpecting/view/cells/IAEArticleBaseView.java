/*
 * A home-list cell that fills itself from the article JSON in the pregnancy data and opens that
 * article's URL when clicked. setData parses the fields and hands the header and title to the
 * subclass's setUIFromData, which is the only part subclasses supply.
 */
package org.renbenex.iamexpecting.view.cells;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;

import org.json.JSONObject;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;
import org.renbenex.medtracker.util.MTValues;

public abstract class IAEArticleBaseView extends IAEHomeListCellView {

	private String mHeader;
	private String mTitle;
	private String mURL;

	public IAEArticleBaseView(Context context) {
		super(context);
	}

	@Override
	public final void setData(long week, Calendar currentDate, IAEPregnancyData pregnancyData, IAESymptomData symptomData, IAEForumData forumData) {
		// Starts from a can't-load header and an empty title; fields read before a failure such as
		// a missing key are kept and still shown.
		String header = MTValues.getString(R.string.home_listview_can_not_load_data);
		mTitle = "";
		try {
			JSONObject articleJSONObject = pregnancyData.getArticle();
			header = articleJSONObject.getString("header");
			mHeader = header;
			mTitle = articleJSONObject.getString("title");
			mURL = articleJSONObject.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setUIFromData(header, mTitle);
	}
	
	@Override
	public final void performClickAction() {
		// Navigates only once a URL has been parsed, and passes the header rather than the title.
		// mContext must be an Activity for the cast.
		if (mURL != null) {
			IAENavigation.navigateToURL((Activity) mContext, mURL, mHeader, false);
		}
	}

	protected abstract void setUIFromData(String header, String title);

}
