/*
 * Home cell that shows the most recent forum thread: title, detail and timestamp. setData builds a
 * full URL by prefixing the thread path with the server URL, and performClickAction opens that URL
 * when it exists. The fixed header is set once in setUp. showLoading never hides the header, so it
 * stays visible while the other views show the spinner.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.hapi.RenbeNex;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.util.MTValues;

public class IAEHomeForumView extends IAEHomeListCellView {
    private String mTitle;
    /**
     * Full thread address, server URL plus thread path. It is assigned only when forumData is
     * non-null, and it stays null when the thread has no URL.
     */
    private String mURL;
    private TextView titleView;
    private TextView headerView;
    private TextView detailView;
    private TextView threadTimeStampView;
    private ProgressBar progressBar;

    public IAEHomeForumView(Context context) {
        super(context);
    }

    @Override
    public void setData(long week, Calendar date, IAEPregnancyData pregnancyData, IAESymptomData symptomData,
            IAEForumData forumData) {
        // With null forumData, the title falls back to the can't-load message and the detail and
        // timestamp stay empty.
        mTitle = MTValues.getString(R.string.home_listview_can_not_load_data);
        String detail = "";
        String threadTimeStamp = "";
        String host;

        if (forumData != null){
            mTitle = forumData.getRecentThreadTitle();
            detail = forumData.getRecentThreadDetail();
            threadTimeStamp = forumData.getRecentThreadTimeStampInString();
            host = RenbeNex.getServerURL();
            mURL = forumData.getRecentThreadUrl();
            // The prefix is added only to a non-null path, so a missing path leaves mURL null
            // rather than just the host.
            if(mURL != null)
                mURL = host + mURL;
        }
        titleView.setText(mTitle);
        titleView.setVisibility(View.VISIBLE);
        detailView.setText(detail);
        detailView.setVisibility(View.VISIBLE);
        threadTimeStampView.setText(threadTimeStamp);
        threadTimeStampView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setUp() {
        headerView = (TextView) findViewById(R.id.forum_thread_header);
        titleView = (TextView) findViewById(R.id.forum_thread_title);
        detailView = (TextView) findViewById(R.id.forum_thread_detail);
        threadTimeStampView = (TextView) findViewById(R.id.forum_thread_timestamp);
        progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);
        headerView.setText(R.string.home_listview_forum_header);
        showLoading();
    }

    @Override
    public void performClickAction() {
        // Without a URL, a click does nothing.
        if(mURL != null){
            String recent_activity = MTValues.getString(R.string.home_listview_forum_header);
            // Opens the thread with the forum header as the page title.
            IAENavigation.navigateToURL((Activity) mContext, mURL, recent_activity, false);
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        detailView.setVisibility(View.INVISIBLE);
        threadTimeStampView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_forum;
    }

}
