/*
 * A home-list cell built from the body-progress JSON in the pregnancy data. setData reads the
 * header, title, text and URL, and passes the first three to the subclass's setUIFromData. A click
 * opens the parsed URL with the title as page title.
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

public abstract class IAEBodyProgressBaseView extends IAEHomeListCellView {
	private String mTitle;
	private String mURL;

	public IAEBodyProgressBaseView(Context context) {
		super(context);
	}

	@Override
	public final void setData(long week, Calendar currentDate, IAEPregnancyData pregnancyData, IAESymptomData symptomData, IAEForumData forumData) {
		// Defaults are a can't-load header and empty title and text; a failure part way keeps
		// whatever fields were already read.
		String header = MTValues.getString(R.string.home_listview_can_not_load_data);
		mTitle = "";
		String text = "";

		try {
			JSONObject bodyProgressJSONObject = pregnancyData.getBodyProgress();
			header = bodyProgressJSONObject.getString("header");
			mTitle = bodyProgressJSONObject.getString("title");
			text = bodyProgressJSONObject.getString("text");
			mURL = bodyProgressJSONObject.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setUIFromData(header, mTitle, text);
	}
	
	@Override
	public final void performClickAction() {
		// Nothing happens until a URL has been parsed; the cast requires mContext to be an
		// Activity.
		if (mURL != null) {
			IAENavigation.navigateToURL((Activity) mContext, mURL, mTitle, false);
		}
	}
	
	
	protected abstract void setUIFromData(String header, String title, String text);
}
