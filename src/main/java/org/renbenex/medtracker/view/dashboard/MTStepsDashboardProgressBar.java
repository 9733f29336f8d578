/*
 * Dashboard step counter that draws a progress bar, a steps count and a goal line. On attach it
 * asks MTStepsDashboardProgressBarController to refresh, and the controller calls back
 * notifyDataChanged with the current steps and goal. That method picks one of three bands by
 * percentage of goal: below 75, 75 to under 100, and at least 100. It uses MTFeatureSessionManager
 * flags under the "steps" key so the entry animations play once per session, or once per day for
 * the goal-reached celebration. Tapping the card forwards to the controller's onAddPressed.
 */
package org.renbenex.medtracker.view.dashboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.controller.MTStepsDashboardProgressBarController;
import org.renbenex.medtracker.util.MTFeatureSessionManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTStepsDashboardProgressBar extends MTRelativeLayout implements MTStepsDashboardProgressBarController.MTStepsDashboardProgressBarDataListener
{
	MTStepsDashboardProgressBarController mController;
	protected MTProgressDashboardModuleView.MTHealthDataDashboardModuleListener mListener;
	private ProgressBar stepProgressBar;
	private MTSVGImageView stepsIcon;
	private TextView stepsValueTv, goalText, goalDoneText;
	private View container;
	/**
	 * Captured in init before any goal drawable is set, so dropping back below the goal can
	 * restore the original bar look.
	 */
	private Drawable mDefaultProgressDrawable;
	private DecimalFormat formatter = MTViewUtil
			.getDecimalFormatter("###,###");

	private MTSVGImageView goalDoneCheck;
	private View goalDoneContainer;
	
	/**
	 * Key under which the session and daily animation flags are registered, read and set.
	 */
	private String mFeatureName = "steps";

	public MTStepsDashboardProgressBar(Context context)
	{
		super(context);
		init(context);
	}
	
	public MTStepsDashboardProgressBar(Context context, AttributeSet attr)
	{
		super(context, attr);
		init(context);
	}

	private void init(Context context)
	{
		MTFeatureSessionManager.getInstance().registerFeatureForViewSession(mFeatureName);
		stepProgressBar = (ProgressBar)findViewById(R.id.steps_progress_bar);;
		mDefaultProgressDrawable = stepProgressBar.getProgressDrawable();
		stepsValueTv = (TextView)findViewById(R.id.steps_value);
		stepsIcon = (MTSVGImageView)findViewById(R.id.iv_progress_image);
		goalText = (TextView)findViewById(R.id.goal_text);
		goalDoneContainer = findViewById(R.id.goal_container);
		goalDoneCheck = (MTSVGImageView)findViewById(R.id.goal_check);
		goalDoneText = (TextView)findViewById(R.id.goal_done_text);
		
		container = findViewById(R.id.ma_steps_progress_bar);
		
		// Built after the views are found, since it receives this view as its data listener.
		mController = new MTStepsDashboardProgressBarController(context, this);

		
		container.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mController.onAddPressed();
			}
		});
	}

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.module_steps_dashboard;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Each attach pulls fresh data, so the bar updates whenever the card comes back on screen.
		mController.updateHealthDataAndGoal();
	}

	@Override
	public void notifyDataChanged(final float stepsValue, final float stepsGoal)
	{
		// Worked example: 7,600 steps against a 10,000 goal gives 76, the steps-left band. A zero
		// goal with zero steps gives NaN, which fails every comparison below, so no view changes.
		// A positive count over a zero goal gives infinity and takes the goal-reached band.
		float percentage = (stepsValue / stepsGoal) * 100;
			
		// below goal, restore the default bar and goal text
		if (percentage < 100)
		{
			// Undoes the goal drawable and goal-done message that a previous call may have shown.
			stepProgressBar.setProgressDrawable(mDefaultProgressDrawable);
			goalDoneContainer.setVisibility(View.GONE);
			goalText.setVisibility(View.VISIBLE);
		}
		
		// base case, show user data and goal
		if (percentage < 75)
		{
			stepsValueTv.setText(formatter.format(Math.round(stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_steps));
			
			goalText.setText(formatter.format(Math.round(stepsGoal)) + " "
					+ MTValues.getString(R.string.StepsWidget_Goal));
			
			// Animates from zero only while the session flag is unset; the flag is set right
			// after, so later updates in the same session jump straight to the value.
			animateProgressBar(percentage, !MTFeatureSessionManager.getInstance().getFlagForFeature(mFeatureName));
			
			MTFeatureSessionManager.getInstance().setKeyForFeature(mFeatureName, true);
		}
		
		// more than 75% to goal but not reached yet, show steps left
		if ((percentage >= 75) && (percentage < 100))
		{
			stepsValueTv.setText(formatter.format(Math.round(stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_steps));
			
			animateProgressBar(percentage, !MTFeatureSessionManager.getInstance().getFlagForFeature(mFeatureName));
			
			// Read before the flag is set at the end of this block; the first update in this band
			// during a session slides the remaining count in after 500 ms, and later ones just set
			// the text.
			if (!MTFeatureSessionManager.getInstance().getFlagForFeature(mFeatureName))
			{
				// first hit this session, do micro delight
				goalText.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						// With 7,600 of 10,000 this shows 2,400 left.
						goalText.setText(formatter.format(Math.round(stepsGoal - stepsValue)) + " "
								+ MTValues.getString(R.string.StepsWidget_left));
						MTViewUtil.animateFromAtoBRelativeWithInterpolator(goalText, 0f, 1.5f, 0f, 0f, 500);
					}
				}, 500);
				
				MTFeatureSessionManager.getInstance().setKeyForFeature(mFeatureName, true);
			}
			else
			{
				// simple display
				goalText.setText(formatter.format(Math.round(stepsGoal - stepsValue)) + " "
						+ MTValues.getString(R.string.StepsWidget_left));
			}
		}
		
		if (percentage >= 100)
		{
			// Uses the daily flag instead of the session flag, so the bar fill animates on the
			// first goal-reached update of each day.
			animateProgressBar(percentage, MTFeatureSessionManager.getInstance().getFlagForDailyFeature(mFeatureName) ? false : true);

			stepProgressBar.setProgressDrawable(MTValues.getDrawable(R.drawable.steps_progress_bar_goal));
			
			// show goal completed message
			goalDoneContainer.setVisibility(View.VISIBLE);
			goalText.setVisibility(View.GONE);
			
			// First goal hit of the day: the icon, the "nice work" text and the check turn green,
			// and the goal message slides in after 500 ms. At 1400 ms the colors fade back to the
			// default and the steps count replaces the message.
			if (!MTFeatureSessionManager.getInstance().getFlagForDailyFeature(mFeatureName))
			{
				// first hit of the day, do micro delight!

				// initial green display and animation
				stepsIcon.setSVGColor(MTValues.getColor(R.color.progress_bar_green));
				stepsValueTv.setText(MTValues.getString(R.string.StepsWidget_Nice_Work));
				stepsValueTv.setTextColor(MTValues.getColor(R.color.progress_bar_green));
				MTViewUtil.animateFromAtoBRelativeWithInterpolator(stepsValueTv, 0f, 1.5f, 0f, 0f, 500);
				goalDoneCheck.setSVGColor(MTValues.getColor(R.color.progress_bar_green));
				goalDoneText.setTextColor(MTValues.getColor(R.color.progress_bar_green));
				
				// animate in goal completed message
				goalDoneContainer.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						MTViewUtil.animateFromAtoBRelativeWithInterpolator(goalDoneContainer, 0f, 1.5f, 0f, 0f, 500);
					}
					
				}, 500);
				
				// color transition back to the default text color
				goalDoneText.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						MTViewUtil.animateTextRGB(goalDoneText, MTValues.getColor(R.color.progress_bar_green), MTValues.getColor(R.color.default_text_color));
						MTViewUtil.animateSvgRGB(stepsIcon, MTValues.getColor(R.color.progress_bar_green), MTValues.getColor(R.color.default_text_color));
						MTViewUtil.animateSvgRGB(goalDoneCheck, MTValues.getColor(R.color.progress_bar_green), MTValues.getColor(R.color.default_text_color));
					}
				}, 1400);

				// animate in the total steps and color transition
				stepsValueTv.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						stepsValueTv.setTextColor(MTValues.getColor(R.color.default_text_color));
						stepsValueTv.setText(MTViewUtil.getDecimalFormatter("###,###")
								.format(Math.round(stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_steps));
						MTViewUtil.animateFromAtoBRelativeWithInterpolator(stepsValueTv, 0f, 1.5f, 0f, 0f, 500);
					}
				}, 1400);
				
				// Marked as triggered now, before the delayed runnables fire, so a second update
				// within those 1400 ms takes the plain branch.
				MTFeatureSessionManager.getInstance().setDailyFeatureTriggered(mFeatureName);
				
			}
			else
			{
				// simple reset 
				stepsValueTv.setTextColor(MTValues.getColor(R.color.default_text_color));
				// Already celebrated today, so default colors are set directly, clearing any green
				// left over from the celebration.
				stepsValueTv.setText(MTViewUtil.getDecimalFormatter("###,###").format(Math.round(stepsValue)) + " " + MTValues.getString(R.string.StepsWidget_steps));
				goalDoneCheck.setSVGColor(MTValues.getColor(R.color.default_text_color));
				goalDoneText.setTextColor(MTValues.getColor(R.color.default_text_color));
				stepsIcon.setSVGColor(MTValues.getColor(R.color.default_text_color));
			}
		}

	}


	/**
	 * Sets the bar's progress in hundredths of a percent, so 76 percent becomes 7600. With
	 * doAnimation it animates from 0 to that value over one second with ease-in-out; otherwise it
	 * sets the value at once.
	 */
	private void animateProgressBar(float percentage, boolean doAnimation)
	{
		// ObjectAnimator exists only from Honeycomb on, so older devices always take the direct
		// set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && doAnimation) 
		{
			ObjectAnimator progressAnimator = ObjectAnimator.ofInt(stepProgressBar, "progress", new int[]{0, Math.round(100 * percentage)});
			progressAnimator.setDuration(1000);
	                        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	                        progressAnimator.start();
		}
		else
		{
			stepProgressBar.setProgress(Math.round(percentage * 100));
		}
		
		
	}

}
