/*
 * Draws a circular progress widget that compares a value with a goal and shows it as text plus a
 * sector angle. Setters store a value and call updateUI, which hands the current progress to
 * setProgress; that computes the angle, picks the text color and check icon, and either applies
 * them at once or animates them. Animation starts only once the view is attached, with two
 * animators driving setProgressValueAnimated and setFinishedColorValue by property name. Those two
 * record the last shown progress and color, so each new animation starts where the previous one
 * stopped. Tapping the widget opens editing for its field.
 */
package org.renbenex.medtracker.view.dashboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.MTSectorView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTProgressDashboardWidget extends MTRelativeLayout
{
    /**
     * Animation length in milliseconds, as passed to ObjectAnimator.setDuration.
     */
    private static final long AnimationDurationDefault = 750;
    
    protected String mFieldName;
	protected float mProgress;
    protected float mGoal;
    protected long mAnimationDuration;

    /**
     * Start point of the next progress animation; reset to 0 for an empty value.
     */
    private float mPreviousProgress;
    private float mImagePreviousProgress;
    private int mPreviousFinishColor;

    protected int mSVGResource = -1;

    /**
     * Color for the current state, recomputed in setProgress; mFinishTextColor is the color used
     * once the goal is reached.
     */
    protected int finishTextColor;
    protected int mFinishTextColor;
    protected boolean isNeedDoneCheck;

    protected boolean mNeedUnit;
    protected boolean mNeedAnimation;

    private AnimatorSet mCurrentSet;
    /**
     * False until attached; while false, setProgress writes value and color at once instead of
     * animating.
     */
    private boolean mAnimate;
    
    protected TextView mTargetTv;
    protected TextView mHealthDataValueTv;
    protected TextView mHealthDataUnitTv;
    protected MTSVGImageView fieldIdIcn;
    protected MTSVGImageView checkIcn;
    protected MTSectorView mSectorView;
    
    protected String mTargetStr;
    protected String mValueEmptyStr;

    
    /**
     * Both constructors set the same defaults before init, which reads the styled attributes and
     * finds the child views.
     */
    public MTProgressDashboardWidget(Context context)
    {
	super(context);
	mAnimationDuration = AnimationDurationDefault;
	finishTextColor = Color.parseColor("#4f626f");
	mFinishTextColor = Color.parseColor("#4f626f");
	mNeedUnit = true;
	mNeedAnimation = true;
	mPreviousFinishColor = mFinishTextColor;
	mAnimate = false;
	
	init();
    }

    public MTProgressDashboardWidget(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	mAnimationDuration = AnimationDurationDefault;
	finishTextColor = Color.parseColor("#4f626f");
	mFinishTextColor = Color.parseColor("#4f626f");
	mNeedUnit = true;
	mNeedAnimation = true;
	mPreviousFinishColor = mFinishTextColor;
	mAnimate = false;

	init();
    }
    
    public void setIsNeedDoneCheck(boolean isNeedDoneCheck){
    	this.isNeedDoneCheck = isNeedDoneCheck;
    }
    
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();

    	updateUI();
    	// Set after the first updateUI, so the first render on attach is immediate and only later
    	// changes animate.
    	mAnimate = true;
    	initInteraction();
    }
        
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions are measured from the height spec.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
    
    protected void initInteraction(){
    	setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires an Activity context, because it is cast for navigation.
				MTNavigation.editHealthData((Activity)MTProgressDashboardWidget.this.getContext(), mFieldName);
			}
		});
    }

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.merge_health_data_home_widget;
	}

    
    private void init(){
    	mSectorView =(MTSectorView) findViewById(R.id.health_data_sector); 	
    	
    	fieldIdIcn = (MTSVGImageView) findViewById(R.id.health_data_icn);
    	checkIcn = (MTSVGImageView) findViewById(R.id.health_data_check_icn);
    	mHealthDataValueTv = (TextView) findViewById(R.id.tv_health_data_value);
    	mHealthDataUnitTv = (TextView) findViewById(R.id.tv_health_data_unit);
    	mTargetTv = (TextView) findViewById(R.id.tv_health_data_target);
    	
    	// Field id, check-icon flag and icon SVG come from the MTProgressDashboardWidget styleable
    	// attributes.
    	mFieldName = getString(R.styleable.MTProgressDashboardWidget_fieldId, R.styleable.MTProgressDashboardWidget);
    	isNeedDoneCheck = getBoolean(R.styleable.MTProgressDashboardWidget_isNeedCheckIcn,R.styleable.MTProgressDashboardWidget );
    	mSVGResource = getResourceId(R.styleable.MTProgressDashboardWidget_iconSVG, R.styleable.MTProgressDashboardWidget);
    	
    	fieldIdIcn.setSVG(mSVGResource);
    	fieldIdIcn.setSVGColor(MTValues.getColor(R.color.default_text_color));
    }
    
    private static TimeInterpolator getInterporlator(){
    	return new AccelerateDecelerateInterpolator();
    }
    
    private void resetAnimatorSet(){
    	mCurrentSet = new AnimatorSet();	
    }
    
    private void startAnimationSet(){
    	if(mCurrentSet != null)
    		mCurrentSet.start();
    }
    
    /**
     * Only adds the animator to the current set; startAnimationSet at the end of setProgress
     * starts them together.
     */
    private void configureAndStartAnimation(ObjectAnimator objectAnimator){
    	objectAnimator.setInterpolator(getInterporlator());
    	objectAnimator.setDuration(mAnimationDuration);

    	mCurrentSet.play(objectAnimator);
    }
    
    
    public void setCustFinishTextColor(int color)
    {
		mFinishTextColor = color;
		updateUI();
    }
	
	public void setFieldName(String fieldName)
	{
		mFieldName = fieldName;
		updateUI();
	}

    public void setGoalValue(float val)
    {
    	mGoal = val;
    	updateUI();
    }


    public void setNeedAnimation(boolean need)
	{
    	mNeedAnimation = need;
    	updateUI();
	}

    public void setTargetString(String str)
	{
    	mTargetStr = str;
    	updateUI();
	}

    public void setNeedUnit(boolean need)
	{
    	mNeedUnit = need;
    	updateUI();
	}
    
    public void setValueEmptyString(String emptyStr)
	{
    	mValueEmptyStr = emptyStr;
		updateUI();
	}

	/**
	 * Takes the raw value, not a percentage, because setProgress divides it by mGoal. The value -1
	 * switches to the empty state, which shows mTargetStr and mValueEmptyStr and hides the sector
	 * and check icon.
	 */
	public void updateProgressValue(float percentage)
	{
		// -1 marks an empty value
		if(percentage != -1)
		{
			mProgress = percentage;
			
			mSectorView.setVisibility(View.VISIBLE);
			
			// The unit is shown only when the empty text is exactly "0" and units are wanted.
			if(mValueEmptyStr.equals("0") && mNeedUnit){
				mHealthDataUnitTv.setVisibility(View.VISIBLE);
			}else{
				mHealthDataUnitTv.setVisibility(View.GONE);
			}
			
			updateUI();	
		}else{
			// Reset so the next animation starts from zero.
			mPreviousProgress = 0;
			
			checkIcn.setVisibility(View.GONE);
			mSectorView.setVisibility(View.GONE);
			mHealthDataValueTv.clearAnimation();
				
			mTargetTv.setText(mTargetStr);
			mHealthDataValueTv.setText(mValueEmptyStr);
		
			if(mValueEmptyStr.equals("0") && mNeedUnit){
				mHealthDataUnitTv.setVisibility(View.VISIBLE);
			}else{
				mHealthDataUnitTv.setVisibility(View.GONE);
			}
			
			setProgress(0);
		}
	}
	
	/**
	 * With animation turned off, progress is not drawn; the sector is updated with the translucent
	 * grey color and the arguments 0 and 360.
	 */
	protected void updateUI(){
		if (mNeedAnimation) {
			setProgress(mProgress);
		} else {
			mSectorView.updateSector(R.color.dark_grey_translucent, 0, 360);
		}
	}
	
	/**
	 * Set progress, animating from the previous value once the view is
	 * attached.
	 * @param value progress value
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	protected void setProgress(float value)
	{
	    // Example: value 1500 with goal 2000 gives 270, and value 2000 gives 360, which selects
	    // mFinishTextColor and, if isNeedDoneCheck is set, the check icon. A goal of 0 does not
	    // throw, because float division yields an infinite value or NaN, and NaN fails the 360
	    // test.
	    float percentage = (value/mGoal)*360;
	    boolean isIcnActive = false;
	    
	    if(percentage >= 360){	    	
	    	finishTextColor = mFinishTextColor;
	    	
	    	if(isNeedDoneCheck){
	    		isIcnActive = true;
	    	}
	    }else{
	    	finishTextColor = MTValues.getColor(R.color.default_text_color);
	    	
	    	if(isNeedDoneCheck){
	    		isIcnActive = false;
	    	}
	    }
	    
		resetAnimatorSet();
		
		
	    if (mAnimate ) 
	    {
			ObjectAnimator progressOA = ObjectAnimator.ofFloat(this,
				"progressValueAnimated", mPreviousProgress, value);
			configureAndStartAnimation(progressOA);
			
			// ObjectAnimator.ofArgb exists only from API level 21; on older systems the new color
			// is set directly.
			if (!MTUtil.isAndroidOSAtLeast(21)) {
				setFinishedColorValue(finishTextColor);
			} else {
				ObjectAnimator fillColorOA = ObjectAnimator.ofArgb(this,
					"finishedColorValue", mPreviousFinishColor,	finishTextColor);
				configureAndStartAnimation(fillColorOA);
			}
	    } else 
	    {
	    	// The int cast drops the fraction, so 12.7 is shown as 12 when not animating.
	    	setProgressValueAnimated((int) value);
	    	setFinishedColorValue(finishTextColor);
	    }

		checkIcn.setVisibility(isIcnActive ? View.VISIBLE : View.GONE);
		
		startAnimationSet();
		
	}


    // Also set by the "progressValueAnimated" animator.
    protected void setProgressValueAnimated(float value)
    {
    	// The animator calls this on every frame, so an interrupted animation leaves its last
    	// frame's value as the start of the next one.
    	mPreviousProgress = value;
    	float percentage = (value/mGoal)*360;
    	MTViewUtil.MTValueUnitView mValueUnit = MTViewUtil.getViewForValue(value, mFieldName);
    	// mFieldName must be non-null here, as a switch on a null String throws
    	// NullPointerException.
    	switch(mFieldName){
        	case "Total Steps":
        		mHealthDataValueTv.setText(getStepsStr(value));
        		break;
        	case "Carbs":
        		if(MTPreferenceUtil.getIsNumericCarb()){
        			mHealthDataValueTv.setText(getNumericMealsStr(value));
        			mHealthDataUnitTv.setText(mValueUnit.mUnit);
        		}else{
        			mHealthDataValueTv.setText(getMealsStr(value));
        		}
        		break;
        	default:
        		mHealthDataValueTv.setText(mValueUnit.mValue);
        		mHealthDataUnitTv.setText(mValueUnit.mUnit);
        		break;
		}
    	
    	mTargetTv.setText(mTargetStr);
    	// The sweep uses the same value-to-angle rule as setProgress, rounded to a whole number.
    	mSectorView.updateSector(R.color.menu_title_item_color ,270, Math.round(percentage));
    }


    // Also set by the "finishedColorValue" animator.
	protected void setFinishedColorValue(int value)
	{
		// Recorded as the starting color of the next color animation.
		mHealthDataValueTv.setTextColor(value);
		mHealthDataUnitTv.setTextColor(value);
		mPreviousFinishColor = value;
	}

	/**
	 * Example: 0 shows mValueEmptyStr, 9876 shows 9876, 12345 becomes 12.345 and shows 12.3K, and
	 * 10000 shows 10K because the pattern drops a zero decimal.
	 */
	private String getStepsStr(float value){
		String stepsStr = "";
		
		if(value == 0){
			stepsStr = mValueEmptyStr;
		}else if(value<10000){
			stepsStr += Math.round(value);
		}
		else{
			float smallValue = value/1000;
			DecimalFormat df = new DecimalFormat("#.#");
			stepsStr += df.format(smallValue);
			stepsStr += "K";
		}
		
		return stepsStr;
	}
	
	/**
	 * The rounded value goes into GoalView__of_ld. Up to 3 the second argument is "3", so 2 gives
	 * 2 and 3, and 0.3 gives 0 and 3. Above 3 both arguments are the rounded value, so 5 gives 5
	 * and 5.
	 */
	private String getMealsStr(float value){
		String mealStr = "";

		if(value <= 0){
			mealStr = mValueEmptyStr;
			
		}else if(value <= 3){
			mealStr = MTValues.getString(R.string.GoalView__of_ld,""+ Math.round(value), "3");
		}else{
			mealStr = MTValues.getString(R.string.GoalView__of_ld,""+ Math.round(value), "" + Math.round(value));
		}
		
		return mealStr;
	}
	
	/**
	 * Example: 42.6 shows 43, and 0 or less shows mValueEmptyStr.
	 */
	private String getNumericMealsStr(float value){
		String mealStr = "";

		if(value <= 0){
			mealStr = mValueEmptyStr;  
		}else{
			mealStr = "" + Math.round(value);  
		}
		
		return mealStr;
	}

}
