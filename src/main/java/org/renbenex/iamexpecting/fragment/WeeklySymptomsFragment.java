/*
 * Shows the three symptoms to list for a chosen pregnancy week by combining the user's own logged
 * symptoms with symptom data fetched for that week. onStart reads the stored week, sets the week
 * picker to it and calls updateSymptoms, and the picker later takes the same path through
 * onWeekChanged. updateSymptoms reads the user's ranked symptoms at once, then waits for the
 * loader's callback, merges the two lists and fills the title, occurrence and description views of
 * each slot. Each filled title view is mapped to a Symptom holder, which that slot's click
 * listener reads to open the details screen, so clicks do nothing until a load has succeeded.
 */
package org.renbenex.iamexpecting.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.data.IAEWeekDataLoader;
import org.renbenex.iamexpecting.model.WeeklyDataDAO;
import org.renbenex.iamexpecting.model.WeighedSymptom;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.IAESymptomWeekPickerView;
import org.renbenex.iamexpecting.view.IAEWeekPickerView;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;

public class WeeklySymptomsFragment extends MTFragment implements IAEWeekPickerView.IAEWeekPickerListener {
	public static final String EXTRA_SYMPTOM_ID = "symptom_id";

	private IAESymptomWeekPickerView symptomWeekPickerView;

	// Symptoms.
	TextView[] tvSymptomTitle = new TextView[3];
	/**
	 * Index i in each of the three view arrays belongs to slot i; onActivityCreated binds them and
	 * updateSymptoms writes them.
	 */
	TextView[] tvSymptomOccurrences = new TextView[3];
	TextView[] tvSymptomDesc = new TextView[3];
	Button btnAddSymptoms;

	private RelativeLayout symptomOneContainer, symptomTwoContainer, symptomThreeContainer;
	/**
	 * Keyed by each slot's title view rather than by index, and cleared and refilled only after a
	 * successful load, so a failed load leaves the previous week's entries clickable.
	 */
	private Map<TextView, Symptom> symptomViewToSymptom = new HashMap<TextView, Symptom>();
	
	private WeeklyDataDAO weeklySymptomsDAO;

