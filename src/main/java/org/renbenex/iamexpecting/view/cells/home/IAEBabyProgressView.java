/*
 * A baby-progress cell that shows a progress bar until header, title and detail strings arrive
 * through setUIFromData. It then hides the bar and shows the three text views. setUp must run
 * before either showLoading or setUIFromData, since it assigns the view fields that both use.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.view.cells.IAEBabyProgressBaseView;

public class IAEBabyProgressView extends IAEBabyProgressBaseView {

    private TextView headerView;
    private TextView titleView;
    private TextView detailView;
    private ProgressBar progressBar;

    public IAEBabyProgressView(Context context) {
        super(context);
    }

    /**
     * The progress bar becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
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

        headerView = (TextView) findViewById(R.id.baby_progress_header);
        titleView = (TextView) findViewById(R.id.baby_progress_title);
        detailView = (TextView) findViewById(R.id.baby_progress_detail);
        progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);

        // The cell therefore starts in the loading state as soon as its views are found.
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
        return R.layout.listview_baby_progress;
    }

}
