/*
 * A home-list cell built from the baby-progress JSON in the pregnancy data. setData reads the
 * header, title, text and URL, then passes the first three to the subclass's setUIFromData; a
 * click opens the URL with the title.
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

public abstract class IAEBabyProgressBaseView extends IAEHomeListCellView {
	private String mTitle;
	private String mURL;

	public IAEBabyProgressBaseView(Context context) {
		super(context);
	}

	@Override
	public final void setData(long week, Calendar currentDate, IAEPregnancyData pregnancyData, IAESymptomData symptomData, IAEForumData forumData) {
		// Defaults are a can't-load header and empty title and text; any exception stops parsing,
		// but values already read are still passed on.
		String header = MTValues.getString(R.string.home_listview_can_not_load_data);
		mTitle = "";
		String text = "";

		try {
			JSONObject babyProgressJSONObject = pregnancyData.getBabyProgress();
			header = babyProgressJSONObject.getString("header");
			mTitle = babyProgressJSONObject.getString("title");
			text = babyProgressJSONObject.getString("text");
			mURL = babyProgressJSONObject.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setUIFromData(header, mTitle, text);
	}
	
	@Override
	public final void performClickAction() {
		// Navigation needs a parsed URL; mContext is cast to Activity, so the view must be created
		// with one.
		if (mURL != null) {
			IAENavigation.navigateToURL((Activity) mContext, mURL, mTitle, false);
		}
	}
	
	
	protected abstract void setUIFromData(String header, String title, String text);
}
