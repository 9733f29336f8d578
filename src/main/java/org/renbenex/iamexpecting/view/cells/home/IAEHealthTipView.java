/*
 * Home cell that shows the health tip held by the pregnancy data. It reads a JSON object with
 * "header" and "text" keys. If reading fails, it falls back to a can't-load message with an empty
 * detail. There is no click action, and the arrow stays hidden.
 */
package org.renbenex.iamexpecting.view.cells.home;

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

public class IAEHealthTipView extends IAEHomeListCellView {
    private TextView headerView;
    private TextView detailView;
    private ImageView arrowImage;
    private ProgressBar progressBar;

    public IAEHealthTipView(Context context) {
        super(context);
    }

    @Override
    public void setData(long week, Calendar date, IAEPregnancyData pregnancyData, IAESymptomData symptomData,
            IAEForumData forumData) {
        // These defaults survive any exception: a null pregnancyData, a null tip or a missing key.
        // If "header" is read but "text" fails, the tip header shows with an empty detail.
        String header = MTValues.getString(R.string.home_listview_can_not_load_data);
        String detail = "";
        try {
            JSONObject healthTipJSONObject = pregnancyData.getTip();
            header = healthTipJSONObject.getString("header");
            detail = healthTipJSONObject.getString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerView.setText(header);
        detailView.setText(detail);
        headerView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setUp() {
        headerView = (TextView) findViewById(R.id.health_tip_header);
        detailView = (TextView) findViewById(R.id.health_tip_detail);
        arrowImage = (ImageView) findViewById(R.id.health_tip_arrow);
        progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);
        // The arrow is hidden once at setup and never shown, matching the empty click action.
        arrowImage.setVisibility(View.INVISIBLE);
        showLoading();
    }

    @Override
    public void performClickAction() {

    }

    @Override
    public void showLoading() {
        headerView.setVisibility(View.INVISIBLE);
        detailView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_health_tip;
    }

}
