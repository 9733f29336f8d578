package org.renbenex.medtracker.view.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTThreadUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.circleprogress.ArcProgress;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTProgressDashboardModuleView extends MTRelativeLayout {

    private static final long AnimationDurationDefault = 750;

    protected boolean mOverrageOK;
    protected boolean mViewAttached;

    protected ArcProgress mProgressView;

    protected Date mDate;
    protected String mID;
    private AnimatorSet mCurrentSet;
    protected long mAnimationDuration = AnimationDurationDefault;
    /**
     * Same 4x relation as setAnimationDuration, which gives 3000 ms by default.
     */
    protected long mFlagShownDuration = AnimationDurationDefault * 4;

    protected MTHealthDataDashboardModuleListener mListener;

    protected int mProgressColor = Color.parseColor("#33B4E8");
    protected int mUnfinishedColorLight = Color.parseColor("#E9EAED");
    protected int mUnfinishedColorDark = Color.parseColor("#C5C1C4");
    protected int mSuccessColor = Color.parseColor("#63C053");
    protected int mErrorColor = Color.parseColor("#E7A506");

    protected float mProgress = 0.0f;
    protected float mGoal = 0.0f;
    protected float mSuccessPercentageThreshold = 80.0f;

    // format strings
    protected String mProgressDescriptionTextFormat = "";
    protected String mProgressSecondaryDescriptionTextFormat = "";
    protected String mTogoDescriptionTextFormat = "";
    protected String mTogoSecondaryDescriptionTextFormat = "";
    protected String mErrorDescriptionTextFormat = "";
    protected String mOverageDescriptionTextFormat = "";
    protected String mSuccessTitleTextFormat = "";
    protected String mSuccessDescriptionTextFormat = "";

    // text view outlets
    protected View mProgressTextArea;
    protected TextView mProgressTitle;
    protected TextView mProgressDescription;

    protected View mProgressTextAreaSecondary;
    protected TextView mProgressDescriptionSecondadry;

    protected MTSVGImageView mProgressCenterImageView;

    protected View mTogoTextArea;
    protected TextView mTogoTitle;
    protected TextView mTogoDescription;

    protected View mTogoTextAreaSecondary;
    protected TextView mTogoDescriptionSecondary;

    protected View mErrorTextArea;
    protected TextView mErrorTitle;
    protected TextView mErrorDescription;

    protected View mSuccessTextArea;
    protected TextView mSuccessTitle;
    protected TextView mSuccessDescription;
    protected View mSuccessFlag;

    protected MTHealthDataProgressState mState = MTHealthDataProgressState.PRE_50;
    protected boolean mSuccessShown = false;

    public MTProgressDashboardModuleView(Context context) {
        super(context);
        init();
    }

    public MTProgressDashboardModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private static TimeInterpolator getInterporlator()
    {
        return new AccelerateDecelerateInterpolator();
    }

    private void resetAnimatorSet()
    {
        mCurrentSet = new AnimatorSet();
    }

    /**
     * A hardware layer is used only while the set runs and is dropped when it ends. Android also
     * calls onAnimationEnd when a set is cancelled.
     */
    private void startAnimationSet()
    {
        if (mCurrentSet != null) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mCurrentSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            mCurrentSet.start();
        }
    }

    /**
     * This only queues the animator in mCurrentSet, so resetAnimatorSet() must have run first.
     * Because play() is not chained, the animator starts with the others when the set starts.
     */
    private void configureAndStartAnimation(ObjectAnimator animator)
    {
        animator.setInterpolator(getInterporlator());
        animator.setDuration(mAnimationDuration);
        mCurrentSet.play(animator);
    }

    @SuppressLint("InlinedApi")
    private void animateTextView(final View view, final boolean visibility, final boolean animated)
    {
        // Only an exact alpha of 1 or 0 counts as settled. A view caught mid-fade is animated
        // again from its current alpha.
        final boolean stayVisible = visibility && view.getAlpha() == 1.0f;
        final boolean stayInvisible = !visibility && view.getAlpha() == 0.0f;

        if (!stayVisible && !stayInvisible) {
            if (!animated) {
                final float targetAlpha = visibility ? 1.0f : 0.0f;

                view.setAlpha(targetAlpha);
            } else {
                ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), visibility ? 1.0f : 0.0f);
                configureAndStartAnimation(mAlphaAnimator);

                // Showing flips the view in from 90° to flat, and hiding flips it on to -90°. The
                // non-animated branch sets alpha only and leaves rotationX as it was.
                final float initialAngle = visibility ? 90.0f : 0.0f;
                final float finalAngle = visibility ? 0.0f : -90.0f;

                ObjectAnimator mRotationAnimator = ObjectAnimator.ofFloat(view, "rotationX", initialAngle, finalAngle);
                configureAndStartAnimation(mRotationAnimator);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The first render after attaching jumps straight to the current state. getAnimated() also
        // needs mViewAttached, so nothing animates before this point.
        mAnimate = false;
        mViewAttached = true;
        updateUI();
        mAnimate = true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.module_healthdata_dashboard;
    }

    private void init() {

        MTDebug.log("INIT");

        mDate = new Date();

        // These replace the literal defaults above, except in fields initialised from them before
        // this runs.
        mProgressColor = MTValues.getColor(R.color.modular_finished_color);
        mUnfinishedColorLight = MTValues.getColor(R.color.modular_unfinished_color_light);
        mUnfinishedColorDark = MTValues.getColor(R.color.modular_unfinished_color_dark);
        mSuccessColor = MTValues.getColor(R.color.modular_success_color);
        mErrorColor = MTValues.getColor(R.color.modular_error_color);

        // outlets
        mProgressView = (ArcProgress) findViewById(R.id.cp_progress);
        mProgressTextArea = findViewById(R.id.vg_progress_textarea);
        mProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        mProgressDescription = (TextView) findViewById(R.id.tv_progress_desc);

        mProgressTextAreaSecondary  = findViewById(R.id.vg_progress_secondary_textarea);
        mProgressDescriptionSecondadry = (TextView) findViewById(R.id.tv_progress_secondary_desc);

        mProgressCenterImageView = (MTSVGImageView) findViewById(R.id.iv_progress_center_image);

        mTogoTextArea = findViewById(R.id.vg_togo_textarea);
        mTogoTitle = (TextView) findViewById(R.id.tv_togo_title);
        mTogoDescription = (TextView) findViewById(R.id.tv_togo_desc);

        mTogoTextAreaSecondary = findViewById(R.id.vg_togo_secondary_textarea);
        mTogoDescriptionSecondary = (TextView) findViewById(R.id.tv_togo_secondary_desc);

        mErrorTextArea = findViewById(R.id.vg_error_textarea);
        mErrorTitle = (TextView) findViewById(R.id.tv_error_title);
        mErrorDescription = (TextView) findViewById(R.id.tv_error_desc);

        mSuccessTextArea = findViewById(R.id.vg_success_textarea);
        mSuccessTitle = (TextView) findViewById(R.id.tv_success_title);
        mSuccessDescription = (TextView) findViewById(R.id.tv_success_desc);

        mSuccessFlag = findViewById(R.id.iv_success_flag);

        // basic styles
        mProgressView.setIncludeProgressText(false);
        mProgressView.setFinishedStrokeColor(mProgressColor);
        mProgressView.setUnfinishedStrokeColor(mUnfinishedColorLight);

        // add button
        findViewById(R.id.btn_add).setVisibility(View.GONE);
        // The whole progress container acts as the add control, and the separate add button is
        // hidden.
        View mContainer = findViewById(R.id.progress_container);
        mContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MTDebug.log("lets just check this as well....");
                if (mListener != null) {
                    mListener.onAddPressed();
                }
            }
        });

    }
    protected enum MTHealthDataProgressState
    {
        PRE_50, //0-50
        POST_50, //50 < threshold
        GOAL_REACHED, //threshold-100 (goal)
        /**
         * GOAL_REACHED or GOAL_EXCEEDED_GOOD while the success flag has not yet been shown for
         * this identifier and day.
         */
        GOAL_FLAG,
        GOAL_EXCEEDED_GOOD,
        GOAL_EXCEEDED_WARNING, //over
    }

    protected MTHealthDataProgressState getCurrentState()
    {
        return mState;
    }

    public void resetSuccessFlagShown() {
        setSuccessFlagShown(false);
    }

    public void setSuccessFlagShown(boolean shown) {
        mSuccessShown = shown;
        MTProgressDashboardModuleCache.getInstance().setSuccessShown(mID, mDate, mSuccessShown);
    }

    protected void updateUI() {
        // Nothing is computed until the view is attached. Values set earlier are kept and drawn on
        // attach.
        if (mViewAttached) {
            // Worked example: progress 850 of goal 1000 gives 85%. With the default threshold of
            // 80 that is GOAL_REACHED, or GOAL_FLAG if the flag has not been shown yet. A goal of
            // 0 gives Infinity for any positive progress and NaN for zero progress. NaN fails
            // every comparison below, so the state stays PRE_50.
            float percentage = (mProgress / mGoal) * 100.0f;
            // Each check below may overwrite the one before it, so their order matters. The
            // over-100 check has to come after the threshold check. Exactly 50% matches neither of
            // the first two checks, so it stays PRE_50 and does not reset the flag.
            mState = MTHealthDataProgressState.PRE_50;
            if (percentage < 50.0f) {
                resetSuccessFlagShown();
            }
            if (percentage > 50.0f && percentage < mSuccessPercentageThreshold) {
                mState = MTHealthDataProgressState.POST_50;
                resetSuccessFlagShown();
            }
            if (percentage >= mSuccessPercentageThreshold) {
                mState = MTHealthDataProgressState.GOAL_REACHED;
            }
            if (percentage > 100.0f) {
                mState = mOverrageOK ? MTHealthDataProgressState.GOAL_EXCEEDED_GOOD : MTHealthDataProgressState.GOAL_EXCEEDED_WARNING;
            }

            // Only GOAL_REACHED and GOAL_EXCEEDED_GOOD turn into the flag state;
            // GOAL_EXCEEDED_WARNING never does. The flag-shown state is cached per identifier and
            // day. The flag therefore appears once, until progress falls below 50% or into POST_50
            // and resets it.
            if ((mState == MTHealthDataProgressState.GOAL_REACHED
                    || mState == MTHealthDataProgressState.GOAL_EXCEEDED_GOOD) && !mSuccessShown) {
                mState = MTHealthDataProgressState.GOAL_FLAG;
            }

            setProgress(mProgress);
        }
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    protected void setProgress(final float progress) {

        int finishedColor = mProgressColor;
        int unfinishedColor = mUnfinishedColorLight;

        boolean progressTextVisibility = true;
        boolean progressTextSecondaryVisibility = false;

        boolean togoTextVisibility = false;
        boolean togoTextSecondaryVisibility = true;

        boolean errorVisibility = false;

        // - post 50 setup:
        if (mState == MTHealthDataProgressState.POST_50) {
            finishedColor = mUnfinishedColorDark;
            unfinishedColor = mProgressColor;

            progressTextVisibility = false;
            progressTextSecondaryVisibility = true;

            togoTextVisibility = true;
            togoTextSecondaryVisibility = false;

            errorVisibility = false;
        }

        boolean successVisibility = false;

        // - goal reached (successPercentageThreshold % goal) and pass flag removed setup:
        if (mState == MTHealthDataProgressState.GOAL_REACHED) {
            finishedColor = mUnfinishedColorDark;
            unfinishedColor = mSuccessColor;

            progressTextVisibility = false;
            progressTextSecondaryVisibility = true;

            togoTextVisibility = true;
            togoTextSecondaryVisibility = false;

            successVisibility = false;

            errorVisibility = false;
        }

        boolean successFlagVisibility = false;

        // - success animation with add-pass-flag setup:
        if (mState == MTHealthDataProgressState.GOAL_FLAG) {
            finishedColor = mSuccessColor;
            unfinishedColor = mUnfinishedColorLight;

            progressTextVisibility = false;
            progressTextSecondaryVisibility = true;

            togoTextVisibility = false;
            togoTextSecondaryVisibility = false;

            successVisibility = true;

            errorVisibility = false;

            successFlagVisibility = true;
        }

        // - goal exceeded, add flag removed setup
        if (mState == MTHealthDataProgressState.GOAL_EXCEEDED_GOOD || mState == MTHealthDataProgressState.GOAL_EXCEEDED_WARNING) {

            if (mState == MTHealthDataProgressState.GOAL_EXCEEDED_GOOD) {
                finishedColor = mSuccessColor;
            } else {
                finishedColor = mErrorColor;
            }

            unfinishedColor = mUnfinishedColorDark;

            progressTextVisibility = false;
            progressTextSecondaryVisibility = true;

            togoTextVisibility = true;
            togoTextSecondaryVisibility = false;

            successVisibility = false;

            errorVisibility = false;

            successFlagVisibility = false;
        }

        MTDebug.log("Progress coming in: " + progress);

        // Every configureAndStartAnimation call below adds to this new set. Nothing runs until
        // startAnimationSet() at the end, and all animators added with play() start together.
        resetAnimatorSet();

        if (getAnimated()) {

            MTDebug.log("HI");

            // Skips the progress animation for changes of 0.01 or less. The change is measured
            // against the last value drawn, not against mProgress.
            final boolean differentProgressValues = Math.abs(mPreviousProgress - progress) > 0.01f;

            if (differentProgressValues) {

                // "progressValueAnimated", "finishedColorValue" and "unFinishedColorValue" are
                // resolved by name to the matching get/set methods below. Renaming either side
                // breaks the animation.
                ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progressValueAnimated", mPreviousProgress, progress);

                configureAndStartAnimation(progressAnimator);

                MTDebug.log("progress should be animating now.... from " + mPreviousProgress + " to " + progress);
            } else {
                setProgressValueAnimated(mPreviousProgress);
            }

            // ObjectAnimator.ofArgb needs API 21, so older versions set the colours at once.
            if (MTUtil.isAndroidOSAtLeast(21)) {

                ObjectAnimator finishedColorAnimator = ObjectAnimator.ofArgb(this, "finishedColorValue", mPreviousFinishedColor, finishedColor);
                configureAndStartAnimation(finishedColorAnimator);

                ObjectAnimator unfinishedColorAnimator = ObjectAnimator.ofArgb(this, "unFinishedColorValue", mPreviousUnFinishedColor, unfinishedColor);
                configureAndStartAnimation(unfinishedColorAnimator);
            } else {
                setFinishedColorValue(finishedColor);
                setUnFinishedColorValue(unfinishedColor);
            }
        } else {

            MTDebug.log("BYE");

            // Truncates first, so mPreviousProgress holds the whole number: 499.7 is drawn and
            // remembered as 499.
            setProgressValueAnimated((int) progress);
            setFinishedColorValue(finishedColor);
            setUnFinishedColorValue(unfinishedColor);
        }

        setProgressVisibility(progressTextVisibility);
        setProgressSecondaryVisibility(progressTextSecondaryVisibility);

        setTogoVisibility(togoTextVisibility);
        setTogoSecondaryVisibility(togoTextSecondaryVisibility);

        setErrorVisibility(errorVisibility);
        setSuccessVisibility(successVisibility);

        setSuccessFlagVisibility(successFlagVisibility);

        // GOAL_FLAG is temporary. After mFlagShownDuration (3000 ms with the default 750 ms
        // animation) the flag is marked shown. updateUI then moves to GOAL_REACHED or
        // GOAL_EXCEEDED_GOOD, which hides the flag again. The callback runs whatever state the
        // view is in by then.
        if (mState == MTHealthDataProgressState.GOAL_FLAG) {
            MTThreadUtil.runOnMainThreadAfterDelay(new Runnable() {
                @Override
                public void run() {
                    setSuccessFlagShown(true);
                    updateUI();
                }
            }, mFlagShownDuration);
        }

        startAnimationSet();
    }

    public static class MTProgressDashboardModuleCache {

        protected static MTProgressDashboardModuleCache mInstance;
        protected static final Object mutex = new Object();

        protected static final String PROGRESS_DASHBOARD_CACHE_PREFIX = "PROGRESS_DASHBOARD_CACHE_PREFIX";

        protected static final String PROGRESS_KEY = "PROGRESS_KEY";
        protected static final String GOAL_KEY = "GOAL_KEY";

        protected static final String SUCCESS_SHOWN_KEY = "SUCCESS_SHOWN_KEY";
        protected static final String OVERRAGE_OK_KEY = "OVERRAGE_OK_KEY";

        /**
         * Created lazily under mutex, so concurrent first calls share one instance.
         */
        public static MTProgressDashboardModuleCache getInstance() {
            synchronized (mutex) {
                if (mInstance == null) {
                    mInstance = new MTProgressDashboardModuleCache();
                }
                return mInstance;
            }
        }

        public float getProgressValue(String viewID, Date date, float defaultValue) {
            String key = getKey(viewID, PROGRESS_KEY, date);
            return getFloatForKey(key, defaultValue);
        }

        public void setProgressValue(String viewID, Date date, float value) {
            String key = getKey(viewID, PROGRESS_KEY, date);
            setFloatForKey(key, value);
        }

        public float getGoalValue(String viewID, Date date, float defaultValue) {
            String key = getKey(viewID, GOAL_KEY, date);
            return getFloatForKey(key, defaultValue);
        }

        public void setGoalValue(String viewID, Date date, float value) {
            String key = getKey(viewID, GOAL_KEY, date);
            setFloatForKey(key, value);
        }

        public boolean getSuccessShown(String viewID, Date date) {
            return getBooleanForKey(getKey(viewID, SUCCESS_SHOWN_KEY, date));
        }

        public void setSuccessShown(String viewID, Date date, boolean value) {
            String key = getKey(viewID, SUCCESS_SHOWN_KEY, date);
            setBooleanForKey(key, value);
        }

        public boolean getOverrageOk(String viewID, Date date) {
            return getBooleanForKey(getKey(viewID, OVERRAGE_OK_KEY, date));
        }

        public void setOverrageOk(String viewID, Date date, boolean value) {
            String key = getKey(viewID, OVERRAGE_OK_KEY, date);
            setBooleanForKey(key, value);
        }

        protected boolean getBooleanForKey(String key)
        {
            return MTPreferenceUtil.getBooleanForKey(key);
        }

        protected void setBooleanForKey(String key, boolean value)
        {
            MTPreferenceUtil.setBooleanForKey(value, key);
        }

        protected float getFloatForKey(String key, float defValue)
        {
            return MTPreferenceUtil.getFloatForKey(key, defValue);
        }

        protected void setFloatForKey(String key, float value) {
            if (key != null) {
                MTPreferenceUtil.setFloatForKey(value, key);
            }
        }

        protected String getKey(String viewID, String valueType, Date date) {
            if (viewID == null) {
                // Without an identifier there is no key, and setFloatForKey then stores nothing.
                return null;
            }
            // Values are stored per identifier, kind and calendar day. For example, identifier
            // "steps" gives "PROGRESS_DASHBOARD_CACHE_PREFIX_steps_PROGRESS_KEY_" followed by the
            // eight-digit day. mDate is set only in init(), so a view kept past midnight still
            // reads and writes its creation day.
            return PROGRESS_DASHBOARD_CACHE_PREFIX + "_" + viewID + "_" + valueType + "_" + MTDateUtil.formatDate(date, "yyyyMMdd");
        }
    }

    protected float getProgressValueAnimated() {
        return mPreviousProgress;
    }

    protected void setProgressValueAnimated(float progress) {

        final Date startTime = new Date();

        // Recorded first so the next animation starts from the value drawn last, including
        // intermediate frames.
        mPreviousProgress = progress;

        // Worked example with goal 2000: progress 500 gives togo 1500 and 25%. Progress 2300 gives
        // togo -300, over = true and overage 300.
        final float togo = mGoal - progress;
        float percentage = (progress / mGoal) * 100.f;
        final boolean over = togo < 0;
        final float overage = Math.abs(togo);

        // keep a minimal arc visible
        if (percentage <= 1.0f) {
            percentage = 1.0f;
        }

        MTDebug.log("Setting percentage: " + percentage);

        MTDebug.log("Time taken 1: " + ((new Date().getTime()) - startTime.getTime()));

        // The casts truncate toward zero, so 1499.6 displays as "1499". togoStr keeps its sign and
        // reads "-300" when over.
        final String progressStr = MTViewUtil.getIntegerFormatter().format((int) progress);
        final String overageStr = MTViewUtil.getIntegerFormatter().format((int) overage);
        final String togoStr = MTViewUtil.getIntegerFormatter().format((int) togo);

        MTDebug.log("Time taken 2: " + ((new Date().getTime()) - startTime.getTime()));

        mProgressView.setProgress((int) percentage);

        MTDebug.log("Time taken 3: " + ((new Date().getTime()) - startTime.getTime()));

        setProgressTextViews(progressStr);
        setTogoTextViews(over, togoStr, overageStr);
        setSuccessTextViews();
        setErrorTextViews(togoStr);

        MTDebug.log("Time taken 4: " + ((new Date().getTime()) - startTime.getTime()));

    }

    protected void setProgressTextViews(String progressStr) {
        setTextView_Text(mProgressTitle, progressStr);
        setTextView_Text(mProgressDescription, String.format(mProgressDescriptionTextFormat, progressStr));
        setTextView_Text(mProgressDescriptionSecondadry, String.format(mProgressSecondaryDescriptionTextFormat, progressStr));
    }

    protected void setTogoTextViews(boolean over, String togoStr, String overageStr) {

        // The title and main description show the absolute remainder, which is never negative.
        // Only the secondary text receives the signed togoStr.
        setTextView_Text(mTogoTitle, overageStr);
        String togoDescription = String.format((over ? mOverageDescriptionTextFormat : mTogoDescriptionTextFormat), overageStr);
        setTextView_Text(mTogoDescription, togoDescription);
        setTextView_Text(mTogoDescriptionSecondary, String.format(mTogoSecondaryDescriptionTextFormat, togoStr));

        // The colour follows mState, and every state past POST_50 uses the success colour. Being
        // over replaces it with the success or error colour according to mOverrageOK.
        int unfinishedColor;

        // colour setup:
        if (mState == MTHealthDataProgressState.PRE_50) {
            unfinishedColor = mUnfinishedColorDark;
        } else if (mState == MTHealthDataProgressState.POST_50) {
            unfinishedColor = mProgressColor;
        } else {
            unfinishedColor = mSuccessColor;
        }

        if (over) {
            unfinishedColor = mOverrageOK ? mSuccessColor : mErrorColor;
        }

        mTogoTitle.setTextColor(unfinishedColor);
        mTogoDescription.setTextColor(unfinishedColor);
    }

    protected void setSuccessTextViews() {
        setTextView_Text(mSuccessTitle, mSuccessTitleTextFormat);
        setTextView_Text(mSuccessDescription, mSuccessDescriptionTextFormat);
    }

    protected void setErrorTextViews(String togoStr) {
        setTextView_Text(mErrorTitle, togoStr);
        setTextView_Text(mErrorDescription, String.format(mErrorDescriptionTextFormat, togoStr));
    }

    /**
     * Skips views at alpha 0 and text that has not changed. A hidden view keeps its old text until
     * a later update finds it visible.
     */
    protected void setTextView_Text(TextView tv, String text) {
        if (tv.getAlpha() != 0.0f && !tv.getText().equals(text)) {
            tv.setText(text);
        }
    }

    private void setProgressVisibility(boolean visible) {
        animateTextView(mProgressTextArea, visible, getAnimated());
    }

    private void setProgressSecondaryVisibility(boolean visible) {
        animateTextView(mProgressTextAreaSecondary, visible, getAnimated());
    }

    private void setTogoVisibility(boolean visible) {
        animateTextView(mTogoTextArea, visible, getAnimated());
    }

    private void setTogoSecondaryVisibility(boolean visible) {
        animateTextView(mTogoTextAreaSecondary, visible, getAnimated());
    }

    private void setErrorVisibility(boolean visible) {
        animateTextView(mErrorTextArea, visible, getAnimated());
    }

    private void setSuccessVisibility(boolean visible) {
        animateTextView(mSuccessTextArea, visible, getAnimated());
    }

    private void setSuccessFlagVisibility(boolean visibility) {

        final boolean stayVisible = visibility && mSuccessFlag.getAlpha() == 1.0f;
        final boolean stayInvisible = !visibility && mSuccessFlag.getAlpha() == 0.0f;

        if (!stayVisible && !stayInvisible)
        {
            // The flag rises 15 dp while appearing and drops 15 dp while hiding, measured from its
            // current y. The centre image fades the opposite way, so only one of the two shows.
            float deltaY = MTViewUtil.getDensityDependentPixels(15);
            float initialY = mSuccessFlag.getY();
            final float finalY =  visibility ? initialY - deltaY : initialY + deltaY;

            if (!getAnimated())
            {
                mSuccessFlag.setAlpha(visibility ? 1.0f : 0f);
                mProgressCenterImageView.setAlpha(visibility ? 0.0f : 1.0f);
                mSuccessFlag.setY(finalY);
            }
            else
            {
                ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(mSuccessFlag, "alpha", mSuccessFlag.getAlpha(), visibility ? 1.0f : 0f);
                configureAndStartAnimation(mAlphaAnimator);

                ObjectAnimator mYAnimator = ObjectAnimator.ofFloat(mSuccessFlag, "y", initialY, finalY);
                configureAndStartAnimation(mYAnimator);

                ObjectAnimator mTitleImageAlphaAnimator = ObjectAnimator.ofFloat(mProgressCenterImageView, "alpha", mProgressCenterImageView.getAlpha(), visibility ? 0.0f : 1.0f);
                configureAndStartAnimation(mTitleImageAlphaAnimator);
            }
        }
    }

    // animated UI update properties:
    private float mPreviousProgress;
    /**
     * Field initialisers run before the constructor calls init(), so this captures the literal
     * colour parsed above, not the resource colour init() loads later. The first animated colour
     * change therefore starts from that literal value.
     */
    private int mPreviousFinishedColor = mProgressColor;
    private int mPreviousUnFinishedColor = mUnfinishedColorLight;

    protected void setFinishedColorValue(int color) {
        mProgressView.setFinishedStrokeColor(color);
        mPreviousFinishedColor = color;
    }

    protected void setUnFinishedColorValue(int color) {
        mProgressView.setUnfinishedStrokeColor(color);
        mPreviousUnFinishedColor = color;
    }

    /**
     * Sets the primary colour for this view's progress indicator
     * @param color
     */
    public void setPrimaryProgressColor(int color) {
        // Only stored here. The arc receives colours in setProgress, so the change shows on the
        // next update.
        mProgressColor = color;
        invalidate();
    }

    @Deprecated
    /**
     * @deprecated
     * Sets the light unfinished colour; you should instead see setPrimaryProgressColor
     * @param color
     */
    public void setUnfinishedProgressColor(int color) {
        mUnfinishedColorLight = color;
        invalidate();
    }

    public void setSuccessColor(int color) {
        mSuccessColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        mErrorColor = color;
        invalidate();
    }

    /**
     * Use this to set an identifier for your progress view so that its data can be cached.
     * The cached values are loaded immediately when the identifier is set.
     * You should name this chart differently from any other modular progress views you are using.
     * @param identifier
     */
    public void setViewIdentifier(String identifier)
    {
        // Setting the identifier reloads progress, goal, success-shown and overage-ok for the
        // view's day. The two booleans always come from the cache, so an earlier setOverrageOK
        // call can be replaced here.
        mID = identifier;
        initFromCache();
    }

    /**
     * Loads without animation so the cached state appears at once.
     */
    protected void initFromCache() {
        MTDebug.log("Updating From Cache");

        mAnimate = false;

        // The values already in the fields serve as defaults when the cache has nothing for this
        // identifier and day. The success-shown and overage flags are read with no default passed.
        mProgress = MTProgressDashboardModuleCache.getInstance().getProgressValue(mID, mDate, mProgress);
        // getDefaultGoal() returns mGoal here; a subclass can override it to supply its own
        // default goal.
        mGoal = MTProgressDashboardModuleCache.getInstance().getGoalValue(mID, mDate, getDefaultGoal());
        mSuccessShown = MTProgressDashboardModuleCache.getInstance().getSuccessShown(mID, mDate);
        mOverrageOK = MTProgressDashboardModuleCache.getInstance().getOverrageOk(mID, mDate);

        updateUI();

        mAnimate = true;
    }

    /**
     * Returns the goal value currently being watched as a target for reaching during this module's current progress
     * @return the value being watched for the end goal
     */
    public float getGoalValue() {
        return mGoal;
    }

    /**
     * The default goal that will be used for this progress view in the event that the cache has no goal set for a given day
     * @return the default goal to use
     */
    protected float getDefaultGoal() {
        return mGoal;
    }

    /**
     * Sets the target value for your progress view for your progress that will be watched for in the future
     * @param goalValue the target value for the progress to reach before the "success" state is achieved
     */
    public void setGoalValue(float goalValue) {
        mGoal = goalValue;
        MTProgressDashboardModuleCache.getInstance().setGoalValue(mID, mDate, mGoal);
        updateUI();
    }

    /**
     * Gets the current progress value being tracked
     * @return the progress value currently being tracked
     */
    public float getProgressValue() {
        return mProgress;
    }

    /**
     * Sets the current progress needed to know how far along you are
     * @param progressValue the progress value (will be compared to a numeric goal)
     */
    public void setProgressValue(float progressValue) {
        mProgress = progressValue;
        MTProgressDashboardModuleCache.getInstance().setProgressValue(mID, mDate, mProgress);
        updateUI();
    }

    /**
     * Sets whether or not overrage is "ok" for the current progress goal. An overrage might mean going past an upper limit to some value
     * that is undesirable. You may want to set this to true, for example, in a step count goal where going past 12000 steps is a good thing
     * rather than a bad thing.
     * @param overageOK
     */
    public void setOverrageOK(boolean overageOK) {
        mOverrageOK = overageOK;
        MTProgressDashboardModuleCache.getInstance().setOverrageOk(mID, mDate, mOverrageOK);
        updateUI();
    }

    /**
     * Sets the percentage (0-100) threshold needed to reach for you to consider your progress a success. Setting this to "80" would mean that
     * anywhere below 80% complete is viewed as less than successful, whereas reaching 80% or more is considered successful.
     * @param threshold
     */
    public void setSuccessThreshold(float threshold) {
        // The threshold is not cached; only the percentage comparison in updateUI uses it.
        mSuccessPercentageThreshold = threshold;
        updateUI();
    }

    /**
     * Sets the SVG resource to show in the center of the progress circle as an identifier.
     * @param svgResource
     */
    public void setProgressCenterSVG(int svgResource) {
        mProgressCenterImageView.setSVG(svgResource);
    }

    /**
     * The description text for the progress view. Must contain a formatting argument "%s", letting you know where to put the "progress" value. An example "%s calories burned"
     * @param format
     */
    public void setProgressDescriptionFormat(String format) {
        mProgressDescriptionTextFormat = format;
        updateUI();
    }

    /**
     * The secondary description text for the progress view. Must contain a formatting argument "%s", letting you know where to put the "progress" value. An example "%s calories burned so far"
     * @param format
     */
    public void setProgressSecondaryDescriptionFormat(String format) {
        mProgressSecondaryDescriptionTextFormat = format;
        updateUI();
    }

    /**
     * Sets the description format for a "togo" value. Must contain a formatting argument "%s", letting you know where to put the "togo" value. An example "%s calories to go"
     * will be displayed as "500 calories to go" if the goal is 1000 calories and you are at a progress of 500 calories.
     * @param format
     */
    public void setTogoDescriptionFormat(String format) {
        mTogoDescriptionTextFormat = format;
        updateUI();

    }

    /**
     * Sets the secondary description format for a "togo" value. Must contain a formatting argument "%s", letting you know where to put the "togo" value. An example "%s to go"
     * will be displayed as "500 to go" if the goal is 1000 calories and you are at a progress of 500 calories.
     * @param format
     */
    public void setTogoSecondaryDescriptionFormat(String format) {
        mTogoSecondaryDescriptionTextFormat = format;
        updateUI();
    }

    /**
     * Sets the overage description format for an "over" value. Must contain a formatting argument "%s", letting you know where to put the "over" value. An example "%s over"
     * will be displayed as "250 over" if the goal is 1000 calories and you are at a progress of 1250 calories.
     * @param format
     */
    public void setOverageDescriptionFormat(String format) {
        mOverageDescriptionTextFormat = format;
        updateUI();
    }

    /**
     * Sets the success title format for an "success" value.
     * @param format
     */
    public void setGoalTitleFormat(String format) {
        mSuccessTitleTextFormat = format;
        updateUI();
    }

    /**
     * Sets the success description format for an "success" value.
     * @param format
     */
    public void setGoalDescriptionFormat(String format) {
        // Calls invalidate() rather than updateUI(), so the new text appears only on the next
        // progress update.
        mSuccessDescriptionTextFormat = format;
        invalidate();
    }

    /**
     * Sets the error description format for an "error" value. Must contain a formatting argument "%s" for the "togo" value.
     * @param format
     */
    public void setErrorDescriptionFormat(String format) {
        mErrorDescriptionTextFormat = format;
        updateUI();
    }

    /**
     * Sets the "to go" title and description text directly on this progress view.
     * @param togoTitle
     * @param togoDescription
     */
    public void setToGoText(String togoTitle, String togoDescription) {
        mTogoTitle.setText(togoTitle);
        mTogoDescription.setText(togoDescription);
    }

    /**
     * Sets the listener to notify when the progress container of this module view is pressed.
     * @param listener
     */
    public void setListener(MTHealthDataDashboardModuleListener listener)
    {
        mListener = listener;
    }

    /**
     * Sets the duration that you want animations to take from within this view.
     * @param duration
     */
    public void setAnimationDuration(long duration)
    {
        // Keeps the success flag on screen for four times the animation duration.
        mAnimationDuration = duration;
        mFlagShownDuration = mAnimationDuration * 4;
    }

    private boolean mAnimate = true;

    protected boolean getAnimated()
    {
        return mAnimate && mViewAttached;
    }

    public interface MTHealthDataDashboardModuleListener {
        public void onAddPressed();
    }

}
