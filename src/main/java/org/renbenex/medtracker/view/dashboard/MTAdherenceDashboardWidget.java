/*
 * Builds a row of adherence subwidgets from a list of string keys. The factory creates one view
 * per key, and each view's width comes from the screen width. Callers set keys with
 * setAdherenceSubWidgetKeys and then call updateAdherenceSubwidgets. The key list is empty during
 * construction, so nothing is laid out then. With three or more keys the horizontal scroller is
 * also positioned, using a static flag shared by every instance.
 */
package org.renbenex.medtracker.view.dashboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.factory.MAAdherenceSubwidgetsFactory;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTAdherenceDashboardWidget extends MTRelativeLayout {
	/**
	 * Keys in display order; each becomes one subwidget.
	 */
	private List<String> sub_widget_keys = new ArrayList<String>();
	/**
	 * Static, so once the first instance clears it, every later instance scrolls to the start
	 * instead.
	 */
	static Boolean offsetFirstTime = true;
	
	public MTAdherenceDashboardWidget(Context context) {
		super(context);
		init(context);
	}
	
	public MTAdherenceDashboardWidget(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
	
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.widget_adherence_dashboard;
	}
	
	
	private void init(Context context){
		updateAdherenceSubwidgets(context);
		updateAdherenceSubwidgets(context);
	}
	
	/**
	 * Rebuilds the children from scratch on each call, since removeAllViews drops the previous
	 * subwidgets first.
	 */
	public void updateAdherenceSubwidgets(final Context context){
		
		if(sub_widget_keys.size() >= 1){			
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
		
			// Example at scaledDensity 3 on a 1080px phone: two keys give 1080/2 − 24 = 516px
			// each, one key gives 1080 − 48 = 1032px; a 1600px tablet at 2 first loses 256, then
			// two keys give 672 − 16 = 656px.
			int wp = (displayMetrics.widthPixels);

			if(MTValues.getIsTablet()) {
				wp -= 128*displayMetrics.scaledDensity;
			
				if(sub_widget_keys.size() < 2)
					wp -= (16*displayMetrics.scaledDensity);
	
				else {
					wp /= 2 ;
					wp -= (8*displayMetrics.scaledDensity);
				}
			
			} else {		
				
				if(sub_widget_keys.size() < 2)
					wp -= (16*displayMetrics.scaledDensity);
				else {
					wp /= 2 ;
					wp -= (8*displayMetrics.scaledDensity);
				}
			}
			
			LinearLayout adherence_content_layout = (LinearLayout)findViewById(R.id.kADHERENCE_CONTENT_LAYOUT);
	
			// getContext() must be an Activity or this cast throws.
			final Activity hostActivity = (Activity) getContext();
			adherence_content_layout.removeAllViews();
			
			for(int index = 0; index < sub_widget_keys.size(); ++index){
				String key  = sub_widget_keys.get(index);
				FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(wp,LayoutParams.MATCH_PARENT);
				// The factory result is cast, so every key must map to an MTAdherenceSubwidget.
				MTAdherenceSubwidget w = (MTAdherenceSubwidget)MAAdherenceSubwidgetsFactory.getInstance().getViewForKey(key,null,hostActivity);
				// Set before updateLayoutForWideSubwidget, which reads this width to decide
				// whether to switch layouts.
				w.setLayoutParams(layout_params);
				if(sub_widget_keys.size() < 2)
					if(w instanceof MTAdherenceSubwidget)
						w.updateLayoutForWideSubwidget(context);

				adherence_content_layout.addView(w);
				
			}
			

			if(sub_widget_keys.size() >= 3) {
				final HorizontalScrollView sv = (HorizontalScrollView)findViewById(R.id.adherence_scrollview);
				// A quarter of the screen less 4×scaledDensity, e.g. 1080/4 − 12 = 258px at 3.
				final int wp_final = ((displayMetrics.widthPixels)/(4+0))-((int)(4*displayMetrics.scaledDensity));
				// Offset the scroll position only the first time the widget is shown
				if(offsetFirstTime){
					
					// Posting defers the scroll until after this method has returned and the new
					// children are in the scroller.
					sv.post(new Runnable() {
			            @Override
			            public void run() {
			                sv.scrollTo(wp_final, 0);
			            }
			        });
	
					offsetFirstTime= false;
					
				} else {
					sv.post(new Runnable() {
			            @Override
			            public void run() {
			                sv.scrollTo(0, 0);
			            }
			        });
				}
				
				
			}
		}

	}

	/**
	 * Null empties the list; otherwise ids are appended, so earlier keys and repeats stay. Nothing
	 * redraws until updateAdherenceSubwidgets runs.
	 */
	public void setAdherenceSubWidgetKeys(List<String> ids){
		if (ids == null)
			sub_widget_keys.clear();
		else
			sub_widget_keys.addAll(ids);
	}

}
