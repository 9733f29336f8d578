/*
 * Lazily created singleton that turns a dashboard widget's type string into a view. The
 * constructor registers five view classes by key and three hand-built builders (mdd, ss, weight)
 * whose click listeners open another app or a data-entry screen. getViewForWidget looks up the
 * widget's type, falls back to a blank View, and binds the widget to views that accept one. The
 * builders live in MTViewFactory's static map, which every factory shares, so this mdd builder and
 * the mdd class registered by the adherence subwidget factory replace each other, depending on
 * which singleton is built last.
 */
package org.renbenex.medtracker.factory;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dashboard.MTCaloriesDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTLogMoreDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTStaticModuleDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTStepsDashboardProgressBar;
import org.renbenex.medtracker.view.dashboard.MTTipsDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTWidgetView;
import org.renbenex.medtracker.view.dashboard.welcome.MTWelcomeDashboardWidget;

public class MADashboardWidgetsFactory {

	private static final Object mutex = new Object();
	private static MADashboardWidgetsFactory instance = null;
	
	/**
	 * MTViewFactory keeps no per-instance state, so every registration and lookup through this
	 * field reaches the static map that all instances share.
	 */
	protected MTViewFactory mWidgetFactory = new MTViewFactory();
	
	/**
	 * The lock guards only creation; the first call runs the constructor and its registrations,
	 * and later calls return the same instance.
	 */
	public static MADashboardWidgetsFactory getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new MADashboardWidgetsFactory();
			}
		}
		return instance;
	}
	
    private MADashboardWidgetsFactory() {
    	registerViewsForKeys();
    }
    
    /**
     * MTViewFactory.registerViewTypeForKey is static, so this writes to the shared map even though
     * it is called through the field.
     */
    protected void registerViewTypeForKey(final String key, final Class<? extends View> viewType){
    	mWidgetFactory.registerViewTypeForKey(key, viewType);
    }
    
    /**
     * Type keys build views by reflection and may reuse a convertView of the same class; the three
     * builder keys below ignore convertView and build a fresh widget on every call.
     */
    protected void registerViewsForKeys() {
        registerViewTypeForKey("steps", MTStepsDashboardProgressBar.class);
        registerViewTypeForKey("calories", MTCaloriesDashboardWidget.class);
        registerViewTypeForKey("tips", MTTipsDashboardWidget.class);
        registerViewTypeForKey("static", MTStaticModuleDashboardWidget.class);
        registerViewTypeForKey("welcome", MTWelcomeDashboardWidget.class);

        // construct widget here;
        mWidgetFactory.registerViewBuilderForKey("mdd", new MTViewFactory.MTViewFactoryViewBuilder(){
			@Override
			public View constructView(View convertView, Activity context) {
				// The widget is built with the application context from MTApp; the activity passed
				// in is not used by this builder.
				return 
				new MTLogMoreDashboardWidget.Builder("Meal", MTValues.getString(R.string.MDDWidget_Meals), "icn_meals", MTValues.getString(R.string.MDDWidget_At_least_3_today)).
						setNoAppMsg(MTValues.getString(R.string.MDDWidget_Get_started_by_adding_a_meal_for_today)).
						setBottomTitle(MTValues.getString(R.string.MDDWidget_Carbs)).
						setFirstItem(true).
						setTopContainerOnclickListener(new View.OnClickListener() {
                            @Override
							public void onClick(View view) {
								// A fresh map is built on each click, carrying
								// deep_linking=meal_entry to the app named by getMDDPackageName.
								final HashMap<String,String> params = new HashMap<String,String>();
								params.put("deep_linking", "meal_entry");		
                                MTApp.getInstance();
                                MTNavigation.navigateApp(MTApp.getCurrentActivity(), 
										MTValues.getMDDPackageName(), params);
							}
						}).
						setBottomContainerOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
                                MTApp.getInstance();
                                // The bottom container opens the same app without parameters.
                                MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getMDDPackageName());
							}
							
						}).
						build(MTApp.getContext());
			}
        });
        mWidgetFactory.registerViewBuilderForKey("ss", new MTViewFactory.MTViewFactoryViewBuilder(){
			@Override
			public View constructView(View convertView, Activity context) {
				
				// Unlike the mdd builder, this map is created once per constructed widget and
				// shared by every click on its top container.
				final HashMap<String,String> params = new HashMap<String, String>();
				params.put("deep_linking", "blood_glucose_entry");
				return 
				new MTLogMoreDashboardWidget.Builder("Blood glucose", MTValues.getString(R.string.SugarSenseWidget_Blood_Sugar), "icn_bs", MTValues.getString(R.string.SugarSenseWidget_At_least_1_today)).
						setNoAppMsg(MTValues.getString(R.string.SugarSenseWidget_Get_started_by_adding_your_blood_sugar_for_today)).
						setFirstItem(false).
						setTopContainerOnclickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
                                MTApp.getInstance();
                                MTNavigation.navigateApp(MTApp.getCurrentActivity(), 
										MTValues.getSSPackageName(), params);
							}
						}).
						setBottomContainerOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
                                MTApp.getInstance();
                                MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getSSPackageName());
							}
							
						}).
						build(MTApp.getContext());
			}
        });
        mWidgetFactory.registerViewBuilderForKey("weight", new MTViewFactory.MTViewFactoryViewBuilder(){
			@Override
			public View constructView(View convertView, final Activity context) {
				
				return 
				new MTLogMoreDashboardWidget.Builder("Weight", MTValues.getString(R.string.WeightWidget_Weight), "icn_weight", MTValues.getString(R.string.WeightWidget_At_least_1_weekly)).
						setNoAppMsg(MTValues.getString(R.string.WeightWidget_Get_started_by_adding_your_weight_for_this_week)).
						setFirstItem(false).
						setTopContainerOnclickListener(new View.OnClickListener() {
                            @Override
							public void onClick(View view) {
								// Uses the activity passed to constructView, captured as final,
								// whereas the bottom container navigates from the current
								// activity.
								MTNavigation.editHealthData(context, "Weight", null, null, null);
							}
						}).
						setBottomContainerOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                MTApp.getInstance();
                                MTNavigation.navigateToWebDataEntry(MTApp.getCurrentActivity(), "Weight", null);
                            }
                            
                        }).
						build(MTApp.getContext());
			}
        });
    }
    
    public View getViewForWidget(MTWidget widget, View convertView, Activity context) {
    	
        // A null widget throws NullPointerException here.
        String key=widget.getType();
        // Resolves through the shared static map, so keys registered by any factory, such as
        // generic or devices, also yield views here.
        View view = mWidgetFactory.getViewForKey(key, convertView, context);

        // Unknown keys and failed reflective construction both yield null; a blank View stands in,
        // so this method never returns null.
        if(view == null) {
            MTDebug.log("View was null" );
            view = new View(context);
        }
        MTDebug.log("View: " + view);
        	
        MTDebug.log("Updating view with widget? " + (view instanceof MTWidgetView));
        // Only MTWidgetView instances get the widget bound; the blank fallback is returned
        // unbound.
        if(view instanceof MTWidgetView) {
            MTWidgetView widgetView= (MTWidgetView) view;
            widgetView.setWidget(widget);
        }

        return view;
    }

 
}
