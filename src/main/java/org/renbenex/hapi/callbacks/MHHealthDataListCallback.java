package org.renbenex.hapi.callbacks;

import java.util.List;

import org.renbenex.hapi.hd.MHHealthData;

/**
 * List form of MHHealthDataCallback, for requests returning several records.
 */
public interface MHHealthDataListCallback{
	/**
	 * Called when the response for the request to retrieve health data 
	 * comes back.
	 * @param healthDataList health data objects
	 */
	public void done(List<MHHealthData>healthDataList);

}
