/*
 * Lazily created singleton whose constructor registers three adherence subwidget view classes
 * under the keys mdd, devices and generic. Registration goes through MTViewFactory's static map,
 * so these keys share one table with every other factory and replace any builder already stored
 * under the same key.
 */
package org.renbenex.medtracker.factory;

import org.renbenex.medtracker.view.dashboard.MTAdherenceSubwidget;
import org.renbenex.medtracker.view.dashboard.MTAdherenceSubwidgetDevices;
import org.renbenex.medtracker.view.dashboard.MTAdherenceSubwidgetMDD;

public class MAAdherenceSubwidgetsFactory extends MTViewFactory {
	
	private static MAAdherenceSubwidgetsFactory instance = null;
	private static final Object mutex = new Object();
	
	public static MAAdherenceSubwidgetsFactory getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new MAAdherenceSubwidgetsFactory();
			}
		}
		return instance;
	}

	private MAAdherenceSubwidgetsFactory() {
		registerViewTypeForKey("mdd", MTAdherenceSubwidgetMDD.class);
		registerViewTypeForKey("devices", MTAdherenceSubwidgetDevices.class);
		registerViewTypeForKey("generic", MTAdherenceSubwidget.class);
	}
	
}
