/*
 * Shows the weekly overview list for one week. The week picker reports changes through
 * onWeekChanged, which calls updateListView: that sets the cell types on the adapter, then asks
 * IAEWeekDataLoader for the week's record and hands it to the adapter when it arrives. Picker and
 * list share one week scale, in which a baby week is stored plus MTC.units.PREGNANCY_TO_BABY; the
 * loader gets that offset taken back off for weeks 41 to 43. Sponsors are requested once in
 * onActivityCreated and passed to the adapter.
 */
package org.renbenex.iamexpecting.fragment;

import android.os.Bundle;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.adapter.WeeklyOverviewListViewAdapter;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAEWeekDataLoader;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.IAEWeekPickerView;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.renbenex.medtracker.sponsor.MTSponsorManager;

public class IAEWeeklyFragment extends MTFragment implements
		IAEWeekPickerView.IAEWeekPickerListener {

	private ListView weeklyOverviewListView;
	private WeeklyOverviewListViewAdapter weeklyListViewAdapter;
	private IAEWeekPickerView weekPicker;
	private String[] cellTypeList;
	/**
	 * Read only in updateListView, so displayVideoOnly takes effect from the next list update.
	 */
	private boolean videoOnly = false;
	/** The week last asked for; a load for an earlier pick that ends later is not shown. */
	private long shownWeek;

	/**
	 * The list, adapter and picker are created here. onStart and updateListView rely on them, and
	 * updateListView uses the adapter without a null check.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		weeklyOverviewListView = (ListView) findViewById(R.id.weekly_overview_listview);
		weeklyListViewAdapter = new WeeklyOverviewListViewAdapter(getActivity());
		weeklyOverviewListView.setAdapter(weeklyListViewAdapter);

		weekPicker = (IAEWeekPickerView) findViewById(R.id.week_picker);
		weekPicker.setListener(this);

		MTSponsorManager.getInstance().getSponsors(
				new MTSponsorManager.MTSponsorsListener() {
					@Override
					public void onRecievedSponsors(List<MTSponsor> sponsors) {
						weeklyListViewAdapter.updateSponsors(sponsors);
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();

		// The stored week is used only when the date-based baby week is negative.
		long weeks = PreferenceUtil.getWeeksForWeeklyInfo();

		long babyWeeks = PreferenceUtil
				.getBabyWeeksBaseOnDate(Calendar.getInstance());
		if (weekPicker != null) {
			// A non-negative baby week is moved onto the shared scale before it reaches the picker
			// and the list.
			if (babyWeeks >= 0) {
				weekPicker.setInitialDate(babyWeeks + MTC.units.PREGNANCY_TO_BABY);
				updateListView(babyWeeks + MTC.units.PREGNANCY_TO_BABY);
			} else {
				weekPicker.setInitialDate(weeks);
				updateListView(weeks);
			}
		}
	}

	/**
	 * Only moves the picker and never calls updateListView itself. A baby week is shifted by
	 * PREGNANCY_TO_BABY just as in onStart.
	 */
	public void startAtWeek(long week, boolean isBabyWeek) {
		if (weekPicker != null) {
			if (isBabyWeek) {
				weekPicker.setInitialDate(week + MTC.units.PREGNANCY_TO_BABY);
			} else {
				weekPicker.setInitialDate(week);
			}
		} else {
			MTDebug.log("Unable to start at week " + week);
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_overview;
	}

	public void updateListView(final long week) {
		// Recorded before the request so that each callback can compare against it: after picking
		// 20 and then 21, a late reply for 20 is dropped.
		shownWeek = week;

		if (videoOnly) {
			cellTypeList = IAEDataUtil.getVideoCellType();
		} else {
			cellTypeList = IAEDataUtil.getWeeklyCellTypeList(week);
		}

		weeklyListViewAdapter.setUpCells(cellTypeList);

		// Weeks 41 to 43 load baby data for week minus PREGNANCY_TO_BABY, and weeks up to 40 load
		// pregnancy data. Above 43 no record is requested, so the adapter keeps only the cells set
		// above.
		if (week <= 43 && week > 40) {
			IAEWeekDataLoader.getInstance().getWeeklyBabyData(week - MTC.units.PREGNANCY_TO_BABY,
					new IAEWeekDataLoader.IAEWeekDataLoaderPregnancyListener() {
						@Override
						public void onDataReceived(IAEPregnancyData record) {
							if (week != shownWeek) {
								return;
							}
							weeklyListViewAdapter.updateUI(week,
									cellTypeList, record);
						}
					});
		} else if (week <= 40) {
			IAEWeekDataLoader.getInstance().getWeeklyPregnancyData(week,
					new IAEWeekDataLoader.IAEWeekDataLoaderPregnancyListener() {
						@Override
						public void onDataReceived(IAEPregnancyData record) {
							if (week != shownWeek) {
								return;
							}
							weeklyListViewAdapter.updateUI(week,
									cellTypeList, record);
						}
					});
		}
	}

	@Override
	public void onWeekChanged(long newWeek) {
		updateListView(newWeek);
	}
	
	public void displayVideoOnly(){
		videoOnly = true;
	}
}
