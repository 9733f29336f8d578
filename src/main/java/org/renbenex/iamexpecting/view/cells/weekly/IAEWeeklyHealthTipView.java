/*
 * Weekly list cell showing the week's health tip, read from IAEPregnancyData as a JSON object with
 * header and text fields. setUp finds the views, hides the arrow and shows a spinner. setData
 * fills the title and detail and reveals them, and tapping the cell does nothing.
 */
package org.renbenex.iamexpecting.view.cells.weekly;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.medtracker.util.MTValues;

public class IAEWeeklyHealthTipView extends IAEWeeklyOverviewListCellView{

	private TextView titleView;
	private TextView detailView;
	private ProgressBar progressBar;
	private ImageView arrowImage;

	public IAEWeeklyHealthTipView(Context context) {
		super(context);
	}

	@Override
	public void setData(long week, Calendar date,
			IAEPregnancyData pregnancyData, IAESymptomData symptomData,
			IAEForumData forumData) {

		// Fallback values, kept if reading the tip fails at any step.
		String title = MTValues.getString(R.string.home_listview_can_not_load_data);
		String detail = "";

		try {
			JSONObject healthTipJSONObject = pregnancyData.getTip();
			title = healthTipJSONObject.getString("header");
			detail = healthTipJSONObject.getString("text");
		}catch(Exception e){
			e.printStackTrace();
		}

		titleView.setText(title);
		detailView.setText(detail);

		titleView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_overview_health_tip;
	}

	@Override
	public void setUp() {
		titleView = (TextView)findViewById(R.id.weekly_health_tip_title);
		detailView = (TextView)findViewById(R.id.weekly_health_tip_detail);
		arrowImage = (ImageView)findViewById(R.id.icnarrow);
		progressBar = (ProgressBar)findViewById(R.id.self_progress_bar);

		// The arrow is hidden here and never shown again, which matches the empty click action.
		arrowImage.setVisibility(View.INVISIBLE);
        showLoading();
	}

	@Override
	public void performClickAction() {
	}

	@Override
	public void showLoading() {
		titleView.setVisibility(View.INVISIBLE);
		detailView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

}
