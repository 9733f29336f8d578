/*
 * Stores on/off switches in boolean preferences named "module_filter_" plus a key: fixed keys for
 * three products and "tracker_" plus the module's "key" parameter for trackers. Unset switches
 * read as false. Writes happen under a lock and discard the cached list of disabled product keys,
 * so the next getDisallowedPrefixes rebuilds it from the current preferences. isAllowedModule
 * returns true for every module, whatever the switches say.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.model.modules.MTModule;

public class ModuleFilter {
	
	private static final Object module_filter_mutex = new Object();
	
	private static List<String> disallowed_prefixes = null;
	
	private static final String tracker_prefix = "tracker_";
	
	private static final String prefix = "module_filter_";
	
	private static final String mdd = "mdd";
	private static final String mc = "mc";
	private static final String ie = "ie";
	
	public static boolean isAllowedModule(MTModule module) {
		return true;
	}
	
	public static void setMDD(boolean isOn) {
		setOn(mdd, isOn);
	}
	
	public static boolean getMDD() {
		return getOn(mdd);
	}
	
	public static void setMC(boolean isOn) {
		setOn(mc, isOn);
	}
	
	public static boolean getMC() {
		return getOn(mc);
	}
	
	public static void setIE(boolean isOn) {
		setOn(ie, isOn);
	}
	
	public static boolean getIE() {
		return getOn(ie);
	}
	
	private static List<String> getDisallowedPrefixes() {
		// Built lazily under the same lock that setOn uses, so it cannot be built while a switch
		// is being written; while no switch changes, the same list object is returned each time.
		synchronized (module_filter_mutex) {
			if (disallowed_prefixes == null) {
				disallowed_prefixes = new ArrayList<String>();
				
				if (!getMDD()) {
					disallowed_prefixes.add(mdd);
				}
				
				if (!getMC()) {
					disallowed_prefixes.add(mc);
				}
				
				if (!getIE()) {
					disallowed_prefixes.add(ie);
				}
			}
		}
		
		return disallowed_prefixes;
	}
	
	public static void setTracker(MTModule tracker_module, boolean isOn) {
		String key = tracker_module.getParameters().optString("key");
		
		// A tracker whose parameter "key" is "steps" is stored under
		// "module_filter_tracker_steps".
		setOn(tracker_prefix + key, isOn);
	}
	
	public static boolean getTracker(MTModule tracker_module) {
		String key = tracker_module.getParameters().optString("key");
		
		return getOn(tracker_prefix + key);
	}
	
	private static void setOn(String key, boolean isOn) {
		synchronized (module_filter_mutex) {
			MTPreferenceUtil.setBooleanForKey(isOn, prefix + key);
			// Clearing the cache here makes a changed switch show up in the next
			// getDisallowedPrefixes call.
			disallowed_prefixes = null;
		}
	}
	
	private static boolean getOn(String key) {
		return MTPreferenceUtil.getBooleanForKey(prefix + key, false);
	}
}
