/*
 * Home cell that displays the fetal video entry. The base class supplies header, title and detail
 * strings through setUIFromData, which writes them to three text views and swaps the spinner for
 * the text. setUp finds the views and starts in the loading state.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.view.cells.IAEFetalVideoBaseView;

public class IAEFetalVideoView extends IAEFetalVideoBaseView {
	private TextView headerView;
	private TextView titleView;
	private TextView detailView;
	private ProgressBar progressBar;
	
	public IAEFetalVideoView(Context context){
		super(context);
	}

	@Override
	protected void setUIFromData(String header, String title, String detail) {
		headerView.setText(header);
		titleView.setText(title);
		detailView.setText(detail);
		headerView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	

	@Override
	public void setUp() {
		headerView = (TextView) findViewById(R.id.fetal_video_header);
		titleView = (TextView) findViewById(R.id.fetal_video_title);
		detailView = (TextView) findViewById(R.id.fetal_video_detail);
		
		progressBar = (ProgressBar)(findViewById(R.id.self_progress_bar));
		showLoading();
	}

	@Override
	public void showLoading() {
		headerView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		detailView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.listview_fetal_video;
	}
	
}
