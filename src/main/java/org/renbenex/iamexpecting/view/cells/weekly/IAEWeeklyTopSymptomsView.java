/*
 * Weekly cell that shows a fixed top-symptoms title and opens the symptoms screen when tapped. It
 * reads no weekly data.
 */
package org.renbenex.iamexpecting.view.cells.weekly;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.util.MTValues;

public class IAEWeeklyTopSymptomsView extends IAEWeeklyOverviewListCellView{

	private TextView titleView;
	private ProgressBar progressBar;

	public IAEWeeklyTopSymptomsView(Context context) {
		super(context);
	}

	@Override
	public void setData(long week, Calendar date,
			IAEPregnancyData pregnancyData, IAESymptomData symptomData,
			IAEForumData forumData) {

		// Every setData argument is ignored. The title comes from the string resources, so each
		// week shows the same text.
		String title = MTValues.getString(R.string.weekly_overview_top_symptoms_title);

		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		// Swapping the visibilities ends the spinner state that setUp started.
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_overview_top_symptoms;
	}

	@Override
	public void setUp() {
		titleView = (TextView)findViewById(R.id.weekly_top_symtoms_title);
		progressBar = (ProgressBar)findViewById(R.id.self_progress_bar);
		// Called after the lookups, so showLoading finds both views assigned.
		showLoading();
	}

	@Override
	public void performClickAction() {
		// The cast requires the cell's context to be an MTBaseActivity, otherwise it throws
		// ClassCastException.
		IAENavigation.showSymptoms((MTBaseActivity)mContext);
	}

	@Override
	public void showLoading() {
		titleView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
}
