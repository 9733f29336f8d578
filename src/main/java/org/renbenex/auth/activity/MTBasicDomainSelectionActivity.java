/*
 * Lists the available domains as branded login buttons and animates them into view. The base class
 * delivers domains through onDomainsAvailable, which rebuilds the button list in populateDomains;
 * each button's click calls login on the activity with its own domain. animateIn then fades each
 * button in and slides it up, one after another.
 */
package org.renbenex.auth.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTBasicDomainSelectionActivity extends MTAuthDomainSelectionActivity {


    private List<MTDomain> mDomains = new ArrayList<MTDomain>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setTitle(MTValues.getString(R.string.Android_Category_Login));

    }

    @Override
    public void onDomainsAvailable(List<MTDomain> domains) {
        MTDebug.log("onDomainsAvailable ");
        // An empty or null list is only logged here; populateDomains returns early for it.
        if (domains == null || domains.size() == 0) {
            MTDebug.log("No domains available: ");
        }
        populateDomains(domains);
    }

    public void populateDomains(List<MTDomain> domains) {

        // A list with as many items as the one already shown is treated as already displayed, so
        // the layout and animation are left unchanged.
        if (domains == null
                || domains.size() == 0
                || mDomains.size() == domains.size()) {
            return;
        }
        mDomains = domains;

        LinearLayout domainsListLayout = (LinearLayout) findViewById(R.id.ll_domains);
        domainsListLayout.removeAllViews();

        int size = domains.size();
        // Iterates from last to first, so the last domain becomes the top child; for example [A,
        // B, C] is shown as C, B, A.
        for (int i = size - 1; i >= 0; i--) {
            MTDomain currentDomain = domains.get(i);

            MTDebug.log("add domain item " + currentDomain.getHostname());
            MTDebug.log("domain logo url " + currentDomain.getLogoUrl());
            View domainView = buttonForDomain(this, currentDomain, this);
            domainsListLayout.addView(domainView);
        }

        animateIn();
    }

    @SuppressLint("InlinedApi")
    public void animateIn() {

        LinearLayout domainsListLayout = (LinearLayout) findViewById(R.id.ll_domains);

        // Every child is made transparent first so none is visible before its delayed animation
        // starts.
        for (int i = 0; i < domainsListLayout.getChildCount(); i++) {
            domainsListLayout.getChildAt(i).setAlpha(0.0f);
        }

        long delay = 0;
        for (int i = 0; i < domainsListLayout.getChildCount(); i++) {
            View domainButton = domainsListLayout.getChildAt(i);
            animateButtonIn(domainButton, delay);
            // Each button starts 40 ms after the one above it; with the fixed 600 ms offset, the
            // third button starts at 680 ms and ends at 1280 ms.
            delay += 40;
        }
    }

    protected static void animateButtonIn(View button, long delay) {

        // Buttons start two 60 dp heights (120 dp) below their place and slide up to it while
        // fading in, slowing down as they settle.
        int measuredHeight = MTViewUtil.getDensityDependentPixels(60);

        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(button, "translationY", measuredHeight * 2, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(button, "alpha", 0.0f, 1.0f);
        animSet.playTogether(transAnim,alphaAnim);
        animSet.setDuration(600);
        animSet.setInterpolator(new DecelerateInterpolator(2f));
        animSet.setStartDelay(delay + 600);

        animSet.start();
    }

    protected static View buttonForDomain(Context context, final MTDomain domain, final MTBasicDomainSelectionActivity activity) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent; the caller adds the view to the list layout.
        MTBrandButton domainView = (MTBrandButton) inflater.inflate(R.layout.list_item_domains, null);

        // The prefix and the name are joined with no space, unlike the sign-up screen, which
        // inserts one.
        domainView.setText(MTValues.getString(R.string.Android_Category_Login_with_) + domain.getName());

        domainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.login(domain);
            }
        });

        return domainView;
    }
}
