/*
 * Chooses between the V1 and V2 module endpoint and builder from a stored boolean preference, and
 * uses V2 when the preference is unset. getModuleAccessor reads the preference on every call, so a
 * toggle takes effect on the next call.
 */
package org.renbenex.medtracker.model.modules.factory;

import org.renbenex.medtracker.model.modules.builder.ModuleBuilderV1;
import org.renbenex.medtracker.model.modules.builder.ModuleBuilderV2;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.Values;

public class ModuleFactory {
	
	// attribute name for toggling v2 modules and default
	protected static final String USE_V2_KEY = "use_v2_modules";
	protected static final boolean USE_V2_DEFAULT = true;
	
	public static boolean shouldUseV2() {
		return MTPreferenceUtil.getBooleanForKey(USE_V2_KEY, USE_V2_DEFAULT);
	}
	
	public static void toggleUseV2() {
		// Reading through shouldUseV2 means an unset preference counts as true, so the first
		// toggle stores false.
		boolean currentValue = shouldUseV2();
		// The value comes first and the key second in this setter.
		MTPreferenceUtil.setBooleanForKey(!currentValue, USE_V2_KEY);
	}

	/**
	 * Returns a valid ModuleAccessor based on the preference to use
	 * v1 or v2 modules.
	 */
	public static ModuleAccessor getModuleAccessor() {
		// Every call builds a new accessor and builder; nothing is cached between calls.
		return shouldUseV2() ? getModuleAccessorV2() : getModuleAccessorV1();
	}
	
	/**
	 * Configures a ModuleAccessor for modules v1.
	 */
	protected static ModuleAccessor getModuleAccessorV1() {
		return new ModuleAccessor(Values.getMenuEndpoint(), new ModuleBuilderV1());
	}
	
	/**
	 * Configures a ModuleAccessor for modules v2.
	 */
	protected static ModuleAccessor getModuleAccessorV2() {
		return new ModuleAccessor(Values.getMenuEndpointV2(), new ModuleBuilderV2());
	}
	
}
