/*
 * Shows a picker of data-entry fields, grouped into sections named by the constructor's list, with
 * sticky section headers. Each section lists its fields from MHDataDefManager for the current app
 * key, followed by one separator row. Tapping a field stores that field's id against the icon id
 * given at construction through MTPreferenceUtil, then finishes the host activity.
 */
package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDataEntryUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryEmptyRowSeparatorView;
import org.renbenex.medtracker.view.dataentry.MTDataEntrySimpleFieldView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;
import org.renbenex.medtracker.view.stickylistheaders.MTStickyListHeadersAdapter;

public class MTLegendDataEntryPickListViewAdapter extends
		MTStickyListHeadersAdapter<MTHealthData> {

	Context mContext;
	Activity mActivity;
	List<String> sectionList;
	int iconId;

	public MTLegendDataEntryPickListViewAdapter(Context context,
			Activity activity, int textViewResourceId, int iconId, List<String> sectionList) {
		super(context, textViewResourceId);
		mContext = context;
		mActivity = activity;
		this.sectionList = sectionList;
		this.iconId = iconId;
	}

	@Override
	public int getNumberOfSections() {
		// A null section list counts as zero sections, so no other method here is asked about a
		// section.
		return sectionList != null ? sectionList.size() : 0;
	}

	@Override
	public int getNumberOfRowsForSection(int section) {
		// The extra row is the trailing separator: a section with 3 fields has 4 rows, rows 0 to 2
		// for fields and row 3 for the separator.
		return MTDataEntryUtil.getNumberOfFieldsForSection(sectionList
				.get(section)) + 1;
	}

	@Override
	public MTHealthData getItem(MTIndexPath indexPath) {
		// Items are not looked up by index path; both lookups return null.
		return null;
	}

	@Override
	public MTIndexPath getIndexPath(MTHealthData item) {
		return null;
	}

	@Override
	public View getView(MTIndexPath indexPath, View convertView,
			ViewGroup parent) {
		final int section = indexPath.section;
		String sectionName = sectionList.get(section);

		int numOfFields = MTDataEntryUtil
				.getNumberOfFieldsForSection(sectionList.get(section));

		// The row just past the last field is the separator, built new each time.
		if (indexPath.row == numOfFields) {
			convertView = new MTDataEntryEmptyRowSeparatorView(mContext);
		} else {
			// Field rows index the section's definitions by row, so this list must be at least as
			// long as the field count from MTDataEntryUtil.
			List<MHDataDef> dataDefs = MHDataDefManager
					.getInstance().getSectionDefinitions(sectionName,
							MTValues.getAppKey());

			final String fieldName = dataDefs.get(indexPath.row).getName();
			final String fieldId = dataDefs.get(indexPath.row).getId();

			// Recycled views of other types, such as separators, are replaced with a field view.
			if (convertView == null
					|| !(convertView instanceof MTDataEntrySimpleFieldView)) {

				convertView = new MTDataEntrySimpleFieldView(mContext);
			}
			((MTDataEntrySimpleFieldView) convertView).setName(fieldName);

			// The field id is held in a final local, so the listener records the field this row
			// showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MTPreferenceUtil.setCalendarIconProperty(iconId, fieldId);
					mActivity.finish();
				}
			});
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// Headers come from the shared factory, with false as the last argument.
		return MTDataEntryFactoryManager.getInstance().getHeaderView(mContext,
				mActivity, sectionList.get(section), convertView, false);
	}

}
