/*
 * Shows a single section in the sticky-header list with its full definition list and no "see all"
 * row. The section name is fixed at construction and returned for every section index. Row
 * definitions come from MTDataEntryDataDefManager, while the field count comes from
 * MTDataEntryUtil.
 */
package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.MTDataEntryDataDefManager;
import org.renbenex.medtracker.util.MTDataEntryUtil;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;

public class MTDataEntrySingleSectionListViewAdapter extends MTDataEntryStickyHeaderListViewAdapter {

    /**
     * Returned by getSectionTitle for every index and used for each definition lookup.
     */
    private String sectionName;

    @Override
    public boolean shouldDisplayCloseOnSectionHeader(int section) {
        // This single-section view always offers a close control on its header.
        return true;
    }


    public MTDataEntrySingleSectionListViewAdapter(Context context, int resourceId, String sectionName, Date date, Activity activity) {
        super(context, resourceId, date, activity);
        this.sectionName = sectionName;
    }


    @Override
    public boolean shouldDisplayAllOnSection(String section) {
        // The full list is already shown, so no see-all row is added and the rows are the fields
        // plus the padding row.
        return false;
    }


    @Override
    public int getNumberOfFieldsPerSection(String sectionName) {
        // The count comes from MTDataEntryUtil rather than from the list used in
        // getFieldDataDefPerIndex, so both need to agree on a section's size.
        return MTDataEntryUtil.getNumberOfFieldsForSection(sectionName);
    }

    @Override
    public int getNumberOfSections() {
        return 1;
    }

    @Override
    public String getSectionTitle(int section) {
        return sectionName;
    }

    @Override
    public MHDataDef getFieldDataDefPerIndex(MTIndexPath index) {

        List<MHDataDef> dataDefList = MTDataEntryDataDefManager.getInstance().getDataDefinitions(sectionName);
        // A missing list or a row past its end, such as the padding row, gives null.
        return (dataDefList != null && dataDefList.size() > index.row) ? dataDefList.get(index.row) : null;
    }


}
