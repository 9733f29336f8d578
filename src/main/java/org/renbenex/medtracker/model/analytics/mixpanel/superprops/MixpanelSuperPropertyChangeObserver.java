package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * MixpanelSuperProperty implements this itself. A null value makes the property drop out of the
 * mapped representation.
 */
public interface MixpanelSuperPropertyChangeObserver {

	/**
	 * Called with the new value of an observed property.
	 * @param value
	 */
	public void mixpanelSuperPropertyDidUpdateValue(Object value);
	
}
