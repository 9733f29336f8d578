/*
 * Holds one user device entry: catalogue id, user device id, manufacturer, subscription status and
 * disabled flag. The full constructor sets each field through its setter, while the no-arg
 * constructor leaves the defaults of 0, null and false. MTNativeDeviceManager skips disabled
 * entries when merging and matches the rest by id or manufacturer.
 */
package org.renbenex.medtracker.device;

public class MTNativeDeviceUserStatus {
	private int deviceID;
	private int userDeviceID;
	private String manufacturer;
	private String status;
	private boolean disabled;
	
	public MTNativeDeviceUserStatus() {
		
	}
	
	public MTNativeDeviceUserStatus(int deviceID, int userDeviceID,
			String manufacturer, String status, boolean disabled) {
		setDeviceID(deviceID);
		setUserDeviceID(userDeviceID);
		setManufacturer(manufacturer);
		setStatus(status);
		setDisabled(disabled);
	}
	
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	
	public void setUserDeviceID(int userDeviceID) {
		this.userDeviceID = userDeviceID;
	}
	
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	
	
	public int getDeviceID() {
		return deviceID;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getUserDeviceID() {
		return userDeviceID;
	}
	
	public boolean getDisabled() {
		return disabled;
	}
}
