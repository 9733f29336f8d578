/*
 * Hosts at most two children: an optional background (the first) and a foreground (the last).
 * After inflation the foreground is wrapped in an MTObservableScrollView unless it is already an
 * MTObservableScrollingView, and that scroll view reports scroll changes back here, which redraws.
 * Each measure pass sizes the background to the full width and to a height partway between the
 * viewport and the content, and stores the ratio mScrollDiff for parallax. onLayout records the
 * bounds it was given.
 */
package org.renbenex.medtracker.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.view.parallax.MTObservableScrollView;
import org.renbenex.medtracker.view.parallax.MTObservableScrollingView;
import org.renbenex.medtracker.view.parallax.MTScrollCallbacks;

public class MTScrollLayout extends RelativeLayout implements MTScrollCallbacks{

	public MTScrollLayout(Context context) {
		super(context);
	}

	public MTScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}
	public MTScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Background view calculations
	protected View			mBackground;
	private int 			mBackgroundBottom;
	private int 			mBackgroundRight;
	private MTObservableScrollingView	mScrollView;
	private int 			mScrollContentHeight 	= 0;
	private int 			mScrollViewHeight		= 0;
	/**
	 * The part of the content overflow that the background spans: (background height − viewport) /
	 * (content − viewport). With a 1000 px viewport, 2000 px content and a 1000 px page, the
	 * background is 1300 and the ratio is 300/1000 = 0.3. With a 1500 px page the background grows
	 * to 1500, giving 0.5.
	 */
	protected float 			mScrollDiff 			= 0;
	
	private int 			left;
	private int 			top;
	private int 			right;
	private int 			bottom;

	//Consistency values
	int heightMeasureSpec;
	int widthMeasureSpec;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		this.widthMeasureSpec 	= widthMeasureSpec;
		this.heightMeasureSpec 	= heightMeasureSpec;
		
		// Runs after super.onMeasure so the scroll view and its content already have measured
		// heights.
		calculateScrollDifference();
	}

	private void calculateScrollDifference() {
		
		if (mScrollView != null) {		
			// Content height is that of the first child of the scroll group, or 0 when it is
			// empty.
			mScrollContentHeight 	= mScrollView.getViewGroup().getChildCount() > 0 ? mScrollView.getViewGroup().getChildAt(0).getMeasuredHeight() : 0;
			mScrollViewHeight   	= mScrollView.getViewGroup().getMeasuredHeight();
		}
		
		// Content shorter than the viewport makes the 30% term negative. The page-height floor
		// then restores a full-height background.
		if(mBackground != null ){		
			// Make bg cover more than it needs to (paralax); 
			int bgHeight = (int) (mScrollViewHeight + (0.3 * (mScrollContentHeight - mScrollViewHeight) )); 
			
			// Make sure that the bg is at least covering the page
			bgHeight = Math.max(bgHeight, MeasureSpec.getSize(heightMeasureSpec));
			
			// Remeasures the background with exact sizes, replacing what super.onMeasure gave it.
			measureChild(mBackground, 
					MeasureSpec.makeMeasureSpec( MeasureSpec.getSize(widthMeasureSpec) 	, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec( bgHeight, MeasureSpec.EXACTLY) ); 
			
			// Edges are offsets from this view's own left and top within its parent.
			mBackgroundRight  	= getLeft() + mBackground.getMeasuredWidth();
			mBackgroundBottom 	= getTop()  + mBackground.getMeasuredHeight();
			
			mScrollDiff     	= (mBackground.getMeasuredHeight() - mScrollViewHeight) / (float)(mScrollContentHeight - mScrollViewHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		this.left = left;
		this.top  = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	// ####################################################
	// ###  Scroll 
	// ####################################################
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// More than two children fails at once, before any wrapping.
		if (getChildCount() > 2) {
			throw new IllegalStateException("ParallaxScrollView can host only two direct children");
		}
		
		organiseViews();
	}

	private void organiseViews() {
		
		if (getChildCount() > 0) {

			// A single child is the foreground, and no background is used.
			if (getChildCount() == 1){
				View forground = getChildAt(0);				

				organiseBackgroundView(null);				
				organiseForgroundView(forground);

			} else if (getChildCount() == 2){

				View background = getChildAt(0);
				View foreground = getChildAt(1);

				organiseBackgroundView(background);				
				organiseForgroundView(foreground);
			}
			else {
				throw new IllegalStateException("ParallaxScrollView can host only two direct children");	
			}
		}
	}

	private void organiseBackgroundView(View background) {
		mBackground = background;
	}


	private void organiseForgroundView(View forground) {
		
		// Read before the foreground is removed, so this is the foreground's own index. With two
		// children it is 1; once the foreground is removed, adding at 1 puts the wrapper last, on
		// top of the background.
		int insertPos	= getChildCount()-1;
		// Captured before removal so the wrapper can take the same layout parameters afterwards.
		ViewGroup.LayoutParams forgroundParams = forground.getLayoutParams();

		// An observable view is kept in place and not wrapped.
		if( forground instanceof MTObservableScrollingView )
		{			
			mScrollView = (MTObservableScrollingView) forground;
			MTDebug.log("Already Attached");
		}
		else if( (forground instanceof ViewGroup) && !(forground instanceof ScrollView)  ) // if its another viewgroup and not a built in scrollview									
		{		
			// Any other ViewGroup except a ScrollView is moved whole into a new wrapper.
			mScrollView = new MTObservableScrollView(getContext(), null);
			removeView(forground); 											
			mScrollView.getViewGroup().addView(forground);
			addView(mScrollView.getViewGroup(), insertPos);						
		}
		else if( forground instanceof android.widget.ScrollView) // If its a built in scroll view
		{
			// A built-in ScrollView is replaced; only its first child, if any, goes into the
			// wrapper, so an empty ScrollView leaves an empty wrapper.
			View child = null;
			if( ((ScrollView) forground).getChildCount() > 0 ) child = ((ScrollView) forground).getChildAt(0); 

			mScrollView = new MTObservableScrollView(getContext(), null);
			removeView(forground); 		
			if(child != null) mScrollView.getViewGroup().addView(child);

			addView(mScrollView.getViewGroup(), insertPos);
		}
		else if( forground instanceof View ) // otherwise you have just a view, so lets wrap it in a scroll view
		{
			// Every view falls into one of these branches, so mScrollView is always set by this
			// method.
			mScrollView = new MTObservableScrollView(getContext(), null);
			removeView(forground); 												// Remove the forground
			mScrollView.getViewGroup().addView(forground);						// Add the forground to the scroll screen
			addView(mScrollView.getViewGroup(), insertPos);						// Add our 'scrollview' layout to the view at last position
		}

		if(mScrollView != null){
			
			// The wrapper takes over the foreground's RelativeLayout rules and sizes.
			mScrollView.getViewGroup().setLayoutParams(forgroundParams);
			mScrollView.setCallbacks(this);
		}
	}
	
	// #############################################
	// ###   Scroll callbacks
	// #############################################
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		MTDebug.log("hi");
		
		// Redraws on every scroll so drawing reflects the current scroll offset.
		invalidate();
	}
}
