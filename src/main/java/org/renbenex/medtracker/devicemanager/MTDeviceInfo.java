/*
 * Plain holder for one device entry parsed from the device list.
 */
package org.renbenex.medtracker.devicemanager;

public class MTDeviceInfo {

	public boolean disabled;

	public String sourceId;
	
	public String externalId;

	public String sourceType;


}
