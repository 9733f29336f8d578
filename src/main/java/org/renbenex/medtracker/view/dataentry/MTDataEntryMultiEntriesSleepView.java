/*
 * Shows sleep records linked to the view's date, where a sleep may have begun the evening before.
 * It queries from the previous local midnight up to mDate, orders the records newest first and
 * keeps only those that start or end on mDate. The result goes to the inherited list renderer with
 * a cap of two rows.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTSleepUtil;

public class MTDataEntryMultiEntriesSleepView extends
		MTDataEntryMultiEntriesView {

	public MTDataEntryMultiEntriesSleepView(Context context) {
		super(context);
		setLimitedDisplay(2);
	}

	@Override
	public void getUserData() {
		// The query window opens at local midnight of the day before mDate, so for an mDate on the
		// 10th it starts at 00:00 on the 9th and picks up a sleep begun at 23:00 on the 9th.
		Date theDateBefore = MTDateUtil.getLocalMidnight(
				MTDateUtil.addDates(mDate, -1)).getTime();

		// Without dataDef nothing is queried and the list keeps whatever it showed before.
		if (dataDef != null) {
			List<String> fieldIds = new ArrayList<String>();
			fieldIds.add(dataDef.getId());

			DBQuery.queryAll(fieldIds, theDateBefore, mDate,
					new DBQuery.DBHealthDataListListener() {
						@Override
						public void onHealthData(List<MTHealthData> data) {
							// Sorting happens before filtering, so the filtered list keeps the
							// newest-first order.
							Collections.sort(data, new Comparator<MTHealthData>() {

								@Override
								public int compare(MTHealthData lhs,
										MTHealthData rhs) {
									return rhs.getDateTime().compareTo(
											lhs.getDateTime());
								}
							});

							List<MTHealthData> filteredData = new ArrayList<MTHealthData>();

							// keep only records whose sleep starts or ends
							// on the passed-in date

							for (MTHealthData record : data) {

								// A sleep from 23:00 on the 9th to 07:00 on the 10th passes the
								// end-date check when mDate is the 10th.
								if (MTSleepUtil.isSleepStartOnPassInDate(record,
										mDate)
										|| MTSleepUtil.isSleepEndOnPassInDate(
												record, mDate))
									filteredData.add(record);
							}

							// An empty filtered list makes the renderer show one blank form.
							populateListHealthData(filteredData);
						}
					});
		}
	}
}
