/*
 * Shows a promotion for two other apps and records the time of each prompt. The remind-later and
 * do-not-show buttons are visible only when saved state has "showButtons" equal to that same word,
 * ignoring case; otherwise they are hidden. Tapping a promotion launches that app by package name
 * through MTAuthRouter, sends an analytics event, and closes the screen. Remind-later just closes,
 * while do-not-show first turns the prompt preference off.
 */
package org.renbenex.iamexpecting.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Calendar;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTEasyTracker;

public class CrossPromotionFragment extends MTFragment implements OnClickListener {

    @Override
    public int getLayoutResourceId() {
        return R.layout.cross_promotion;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Updated on every creation, including recreation from saved state, so the prompt time
        // always reflects the latest display.
        PreferenceUtil.setLastPromotionalPromptTime(Calendar.getInstance().getTimeInMillis());
        String showButtons = null;

        // On first creation there is no saved state, so showButtons stays null and the two buttons
        // are hidden.
        if (savedInstanceState != null) {
            showButtons = savedInstanceState.getString("showButtons");

        }
        findViewById(R.id.btn_remind_me_later).setOnClickListener(this);
        findViewById(R.id.btn_do_not_show_again).setOnClickListener(this);
        findViewById(R.id.ll_promo_mc).setOnClickListener(this);
        findViewById(R.id.ll_promo_mdd).setOnClickListener(this);

        if (showButtons != null && showButtons.equalsIgnoreCase("showButtons")) {
            findViewById(R.id.btn_remind_me_later).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_do_not_show_again).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_remind_me_later).setVisibility(View.GONE);
            findViewById(R.id.btn_do_not_show_again).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_promo_mc:
                onClickPromoMC();
                break;
            case R.id.ll_promo_mdd:
                onClickPromoMDD();
                break;
            case R.id.btn_remind_me_later:
                // Closes without changing the preference, so the prompt can appear again later.
                finish();
                break;
            case R.id.btn_do_not_show_again:
                // Turning the preference off must happen before finish so the choice is stored
                // when the screen closes.
                PreferenceUtil.setShowPromotionalPrompt(false);
                finish();
                break;
        }
    }

    private void onClickPromoMC() {
        String packageName = "org.renbenex.mc";
        MTAuthRouter.fireLauncherActivity(getActivity(), packageName);

        // The event value is always 0; only the label tells which promotion was tapped.
        MTEasyTracker.sendEvent("ui_action", "click", "other_apps_my_cycles", 0L);
        finish();
    }

    private void onClickPromoMDD() {
        String packageName = "org.renbenex.mydiet";
        MTAuthRouter.fireLauncherActivity(getActivity(), packageName);

        MTEasyTracker.sendEvent("ui_action", "click", "other_apps_my_diet_diary", 0L);
        finish();
    }

}
