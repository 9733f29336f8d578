/*
 * A home list cell that shows a header, title and detail text for a pregnancy video, with a
 * progress bar standing in while the text is pending. setUp binds the three text views and the
 * progress bar from the listview_pregnancy_video layout and starts in the loading state.
 * setUIFromData fills and reveals the text. Both it and showLoading use the views bound by setUp,
 * so setUp has to run first.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.view.cells.IAEPregnancyVideoBaseView;

public class IAEPregnancyVideoView extends IAEPregnancyVideoBaseView {
	private TextView headerView;
	private TextView titleView;
	private TextView detailView;

	private ProgressBar progressBar;

	public IAEPregnancyVideoView(Context context) {
		super(context);
	}

	/**
	 * Does the reverse of showLoading: it sets all three texts, makes them visible and hides the
	 * progress bar.
	 */
	@Override
	protected void setUIFromData(String header, String title, String detail) {
		headerView.setText(header);
		titleView.setText(title);
		detailView.setText(detail);
		
		headerView.setVisibility(VISIBLE);
		titleView.setVisibility(VISIBLE);
		detailView.setVisibility(VISIBLE);
		// INVISIBLE rather than GONE keeps the bar's space in the layout, so the cell's size does
		// not change between the two states.
		progressBar.setVisibility(INVISIBLE);
	}

	@Override
	public void setUp() {
		headerView = (TextView) findViewById(R.id.pregnancy_video_header);
		titleView = (TextView) findViewById(R.id.pregnancy_video_title);
		detailView = (TextView) findViewById(R.id.pregnancy_video_detail);

		progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);
		
		showLoading();
	}
	
	@Override
	public void showLoading() {
		// The texts are only hidden, not cleared, so earlier text stays in the views until
		// setUIFromData replaces it.
		headerView.setVisibility(INVISIBLE);
		titleView.setVisibility(INVISIBLE);
		detailView.setVisibility(INVISIBLE);
		
		progressBar.setVisibility(VISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.listview_pregnancy_video;
	}

}
