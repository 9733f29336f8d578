/*
 * Step-count variant of MTHealthDataProgressDashboardModuleView that only configures it. It reads
 * "Total Steps" against "Goal Daily Steps", falls back to a 10,000 goal, permits going over the
 * goal with a success threshold of 100, and supplies the display texts, where %s takes a formatted
 * value.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;

import org.renbenex.medtracker.R;

public class MTStepsDashboardWidget extends MTHealthDataProgressDashboardModuleView
{
    public MTStepsDashboardWidget(Context context)
    {
        super(context);
        init();
    }

    @Override
    protected float getDefaultGoal()
    {
        return 10000;
    }

    private void init()
    {
        setHealthDataFieldID("Total Steps");
        setGoalID("Goal Daily Steps");
        setOverrageOK(true);
        setSuccessThreshold(100);

        setProgressCenterSVG(R.raw.module_steps);
        setProgressDescriptionFormat("steps walked");
        setProgressSecondaryDescriptionFormat("%s walked");

        setTogoDescriptionFormat("steps remaining");
        setTogoSecondaryDescriptionFormat("%s remaining");
        
        setOverageDescriptionFormat("steps over goal");

        setGoalTitleFormat("nice work!");
        setGoalDescriptionFormat("You hit your goal!");
    }
}
