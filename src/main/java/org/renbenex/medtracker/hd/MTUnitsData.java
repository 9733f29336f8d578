/*
 * Picks the selectable unit labels for a data field by comparing the field name, ignoring case,
 * with five localized unit-type strings and loading the matching string-array resource.
 */
package org.renbenex.medtracker.hd;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTUnitsData {
	private String mFieldName;
	private ArrayList<String> unitOptions;
	
	public MTUnitsData(String fieldName) {
		this.mFieldName = fieldName;
		
		// fieldName must be non-null. If no type matches, unitOptions stays null and getUnitOption
		// returns null.
		if(fieldName.equalsIgnoreCase(MTValues.getString(R.string.DataDef_UnitType_Water))) {  
			unitOptions = MTValues.getStringArrayAsList(R.array.water);
		}else if(fieldName.equalsIgnoreCase(MTValues.getString(R.string.DataDef_UnitType_Height))) {  
			unitOptions = MTValues.getStringArrayAsList(R.array.height);
		}else if(fieldName.equalsIgnoreCase(MTValues.getString(R.string.DataDef_UnitType_Weight))) {  
			unitOptions = MTValues.getStringArrayAsList(R.array.weight);
		}else if(fieldName.equalsIgnoreCase(MTValues.getString(R.string.DataDef_UnitType_TotalDistance))) {  
			unitOptions = MTValues.getStringArrayAsList(R.array.total_distance);
		}else if(fieldName.equalsIgnoreCase(MTValues.getString(R.string.DataDef_UnitType_BloodGlucose))) {  
			unitOptions = MTValues.getStringArrayAsList(R.array.blood_glucose);
		}
	}
	
	public List<String> getUnitOption() {
		return unitOptions;
	}
	
	public String getFieldName() {
		return mFieldName;
	}
}
