/*
 * Dashboard card showing one health tip. init finds the views, hides the container and asks
 * MTHealthTipsManager for tips for the current date. The listener shows the first tip returned,
 * filling its title, content and image, and reveals the container. If no tip arrives, the card
 * stays hidden.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.tips.MTHealthTipsManager;
import org.renbenex.medtracker.tips.MTTip;
import org.renbenex.medtracker.tips.MTTipsListener;
import org.renbenex.medtracker.view.MTFadeUrlImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTTipsDashboardWidget extends MTRelativeLayout
{
    private TextView mTipHeader;
    private TextView mTipContent;
    private FrameLayout mContainer;
    private MTFadeUrlImageView mIconImageView;
    private Date mDebugDate;

    public MTTipsDashboardWidget(Context context)
    {
        super(context);
        this.init();
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.module_tips_widget;
    }

    public void init()
    {
        mContainer = (FrameLayout)findViewById(R.id.tip_container);

        // hide until a tip has been received
        mContainer.setVisibility(View.GONE);

        mTipHeader = (TextView)findViewById(R.id.tip_header);
        mTipContent = (TextView)findViewById(R.id.tip_content);
        mIconImageView = (MTFadeUrlImageView)findViewById(R.id.tip_icon);

        // Called from the constructor, so the request starts as soon as the widget is created.
        showNextTipForDate(new Date());
    }


    /** fetch the nextTip and make sure its valid (non-null). Update the views with the data */
    private void showNextTipForDate(final Date date)
    {
        // A null date only logs; no request is made and the card stays hidden.
        if (date == null)
        {
            MTDebug.log("ERROR! Date is required!");
        }
        else
        {
            MTHealthTipsManager.getInstance().getNextTipForDate(date, new MTTipsListener()
            {

                @Override
                public void onTipsReceived(final List<MTTip> tips, String category)
                {
                    if (tips != null && tips.size() > 0)
                    {
                        // Only the first tip is used even when several are returned; a null or
                        // empty list leaves the views unchanged.
                        MTTip tipToShow = tips.get(0);
                        MTDebug.log("MTTipsDashboardWidget: " + "date=" + date + ", tips.size=" + tips.size() + ", tip to show="
                                + tipToShow.getTitle() + ", tip category=" + tipToShow.getCategory());

                        mContainer.setVisibility(View.VISIBLE);
                        mTipHeader.setText(tipToShow.getTitle());
                        mTipContent.setText(tipToShow.getTipsContent());
                        mIconImageView.setImageWithDensity(tipToShow.getImage());
                    }
                }
            });
        }
    }
}
