package org.renbenex.medtracker.diabetes.migration;

import java.util.Date;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.hd.MTHealthData;

public class MTDiabetesTypeMigration {

	/**
	 * Migrates the old data to a new place iff necessary
	 */
	public void migrate() {
		if (doesMigrationNeedToHappen()) {
			createHealthDataDiabetesType();
		}
	}

	/**
	 * Ask the DB if it already has diabetes type hd values stored
	 * 
	 * @return true if a diabetes type is set and no data exists in the db
	 */
	protected boolean doesMigrationNeedToHappen() {
		// Migration is needed only when a diabetes type is set and no diabetes type data is stored
		// yet, so repeat calls do nothing once that data exists.
		return MTDiabetesManager.getInstance().getDiabletesType() != null
				&& DBQuery.getDiabetesTypeData() == null;
	}

	/**
	 * Set the diabetes type as a health data value
	 */
	protected void createHealthDataDiabetesType() {
		String diabetesType = MTDiabetesManager.getInstance().getDiabletesType();
		// The stored value is the type string as the manager returns it, timestamped with the
		// current time.
		MTHealthData healthData = new MTHealthData(new Date(), "Diabetes Type",
				diabetesType);
		healthData.saveToDBOnly();
		healthData.saveInBackground();
	}
}