	@Override
	public int getLayoutResourceId() {
		return R.layout.weekly_symptoms;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		symptomWeekPickerView = (IAESymptomWeekPickerView) findViewById(R.id.symptom_week_picker);
		symptomWeekPickerView.setListener(this);
		
		tvSymptomTitle[0] = (TextView) findViewById(R.id.tv_symptom1_title);
		tvSymptomOccurrences[0] = (TextView) findViewById(R.id.tv_symptom1_occurrences);
		tvSymptomDesc[0] = (TextView) findViewById(R.id.tv_symptom1_desc);
		tvSymptomTitle[1] = (TextView) findViewById(R.id.tv_symptom2_title);
		tvSymptomOccurrences[1] = (TextView) findViewById(R.id.tv_symptom2_occurrences);
		tvSymptomDesc[1] = (TextView) findViewById(R.id.tv_symptom2_desc);
		tvSymptomTitle[2] = (TextView) findViewById(R.id.tv_symptom3_title);
		tvSymptomOccurrences[2] = (TextView) findViewById(R.id.tv_symptom3_occurrences);
		tvSymptomDesc[2] = (TextView) findViewById(R.id.tv_symptom3_desc);				
		btnAddSymptoms = (Button) findViewById(R.id.btn_add_symptoms);

		symptomOneContainer = (RelativeLayout) findViewById(R.id.tv_symptom1_container);
		symptomTwoContainer = (RelativeLayout) findViewById(R.id.tv_symptom2_container);		
		symptomThreeContainer = (RelativeLayout) findViewById(R.id.tv_symptom3_container);		

		symptomOneContainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A slot that was never filled, or one whose id is empty, leaves the click
				// ignored.
				Symptom symptom = symptomViewToSymptom.get(tvSymptomTitle[0]);
				
				if (symptom != null && symptom.getSymptomId().length() > 0) {
					showSymptomDetails(symptom);
				}
			}
		});
		
		symptomTwoContainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Symptom symptom = symptomViewToSymptom.get(tvSymptomTitle[1]);
				
				if (symptom != null && symptom.getSymptomId().length() > 0) {					
					showSymptomDetails(symptom);
				}
			}
		});
		
		symptomThreeContainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Symptom symptom = symptomViewToSymptom.get(tvSymptomTitle[2]);
				
				if (symptom != null && symptom.getSymptomId().length() > 0) {					
					showSymptomDetails(symptom);
					}
				}
			
		});

		btnAddSymptoms.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				addSymptoms();
			}
		});		
	}	

	@Override
	public void onStart() {
		super.onStart();

		// The DAO has to be set before updateSymptoms runs, because updateSymptoms reads it
		// straight away.
		weeklySymptomsDAO = WeeklyDataDAO.getInstance();

		// The picker and the symptom list start from the same stored week, so the label and the
		// data agree.
		long week = PreferenceUtil.getWeeksForWeeklyInfo();
		symptomWeekPickerView.setInitialDate(week);
		updateSymptoms(week);
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		super.onDestroy();
	}

	// ------------------------------------------------------------------
	// Show Details
	// ------------------------------------------------------------------

	private void showSymptomDetails(Symptom symptom) {
		// Passes the same strings shown in the slot, including a null occurrence text when the
		// user logged no days.
		IAENavigation.showSymptom(symptom.getSymptomId(), symptom.getSymptomName(),
			symptom.getSymptomOccurance(), symptom.getSymptomDesc(), (MTBaseActivity) getActivity());
	}	

	// ------------------------------------------------------------------
	// Update Views
	// ------------------------------------------------------------------

	// Update Symptoms.

	private void updateSymptoms(final long week) {
		// Read before the network request and captured by the callback;
		// mergeUserAndServerSymptomList later prunes and extends this same list in place.
		final ArrayList<WeighedSymptom> topSymptomsByUser = weeklySymptomsDAO.getUsersTopSymptoms((int) week);

		IAEWeekDataLoader.getInstance().getWeeklySymptomData(week,
			new IAEWeekDataLoader.IAEWeekDataLoaderSymptomListener() {
				
				@Override
				public void onDataReceived(IAESymptomData serverData) {
					// Replies that arrive while isFragmentVisible() is false are dropped without
					// touching any view.
					if (isFragmentVisible()) {
						
						// Merging runs before the null check; it returns null for null server
						// data, so the first branch below handles that case.
						ArrayList<WeighedSymptom> topSymptoms = mergeUserAndServerSymptomList(topSymptomsByUser, serverData);
						
						if (serverData == null) {
							MTViewUtil.showErrorDialog(getActivity(),
								getString(R.string.error_in_getting_top_symptoms_from_network));
						} else if (topSymptoms == null || topSymptoms.size() < 3) {
							// Fewer than three merged entries cannot fill every slot, so an error
							// is shown and the views keep their old content.
							MTViewUtil.showErrorDialog(getActivity(),
								getString(R.string.Android_Category_Sorry_there_was_an_unexpected_error_Would_you_like_to_inform_RenbeNex_of_this_error));
						} else {
							// Cleared only here, after both checks pass, so the map always matches
							// what the slots show.
							symptomViewToSymptom.clear();
							
							// populate symptoms
							for (int i = 0; i < 3; i++) {
								WeighedSymptom symptom = topSymptoms.get(i);
								
								TextView tvTitle = tvSymptomTitle[i];
								TextView tvDesc = tvSymptomDesc[i];
								TextView tvOccurrence = tvSymptomOccurrences[i];
								
								tvTitle.setText(symptom.symptomName);
								
								String title = symptom.symptomName;
								// The description comes from the server data for every slot,
								// user-logged symptoms included, looked up by display name.
								String description = serverData.getSymptomDetailByName(title);
								tvDesc.setText(description);
								
								String occurance = null;
								
								if (symptom.userOccurences > 0) {
								
									// Share of a 7-day week: 7 logged days gives 700 / 7 = 100
									// percent. The text stays null when no days were logged.
									occurance = getString(R.string.experienced) + " " + 
									symptom.userOccurences + " " + getString(R.string.days) + 
									" (" + (symptom.userOccurences * 100)/7 + "%) " +
									getString(R.string.of_this_week);
									tvOccurrence.setText(occurance);
									tvOccurrence.setVisibility(View.VISIBLE);
									} else {
										tvOccurrence.setVisibility(View.GONE);
									}
								
								// For server-only entries the id equals the name, as set in
								// mergeUserAndServerSymptomList.
								symptomViewToSymptom.put(tvTitle, new Symptom(symptom.symptomId, symptom.symptomName, occurance, description));
							}						
						}
					}
				}					
			}
		);
	}

	private void addSymptoms() {
		// Opens the health-data editor at today's local midnight with the category string
		// "Symptoms".
		MTNavigation.editHealthData(getActivity(),
				DateUtil.getTodayMidnightInLocal().getTime(), "Symptoms");
		}

	@Override
	public void onWeekChanged(long week) {
		updateSymptoms(week);
	}	
	
	/**
	 * Returns the user's symptoms with a positive day count first, in their original order,
	 * followed by server-only symptoms sorted by global percentage from high to low. Returns null
	 * when the server data is null. The user list is changed in place and may be the returned
	 * object. Example: a user list of Nausea (3 days) and Fatigue (0 days), with server
	 * percentages Nausea 70, Fatigue 60 and Cramps 40, gives Nausea, Fatigue, Cramps: Fatigue is
	 * pruned from the user list and then added back from the server data.
	 */
	private ArrayList<WeighedSymptom> mergeUserAndServerSymptomList(ArrayList<WeighedSymptom> userList, IAESymptomData symptomData) {
		if (symptomData == null) {
			return null;
		}
		
		if (userList != null && userList.size() > 0) {			
			for (int i = 0; i < userList.size(); i++) {
				if (!isUserOccurance(userList.get(i))) {
					userList.remove(i);
					// Steps back after a removal so the element that shifted into index i is also
					// checked.
					i--;
				}
			}			
		}
				
		ArrayList<WeighedSymptom> symptomListFromServer = new ArrayList<WeighedSymptom>();
		
		Iterator<String>symptom_keys = symptomData.getSymptomNames();
		
		while(symptom_keys.hasNext()) {
			String key = symptom_keys.next();
			
			// Names already kept from the user list are skipped so that no symptom appears twice.
			if (!alreadyInUserList(userList, key)) {
				// Server entries use the name as both id and name and carry zero user occurrences.
				WeighedSymptom data = new WeighedSymptom(key, key, 0, parseGlobalPercentage(symptomData.getSymptomDetailByName(key)));
				symptomListFromServer.add(data);
			}
		}
		
		// Sorts in descending order of globalPercent. Collections.sort is stable, so equal
		// percentages keep the iterator's order.
		Collections.sort(symptomListFromServer, new Comparator<Object>() {
		    public int compare(Object o1, Object o2) {
		    	WeighedSymptom symptom1 = (WeighedSymptom) o1;
		    	WeighedSymptom symptom2 = (WeighedSymptom) o2;
		        if (symptom1.globalPercent > symptom2.globalPercent) {
		            return -1;
		        } 
		        else if (symptom1.globalPercent == symptom2.globalPercent) {
		            return 0;
		        }

		        return 1;
		    }
		});
		
		if (userList == null || userList.size() == 0) {
			return symptomListFromServer;
		}		
		
		userList.addAll(symptomListFromServer);	
		
		return userList;
	}
	
	private boolean alreadyInUserList(ArrayList<WeighedSymptom> symptomList, String key) {
				
		if (symptomList == null || symptomList.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < symptomList.size(); i++) {
			String symptomName = symptomList.get(i).symptomName;
			
			if (symptomName != null && symptomName.equals(key)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Parses the text before the first '%', also dropping the single character just before it. For
	 * "45 %", '%' is at index 3, substring(0, 2) is "45" and the result is 45.0. For "45%", '%' is
	 * at index 2, which fails the i > 2 test, so the result is 0. A missing '%' or unparsable text
	 * also gives 0.
	 */
	private double parseGlobalPercentage(String data) {		
		double percent = 0;
		
		if (data == null || data.indexOf('%') == -1) {
			return percent;
		}
		
		int i = data.indexOf('%');
		
		if (i > 2) {
			String s = data.substring(0, i - 1);
			
			try {
				percent = Double.parseDouble(s);
			} catch (NumberFormatException e) {
				
			}
		}
		
		return percent;
	}
	
	/**
	 * Only a positive day count keeps a user symptom in the merged list.
	 */
	private boolean isUserOccurance(WeighedSymptom symptom) {
		if (symptom == null || symptom.userOccurences <= 0) {
			return false;			
		}
		
		return true;
	}

	// ------------------------------------------------------------------
	// Variables
	// ------------------------------------------------------------------

	private MTLoadingDialog mLoadingDialog;
	private AlertDialog dialog;

	// ------------------------------------------------------------------
	// Supportive classes
	// ------------------------------------------------------------------

	private class Symptom {
		/**
		 * Holds the display strings for one filled slot; symptomOccurance is null when the user
		 * logged no days that week.
		 */
		private String symptomId;
		private String symptomName;
		private String symptomOccurance;
		private String symptomDesc;

		public Symptom(String symptomId, String symptomName, String symptomOccurance, String symptomDesc) {
			this.symptomId = symptomId;
			this.symptomName = symptomName;
			this.symptomOccurance = symptomOccurance;
			this.symptomDesc = symptomDesc;
		}

		public String getSymptomId() {
			return symptomId;
		}

		public String getSymptomName() {
			return symptomName;
		}

		public String getSymptomOccurance() {
			return symptomOccurance;
		}

		public String getSymptomDesc() {
			return symptomDesc;
		}
	}
}
