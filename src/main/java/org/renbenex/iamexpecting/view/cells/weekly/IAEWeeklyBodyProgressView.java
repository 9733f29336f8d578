/*
 * Weekly list cell for body progress, filled by the base view through setUIFromData. Only the
 * title, or the header in its place, is displayed, and the text argument is unused here. A spinner
 * shows from setUp until the data call swaps visibilities.
 */
package org.renbenex.iamexpecting.view.cells.weekly;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.view.cells.IAEBodyProgressBaseView;

public class IAEWeeklyBodyProgressView extends IAEBodyProgressBaseView{
	private TextView titleView;
	private ProgressBar progressBar;

	public IAEWeeklyBodyProgressView(Context context) {
		super(context);
	}

	@Override
	protected void setUIFromData(String header, String title, String text) {
        // A null or empty title falls back to the header, so the single text view is never left
        // blank when a header exists.
        if(TextUtils.isEmpty(title)){
            title = header;
        }
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		// Hiding the spinner and revealing the title together ends the loading state from setUp.
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setUp() {
		titleView = (TextView)findViewById(R.id.weekly_body_progress_title);
		progressBar = (ProgressBar)findViewById(R.id.self_progress_bar);
		// Ordered after the lookups because showLoading needs both views assigned.
		showLoading();
	}

	@Override
	public void showLoading() {
		titleView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_overview_body_progress;
	}
}
