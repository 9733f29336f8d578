/*
 * Shows several health records for one data definition and date as a vertical stack of entry
 * forms, with a separator row between neighbours. getUserData queries the records, sorts them
 * newest first and passes them to populateListHealthData, which caches the list and rebuilds the
 * container. Only the first mLimitedDisplay rows appear while mLimited is set; the show-all button
 * clears that flag and re-renders from the cache. Only the last form gets a record-change
 * listener, and that listener controls the add-another button.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.hd.MTHealthData;

public class MTDataEntryMultiEntriesView extends MTDataEntryView {

	private LinearLayout container;
	private Button showAnother;

	private Button mShowAll;

	/**
	 * Holds the last list given to populateListHealthData, or null before any load; refreshUI
	 * rebuilds from it without querying again.
	 */
	private List<MTHealthData> mCacheHealthData;

	private int mLimitedDisplay = 2;
	/**
	 * When true, at most mLimitedDisplay rows are shown; show-all clears it and setLimitedDisplay
	 * sets it again.
	 */
	private boolean mLimited = true;

	/**
	 * isDeleted is true when the record behind the last form was removed; in that case add-another
	 * is hidden, otherwise it is shown.
	 */
	public interface MTDataEntryRecordChangeListener {
		public void onDataChanged(boolean isDeleted);
	}

	public MTDataEntryMultiEntriesView(Context context) {
		super(context);
	}

	public void setLimitedDisplay(int display) {
		mLimitedDisplay = display;
		mLimited = true;

		refreshUI();
	}

	@Override
	public void onClick(View v) {
	}

	// override the refresh UI to do something extra
	@Override
	public void refreshUI() {
		// With a null cache the rows stay cleared, because populateListHealthData returns early on
		// null.
		cleanAllSubView();

		setUpAddAnotherButton();
		setUpShowAllButton();

		populateListHealthData(mCacheHealthData);
	}

	@Override
	public void setUpUIResources() {
		container = (LinearLayout) findViewById(R.id.multi_entries_container);
		showAnother = (Button) findViewById(R.id.btn_add_another);
		mShowAll = (Button) findViewById(R.id.btn_display_all);
	}

	@Override
	public void setUpListener() {
		// button listeners are set up in refreshUI instead
	}

	public void setUpAddAnotherButton() {
		showAnother.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addView();
			}
		});
	}

	private void setUpShowAllButton() {
		mShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off the limit before refreshing makes shouldShowShowAllButton false, so
				// the button hides itself.
				mLimited = false;
				refreshUI();
			}
		});
	}

	protected void addLineBreaker() {
		MTDataEntryMultiEntriesLineBreaker view = new MTDataEntryMultiEntriesLineBreaker(
				mActivity);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		container.addView(view);
	}

	// add view for empty data entry form
	protected void addView() {

		// A separator is added only when rows already exist, so a form in an empty container has
		// no separator above it.
		if (container != null && container.getChildCount() != 0) {
			addLineBreaker();
		}

		// Passing null data to setData produces a blank form for a new record.
		MTDataEntryView view = MTDataEntryFactoryManager.getInstance()
				.getDataEntryViewByDataDef(dataDef, mDate, mActivity, false,
						null);

		view.setData(dataDef, null);

		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		container.addView(view);

		// Add-another stays hidden while the blank form is pending; the last-row listener shows it
		// again after a non-delete change.
		showAddAnother(false);
		setUpListenerAtLastRow();
	}

	@Override
	public void populateData(MTHealthData data) {
		// do nothing, populate list is handled instead.
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_multi_entries;
	}

	@Override
	public void getUserData() {

		// Without dataDef there is no field id to query, so nothing is loaded.
		if (dataDef != null) {
			List<String> fieldIds = new ArrayList<String>();
			fieldIds.add(dataDef.getId());

			DBQuery.queryAll(fieldIds, mDate,
					new DBQuery.DBHealthDataListListener() {
						@Override
						public void onHealthData(List<MTHealthData> data) {
							Collections.sort(data, new Comparator<MTHealthData>() {

								@Override
								public int compare(MTHealthData lhs,
										MTHealthData rhs) {
									return rhs.getDateTime().compareTo(
											lhs.getDateTime());
								}
							});

							populateListHealthData(data);
						}
					});
		}
	}

	public void showAddAnother(boolean show) {
		showAnother
				.setVisibility(show && !hasExhaustedAllType() ? View.VISIBLE
						: View.GONE);
	}

	public void showShowAll(boolean show) {
		mShowAll.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected boolean hasExhaustedAllType() {
		// if the subclass want to add limitation to make add another more
		// specific
		return false;
	}

	protected void populateListHealthData(List<MTHealthData> healthDataList) {

		// The list is cached before the null check, so refreshUI always re-renders the latest
		// result.
		mCacheHealthData = healthDataList;

		// no data loaded yet
		if (healthDataList == null)
			return;

		cleanAllSubView();

		boolean showAnotherButton = true;

		// An empty result shows a single blank form, and add-another is hidden because that form
		// is already waiting for input.
		if (healthDataList.size() == 0) {
			addView();
			showAnotherButton = false;
		} else {
			boolean isFirstCell = true;

			List<MTHealthData> listForDisplay = getListForDisplay(healthDataList);

			for (MTHealthData data : listForDisplay) {
				MTDataEntryView view = MTDataEntryFactoryManager.getInstance()
						.getDataEntryViewByDataDef(dataDef, mDate, mActivity,
								false, null);
				view.setData(dataDef, data);

				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				// we want to add a line breaker
				if (!isFirstCell) {
					addLineBreaker();
				} else
					isFirstCell = false;

				container.addView(view);
			}

			setUpListenerAtLastRow();
		}

		showAddAnother(showAnotherButton);

		// determine if show all button should show
		showShowAll(shouldShowShowAllButton());
	}

	private boolean shouldShowShowAllButton() {
		return mCacheHealthData != null && mLimited
				&& mCacheHealthData.size() > mLimitedDisplay;
	}

	private List<MTHealthData> getListForDisplay(List<MTHealthData> totalHealthData) {
		// With 5 records and a cap of 2, the limit is 2 and the two newest are taken; with 1
		// record the limit is 1.
		int limit = (mLimited && mLimitedDisplay < totalHealthData.size()) ? mLimitedDisplay
				: totalHealthData.size();

		List<MTHealthData> dataForDisplay = new ArrayList<MTHealthData>();

		for (int i=0; i < limit; i++) {
			dataForDisplay.add(totalHealthData.get(i));
		}

		return dataForDisplay;
	}

	/**
	 * The purpose of the function is to set up listener for the last view only
	 * This is to make sure the add another will only show for the last view
	 */

	protected void setUpListenerAtLastRow() {

		if (container == null || container.getChildCount() == 0)
			return;

		// i is tested before it is incremented, so the body reads children 0 to totalCount-1, and
		// i == totalCount marks the last child.
		int i = 0;
		int totalCount = container.getChildCount();
		while ((i++) < totalCount) {
			View view = container.getChildAt(i - 1);

			// we want to stop all other view for listening to record change
			if (view instanceof MTDataEntryView)
				((MTDataEntryView) view).setRecordChangeListener(null);

			if (i == totalCount) {
				// we only want the last one listen to data change
				if (view instanceof MTDataEntryView)
					((MTDataEntryView) view)
							.setRecordChangeListener(new MTDataEntryRecordChangeListener() {

								@Override
								public void onDataChanged(boolean isDeleted) {
									if (isDeleted)
										showAddAnother(false);
									else
										showAddAnother(true);
								}
							});
			}
		}
	}

	/**
	 * Counts only entry forms and skips separators: 3 forms and 2 breakers give 3.
	 */
	protected int countLegitSubView() {
		int legitCount = 0;

		if (container == null || container.getChildCount() == 0)
			return legitCount;

		int i = 0;
		int totalCount = container.getChildCount();
		while ((i++) < totalCount) {
			View view = container.getChildAt(i - 1);

			if (view instanceof MTDataEntryView)
				legitCount++;
		}

		return legitCount;
	}

	protected void cleanAllSubView() {
		// The container is null until setUpUIResources runs, so clearing does nothing before then.
		if (container != null)
			container.removeAllViews();
	}
}
