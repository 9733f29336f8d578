/*
 * Keeps one static table from string keys to view builders and produces views from it. A key is
 * registered either with a custom builder or with a View class. A class is wrapped in a builder
 * that reuses a matching convertView or constructs the class by reflection. Because the table and
 * the register methods are static, every instance and subclass reads and writes the same entries,
 * and a later registration under a key replaces the earlier one.
 */
package org.renbenex.medtracker.factory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.debug.MTDebug;

public class MTViewFactory {
	public static interface MTViewFactoryViewBuilder{
		public View constructView(View convertView, Activity context);
	}

	/**
	 * Static, so all instances see the same entries.
	 */
	private static Map<String,MTViewFactoryViewBuilder> mViewBuilderMappings = new HashMap<String,MTViewFactoryViewBuilder>();
	
	/**
	 * Captures key and clazz in the builder; the class is not checked until a view is requested.
	 */
	public static void registerViewTypeForKey(final String key, final Class<? extends View> clazz){
		registerViewBuilderForKey(key, new MTViewFactoryViewBuilder(){
			@Override
			public View constructView(View convertView, Activity context) {
				return getViewForKey_viaType(key, convertView, context, clazz);
			}});
	}

	public static void unRegisterViewForKey(final String key) {
		if (mViewBuilderMappings.containsKey(key)) {
			mViewBuilderMappings.remove(key);
		}
	}
	
	public static void registerViewBuilderForKey(final String key, final MTViewFactoryViewBuilder builder){
		mViewBuilderMappings.put(key, builder);
	}
	
	public View getViewForKey(final String key, View convertView, final Activity activity) {
		View view = getViewForKey_viaBuilder(key, convertView, activity);
		
		return view;
		
    }
    
    public static View getViewForKey_viaType(final String key, View convertView, final Activity activity, final Class<? extends View> clazz) {
        try {
            Constructor<? extends View> constructor;
            if(clazz != null) {
            	MTDebug.log("Key: " + key);
                MTDebug.log("Returned class: " + clazz);
                // Reuses convertView only when its class is exactly clazz; an instance of a
                // subclass of clazz, or of an unrelated widget class, leads to a new instance.
                if (convertView != null && convertView.getClass().isAssignableFrom(clazz) && convertView.getClass() == clazz) {
                    MTDebug.log("Using Existing: " +convertView.getClass());
                } else {
                    MTDebug.log("Constructing");
                    // Needs a public constructor taking a single Context; the activity is passed
                    // as that argument.
                    constructor = clazz.getConstructor(Context.class);
                    convertView = constructor.newInstance(activity);
                }
                return convertView;
            }
        }catch(NoSuchMethodException e) {
            MTDebug.notifyHandledException("getViewForKey_viaType", e);
        } catch (InstantiationException e) {
            MTDebug.notifyHandledException("getViewForKey_viaType", e);
        } catch (IllegalAccessException e) {
            MTDebug.notifyHandledException("getViewForKey_viaType", e);
        } catch (IllegalArgumentException e) {
            MTDebug.notifyHandledException("getViewForKey_viaType", e);
        } catch (InvocationTargetException e) {
            MTDebug.notifyHandledException("getViewForKey_viaType", e);
        }
        // Reached when clazz is null or reflection fails; the failures are reported through
        // MTDebug and not rethrown.
        return null;
    }
    
    
    private View getViewForKey_viaBuilder(final String key, View convertView, final Activity context) {
    	MTViewFactoryViewBuilder builder = mViewBuilderMappings.get(key);
    	
    	// An unregistered key gives null.
    	return builder!=null?builder.constructView(convertView, context):null;
    }
    
	public boolean viewTypeRegisteredForKey(final String key) {
		return mViewBuilderMappings.containsKey(key);
	}
	
	/**
	 * Keeps the input order and any duplicates, and drops keys that have no builder.
	 */
	public List<String> getFilteredListBasedOnAvailableViews(final List<String> keys) {
		
		List<String> availableKeys = new ArrayList<String>();
		
		for(String key : keys) {
			if(viewTypeRegisteredForKey(key))
				availableKeys.add(key);
		}
		return availableKeys;
	}
}
