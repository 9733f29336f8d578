/*
 * Base banner for survey prompts that stay up until dismissed, since shouldAutoDismiss returns
 * false. When the banner is attached it puts a touch listener on the popup's root view. A down
 * event records the start point, an upward move beyond the touch slop starts a drag, and later
 * moves go to onPull. onPull hides the banner once the finger is 20 pixels above where the drag
 * began. Dismissal sends an analytics event keyed by the prompt's survey id and marks the prompt
 * dismissed, so setSurveyPrompt must be called before any drag can finish.
 */
package org.renbenex.medtracker.view.survey;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.survey.MTSurveyPrompt;
import org.renbenex.medtracker.view.MTBannerLayout;

/**
 This class is the base class for Survey Prompt Views.
 A pull-up gesture on the banner dismisses the survey prompt.
 **/

public abstract class MTSurveyPromptView extends MTBannerLayout{
	private static final long DEFAULT_DURATION = 1800;
	/**
	 * -1 means no override, so getDuration falls back to DEFAULT_DURATION of 1800.
	 */
	private long OVERWRITEDURATION = -1;
	/**
	 * The two-argument constructor passes 90, so this value only changes when the three-argument
	 * constructor is used.
	 */
	private int OVERWRITEHEIGHT = 90;
	private boolean mHandlingTouchEventFromDown; 
	private float mInitialMotionX;
    private float mInitialMotionY;
    private float mPullBeginY;
    private boolean mIsBeingDragged;
    private View mViewBeingDragged;
    private float mLastMotionY;
    
    private MTSurveyPrompt surveyPrompt;
    private String analytic_key;
    private String analytic_value;

	public MTSurveyPromptView(Context context, int layoutId, int height) {
		super(context, layoutId, null);
		OVERWRITEHEIGHT = height;
	}
	
	public MTSurveyPromptView(Context context, int layoutId) {
		this(context,layoutId,90);
	}
	

	/**
	 * Installs the drag recognizer each time the banner is attached, after the base class has done
	 * its own attach work.
	 */
	protected void attachedToWindow(){
		super.attachedToWindow();
		setUpPullDownRecognizer();
	}
	
	public void setDuration(long duration){
		OVERWRITEDURATION = duration;
		
	}
	
	protected long getDuration(){
		return OVERWRITEDURATION == -1 ?  DEFAULT_DURATION: OVERWRITEDURATION;
	}
	
    protected int getBannerHeight(){
    	return OVERWRITEHEIGHT;
    }
    
    protected boolean shouldAutoDismiss(){
    	return false;
    }
    
    public void setSurveyPrompt(MTSurveyPrompt surveyPrompt){
    	this.surveyPrompt = surveyPrompt;
    	// The key is the survey id plus a fixed suffix, and the value is always "dismissed",
    	// because the pull-up is the only action reported here.
    	analytic_key = surveyPrompt.getSurveyId() + "_banner_action";
    	analytic_value = "dismissed";
    }
    
