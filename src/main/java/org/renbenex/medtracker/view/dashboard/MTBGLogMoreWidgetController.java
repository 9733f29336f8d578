/*
 * Fills the bottom of a log-more widget with today's latest blood glucose reading. It starts a
 * query from local midnight to now. In the callback it reads the newest reading in that range from
 * the database and shows it with its time, its value text and a colour for its range. With no
 * reading, or one that cannot be parsed, the widget is left unchanged.
 */
package org.renbenex.medtracker.view.dashboard;

import android.view.View;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.diabetes.MTDiabetesManager;
import org.renbenex.medtracker.hd.MTBloodGlucoseData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTBGLogMoreWidgetController extends MTLogMoreWidgetController {

	@Override
	public void refreshBottom() {
		final Date start_time = MTDateUtil.getLocalMidnight(new Date()).getTime();

		MTQuery.getAllHealthData("Blood glucose",start_time, new Date(),
				new MTQuery.MTHealthDataListListener(){

					@Override
					public void onHealtHData(List<MTHealthData> hds,
							boolean has_new_data) {

						// Reads the newest record through DBQuery rather than the callback's list;
						// midnight and now are taken again at callback time.
						MTHealthData hdd = DBQuery.queryLatestInRange("Blood glucose",MTDateUtil.getLocalMidnight(new Date()).getTime(), new Date()); 

						if(hdd != null) {
							MTBloodGlucoseData bgd = null;
							
							try {
								bgd = new MTBloodGlucoseData(hdd);
								// A stored type string "null" is shown as "None".
								if(bgd.getGlucoseType().equalsIgnoreCase("null"))
									bgd.setGlucoseType("None");
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}

							mLogMoreDashboardWidget.mNoAppMsg.setVisibility(View.GONE);
							mLogMoreDashboardWidget.dataContainer.setVisibility(View.VISIBLE);
							mLogMoreDashboardWidget.mDoneMessage.setVisibility(View.VISIBLE);
							mLogMoreDashboardWidget.mCheckImg.setVisibility(View.VISIBLE);
							mLogMoreDashboardWidget.mDoneMessage.setText(MTValues.getString(R.string.General_Done));
							mLogMoreDashboardWidget.mBottomTitle.setText(MTDateUtil.getNoteFormatedTime(bgd.getDateTime()));
							
							MTViewUtil.MTValueUnitView view =
								MTViewUtil.getViewForData(bgd);

							mLogMoreDashboardWidget.mBottomDesc.setText(view.toString());
							// The colour depends on the glucose value's range as decided by
							// MTDiabetesManager.
							mLogMoreDashboardWidget.mBottomDesc.setTextColor(MTDiabetesManager.getColorForBgRange(bgd.getGlucoseValue()));
			 			}
					}
		});
	}
	
}
