/*
 * Shows every section from sectionList in a sticky-header list, each listing its default data
 * definitions from sectionDefaultDataMap. Both must be set through the base class setters before
 * the list asks for rows. A section gets the extra "see all" row when its default list is shorter
 * or longer than the full definition list from MTDataEntryDataDefManager. Lookups that find no
 * default list report an error through MTEasyTracker and fall back to zero rows or a null
 * definition.
 */
package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.MTDataEntryDataDefManager;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;

public class MTDataEntryAllSectionListViewAdapter extends MTDataEntryStickyHeaderListViewAdapter {

    @Override
    public boolean shouldDisplayCloseOnSectionHeader(int section) {
        // Section headers here never show a close control.
        return false;
    }

    public MTDataEntryAllSectionListViewAdapter(Context context, int resourceId, Date date, Activity activity) {
        super(context, resourceId, date, activity);
    }

    @Override
    public boolean shouldDisplayAllOnSection(String sectionName) {
        List<MHDataDef> defaultList = sectionDefaultDataMap.get(sectionName);
        int defaultCount = defaultList.size();
        List<MHDataDef> allList = MTDataEntryDataDefManager.getInstance().getDataDefinitions(sectionName);
        int allCount = allList.size();
        // Compares only sizes: 3 defaults out of 5 definitions gives true, while equal counts give
        // false even if the members differ.
        return defaultCount != allCount;

    }


    @Override
    public int getNumberOfSections() {
        return sectionList.size();
    }


    @Override
    public MHDataDef getFieldDataDefPerIndex(MTIndexPath index) {
        MHDataDef def = null;
        // Rows map directly into the section's default list, so row 2 is the third default
        // definition.
        String sectionName = getSectionTitle(index.section);
        List<MHDataDef> dataDefList = sectionDefaultDataMap.get(sectionName);

        if (dataDefList == null) {
            MTEasyTracker.sendError("MTDataEntryAllSectionListViewAdapter", "Got empty default default ids for " + sectionName);
        } else {
            // Rows past the list, such as the see-all and padding rows the base class adds, get
            // null here.
            if (dataDefList.size() > index.row) {
                def = dataDefList.get(index.row);
            }
        }
        return def;
    }


    @Override
    public int getNumberOfFieldsPerSection(String sectionName) {
        int size = 0;
        List<MHDataDef> defaultFields = sectionDefaultDataMap.get(sectionName);

        // A missing default list counts as zero fields, and the base class then adds only its
        // padding row.
        if (defaultFields != null) {
            size = defaultFields.size();
        } else {
            MTEasyTracker.sendError("MTDataEntryAllSectionListViewAdapter", "Unable to get default list of fields for " + sectionName);
        }
        return size;
    }

    @Override
    public String getSectionTitle(int section) {
        // An out-of-range section gives a null title instead of an exception.
        return sectionList.size() > section ? sectionList.get(section) : null;
    }


}
