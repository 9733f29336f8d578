/*
 * A home-list cell built from the fetal-video JSON in the pregnancy data. setData keeps the
 * header, title, detail text and URL in fields and passes the first three to the subclass's
 * setUIFromData. A click opens the URL with the title.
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

public abstract class IAEFetalVideoBaseView extends IAEHomeListCellView {
	private String mHeader;
	private String mTitle;
	private String mDetail;
	private String mURL;

	public IAEFetalVideoBaseView(Context context) {
		super(context);
	}

	@Override
	public final void setData(long week, Calendar currentDate, IAEPregnancyData pregnancyData, IAESymptomData symptomData, IAEForumData forumData) {
		// Each call first resets header, title and detail to defaults, then overwrites them in
		// order; an exception leaves the remaining ones at their defaults.
		mHeader = MTValues.getString(R.string.home_listview_can_not_load_data);
		mTitle = "";
		mDetail = "";

		try {
			JSONObject fetalVideoJSONObject = pregnancyData.getFetalVideo();
			mHeader = fetalVideoJSONObject.getString("header");
			mTitle = fetalVideoJSONObject.getString("title");
			mDetail = fetalVideoJSONObject.getString("text");
			mURL = fetalVideoJSONObject.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setUIFromData(mHeader, mTitle, mDetail);
	}
	
	@Override
	public final void performClickAction() {
		// Opens the video page only once a URL has been parsed; mContext must be an Activity for
		// the cast.
		if (mURL != null) {
			IAENavigation.navigateToURL((Activity) mContext, mURL, mTitle, false);
		}
	}

	protected abstract void setUIFromData(String header, String title, String detail);

}
