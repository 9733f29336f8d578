/*
 * Holds one tracked day's record: its date, three Properties maps for symptoms, treatments and
 * events, weight, a doctor-appointment flag, baby info kept as JSON text and a free-form note.
 * Each field is read and replaced through plain getters and setters, and the constructor fills in
 * starting values.
 */
package org.renbenex.iamexpecting.model;

import java.util.Date;
import java.util.Properties;

public class KeyValueDayData {
	
	private long id;
	private Date date;
	private Date lastUpdateTimestamp;
	private Properties symptoms;
	private Properties treatments;
	private Properties events;
	private double weight;
	private boolean doctorAppointment;
	private String babyInfoJSONString;
	private String note;
	
	public KeyValueDayData(Date date) {
		// -1 marks an id that has not yet been set through setId.
		this.id = -1;
		// The same Date instance is used for both date and lastUpdateTimestamp, so mutating that
		// Date object changes both fields.
		this.lastUpdateTimestamp = date;
		// Empty maps are created so the getters return null only if a setter later passes null.
		this.symptoms = new Properties();
		this.treatments = new Properties();
		this.events = new Properties();
		// -1 marks that no weight has been entered.
		this.weight = -1;
		this.doctorAppointment = false;
		this.babyInfoJSONString = null;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The live map is returned, so changes a caller makes to it alter this record directly.
	 */
	public Properties getSymptoms() {
		return symptoms;
	}

	public void setSymptoms(Properties symptoms) {
		this.symptoms = symptoms;
	}

	public Properties getTreatments() {
		return treatments;
	}

	public void setTreatments(Properties treatments) {
		this.treatments = treatments;
	}

	public Properties getEvents() {
		return events;
	}

	public void setEvents(Properties events) {
		this.events = events;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public boolean getDoctorAppointment() {
		return doctorAppointment;
	}

	public void setDoctorAppointment(boolean doctorAppointment) {
		this.doctorAppointment = doctorAppointment;
	}

	public String getBabyInfoJSONString() {
		return babyInfoJSONString;
	}

	public void setBabyInfoJSONString(String babyInfoJSONString) {
		this.babyInfoJSONString = babyInfoJSONString;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(Date lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}
}
