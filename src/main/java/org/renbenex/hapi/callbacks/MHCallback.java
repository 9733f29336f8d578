package org.renbenex.hapi.callbacks;

/**
 * Reports completion only; no result is passed back.
 */
public interface MHCallback{
	/**
	 * Called when an outstanding Request initiated by the Hapi 
	 * tasks is complete.
	 */
	public void done();
}
