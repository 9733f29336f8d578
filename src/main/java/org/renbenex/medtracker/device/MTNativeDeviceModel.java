/*
 * Fixed apart from the state, which setState can change. Equality and the hash use only the id,
 * name and icon, so a model stays findable in a hash set after its state changes.
 */
package org.renbenex.medtracker.device;

/**
 * A device the server offers for connection, and the user's connection state for it.
 */
public class MTNativeDeviceModel {

	private int deviceID;
	private String icon;
	private String name;
	private String state;

	public MTNativeDeviceModel(int deviceID, String icon, String name, String state) {
		this.deviceID = deviceID;
		this.icon = icon;
		this.name = name;
		this.state = state;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the icon value given to the constructor.
	 */
	public String getImageUrl() {
		return icon;
	}

	/**
	 * The user's subscription status ("subscribed", ...), or null when the user has not connected it.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Two models are equal when they show the same device: same id, name and icon. The state is
	 * not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MTNativeDeviceModel)) {
			return false;
		}
		MTNativeDeviceModel model = (MTNativeDeviceModel) o;
		return deviceID == model.deviceID
				&& (name == null ? model.name == null : name.equals(model.name))
				&& (icon == null ? model.icon == null : icon.equals(model.icon));
	}

	@Override
	public int hashCode() {
		// Folds in the id, then the name, then the icon with factor 31, counting null fields as 0,
		// so it matches the fields equals compares.
		return 31 * (31 * deviceID + (name == null ? 0 : name.hashCode())) + (icon == null ? 0 : icon.hashCode());
	}

	@Override
	public String toString() {
		// A null state prints as "null".
		return name + " (" + deviceID + ", " + state + ")";
	}
}
