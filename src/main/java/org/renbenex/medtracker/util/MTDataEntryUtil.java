/*
 * Builds the list of data-entry section names to show and counts the data definitions in a
 * section, using the data definitions registered for the current app key. The section order comes
 * from a string-array resource, filtered down to the sections the app actually defines.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;

public class MTDataEntryUtil {

	private static List<String> sectionListInOrder;
	
	public synchronized static List<String> getOrderedSectionList(){
		if(sectionListInOrder != null)
			return sectionListInOrder;
		
		List<String> sectionList = MTValues.getStringArrayAsList(R.array.data_entry_section_list);
		List<String> appSections = MHDataDefManager.getInstance().getSectionsByAppKey(MTValues.getAppKey());
				
		//Use app defined sections if we don't find them in xml
		if(sectionList == null || sectionList.size() == 0)
			sectionList = appSections;

		// If the resource array was empty, both arguments are the app list, so the result is
		// simply a copy of the app's own sections.
		return getOrderedSectionList(sectionList, appSections);
	}

	/**
	 * Keeps the order of the first list and drops names missing from the second; e.g. [A, B, C]
	 * with available [C, A] gives [A, C].
	 */
	protected static List<String> getOrderedSectionList(List<String> existingSectionListOrder, List<String> appAvailableSections){
		List<String> sectionsInOrder = new ArrayList<String>();

		for(String section : existingSectionListOrder){
			if(appAvailableSections.contains(section))
				sectionsInOrder.add(section);
		}		
		
		return sectionsInOrder;
	}
	
	public static int getNumberOfFieldsForSection(String sectionName){

		int fields = 0;
		List<MHDataDef> allList = MHDataDefManager.getInstance().getDataDefinitions(sectionName, MTValues.getAppKey());
		
		if (allList != null)
			fields = allList.size();

		return fields;
	}
}
