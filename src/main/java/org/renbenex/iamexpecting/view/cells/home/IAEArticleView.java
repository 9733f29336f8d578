/*
 * An article cell that starts with its progress bar showing and switches to the category header
 * and article title once setUIFromData is given them.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.view.cells.IAEArticleBaseView;

public class IAEArticleView extends IAEArticleBaseView {

    private TextView headerView;
    private TextView titleView;
    private ProgressBar progressBar;

    public IAEArticleView(Context context) {
        super(context);
    }

    /**
     * Fills the fields that setUp assigns, so setUp must have run first; otherwise they are null.
     */
    @Override
    protected void setUIFromData(String category, String articleTitle) {

        headerView.setText(category);
        titleView.setText(articleTitle);

        headerView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

    }

    @Override
    public void setUp() {

        headerView = (TextView) findViewById(R.id.article_header);
        titleView = (TextView) findViewById(R.id.article_title);
        progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);

        showLoading();
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden views keep their space and the cell does not
     * change size between loading and loaded.
     */
    @Override
    public void showLoading() {
        headerView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_article;
    }

}
