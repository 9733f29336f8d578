/*
 * Fills the bottom half of the weight log-more card. refreshBottom asks MTQuery for all weight
 * data up to now. Once its listener fires, it reads the two latest weight records from DBQuery to
 * show the latest value, its date and the change from the record before. The views it writes
 * belong to mLogMoreDashboardWidget from MTLogMoreWidgetController, and a weight a week old or
 * more swaps the done check for an add-weight prompt.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTWeightLogMoreWidgetController extends MTLogMoreWidgetController
{

    @Override
    public void refreshBottom()
    {
        MTQuery.getAllHealthData("Weight", MTDateUtil.getBeginningOfTime(), new Date(), new MTQuery.MTHealthDataListListener()
        {
            @Override
            public void onHealtHData(List<MTHealthData> dataList, boolean new_data)
            {
                // The listener's own list is not used; up to two records are read afresh, with
                // index 0 treated as the latest. With no records, nothing on the card changes.
                List<MTHealthData> weightData = DBQuery.queryLatestInRange("Weight", MTDateUtil.getBeginningOfTime(), new Date(), 2);
                if (weightData != null && weightData.size() != 0)
                {
                    MTDebug.log("Number of most recent weight records " + weightData.size());
                    MTHealthData hd = weightData.get(0);
                    float mostRecentWeight = hd.getValueAsFloat();

                    float changeInWeight = 0;

                    // With a single record the change stays 0, which shows an up arrow with no
                    // color span.
                    if (weightData.size() >= 2)
                    {
                        changeInWeight = mostRecentWeight - weightData.get(1).getValueAsFloat();
                    }

                    mLogMoreDashboardWidget.mNoAppMsg.setVisibility(View.GONE);
                    mLogMoreDashboardWidget.dataContainer.setVisibility(View.VISIBLE);
                    mLogMoreDashboardWidget.mDoneMessage.setVisibility(View.VISIBLE);

                    // A latest entry 7 or more days old hides the check and done message and shows
                    // the add-weight prompt instead.
                    if (MTDateUtil.getDifferenceInDays(hd.getDate(), new Date()) >= 7)
                    {
                        mLogMoreDashboardWidget.mCheckImg.setVisibility(View.INVISIBLE);
                        mLogMoreDashboardWidget.mDoneMessage.setVisibility(View.INVISIBLE);
                        mLogMoreDashboardWidget.mBottomStatusMessage.setText(MTValues.getString(R.string.WeightWidget_Add_weight));
                        mLogMoreDashboardWidget.mBottomStatusMessage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mLogMoreDashboardWidget.mCheckImg.setVisibility(View.VISIBLE);
                        mLogMoreDashboardWidget.mDoneMessage.setText(MTValues.getString(R.string.General_Done));
                    }

                    String arrowString = "";
                    if (changeInWeight < 0)
                    {
                        arrowString = "\u2193"; // down arrow
                    }
                    else
                    {
                        arrowString = "\u2191"; // up arrow
                    }

                    // A single enabled state maps to one color, so the arrow is red for a gain and
                    // blue for a loss.
                    int[][] states = new int[][] { new int[] { android.R.attr.state_enabled } }; // enabled

                    int[] weightUpColors = new int[] { Color.RED };

                    int[] weightDownColors = new int[] { 0xFF32C3E1 };

                    ColorStateList upweightColor = new ColorStateList(states, weightUpColors);
                    ColorStateList downweightColor = new ColorStateList(states, weightDownColors);

                    String timeString = MTDateUtil.getFormatedTimeInMonthAndDate(hd.getDate());

                    // The arrow sits after the date and three spaces, so with "3/13" (length 4) it
                    // is at index 7 and the span covers 7 to 8.
                    int lastIndex = timeString.length();

                    float absoluteChangeInWeight = changeInWeight;

                    if (changeInWeight < 0)
                    {
                        absoluteChangeInWeight *= -1; // drop the negative sign
                    }

                    // Values are multiplied by LB_TO_KG only when kilograms are chosen, so stored
                    // weights are treated as pounds; the sign was already dropped, so it only
                    // decides the arrow.
                    if (MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.KG)
                    {
                        absoluteChangeInWeight *= MTUnits.conversionValues.LB_TO_KG;
                    }

                    // Show arrow - if weight changes. e.g. 3/13     3.2
                    SpannableString spanString = new SpannableString(timeString + "   " + arrowString + " " + formatter.format(absoluteChangeInWeight) + " "
                            + MTPreferenceUtil.getWeightUnits().toString());

                    // Plain date first; replaced by the colored spanned text only when the change
                    // is nonzero.
                    mLogMoreDashboardWidget.mBottomTitle.setText(timeString);

                    if (changeInWeight < 0)
                    {
                        spanString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, MTViewUtil.getDensityDependentPixelsWithDensity(23),
                                downweightColor, null), lastIndex + 3, lastIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        mLogMoreDashboardWidget.mBottomTitle.setText(spanString);
                    }

                    if (changeInWeight > 0)
                    {
                        spanString.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, MTViewUtil.getDensityDependentPixelsWithDensity(23),
                                upweightColor, null), lastIndex + 3, lastIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mLogMoreDashboardWidget.mBottomTitle.setText(spanString);
                    }

                    // Same pound-to-kilogram conversion as the change, applied to the latest
                    // weight before it is shown with the unit name.
                    if (MTPreferenceUtil.getWeightUnits() == MTUnits.Weight.KG)
                    {
                        mostRecentWeight *= MTUnits.conversionValues.LB_TO_KG;
                    }
                    
                    mLogMoreDashboardWidget.mBottomDesc.setText(formatter.format(mostRecentWeight) + " " + MTPreferenceUtil.getWeightUnits().toString());
                }
            }
        });
    }

}
