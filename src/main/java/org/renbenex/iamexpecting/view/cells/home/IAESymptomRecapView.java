/*
 * A home list cell that recaps a week's symptoms and opens the symptoms screen when clicked. setUp
 * binds the views, sets the fixed header text and shows the progress bar. setData formats the week
 * number into the title and detail and swaps the progress bar out for them. showLoading hides only
 * the title and detail, so the header stays visible during loading. setUp has to run before
 * setData or showLoading because both use the views it binds.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;

public class IAESymptomRecapView extends IAEHomeListCellView {
	private TextView headerView;
	private TextView titleView;
	private TextView detailView;

	private Calendar date;
	private ProgressBar progressBar;

	public IAESymptomRecapView(Context context) {
		super(context);
	}

	/**
	 * Only week and date are read here; the pregnancy, symptom and forum data arguments are
	 * ignored.
	 */
	@Override
	public void setData(long week, Calendar date, IAEPregnancyData pregnancyData,
			IAESymptomData symptomData, IAEForumData forumData) {

		this.date = date;

		// The same week fills both format strings, so for week 12 the title and the detail each
		// get 12 in their format placeholder.
		String title = String.format(mContext
				.getString(R.string.home_listview_symptom_recap_title), week);
		String detail = String.format(mContext
				.getString(R.string.home_listview_symptom_recap_detail), week);

		titleView.setText(title);
		detailView.setText(detail);

		progressBar.setVisibility(INVISIBLE);
		
		titleView.setVisibility(VISIBLE);
		detailView.setVisibility(VISIBLE);
	}

	@Override
	public void setUp() {
		headerView = (TextView) findViewById(R.id.symptom_recap_header);
		titleView = (TextView) findViewById(R.id.symptom_recap_title);
		detailView = (TextView) findViewById(R.id.symptom_recap_detail);

		progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);

		headerView.setText(mContext
				.getString(R.string.home_listview_symptom_recap_header));

		showLoading();
	}

	@Override
	public void performClickAction() {
		// The cast requires the context this cell was built with to be an MTBaseActivity; with any
		// other context it throws ClassCastException.
		IAENavigation.showSymptomsWithDate((MTBaseActivity) mContext);
	}

	@Override
	public void showLoading() {
		progressBar.setVisibility(VISIBLE);
		
		titleView.setVisibility(INVISIBLE);
		detailView.setVisibility(INVISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.listview_symptom_recap;
	}

}
