package org.renbenex.medtracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.util.MTValues;

/**
 * Sits over MHDataDefManager and can present several data definitions as one combined section and
 * field. Sections that are not combined fall back to the library.
 */
public class MTDataEntryDataDefManager
{
    private static MTDataEntryDataDefManager instance;
    private List<String> groupedSectionName = new ArrayList<String>();
    private Map<String,MHDataDef> replacedSectionDataDefMap = new HashMap<String, MHDataDef>();
    private Map<String, List<String>> groupedFieldsIds = new HashMap<String, List<String>>();

    public static synchronized MTDataEntryDataDefManager getInstance()
    {
        if (instance == null)
            instance = new MTDataEntryDataDefManager();

        return instance;
    }

    private MTDataEntryDataDefManager()
    {
    }

    /**
     * This methods return list of data entry input SectionNames
     */
    public List<String> getSections()
    {
        // Until a group is registered, sections come straight from the library for the app key.
        // Afterwards only the list built by registerGroup is returned.
        return groupedSectionName.size() == 0 ? MHDataDefManager.getInstance().getSectionsByAppKey(MTValues.getAppKey()) : groupedSectionName;
    }


    /**
     * Allows for combining multiple fields from several sections under a single name and display as if it's a single section / field.
     *
     * @param dataDefInGroupNames - data definition to be included in group
     * @param replaceSectionName  - the name of the combined section.
     * @param replaceFieldId      - the new name for the group of fieldIds
     */
    public void registerGroup(List<MHDataDef> dataDefInGroupNames, String replaceSectionName, String replaceFieldId)
    {
        // Synthetic definition standing in for the whole group. Its name, id and type all equal
        // replaceFieldId.
        MHDataDef replacedSectionDataDef = new MHDataDef();
        replacedSectionDataDef.setName(replaceFieldId);
        replacedSectionDataDef.setId(replaceFieldId);
        replacedSectionDataDef.setType(replaceFieldId);
        replacedSectionDataDef.setIsMultiEntries(true);
        // Registering the same section name again replaces this definition.
        replacedSectionDataDefMap.put(replaceSectionName, replacedSectionDataDef);
        Map<String, MHDataDef> allDataDef = MHDataDefManager.getInstance().getDataDefinitions();
        List<MHDataDef> dataDefs = new ArrayList<MHDataDef>(allDataDef.values());
        // Begin group process
        for (MHDataDef dataDef : dataDefs)
        {
            // Only definitions of this app that are in dataDefInGroupNames are appended under
            // replaceSectionName. Repeat calls with the same name append the ids again.
            if (dataDef.getApps().contains(MTValues.getAppKey()))
            {
                String section = dataDef.getSection();
                List<String> ids;
                if (!groupedFieldsIds.containsKey(replaceSectionName))
                {
                    ids = new ArrayList<String>();
                    if (dataDefInGroupNames.contains(dataDef))
                        ids.add(dataDef.getId());
                }
                else
                {

                    ids = groupedFieldsIds.get(replaceSectionName);
                    if (dataDefInGroupNames.contains(dataDef))
                        ids.add(dataDef.getId());
                }
                groupedFieldsIds.put(replaceSectionName, ids);
                // Collect grouped fieldIds and group section names
                if (dataDefInGroupNames.contains(dataDef))
                {
                    // Group members contribute the combined name, and other definitions contribute
                    // their own section. Empty names and duplicates are skipped, so the list keeps
                    // first-seen order.
                    if (!groupedSectionName.contains(replaceSectionName) && !replaceSectionName.isEmpty())
                        groupedSectionName.add(replaceSectionName);
                }
                else
                {
                    if (!groupedSectionName.contains(section) && !section.isEmpty())
                        groupedSectionName.add(section);

                }
            }
        }
    }

    /**
     * For a combined section this is a single-element list holding the synthetic definition, not
     * the grouped members.
     */
    public List<MHDataDef> getDataDefinitions(String sectionName)
    {
        List<MHDataDef> definitionsList = new ArrayList<MHDataDef>();
        if (replacedSectionDataDefMap.containsKey(sectionName))
            definitionsList.add(replacedSectionDataDefMap.get(sectionName));
        else
            definitionsList = MHDataDefManager.getInstance().getDataDefinitions(sectionName, MTValues.getAppKey());

        return definitionsList;
    }


    /**
     * Get list of field ids for a section
     *
     * @param section
     */
    public List<String> getFieldKeys(String section)
    {
        // For a combined section this yields just replaceFieldId.
        List<MHDataDef> definitionsList = getDataDefinitions(section);
        List<String> fieldKeys = new ArrayList<String>();
        for (MHDataDef dd : definitionsList)
        {
            fieldKeys.add(dd.getId());
        }
        return fieldKeys;
    }

    /**
     * Get list of original field ids for a section
     */
    public List<String> getOriginalFieldKeys(String section)
    {
        // Bypasses grouping and always asks the library directly.
        List<MHDataDef> definitionsList = MHDataDefManager.getInstance().getDataDefinitions(section, MTValues.getAppKey());
        List<String> fieldKeys = new ArrayList<String>();
        for (MHDataDef dd : definitionsList)
        {
            fieldKeys.add(dd.getId());
        }
        return fieldKeys;
    }



    /**
     * Get data definition by field id and section name
     */
    public MHDataDef getDataDefinitionByFieldIdAndSection(String fieldId, String sectionName)
    {

        Map<String, MHDataDef> allDataDef = MHDataDefManager.getInstance().getDataDefinitions();
        MHDataDef mhDataDef = null;
        // For a combined section, fieldId is ignored and the synthetic definition is returned.
        if (replacedSectionDataDefMap.containsKey(sectionName))
            mhDataDef = replacedSectionDataDefMap.get(sectionName);
        else
            mhDataDef = allDataDef.get(fieldId);

        return mhDataDef;
    }


    /**
     * For a grouped section, returns true if any id recorded under it is in previousDataDef.
     * Otherwise only field itself is checked.
     */
    public boolean isPreviousDataField(List<String> previousDataDef, String field, String sectionName)
    {
        if (groupedFieldsIds.containsKey(sectionName))
        {
            List<String> ids = groupedFieldsIds.get(sectionName);
            for (String str : ids)
            {
                if (previousDataDef.contains(str))
                    return true;
            }
            return previousDataDef.contains(field);

        }
        else
            return previousDataDef.contains(field);

    }

    /**
     * Get list of data definition for a section even if the section is combined.
     *
     * @param sectionName
     */
    public List<MHDataDef> getSectionDefaultDefinitions(String sectionName)
    {
        List<MHDataDef> definitionsList = null;
        // A combined section yields a new list holding the synthetic definition. Other sections
        // get the library's default definitions for the app key.
        if (replacedSectionDataDefMap.containsKey(sectionName))
        {
            definitionsList = new ArrayList<MHDataDef>();
            definitionsList.add(replacedSectionDataDefMap.get(sectionName));
        }
        else
            definitionsList = MHDataDefManager.getInstance().getSectionDefaultDefinitions(sectionName, MTValues.getAppKey());
        return definitionsList;
    }


}
