package org.renbenex.hapi.callbacks;

import org.renbenex.hapi.hd.MHHealthData;

/**
 * Single-record form; MHHealthDataListCallback serves requests returning several.
 */
public interface MHHealthDataCallback{
	/**
	 * Called when the response for a request to retrieve health data 
	 * from the backend comes back.
	 * @param healthData health data with associated system and custom metrics 
	 */
	public void done(MHHealthData healthData);

}
