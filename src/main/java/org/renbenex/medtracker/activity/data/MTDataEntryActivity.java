/*
 * Shows a day's data entry screen as sections of fields, chosen from the user's health data over
 * the 90 days before that day. onCreate reads the day and an optional section to scroll to from
 * the intent, then builds the date picker and the adapter. loadListViewData queries the health
 * data and turns it into field ids on a background task. generateAllSectionData maps each section
 * to its definitions, and displayListView binds them. isDataChanged, set by the health data
 * observer callback, decides whether closing finishes with a success or a cancelled result.
 */
package org.renbenex.medtracker.activity.data;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.MTDataEntryDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.adapter.MTDataEntryAllSectionListViewAdapter;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.hd.MTHealthDataObservationManager;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDataEntryUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMedicationListHelper;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTDatePickerView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryDatePickerView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MTDataEntryActivity extends MTBaseActivity  implements MTDatePickerView.MTDatePickerListener,
        MTHealthDataObservationManager.MTHealthDataObserver {

    /**
     * Static and shared by every instance of this activity. Registering ignores duplicates, and
     * all registered listeners are asked to save when the screen closes or the date changes.
     */
    public static List<DataItemWindowSessionListener> listeners = new ArrayList<DataItemWindowSessionListener>();
    StickyListHeadersListView dataEntryListView;
    ProgressBar progressBar;
    List<String> allFieldIds;
    MTDataEntryDatePickerView datePicker;
    /**
     * The day being edited. It comes from the "date" extra, defaults to the current time, and is
     * replaced by onDateChanged.
     */
    Date input_date;
    MTDataEntryAllSectionListViewAdapter adapter;
    Map<String, List<MHDataDef>> sectionFieldIdMap;
    View viewConatiner;
    /**
     * Comes from the "scroll_to_section" extra; null means the list is not scrolled.
     */
    String scrollToSectionName = null;
    boolean isDataChanged = false;
    public interface DataItemWindowSessionListener {
        public void callNeedSave();
    }

    public static void registerDataItemWindowSessionListener(DataItemWindowSessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDataItemWindowSessionListener(DataItemWindowSessionListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_entry);
        viewConatiner = findViewById(R.id.view_container);
        MTHealthDataObservationManager.getSharedManager().registerGenericObserver(this);
        Bundle extras = getIntent().getExtras();
        // -1 marks a missing "date" extra. Any other value, including 0, is used as the day.
        long timeInMillis = -1;
        if (extras != null) {
            timeInMillis = extras.getLong("date", -1);
            scrollToSectionName = extras.getString("scroll_to_section");
        }
        if (timeInMillis != -1) {
            input_date = new Date(timeInMillis);
        } else {
            input_date = new Date();
        }

        getPreviousButton().setVisibility(View.INVISIBLE);
        getTopLeftAppTitle().setVisibility(View.INVISIBLE);
        TextView doneTextView = getDecoratedTextView(this);
        doneTextView.setText(MTValues.getString(R.string.General_Done));
        doneTextView.setVisibility(View.VISIBLE);
        doneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                localFinish();
            }
        });
        addActionItem(doneTextView);

        datePicker = (MTDataEntryDatePickerView) findViewById(R.id.date_picker);
        datePicker.setDate(MTDateUtil.dateToCalendar(input_date));
        datePicker.displayAdditionalDateInfo(this.getAdditionalDateInfo(MTDateUtil.dateToCalendar(input_date)));
        datePicker.setListener(this);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressing);
        progressBar.setVisibility(View.VISIBLE);
        dataEntryListView = (StickyListHeadersListView) findViewById(R.id.stickyListView);
        adapter = getAllSectionAdapter(input_date);
        allFieldIds = MHDataDefManager.getInstance().getAllFieldKeysByAppKey(MTValues.getAppKey());
        // onResume calls loadListViewData again right after onCreate, so the first display queries
        // twice.
        loadListViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so a save reported before the activity was paused and resumed no
        // longer leads to a success result.
        isDataChanged = false;
        loadListViewData();
    }

    @Override
    public void onBackPressed() {
        localFinish();
    }

    public void loadListViewData() {
        final Date input = input_date;
        // For input day D, the query covers D−90 through D+1. The current day is included because
        // the end is the day after it.
        final Date tomorrow =  MTDateUtil.addDates(input, 1);
        final Date startDate =  MTDateUtil.addDates(input, -90);
        MTQuery.getAllHealthData(allFieldIds, startDate, tomorrow, new MTQuery.MTHealthDataListListener() {

            @Override
            public void onHealtHData(final List<MTHealthData> data, boolean new_data) {
                // The conversion from health data to field ids runs in runOnBackground.
                // runOnPostExecute then records recent medication names, builds the section map
                // and refreshes the list from those ids.
                MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<List<String>>() {

                    @Override
                    public List<String> runOnBackground() {
                        return DBQuery.getFieldIdsFromHealthData(data);
                    }

                    @Override
                    public void runOnPostExecute(List<String> nintyDateData) {
                    	MTMedicationListHelper.setRecentMedsName(nintyDateData);
                    	// startDate was taken from input_date when the query began, so this is
                    	// only false if the date was moved more than 90 days back while the query
                    	// ran. In that case the ids for the new day are fetched and merged in.
                    	if (input_date.after(startDate)) {
                    		generateAllSectionData(nintyDateData);
                    	}else {
                    		List<String> inputDateData = DBQuery.getAllRecentFieldIdsByUserData(allFieldIds, input_date, input_date);
                    		generateAllSectionData(combineHealthData(nintyDateData, inputDateData));
                    	}
                        displayListView();
                    }
                }).execute();
            }
        });

    }
    
    private void localFinish() {
    	// Hides the soft keyboard for the focused view, if there is one, before the listeners are
    	// asked to save.
    	View view = this.getCurrentFocus();
    	if (view != null) {
    	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
        for (DataItemWindowSessionListener listener : listeners) {
            listener.callNeedSave();
        }
        try {
            // Blocks this thread for 400 ms between asking listeners to save and reading
            // isDataChanged. An interrupt just ends the wait early.
            Thread.sleep(400);
        } catch (InterruptedException e) {
        }
        if (isDataChanged) {
        	finishWithSuccessResult();
        }else {
        	finishWithCancelledResult();
        }
    }

    public void displayListView() {
        adapter.setSectionList(MTDataEntryUtil.getOrderedSectionList());
        adapter.setListViewSectionData(sectionFieldIdMap);
        // The first display attaches the adapter. Later displays only push the current date and
        // notify, so the scroll position is kept.
        if (dataEntryListView.getAdapter() == null) {
            dataEntryListView.setAdapter(adapter);
        }else {
            adapter.setNewDate(input_date);
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.INVISIBLE);
        // scroll to index.
        if (scrollToSectionName != null) {
            dataEntryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // Counts the rows of the sections before the target. For example, sections of 3 and 4
            // rows before it give a scroll position of 7. If no section title matches, nothing
            // scrolls, although transcript mode is still set.
            int rowCount = 0;
            for (int i = 0; i < adapter.getNumberOfSections(); i++) {
                String sectionName = adapter.getSectionTitle(i);
                if (scrollToSectionName.equals(sectionName)) {
                	final int rowCountFinal = rowCount;
                    dataEntryListView.post(new Runnable() {

                        @Override
                        public void run() {
                            dataEntryListView.smoothScrollToPosition(rowCountFinal);
                        }
                    });
                    break;
                } else {
                    rowCount += adapter.getNumberOfRowsForSection(i);
                }
            }
        }

    }


    /**
     * Concatenates the two lists and keeps duplicates. When both are non-null, listOne is changed
     * in place and returned; if one is null, the other is returned as is.
     */
    private List<String> combineHealthData(List<String> listOne, List<String> listTwo) {
        List<String> intersectHealthData = null;
        if (listOne == null && listTwo == null) {
            intersectHealthData = null;
        }else if ( listOne == null) {
            intersectHealthData = listTwo;
        }else if (listTwo == null) {
            intersectHealthData = listOne;
        }else {
            listOne.addAll(listTwo);
            intersectHealthData = listOne;
        }
        return intersectHealthData;
    }
    // generate all section Data for implementation strategy adapter
    private void generateAllSectionData(List<String> user_previous_data_fieldId) {
        // A new map on each call. Each section with at least one field found in the given ids gets
        // only the definitions of those fields; fields that have no definition are skipped.
        sectionFieldIdMap = new HashMap<String, List<MHDataDef>>();

        List<String> appSections = MTDataEntryDataDefManager.getInstance().getSections();
        List<String> userData;
        for (String x : appSections) {
            List<String> sectionFields = MTDataEntryDataDefManager.getInstance().getFieldKeys(x);
            userData = new ArrayList<String>();
            for (String field : sectionFields) {
                // check user data exist or not.
                if (MTDataEntryDataDefManager.getInstance().isPreviousDataField(user_previous_data_fieldId, field, x)) {
                    userData.add(field);
                }
            }
            if (userData.size() > 0) {
                List<MHDataDef> userDataInDataDef = new ArrayList<MHDataDef>();
                for (String y : userData) {
                    MHDataDef df = MTDataEntryDataDefManager.getInstance().getDataDefinitionByFieldIdAndSection(y, x);
                    if (df != null)
                        userDataInDataDef.add(df);
                }
                sectionFieldIdMap.put(x, userDataInDataDef);
            }
        }

        // Sections with no matching user data fall back to their default definitions. A section
        // whose matched fields all lacked definitions already holds an empty list, so this null
        // check leaves it empty.
        for (String x : appSections) {
            if (sectionFieldIdMap.get(x) == null) {
                List<MHDataDef> defaultFieldIds = getDefaultFieldIdsBySection(x);
                sectionFieldIdMap.put(x, defaultFieldIds);
            }
        }
    }

    /**
     * Protected hooks that subclasses can override: the default fields per section, the adapter,
     * and the extra date text, which is empty here.
     */
    protected List<MHDataDef> getDefaultFieldIdsBySection(String section) {
        return MTDataEntryDataDefManager.getInstance().getSectionDefaultDefinitions(section);
    }

    @Override
    public void onDateChanged(Calendar newDate) {
        // What was typed for the day shown is saved for that day before the rows reload.
        for (DataItemWindowSessionListener listener : listeners) {
            listener.callNeedSave();
        }
        input_date = newDate.getTime();
        // loadListViewData reads input_date when it starts, so the date must be set before this
        // call.
        loadListViewData();
        datePicker.displayAdditionalDateInfo(this.getAdditionalDateInfo(newDate));
    }

    protected MTDataEntryAllSectionListViewAdapter getAllSectionAdapter(Date input_date) {
        return new MTDataEntryAllSectionListViewAdapter(this, -1, input_date, this);
    }

    protected String getAdditionalDateInfo(Calendar newDate) {
        return "";
    }

	@Override
	protected void onDestroy() {
		// Matches the registerGenericObserver call in onCreate.
		MTHealthDataObservationManager.getSharedManager().unregisterGenericObserver(this);
		super.onDestroy();
	}

	@Override
	public void onDataSaved(MTHealthData data) {
		// Any save seen by the observer makes closing finish with a success result.
		isDataChanged = true;
	}

	@Override
	public void onDataDeleted() {}
}
