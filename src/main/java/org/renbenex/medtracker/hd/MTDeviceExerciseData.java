/*
 * Builds an exercise entry from a device reading, taking its name, its burned calories and a step-
 * or mile-based description, and tagging it with the device-data type id. It keeps its own type id
 * and overrides the getter and setter, so the parent's calorie and type lookups read this value.
 */
package org.renbenex.medtracker.hd;

import org.renbenex.medtracker.devicemanager.MTDeviceData;

public class MTDeviceExerciseData extends MTExerciseData {

	private String name;
	private float burnedCalorie;
	private String typeId;
	private String desc;

	public MTDeviceExerciseData(MTDeviceData deviceData) {
		this.name = deviceData.deviceName;
		this.burnedCalorie = deviceData.getCaloriBurned();
		// Steps win over miles: with 0 steps and 1.5 miles the description is "1.5 miles", and
		// with neither it stays null.
		if (deviceData.steps > 0) {
			this.desc = deviceData.steps + " steps";
		}
		if (deviceData.steps == 0 && deviceData.miles > 0) {
			this.desc = deviceData.miles + " miles";
		}
		this.typeId = MTExerciseData.DEVICEDATATYPEID;
	}

	public void setName(String name) {
		this.name = name;

	}

	public String getName() {
		return name;
	}

	public void setDescription(String desc) {
		this.desc = desc;
	}

	public String getDescription() {
		return desc;
	}

	public void setBurnedCalorie(float burned) {
		this.burnedCalorie = burned;

	}

	public float getBurnedCalorie() {
		return burnedCalorie;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	@Override
	protected void setTypeId(String typeId) {
		this.typeId = typeId;
	}

}
