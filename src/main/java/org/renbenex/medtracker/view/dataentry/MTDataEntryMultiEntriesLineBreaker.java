/*
 * A separator row that the multi-entry view places between entry forms; its look comes entirely
 * from the layout resource it returns.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTDataEntryMultiEntriesLineBreaker extends MTRelativeLayout {

	public MTDataEntryMultiEntriesLineBreaker(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_multi_entries_line_breaker;
	}
}
