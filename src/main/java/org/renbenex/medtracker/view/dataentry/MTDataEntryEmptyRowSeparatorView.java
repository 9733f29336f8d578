/*
 * Blank data-entry row that only inflates the empty-row separator layout, used to leave space
 * between entry rows.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDataEntryEmptyRowSeparatorView extends MTRelativeLayout {
	public MTDataEntryEmptyRowSeparatorView(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_empty_row_separator;
	}

}
