/*
 * A home list cell that picks one symptom to show for a week, ranking the user's own recorded
 * symptoms ahead of the rest of the week's server symptom list. When the symptom data is null,
 * setData shows a can-not-load message. Otherwise it reads the user's top symptoms for the week in
 * the background. The post-execute step drops a result whose request no longer matches the held
 * data, then merges the lists and displays the entry at the 1-based position set by setId. The
 * merge also records the chosen symptom's link, which a click opens.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.model.WeeklyDataDAO;
import org.renbenex.iamexpecting.model.WeighedSymptom;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTValues;

public class IAESymptomView extends IAEHomeListCellView {
	private TextView headerView;
	private TextView titleView;
	private TextView detailView;
	private IAESymptomData symptomData;

	private ProgressBar progressBar;

	/**
	 * A 1-based position into the merged list that picks which symptom this cell shows; it starts
	 * at the first entry.
	 */
	private int id = 1;
	/**
	 * Set only when the merge finds a symptom; while it is null a click does nothing.
	 */
	private String url = null;

	public IAESymptomView(Context context) {
		super(context);
	}

	@Override
	public void setData(long week, Calendar date, IAEPregnancyData pregnancyData,
			IAESymptomData weekSymptomData, IAEForumData forumData) {

		symptomData = weekSymptomData;
		// The handler captures these copies: weekInt for the query, and requestedData to tell
		// whether setData ran again before the background read finished.
		final int weekInt = (int) week;
		final IAESymptomData requestedData = weekSymptomData;

		if (symptomData == null) {
			// Without symptom data we display a "can not load data" message
			// instead of a symptom
			final String title = MTValues
					.getString(R.string.home_listview_can_not_load_data);
			final String detail = "";

			progressBar.setVisibility(INVISIBLE);
			titleView.setText(title);
			detailView.setText(detail);

			titleView.setVisibility(VISIBLE);
			detailView.setVisibility(VISIBLE);
		} else {
			// runOnBackground does the database read, and its result is handed to
			// runOnPostExecute, which updates the views.
			MTAsyncTaskUtil.MTAsyncHandler<ArrayList<WeighedSymptom>> handler = new MTAsyncTaskUtil.MTAsyncHandler<ArrayList<WeighedSymptom>>() {

				@Override
				public ArrayList<WeighedSymptom> runOnBackground() {
					// Request symptom data from DB
					WeeklyDataDAO weeklyDataDAO = WeeklyDataDAO.getInstance();

					ArrayList<WeighedSymptom> symptomList = weeklyDataDAO
							.getUsersTopSymptoms(weekInt);

					return symptomList;
				}

				@Override
				public void runOnPostExecute(
						ArrayList<WeighedSymptom> userTopSymptomList) {
					// A result for data the cell no longer holds is not shown
					if (symptomData != requestedData) {
						return;
					}
					// Merge the user's symptoms with the server symptom data
					mergeUserAndServerSymptomList(userTopSymptomList);
				}

			};
			MTAsyncTaskUtil.generateAsyncTaskForHandler(handler).execute();
		}
	}

	// Merges the user's top symptoms with the server symptom list and shows
	// the symptom at position id
	private void mergeUserAndServerSymptomList(
			ArrayList<WeighedSymptom> userSymptomList) {

		final String title = MTValues
				.getString(R.string.home_listview_can_not_load_data);
		final String detail = "";

		// Remove all the symptom from userSymptomList that weren't occurred
		if (userSymptomList != null && userSymptomList.size() > 0) {
			// Walking backward means removing index i does not shift the entries still to be
			// checked; this changes the list passed in.
			for (int i = userSymptomList.size() - 1; i >= 0; i--) {
				if (!isUserOccurance(userSymptomList.get(i))) {
					userSymptomList.remove(i);
				}
			}
		}

		// Build symptom list from IAESymptomData
		ArrayList<WeighedSymptom> symptomListFromServer = new ArrayList<WeighedSymptom>();
		// Server symptoms already in the filtered user list are skipped so that no name appears
		// twice. Each remaining one gets a percentage parsed from its detail text.
		Iterator<String> symptom_keys = symptomData.getSymptomNames();
		while (symptom_keys.hasNext()) {
			String key = symptom_keys.next();
			if (!alreadyInUserList(userSymptomList, key)) {

				WeighedSymptom data = new WeighedSymptom(key, key, 0,
						parseGlobalPercentage(symptomData
								.getSymptomDetailByName(key)));

				symptomListFromServer.add(data);
			}
		}
		// Sort symptomListFromServer by percentages
		Collections.sort(symptomListFromServer, new Comparator<Object>() {

			// Higher globalPercent sorts first. Collections.sort is stable, so ties keep the order
			// that getSymptomNames gave. Example: 30, 45, 12 sorts to 45, 30, 12.
			public int compare(Object obj1, Object obj2) {
				WeighedSymptom s1 = (WeighedSymptom) obj1;
				WeighedSymptom s2 = (WeighedSymptom) obj2;

				return (s1.globalPercent > s2.globalPercent ? -1
						: (s1.globalPercent == s2.globalPercent ? 0 : 1));

			}

		});
		// Appending symptomListFromServer to the end of userSymptomList
		if (userSymptomList == null || userSymptomList.size() == 0) {
			userSymptomList = symptomListFromServer;
		} else {
			userSymptomList.addAll(symptomListFromServer);
		}

		// Get the symptom name from user symptom list, falls back to the
		// error message if it doesn't exist
		String symptomName = null;
		String detailText = null;

		// With id 2 and three merged symptoms, the entry at index 1 is shown; with id 4, the
		// can-not-load message is shown instead.
		if (userSymptomList != null && userSymptomList.size() >= id) {
			symptomName = userSymptomList.get(id - 1).symptomName;
			detailText = symptomData.getSymptomDetailByName(symptomName);

			// The link looked up here is the one performClickAction opens.
			url = (String) C.symptom_url.get(symptomName);
		} else {
			symptomName = title;
			detailText = detail;
		}
		progressBar.setVisibility(INVISIBLE);

		titleView.setText(symptomName);
		detailView.setText(detailText);

		titleView.setVisibility(VISIBLE);
		detailView.setVisibility(VISIBLE);
	}

	/**
	 * A linear scan for an exact, case-sensitive name match. Null names never match, and a null or
	 * empty list gives false.
	 */
	private boolean alreadyInUserList(
			ArrayList<WeighedSymptom> userSymptomList, String key) {

		if (userSymptomList == null || userSymptomList.size() == 0)
			return false;

		for (int i = 0; i < userSymptomList.size(); i++) {
			WeighedSymptom userSymptom = userSymptomList.get(i);
			String symptomName = userSymptom.symptomName;
			if ((symptomName != null) && (symptomName.equals(key))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the number before the first '%'. It returns 0 when the string is null, has no '%', has
	 * the '%' at index 2 or earlier, or does not parse. The substring stops one character before
	 * the '%', so "45.5 %" yields 45.5, while "45.5%" yields "45.", which parses as 45.0.
	 */
	private double parseGlobalPercentage(String percentstring) {
		double globalPercent = 0;

		if (percentstring == null)
			return globalPercent;

		if (percentstring.indexOf('%') == -1)
			return globalPercent;

		int index = percentstring.indexOf('%');

		if (index <= 2)
			return globalPercent;

		String extractPercentage = percentstring.substring(0, index - 1);

		try {
			globalPercent = Double.parseDouble(extractPercentage);
		} catch (NumberFormatException e) {
			// Suppress error.
		}

		return globalPercent;

	}

	/**
	 * Only entries with a positive userOccurences count as the user's own. Null entries count as
	 * not occurred, so the merge removes them.
	 */
	private boolean isUserOccurance(WeighedSymptom symptom) {

		if (symptom == null)
			return false;

		if (symptom.userOccurences > 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void setUp() {
		headerView = (TextView) findViewById(R.id.symptom_header);
		titleView = (TextView) findViewById(R.id.symptom_title);
		detailView = (TextView) findViewById(R.id.symptom_detail);

		progressBar = (ProgressBar) findViewById(R.id.self_progress_bar);

		headerView.setText(R.string.home_listview_symptom_header);
		showLoading();
	}

	@Override
	public void performClickAction() {
		if (url != null) {
			String title;
			try {
				// getText returns a CharSequence. When it is not a String, the cast fails and the
				// app name becomes the page title instead.
				title = (String) titleView.getText();
			} catch (ClassCastException e) {
				title = MTValues.getAppName();
			}
			IAENavigation.navigateToURL((Activity) mContext, url, title,
					false);
		}
	}

	/**
	 * This replaces View.setId without calling super, so the value only selects the list position
	 * and does not set the view's id.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void showLoading() {
		progressBar.setVisibility(VISIBLE);

		titleView.setVisibility(INVISIBLE);
		detailView.setVisibility(INVISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.listview_symptom;
	}

}
