/*
 * A body-progress cell built the same way as the baby-progress one. setUp finds the header, title,
 * detail and progress bar, then shows the bar alone. setUIFromData fills the three texts and
 * replaces the bar with them. Both showLoading and setUIFromData rely on the fields that setUp
 * assigns, so setUp has to come first.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.view.cells.IAEBodyProgressBaseView;

public class IAEBodyProgressView extends IAEBodyProgressBaseView {

    private TextView headerView;
    private TextView titleView;
    private TextView detailView;
    private ProgressBar progressBar;

    public IAEBodyProgressView(Context context) {
        super(context);
    }

    /**
     * The bar is hidden with INVISIBLE, not GONE, so it keeps its place in the layout.
     */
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

        headerView = (TextView) findViewById(R.id.body_progress_header);
        titleView = (TextView) findViewById(R.id.body_progress_title);
        detailView = (TextView) findViewById(R.id.body_progress_detail);
        progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);

        showLoading();
    }

    /**
     * Does the same as the end of setUp. Calling it again returns a loaded cell to the spinner
     * state, and the old text stays in the hidden views.
     */
    @Override
    public void showLoading() {
        headerView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        detailView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_body_progress;
    }

}
