/*
 * Base for data-entry lists with sticky section headers. Subclasses supply section titles, field
 * counts, per-row definitions and the see-all and close decisions. The base lays out each section
 * as its field rows, then an optional "see all" row, then one empty padding row, and asks
 * MTDataEntryFactoryManager for the matching view type and view. The date and activity passed in
 * are handed to every created view, and setNewDate refreshes the list for another day.
 */
package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

public abstract class MTDataEntryStickyHeaderListViewAdapter extends MTStickyListHeadersAdapter<MTHealthData> {

    protected Date date;
    protected Context context;
    protected Activity mActivity;
    /**
     * Section name to default definitions and the ordered section names, filled through the
     * setters below; only some subclasses read them.
     */
    protected Map<String, List<MHDataDef>> sectionDefaultDataMap;
    protected List<String> sectionList;

    public abstract String getSectionTitle(int section);

    public abstract boolean shouldDisplayAllOnSection(String sectionName);

    public abstract int getNumberOfFieldsPerSection(String sectionName);

    public abstract MHDataDef getFieldDataDefPerIndex(MTIndexPath index);

    public abstract boolean shouldDisplayCloseOnSectionHeader(int section);


    public MTDataEntryStickyHeaderListViewAdapter(Context context, int resourceId, Date date, Activity activity) {
        super(context, resourceId);
        this.date = date;
        this.context = context;
        this.mActivity = activity;
    }

    public void setNewDate(Date date) {
        this.date = date;
        // Triggers a rebind so every row and header view is created again with the new date.
        notifyDataSetChanged();
    }

    public void setListViewSectionData(Map<String, List<MHDataDef>> sectionDataMap) {
        // Stores the map without notifying the list, so the caller refreshes when needed.
        this.sectionDefaultDataMap = sectionDataMap;
    }
    public void setSectionList(List<String> sectionList){
        this.sectionList = sectionList;
    }


    @Override
    public int getViewTypeCount() {
        return MTDataEntryFactoryManager.getInstance().getDataEntryViewTypeCount();
    }


    /**
     * Must classify rows exactly as getView does, otherwise recycled views would be handed to the
     * wrong row kind.
     */
    @Override
    public int getItemViewType(MTIndexPath indexPath) {
        int viewType;
        String sectionName = getSectionTitle(indexPath.section);

        // Example: 3 fields with see-all gives 5 rows, so row 3 is see-all, row 4 is padding and
        // rows 0 to 2 are fields.
        if (shouldDisplayAllOnSection(sectionName) && (indexPath.row == getNumberOfRowsForSection(indexPath.section) -2)) {
            viewType = MTDataEntryFactoryManager.getInstance().getSeeAllViewType();

        } else if (indexPath.row == getNumberOfRowsForSection(indexPath.section) - 1) {
            viewType = MTDataEntryFactoryManager.getInstance().getEmptyRowViewType();
        } else {
            MHDataDef fieldDataDef = getFieldDataDefPerIndex(indexPath);
            viewType = MTDataEntryFactoryManager.getInstance().getViewTypeForDataDef(fieldDataDef);
        }
        return viewType;
    }

    /**
     * Items are not looked up by index path in this list; both methods return null.
     */
    @Override
    public MTHealthData getItem(MTIndexPath indexPath) {
        return null;
    }

    @Override
    public MTIndexPath getIndexPath(MTHealthData item) {
        return null;
    }


    @Override
    public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
        // Focus is cleared before a row is built, so a focused input loses focus whenever the list
        // binds a row.
        View currentFocus = mActivity.getCurrentFocus();

        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        final String sectionName = getSectionTitle(indexPath.section);

        View view;
        // Same row order as getItemViewType, so the see-all row is always second to last and
        // padding is last.
        if (shouldDisplayAllOnSection(sectionName) && indexPath.row == getNumberOfRowsForSection(indexPath.section) - 2) {
            view = MTDataEntryFactoryManager.getInstance().getShowAllView(context, date, mActivity, sectionName, convertView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping see-all opens editing for the whole section on the adapter's current
                    // date.
                    MTNavigation.editHealthData(mActivity, date, sectionName);
                }
            });
        } else if (indexPath.row == getNumberOfRowsForSection(indexPath.section) - 1) {
            view = MTDataEntryFactoryManager.getInstance().getEmptyRowView(context, date, mActivity, convertView);
        } else {
            MHDataDef fieldDataDef = getFieldDataDefPerIndex(indexPath);
            // The boolean passed to the factory is true only for a non-null definition allowing
            // multiple entries; a null definition takes the false branch.
            if (fieldDataDef != null && fieldDataDef.isMultiEntries()) {
                    view = MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(fieldDataDef, date, mActivity, true, convertView);

            } else {
                    view = MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(fieldDataDef, date, mActivity, false, convertView);
            }
        }

        return view;


    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        String sectionTitle = getSectionTitle(section);

        // The subclass decides whether this header shows its close control.
        return MTDataEntryFactoryManager.getInstance().getHeaderView(context, mActivity, sectionTitle, convertView, shouldDisplayCloseOnSectionHeader(section));
    }

    /**
     * Row count is fields, plus one for see-all when shown, plus one padding row; a section with
     * no fields still has one row.
     */
    @Override
    public int getNumberOfRowsForSection(int section) {
        String sectionName = getSectionTitle(section);
        int numberOfFieldIds = getNumberOfFieldsPerSection(sectionName);
        if (shouldDisplayAllOnSection(sectionName)) {
            numberOfFieldIds++;
        }
        numberOfFieldIds++;//extra padding last row

        return numberOfFieldIds;
    }


}
