/*
 * Header row for a data-entry screen that shows an SVG icon tinted with a colour, a title and an
 * optional close button. The host activity is passed in so the close button can finish it.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDataEntryHeaderView extends MTRelativeLayout {

    private Activity mActivity;

    public MTDataEntryHeaderView(Context context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_header;
    }

    /**
     * The close button is hidden with INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    public void setUpIconAndTitle(
            int drawableId, int color, String title, boolean displayCloseButton) {
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(title);
        MTSVGImageView iv = (MTSVGImageView) findViewById(R.id.header_icon);
        iv.setSVG(drawableId);
        iv.setSVGColor(color);

        TextView headerCloseBtn = (TextView) findViewById(R.id.header_close_btn);

        if (displayCloseButton) {
            headerCloseBtn.setVisibility(VISIBLE);
            headerCloseBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishes the activity passed to the constructor, closing the whole
                            // entry screen.
                            mActivity.finish();
                        }
                    });

        } else {
            headerCloseBtn.setVisibility(INVISIBLE);
        }
    }
}
