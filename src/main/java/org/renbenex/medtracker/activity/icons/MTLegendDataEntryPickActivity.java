/*
 * Shows a sticky-header list for choosing a data entry for one legend icon slot. It reads
 * icon_number and app_key from the intent extras and, when the slot number is 0 or more, fills the
 * list with an adapter built from the ordered section list and that slot number. Without extras,
 * the saved-instance bundle is assigned but not read, so the list is not set up.
 */
package org.renbenex.medtracker.activity.icons;

import android.os.Bundle;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.adapter.MTLegendDataEntryPickListViewAdapter;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDataEntryUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MTLegendDataEntryPickActivity extends MTBaseActivity	{
	/**
	 * -1 means no slot is known yet; setUpUI runs only after a slot number of 0 or more is parsed.
	 */
	private int iconNumber = -1;
	protected String mAppKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legend_data_entry_pick);
		setTitle(getString(R.string.Calendar_Legend));
		MTDebug.log("onCreate ");
		Bundle b = getIntent().getExtras();
		if (b == null) {
			b = savedInstanceState;
			if (b == null) {

				MTDebug.log("BOTH BUNDLES ARE NULL");
			}
		} else {

			String iconTag = b.getString("icon_number");
			// Integer.valueOf throws NumberFormatException if "icon_number" is missing or not
			// numeric.
			iconNumber = Integer.valueOf(iconTag);
			mAppKey = b.getString("app_key");

			if (iconNumber >= 0) {

				setUpUI();
			}
		}
	}

	protected void setUpUI() {

		listView = (StickyListHeadersListView) findViewById(R.id.legendDataEntryPickListView);
		List<String> sectionList = MTDataEntryUtil.getOrderedSectionList();
		MTLegendDataEntryPickListViewAdapter adapter = new MTLegendDataEntryPickListViewAdapter(
				this, this, -1, iconNumber, sectionList);
		listView.setAdapter(adapter);

	}

	/**
	 * Assigned only in setUpUI.
	 */
	StickyListHeadersListView listView;

}
