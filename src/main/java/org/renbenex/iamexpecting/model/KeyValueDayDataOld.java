/*
 * Mutable holder for one day's old-format record, filled field by field by
 * KeyValueDayDataDAO.mapCursorRowToObject and read by DBMigrator.
 */
package org.renbenex.iamexpecting.model;

import java.util.Calendar;
import java.util.Properties;

/**
 * Class to hold a day's data. 
 */

public class KeyValueDayDataOld {
	
	public Calendar cal;
	
	public long id;
	
	public Calendar lastUpdateTimestamp;
	
	public Properties symptoms;
	
	public Properties treatments;
	
	public Properties events;
	
	public double weight;
	
	public boolean doctorAppointment;
	
	public String babyInfoJSONString;
	
	public String notes;
	
	/**
	 * id and weight start at -1 to mark them as unset, and the property sets start empty rather
	 * than null.
	 */
	public KeyValueDayDataOld(Calendar cal) {
		id = -1;
		lastUpdateTimestamp = null;
		symptoms = new Properties();
		treatments = new Properties();
		events= new Properties();
		weight = -1;
		doctorAppointment = false;
		babyInfoJSONString = null;
		this.cal = cal;
	}

}
