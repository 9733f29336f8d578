/*
 * Supplies medication-name lists for display: a sorted list of the fixed popular names, all
 * treatment keys sorted with Other moved last, and a recent list held in static state that
 * setRecentMedsName fills and getRecentMedsName returns.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.MTC;

public class MTMedicationListHelper {

	/**
	 * getRecentMedsName returns this same list, so a caller that changes it changes the stored
	 * recent names.
	 */
	private static List<String> recentResult = new ArrayList<String>();

	/**
	 * 
	 * @return List of Popular Medications Name
	 */
	public static List<String> getPopularMed(){

		List<String> result =new ArrayList<String>();
		String[] popularMeds =MTC.MyMeds.POP_MEDS;
		for(String str:popularMeds){
			result.add(str);
		}

		Collections.sort(result);
		return result;
	}


	/**
	 * 
	 * @return List of Recent Medications Name
	 */
	public static List<String> getRecentMedsName(){
		Collections.sort(recentResult);
		return recentResult;
	}

	/**
	 * Keeps only names found among the known treatment keys, once each, already alphabetical
	 * because it walks the sorted key list.
	 */
	public static void setRecentMedsName(List <String> nintyDayData) {
		recentResult.clear();
		List<String> allMedsName = getStrictAlphabeticalAllMeds();		
		for (String medName : allMedsName){			
			if (nintyDayData.contains(medName) && !recentResult.contains(medName)) {			
				recentResult.add(medName);
			}		
		}
	}



	/**
	 * 
	 * @return List of All Medications Name
	 */
	public static List<String> getAllMedsName(){
		List<String> all = getStrictAlphabeticalAllMeds();
		return resortOtherToEndOfList(all);
	}	

	private static List<String> getStrictAlphabeticalAllMeds() {
		List<String> all =MHDataDefManager.getInstance().getFieldKeys("Treatments", MTValues.getAppKey());
		Collections.sort(all);
		return all;
	}

	private static List<String> resortOtherToEndOfList(List<String> fieldIDs){
		// remove drops the first Other and add appends it, changing the given list in place.
		if (fieldIDs.contains("Other")) {
			//Move Other Option to the Bottom of List (If present)
			fieldIDs.remove("Other");
			fieldIDs.add("Other");
		}

		return fieldIDs;
	}
}
