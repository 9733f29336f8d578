/*
 * Home screen badge showing the number of weeks on top of a week background image. init builds
 * both children in code, adding the image first so the text draws above it. onAttachedToWindow
 * then fills the text from PreferenceUtil.
 */
package org.renbenex.iamexpecting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class IAEHomeWeeksImageView extends RelativeLayout {

    ImageView bgImageView;
    TextView weeksTextView;

    public IAEHomeWeeksImageView(Context context) {
        super(context);
        init(context);
    }

    public IAEHomeWeeksImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        bgImageView = new ImageView(context);
        bgImageView.setImageResource(R.drawable.btn_week);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        bgImageView.setLayoutParams(params);

        addView(bgImageView);

        weeksTextView = new TextView(context);

        weeksTextView.setGravity(Gravity.CENTER);
        weeksTextView.setTextAppearance(context, R.style.weeksButton);

        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Left and top margins of 15 and 18 are converted to density-dependent pixels, which
        // shifts the centred number away from the middle of the background.
        tv_params.setMargins(MTViewUtil.getDensityDependentPixels(15), MTViewUtil.getDensityDependentPixels(18), 0, 0);
        weeksTextView.setLayoutParams(tv_params);
        addView(weeksTextView);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // The text is read only on attach and is skipped in the layout editor preview, so a
        // preference change shows only after the view is attached again.
        if (!isInEditMode()) {

            final long displayWeek = PreferenceUtil.getWeeksForWeeklyInfo();

            // Concatenating with an empty string turns the long into its decimal text, so 12
            // becomes "12".
            weeksTextView.setText(displayWeek + "");
        }
    }
}
