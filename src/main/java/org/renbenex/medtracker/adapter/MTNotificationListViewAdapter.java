/*
 * Base for sectioned notification lists with sticky headers; subclasses name the sections, filter
 * notifications for a section, build row views, and decide whether a section ends with an
 * add-another row. Row counts combine fixed single-row categories, lists held by the
 * MTGCMNotificationManager singleton and the subclass's filtered lists. View type count and header
 * views come from MTNotificationFactoryManager.
 */
package org.renbenex.medtracker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.notification.MTNotificationFactoryManager;
import org.renbenex.medtracker.notification.MTNotificationModel;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

public abstract class MTNotificationListViewAdapter extends
		MTStickyListHeadersAdapter<MTHealthData> {

	public MTNotificationListViewAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	abstract public int getNumberOfSections();

	abstract protected String getSectionName(int section);

	protected abstract List<MTNotificationModel> filterNotificationList(
			String section);

	protected abstract boolean shouldShowAddAnother(String sectionName);

	@Override
	public int getNumberOfRowsForSection(int section) {
		int numberOfRows = 0;

		String section_name = getSectionName(section);

		// Matched case-insensitively against localized strings: the A1C, meal and daily log
		// reminder categories always have exactly one row and no add-another row.
		if (section_name
				.equalsIgnoreCase(MTValues
						.getString(R.string.Android_Category_A1C_Reminder))
				|| section_name
						.equalsIgnoreCase(MTValues
								.getString(R.string.Android_Category_Meal_Reminder))
				|| section_name
						.equalsIgnoreCase(MTValues
								.getString(R.string.Android_Category_Daily_Reminder_Log)))
			numberOfRows = 1;
		else {
			// Sections the notification manager knows take their count from its list; any other
			// section uses the subclass filter, with a null result counted as 0.
			if (MTGCMNotificationManager.getInstance().getSectionList()
					.contains(section_name)) {
				numberOfRows = MTGCMNotificationManager.getInstance()
						.getListForSection(section_name).size();
			} else {
				List<MTNotificationModel> filterNotificationList = filterNotificationList(section_name);
				numberOfRows = filterNotificationList != null ? filterNotificationList
						.size() : 0;
			}

			// Adds the add-another row: a filter result of 2 items with add-another on gives 3
			// rows.
			if (shouldShowAddAnother(section_name))
				numberOfRows++;
		}

		return numberOfRows;
	}

	@Override
	abstract public View getView(MTIndexPath indexPath, View convertView,
			ViewGroup parent);

	/**
	 * Items are not mapped to index paths; both lookups return null.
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
	public int getViewTypeCount() {
		// The type count comes from the factory, so subclass row views recycle only among their
		// own type.
		return MTNotificationFactoryManager.getInstance()
				.getViewTypeCountForNotification();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		String sectionTitle = getSectionName(section);

		// Only the first section's header gets false as the second argument; every other section
		// passes true.
		return section == 0 ? MTNotificationFactoryManager.getInstance()
				.getNotificationSectionHeaderView(sectionTitle, false)
				: MTNotificationFactoryManager.getInstance()
						.getNotificationSectionHeaderView(sectionTitle, true);
	}

}
