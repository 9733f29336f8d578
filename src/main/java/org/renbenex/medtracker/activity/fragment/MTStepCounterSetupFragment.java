/*
 * Introductory step counter setup screen whose single action button works in two stages. The first
 * tap enables the step counter, starts sensing, swaps the icon and texts to a confirmation, hides
 * the do-it-later link and rebinds the button. After that, a second tap only closes the screen.
 * The do-it-later link closes the screen without enabling anything.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTStepCounterSetupFragment extends MTSetupFragment {
    ImageView mIcon;
    TextView mTitle, mDetail;
    MTBrandButton mActionBtn;
    TextView mDoItLater;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_stepcounter_setup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mIcon = (ImageView) findViewById(R.id.step_counter_icon);
        mTitle = (TextView) findViewById(R.id.step_counter_title);
        mDetail = (TextView) findViewById(R.id.step_counter_detail);

        mActionBtn = (MTBrandButton) findViewById(R.id.turn_on_stepcounter_btn);
        mDoItLater = (TextView) findViewById(R.id.do_later_tv);


        mActionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag is saved before sensing starts, and sensing uses the hosting activity
                // as its context.
                MTPreferenceUtil.setStepCounterEnable(true);
                MTSensorUtil.startStepSensoring(getActivity());

                // The row views were captured once in onActivityCreated, so this in-place swap
                // changes the same layout the user is looking at.
                mIcon.setImageResource(MTViewUtil.getDrawablePNG("img_steps"));
                mTitle.setText(R.string.WelcomeSteps_Weve_got_your_back);
                mDetail.setText(R.string.WelcomeSteps_Check_in_any_time_to_see_your_step_progress_A_healthy_daily_goal_is_10000_steps);
                mDoItLater.setVisibility(View.GONE);

                mActionBtn.setText(R.string.WelcomeSteps_Get_Started);
                // Replacing the listener is what makes the button two-stage; without it a second
                // tap would enable the counter and start sensing again instead of closing.
                mActionBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });


        // Leaving through this link never calls setStepCounterEnable, so the saved flag keeps
        // whatever value it had before.
        mDoItLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
