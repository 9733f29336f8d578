/*
 * Home screen badge showing the most recent weight and its unit on top of a weight background
 * image. init builds three children in code: the background first, then a small unit label, then
 * the larger weight number below it. onAttachedToWindow fills both texts from the preferences each
 * time the view is attached.
 */
package org.renbenex.iamexpecting.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class IAEHomeWeightImageView extends RelativeLayout {

    ImageView bgImageView;
    TextView unitTextView;
    TextView weightTextView;

    public IAEHomeWeightImageView(Context context) {
        super(context);
        init(context);
    }

    public IAEHomeWeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        bgImageView = new ImageView(context);
        bgImageView.setImageResource(R.drawable.btn_weight);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        bgImageView.setLayoutParams(params);

        addView(bgImageView);

        //Add unit textView
        unitTextView = new TextView(context);
        RelativeLayout.LayoutParams tv_unit_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The unit label sits 33 density-dependent pixels from the top, centred horizontally, and
        // the weight number starts at 43, just below it.
        tv_unit_params.setMargins(0, MTViewUtil.getDensityDependentPixels(33), 0, 0);
        tv_unit_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        unitTextView.setLayoutParams(tv_unit_params);

        unitTextView.setGravity(Gravity.CENTER);
        unitTextView.setTextColor(Color.WHITE);
        // With no unit given, setTextSize takes scaled pixels, so the size 9 follows the user's
        // font scale.
        unitTextView.setTextSize(9);

        addView(unitTextView);

        //Add weightTextView
        weightTextView = new TextView(context);
        weightTextView.setTextAppearance(context, R.style.weightButton);

        RelativeLayout.LayoutParams tv_weight_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        tv_weight_params.setMargins(0, MTViewUtil.getDensityDependentPixels(43), 0, 0);
        weightTextView.setLayoutParams(tv_weight_params);
        weightTextView.setGravity(Gravity.CENTER);
        addView(weightTextView);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        //Set the weight unit
        MTUnits.Weight weight_unit = MTPreferenceUtil.getWeightUnits();
        // The label is the unit enum's toString output.
        unitTextView.setText(weight_unit.toString());

        // Set the displayed weight
        float weight = PreferenceUtil.getRecentWeightPerCurrentUnit();
        // The cast truncates toward zero, so 152.8 shows as 152, and any value that truncates to
        // 0, such as 0.6, shows an empty string instead of 0.
        int int_weight = (int) weight;
        weightTextView.setText("" + ((int_weight == 0) ? "" : int_weight));
    }

}
