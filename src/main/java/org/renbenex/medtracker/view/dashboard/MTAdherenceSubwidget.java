/*
 * A dashboard card with an icon, a title and a link line, which subclasses fill in through the
 * three setters. The views are looked up once at construction. updateLayoutForWideSubwidget turns
 * the card into a wider horizontal layout when it spans more than half the screen. It does this by
 * rewriting the layout params of the container, icon, title and link with tablet or phone sizes.
 * Sizes are the constants below times scaledDensity, so they also grow with the user's font scale.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.brand.MTBrandTextView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTAdherenceSubwidget extends MTRelativeLayout {
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.subwidget_adherence;
	}
	
	public MTAdherenceSubwidget(Context context) {
		super(context);
		init(context);
	}
	
	public MTAdherenceSubwidget(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
	
	protected MTSVGImageView mImageView;
	protected TextView mTitleTextView;
	protected MTBrandTextView mLinkTextView;
	
	/**
	 * Runs from the base constructors, before any subclass's own private init, so subclasses can
	 * rely on these fields being set.
	 */
	private void init(Context context){
		
		mImageView = (MTSVGImageView)findViewById(R.id.adherence_subwidget_image);
		mTitleTextView = (TextView)findViewById(R.id.adherence_subwidget_title);
		mLinkTextView = (MTBrandTextView)findViewById(R.id.adherence_subwidget_link);
		
	}
	
	public void setIconSVG(int svg_key){
		mImageView.setSVG(svg_key);
	}
	
	public void setTitleText(String title){
		mTitleTextView.setText(title);
	}
	
	public void setLinkText(String link_text){
		mLinkTextView.setText(link_text);
	}
	
	/**
	 * Needs layout params already set on this view, since it reads their width. It does nothing
	 * when that width is at most half the screen: on a 1080px screen, 1032px passes and 516px does
	 * not.
	 */
	public void updateLayoutForWideSubwidget(final Context context){
		
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	     wm.getDefaultDisplay().getMetrics(displayMetrics);
 
	    if(getLayoutParams().width > (displayMetrics.widthPixels/2)){
	    	
			FrameLayout adherence_container = (FrameLayout)findViewById(R.id.subwidget_adherence_container);
	    	FrameLayout.LayoutParams layout_params = (FrameLayout.LayoutParams) adherence_container.getLayoutParams();
			
			// Tablets also zero the side margins; phones keep theirs. Height example: 120×3 =
			// 360px on a phone at scaledDensity 3.
			if (MTValues.getIsTablet()){
			
				layout_params.height = (int) (TABLET_ADHERENCE_CONTAINER_HEIGHT*displayMetrics.scaledDensity);
				layout_params.leftMargin = 0;
				layout_params.rightMargin = 0;
				
			} else {
				
				layout_params.height = (int) (PHONE_ADHERENCE_CONTAINER_HEIGHT*displayMetrics.scaledDensity);
				
			}
			
			adherence_container.setLayoutParams(layout_params);	    	
			
			
			// Each child's own params object is changed in place and then reapplied with
			// setLayoutParams. The casts require every child to sit in a FrameLayout.
			layout_params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
			
			// The icon moves to the left edge, vertically centred, 13×scaledDensity in from the
			// left on both device types.
			layout_params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			layout_params.topMargin = 0;
			layout_params.leftMargin =(int) (PHONE_ADHERENCE_IMAGE_MARGIN_LEFT*displayMetrics.scaledDensity);
			
			mImageView.setLayoutParams(layout_params);
			
			layout_params = (FrameLayout.LayoutParams)mTitleTextView.getLayoutParams();
			
			layout_params.gravity = Gravity.CENTER_VERTICAL;
			layout_params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			
			
			if(MTValues.getIsTablet()){
				// The title starts to the right of the icon, 145×scaledDensity on tablets and
				// 100×scaledDensity on phones.
				layout_params.leftMargin = (int) (TABLET_ADHERENCE_TITLE_MARGIN_LEFT*displayMetrics.scaledDensity);
			} else {
				layout_params.leftMargin = (int) (PHONE_ADHERENCE_TITLE_MARGIN_LEFT*displayMetrics.scaledDensity);
			}
			
			layout_params.topMargin = 0;
			layout_params.bottomMargin = (int) (PHONE_ADHERENCE_TITLE_BOTTOM_MARGIN*displayMetrics.scaledDensity);
			
			mTitleTextView.setLayoutParams(layout_params);
			if(MTValues.getIsTablet()){
				// The one-argument setTextSize takes scaled pixels, so these sizes are in sp.
				mTitleTextView.setTextSize(TABLET_ADHERENCE_TITLE_TEXT_SIZE);
			} else {
				mTitleTextView.setTextSize(PHONE_ADHERENCE_TITLE_TEXT_SIZE);
			}
			mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
			
			layout_params = (FrameLayout.LayoutParams)mLinkTextView.getLayoutParams();
			
			// The link sits at the bottom, aligned with the title; on phones its top margin is
			// left unchanged.
			layout_params.gravity = Gravity.BOTTOM;
			layout_params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			
			if(MTValues.getIsTablet()){
				layout_params.leftMargin = (int) (TABLET_ADHERENCE_TITLE_MARGIN_LEFT*displayMetrics.scaledDensity);
				layout_params.topMargin = 0;
				layout_params.bottomMargin = (int) (TABLET_ADHERENCE_LINK_BOTTOM_MARGIN*displayMetrics.scaledDensity);
			} else {
				layout_params.leftMargin = (int) (PHONE_ADHERENCE_TITLE_MARGIN_LEFT*displayMetrics.scaledDensity);
				layout_params.bottomMargin = (int) (PHONE_ADHERENCE_LINK_BOTTOM_MARGIN*displayMetrics.scaledDensity);
			}
			
			mLinkTextView.setLayoutParams(layout_params);
			if(MTValues.getIsTablet()){
				mLinkTextView.setTextSize(TABLET_ADHERENCE_LINK_TEXT_SIZE);
			} else {
				mLinkTextView.setTextSize(PHONE_ADHERENCE_LINK_TEXT_SIZE);
			}
			

	    }

	}
	
	static final private int TABLET_ADHERENCE_CONTAINER_HEIGHT 			= 150;
	static final private int PHONE_ADHERENCE_CONTAINER_HEIGHT 			= 120;
	static final private int TABLET_ADHERENCE_TITLE_MARGIN_LEFT 		= 145;
	static final private int PHONE_ADHERENCE_TITLE_MARGIN_LEFT 			= 100;
	static final private int PHONE_ADHERENCE_IMAGE_MARGIN_LEFT			= 13;
	static final private int TABLET_ADHERENCE_TITLE_TEXT_SIZE 			= 28;
	static final private int PHONE_ADHERENCE_TITLE_TEXT_SIZE			= 20;
	static final private int PHONE_ADHERENCE_TITLE_BOTTOM_MARGIN		= 12;
	static final private int TABLET_ADHERENCE_LINK_BOTTOM_MARGIN 		= 30;
	static final private int PHONE_ADHERENCE_LINK_BOTTOM_MARGIN 		= 30;
	static final private int TABLET_ADHERENCE_LINK_TEXT_SIZE 			= 20;
	static final private int PHONE_ADHERENCE_LINK_TEXT_SIZE 			= 14;
	
}
