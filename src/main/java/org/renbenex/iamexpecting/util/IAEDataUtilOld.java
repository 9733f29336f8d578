/*
 * Loads lists of property IDs from the raw symptom, treatment, event and baby-info XML resources,
 * and maps such IDs back to display names. The getters hand each resource to the inherited loader.
 * getPropertyNames resolves names against id-to-name tables built from the same four resources.
 */
package org.renbenex.iamexpecting.util;

import java.util.ArrayList;
import java.util.Properties;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.util.MTDataUtilOld;

public class IAEDataUtilOld extends MTDataUtilOld
{
	public static ArrayList<String> getSymptoms()
	{
		return loadPropertyIdsFromXML(R.raw.symptoms);
	}
	
	public static ArrayList<String> getTreatments()
	{
		return loadPropertyIdsFromXML(R.raw.treatments);
	}
	
	public static ArrayList<String> getEvents()
	{
		return loadPropertyIdsFromXML(R.raw.events);
	}
	
	public static ArrayList<String> getBabyInfo()
	{
		return loadPropertyIdsFromXML(R.raw.baby_info);
	}
	
	/**
	 * Returns null for a null or empty list. Otherwise it returns a list of the same size and
	 * order, with null wherever an ID is found in none of the tables.
	 */
	public static ArrayList<String> getPropertyNames(ArrayList<String> propertyIds)
	{
		if (propertyIds==null || propertyIds.size()==0)
			return null;
		
		ArrayList<String> propertyNames = new ArrayList<String>();
		// All four tables are reloaded on every call, before the loop starts.
		Properties symptoms = MTDataUtilOld.getPropertiesIdNameWithIdAsKey(R.raw.symptoms);
		Properties events = MTDataUtilOld.getPropertiesIdNameWithIdAsKey(R.raw.events);
		Properties treatments = MTDataUtilOld.getPropertiesIdNameWithIdAsKey(R.raw.treatments);
		Properties babyInfos = MTDataUtilOld.getPropertiesIdNameWithIdAsKey(R.raw.baby_info);
		int size = propertyIds.size();
		for(int i=0; i<size; i++)
		{
			String name = null;
			String id = propertyIds.get(i);
			// Tables are checked in the order symptoms, events, treatments, baby info, and the
			// first hit wins. For example, IDs ["a","b"] where "a" is only in events and "b" is
			// nowhere give [events' name for "a", null].
			if ((name=symptoms.getProperty(id, null))!=null)
			{
				propertyNames.add(name);
			}
			else if ((name=events.getProperty(id, null))!=null)
			{
				propertyNames.add(name);
			}
			else if ((name=treatments.getProperty(id, null))!=null)
			{
				propertyNames.add(name);
			}
			else if ((name=babyInfos.getProperty(id, null))!=null)
			{
				propertyNames.add(name);
			}
			else
			{
				// Adding null keeps each output position aligned with its input ID.
				propertyNames.add(null);
			}
		}
		return propertyNames;
	}
}
