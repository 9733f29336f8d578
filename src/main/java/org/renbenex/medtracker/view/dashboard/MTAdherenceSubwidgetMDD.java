/*
 * A card for the diet diary companion app with three states: not installed, installed without
 * data, and installed with logged meals or exercise. Installation is checked once at construction.
 * If the app is installed, all-time health data for Meal and exercise fields is queried. A
 * non-empty result sets haveMDDData and refreshes the texts. Tapping passes the app's package name
 * to MTNavigation.navigateApp.
 */
package org.renbenex.medtracker.view.dashboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTAdherenceSubwidgetMDD extends MTAdherenceSubwidget {
	
	public MTAdherenceSubwidgetMDD(Context context) {
		super(context);
		init(context);
	}
	
	public MTAdherenceSubwidgetMDD(Context context,AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
	
	protected String mAppPackage;
	private Boolean haveMDDInstalled;
	private Boolean haveMDDData;
	
	private void init(Context context){
		setIconSVG(R.raw.icn_mdd);
		setLinkText(MTValues.getString(R.string.Android_Category_GET_THE_APP));
		setTitleText(MTValues.getString(R.string.Android_Category_Achieve_meal_goals_with_My_Diet_Diary));
		mAppPackage = MTValues.getMDDPackageName();
		this.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				mddSubWidgetOnClick(v);
				
			}
		});
		
		// Checked only here, so installing or removing the app later shows only on a newly built
		// card.
		haveMDDInstalled = MTAuthRouter.isPackageExisted(mAppPackage);
		haveMDDData = false;
		if (haveMDDInstalled){
				
			List<String> MDDDataFieldIds = new ArrayList<String>();
			// "Meal" plus every field key of the "Exercises" definition; any record between the
			// beginning and the end of time counts.
			MDDDataFieldIds.add("Meal");
			MDDDataFieldIds.addAll(MHDataDefManager.getInstance().getFieldKeys("Exercises"));
			final MTAdherenceSubwidgetMDD mdd = this;
			MTQuery.getAllHealthData(MDDDataFieldIds, MTDateUtil.getBeginningOfTime(), MTDateUtil.getEndOfTime(), new MTQuery.MTHealthDataListListener() {
				
				@Override
				public void onHealtHData(final List<MTHealthData> hds, final boolean new_data) {
					// An empty result keeps the installed-without-data title.
					if(hds.size() > 0) {
						haveMDDData = true;
						mdd.updateWidgetTexts();
					}
	 				
				}
			});
			
			
			
		}
		// Shows the install state at once; the data title follows when the query answers.
		updateWidgetTexts();
		
	}
	
	public void mddSubWidgetOnClick(View v){
			final Activity hostActivity = (Activity) getContext();
		    
			MTNavigation.navigateApp(hostActivity, MTValues.getMDDPackageName());
			
	}
	
	public void updateWidgetTexts(){
		// Installed means the LOG YOUR MEALS link, with a title chosen by haveMDDData; otherwise
		// the get-the-app prompt.
		if(haveMDDInstalled){
			
			setLinkText(MTValues.getString(R.string.Android_Category_LOG_YOUR_MEALS));
			if(haveMDDData){
				setTitleText(MTValues.getString(R.string.Android_Category_Youre_on_your_way_Keep_tracking));
			} else {
				setTitleText(MTValues.getString(R.string.Android_Category_Lets_do_this_Track_your_food_amp_exercise));
			}
			
		} else {
			
			setTitleText(MTValues.getString(R.string.Android_Category_Achieve_meal_goals_with_My_Diet_Diary));
			setLinkText(MTValues.getString(R.string.Android_Category_GET_THE_APP));
			
		}
		
	}
	
}
