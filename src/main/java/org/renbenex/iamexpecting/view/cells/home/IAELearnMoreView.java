/*
 * Home cell with a learn-more link. It shows either the pregnancy week or, after childbirth on or
 * after the arrival date, the baby's age in weeks. babyWeek records which mode was last bound, so
 * a click opens the weekly overview at the matching week.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.widget.TextView;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;

public class IAELearnMoreView extends IAEHomeListCellView {

    private TextView learnMoreTextView;
    /**
     * Pregnancy week from the last bind, used when babyWeek is negative.
     */
    private long week;
    /**
     * -1 means pregnancy mode; any value of zero or more means baby mode.
     */
    private long babyWeek = -1;

    public IAELearnMoreView(Context context) {
        super(context);
    }

    @Override
    public void setData(long week, Calendar date, IAEPregnancyData pregnancyData,
            IAESymptomData symptomData, IAEForumData forumData) {
        this.week = week;

        String learnMoreText = mContext.getString(R.string.home_listview_learn_more);
        PreferenceUtil.PREG_FINAL_STATUS status = PreferenceUtil.getPregnancyStatus();
        // Baby mode needs childbirth status and a bound date that is not before the arrival date.
        // A day before arrival uses pregnancy mode even after birth.
        if (status == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH && !date.before(PreferenceUtil.getArrivalDate())) {
            learnMoreText = mContext.getString(R.string.home_listview_baby_learn_more);
            babyWeek = PreferenceUtil.getBabyWeeksBaseOnDate(date);
            // The format string takes the week number; a baby week of 3 fills in 3.
            learnMoreText = String.format(learnMoreText, babyWeek);
        } else {
            // Reset so that an earlier baby-mode bind does not leak into clicks.
            babyWeek = -1;
            learnMoreText = String.format(learnMoreText, week);
        }

        learnMoreTextView.setText(learnMoreText);
    }

    @Override
    public void setUp() {
        learnMoreTextView = (TextView) findViewById(R.id.home_learn_more_txt);
    }

    @Override
    public void performClickAction() {
        // The flag passed along tells the weekly overview whether the week is a baby week (true)
        // or a pregnancy week (false).
        if (babyWeek >= 0) {
            IAENavigation.showWeeklyOverviewStartingAtSpecificWeek((MTBaseActivity) mContext,
                    babyWeek, true);
        } else {
            IAENavigation.showWeeklyOverviewStartingAtSpecificWeek((MTBaseActivity) mContext, week,
                    false);
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.listview_learn_more;
    }

}
