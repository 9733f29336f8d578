package org.renbenex.iamexpecting.model;

/**
 * Interface to be implemented by all listeners observing the DB.
 * 
 */

public interface OnDataChangedListener {

	/**
	 * Callback to be called when data is changed in the DB.
	 */
	public void onDataChanged();
	
}