    private void setUpPullDownRecognizer(){
    	final int mTouchSlop;
    	mTouchSlop = ViewConfiguration.get(
    			MTApp.getCurrentActivity()).getScaledTouchSlop();
    	mPopupLayout.getRootView().setOnTouchListener(new View.OnTouchListener() {
	          // Decides whether a gesture becomes a drag and returns true only after one starts.
	          // With a slop of 8: a move 10 down and 2 sideways gives yDiff 10, which is greater
	          // than both 2 and 8, so the gesture resets. A move 10 up gives yDiff -10, which is
	          // less than -8, so the drag starts at that y.
	          private boolean onInterceptTouchEvent(MotionEvent event){
	        	  final float x = event.getX();
	              final float y = event.getY();
	              
	              switch (event.getAction()) {
	              case MotionEvent.ACTION_DOWN:
	                  mInitialMotionX = x;
	                  mInitialMotionY = y;
	                  break;
	              case MotionEvent.ACTION_UP:
	            	  resetTouch();
	                  break;
	              case MotionEvent.ACTION_MOVE:
	                  // After resetTouch, mInitialMotionY is -1, so later moves in the same
	                  // gesture cannot start a drag until a new down event.
	                  if (!mIsBeingDragged && mInitialMotionY > 0) {
	                      final float yDiff = y - mInitialMotionY;
	                      final float xDiff = x - mInitialMotionX;
	                      if (yDiff > xDiff && yDiff > mTouchSlop) {
	                    	  resetTouch();			    	      
	                      } else if (yDiff < -mTouchSlop) {    
	                    	  mIsBeingDragged = true;
	        				  onPullStarted(y);
	                      } 
	                  }
	                  break;
	              }
	        	  return mIsBeingDragged;
	          }
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the intercept path can return true; moves and the up event during a drag
				// return false.
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHandlingTouchEventFromDown = true;
				}
				// Until a drag starts, every event goes through the intercept check; once
				// mIsBeingDragged is set, the following events take the drag branch below.
				if (mHandlingTouchEventFromDown && !mIsBeingDragged) {
					handled = onInterceptTouchEvent(event);
				} else {
					switch (event.getAction()) {

					case MotionEvent.ACTION_UP:
						checkScrollForRefresh(mViewBeingDragged);
						if (mIsBeingDragged) {
							onPullEnded();
						}
						resetTouch();
						break;

					case MotionEvent.ACTION_MOVE:
						final float y = event.getY();
						if (mIsBeingDragged && y != mLastMotionY) {
							final float yDx = y - mLastMotionY;
							// A jump upward of more than the slop since the last recorded y ends
							// the pull without dismissing. Any other move goes to onPull, and only
							// upward moves advance mLastMotionY.
							if(yDx < -mTouchSlop){
								onPullEnded();
								resetTouch();
							} else {
								onPull(mViewBeingDragged,y);
								if(yDx < 0){
									mLastMotionY = y;
								}
							}
							
						}
						break;
					}
				}
				
				return handled;
			}

		});
    }
    
    /**
     * -1 is the value the move checks treat as no gesture in progress.
     */
    void resetTouch(){
    	mIsBeingDragged = false;
		mPullBeginY = -1;
		mLastMotionY = -1;
		mInitialMotionY = -1;
    }
    
    void onPullStarted(float y) {
    	MTDebug.log("*** On PullStarted ***");
    	mPullBeginY = y;
    }

    /**
     * Compares how far the finger has risen since the drag began with the 20 needed. With
     * mPullBeginY at 300, y of 285 gives 15 and only logs, while y of 275 gives 25 and dismisses.
     */
    void onPull(View view,float y) {
        float pxScrollForRefresh = getScrollNeededForRefresh(view);
        float scrollLength = (mPullBeginY - y);
        if (scrollLength < pxScrollForRefresh) {
        	MTDebug.log("*** Not pull enough yet to go to save mode***");
        } else {
        	MTDebug.log("*** Dismissing the survey now ***");
            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent(analytic_key,analytic_value));
            MTInternalEventManager.getInstance().sendInternalEvent(
                    MTInternalEventManager.EVENT_NAME.GA_SURVEY_PROMPT,
                    eventData);
            // Marks the prompt dismissed before hiding, then resets so further moves in the same
            // gesture cannot start a second dismissal.
            surveyPrompt.markDismissed();
        	hide(BANNER_TYPE.FROM_TOP);
        	resetTouch();
        }
    }	
    
    void onPullEnded(){
    	MTDebug.log("*** OnPullEnded ***");
    }
   
    private boolean checkScrollForRefresh(View view){
    	return (mIsBeingDragged && view != null) && ((mLastMotionY - mPullBeginY)
                >= getScrollNeededForRefresh(view));
    }
    /**
     * Always 20, whatever view is passed in.
     */
    private float getScrollNeededForRefresh(View view) {
    	MTDebug.log("Determine if we have scrolled enough");
        return 20;
    }

}
