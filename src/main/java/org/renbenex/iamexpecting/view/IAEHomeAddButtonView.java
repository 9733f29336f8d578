/*
 * Adds a fan-out add button to the home screen whose three items open follow-up screens for one
 * chosen day. getFanItems builds the items, and each click listener reads mDate only when tapped,
 * so a setDate call made after the items exist still changes where they lead. mDate starts at
 * local midnight today, set by init, which both constructors run. The listeners cast the context
 * to MTBaseActivity or Activity, so the view must be hosted in an MTBaseActivity.
 */
package org.renbenex.iamexpecting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.IAEWeightEntryActivity;
import org.renbenex.iamexpecting.activity.InitialWeightActivity;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.view.MTFanButton;

public class IAEHomeAddButtonView extends MTFanButton {

    /**
     * Day that every item acts on, read at click time rather than when the items are built.
     */
    private Calendar mDate;
    private Context mContext;

    public void setDate(Calendar date) {
        this.mDate = date;
    }

    public IAEHomeAddButtonView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public IAEHomeAddButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        mDate = MTDateUtil.getTodayMidnightInLocal();
    }

    @Override
    public int getMainBtnResourceID() {
        return R.drawable.btn_add;
    }

    @Override
    public List<MTFanItem> getFanItems() {
        // The order of adds here is the order handed to MTFanButton: more, baby info, weight.
        List<MTFanItem> items = new ArrayList<MTFanButton.MTFanItem>();

        items.add(new MTFanButton.MTFanItem() {

            @Override
            public String getTitle() {
                return mContext.getString(R.string.fanout_menu_more);
            }

            @Override
            public int getImgResourceID() {
                return R.drawable.btn_add_more;
            }

            @Override
            public View.OnClickListener getClickListener() {

                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens day details for mDate, passed as epoch milliseconds, with null as
                        // the third argument.
                        IAENavigation.showDayDetails((MTBaseActivity) getContext(), mDate.getTimeInMillis(), null);
                    }
                };
            }
        });
        items.add(new MTFanButton.MTFanItem() {

            @Override
            public String getTitle() {
                return mContext.getString(R.string.fanout_menu_babyinfo);
            }

            @Override
            public int getImgResourceID() {
                return R.drawable.btn_add_babyinfo;
            }

            @Override
            public View.OnClickListener getClickListener() {

                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes mDate as a Date together with the fixed label "Baby Info"; the
                        // cast to Activity throws if the view sits in any other kind of context.
                        MTNavigation.editHealthData((Activity) mContext, mDate.getTime(), "Baby Info");
                    }
                };
            }

        });
        items.add(new MTFanButton.MTFanItem() {

            @Override
            public String getTitle() {
                return mContext.getString(R.string.fanout_menu_weight);
            }

            @Override
            public int getImgResourceID() {
                return R.drawable.btn_add_weight;
            }

            @Override
            public View.OnClickListener getClickListener() {

                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent;
                        // A height or pre-pregnancy weight of zero or less means the baseline is
                        // missing, so the user goes to InitialWeightActivity instead of the entry
                        // screen; both screens get the same date extra.
                        if (PreferenceUtil.getHeightInInches() <= 0 || PreferenceUtil.getPrePregWeightInLb() <= 0) {

                            intent = new Intent(mContext, InitialWeightActivity.class);

                        } else {
                            intent = new Intent((MTBaseActivity) mContext, IAEWeightEntryActivity.class);

                        }
                        // The day travels as epoch milliseconds under the key "date".
                        intent.putExtra("date", mDate.getTimeInMillis());

                        // Charts open only when the launched screen reports RESULT_OK; a cancelled
                        // or any other result does nothing further.
                        IAENavigation.navigateToActivityWithCallBack((MTBaseActivity) mContext, intent,
                                new MTBaseActivity.ActivityResultCallback() {
                                    @Override
                                    public void onResult(int resultCode, Intent data) {
                                        if (resultCode == Activity.RESULT_OK) {
                                            IAENavigation.showCharts((MTBaseActivity) mContext);

                                        }
                                    }
                                });
                    }
                };
            }
        });

        return items;
    }

}
