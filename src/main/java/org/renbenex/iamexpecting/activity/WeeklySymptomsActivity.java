/*
 * Shows the three top-ranked symptoms for one week of pregnancy. It lets the user step between
 * weeks 0 and 40, open a symptom's details or record today's symptoms. onStart works out the
 * current week from the stored pregnancy date and passes it to setDisplayWeek. That method queries
 * WeeklyDataDAO for the week's date range and fills three rows, each with a title, a description
 * and an occurrence line. The arrow buttons change the shared weeks field and redraw through the
 * same method, which relies on the DAO that onStart obtains.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.KeyValueDayData;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.model.TransientDataStore;
import org.renbenex.iamexpecting.model.WeeklyDataDAO;
import org.renbenex.iamexpecting.model.WeighedSymptom;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class WeeklySymptomsActivity extends BaseActivity implements View.OnClickListener {
	TextView tvWeeklyHeader, tvSymptomTitle1, tvSymptomTitle2, tvSymptomTitle3,
	tvSymptomDesc1, tvSymptomDesc2, tvSymptomDesc3, tvSymptomOccurrences1,
	        tvSymptomOccurrences2, tvSymptomOccurrences3;
	ImageButton btnLeft, btnRight;
	Button btnAddSymptoms;
	private WeeklyDataDAO weeklySymptomsDAO;
	/**
	 * Index of the week on screen, kept in 0..40 by onStart and the arrow handlers; the initial 1
	 * is replaced in onStart before anything is drawn.
	 */
	int weeks = 1;

	/**
	 * Intent extra key under which the clicked symptom's title text is passed to
	 * SymptomDetailsActivity.
	 */
	protected final static String EXTRA_SYMPTOM_ID = "symptom_id";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekly_symptoms);

        tvWeeklyHeader = (TextView) findViewById(R.id.tv_weekly_symptoms_header);
        tvSymptomTitle1 = (TextView) findViewById(R.id.tv_symptom1_title);
		tvSymptomOccurrences1 = (TextView) findViewById(R.id.tv_symptom1_occurrences);
        tvSymptomDesc1 = (TextView) findViewById(R.id.tv_symptom1_desc);
        tvSymptomTitle2 = (TextView) findViewById(R.id.tv_symptom2_title);
		tvSymptomOccurrences2 = (TextView) findViewById(R.id.tv_symptom2_occurrences);
        tvSymptomDesc2 = (TextView) findViewById(R.id.tv_symptom2_desc);
        tvSymptomTitle3 = (TextView) findViewById(R.id.tv_symptom3_title);
		tvSymptomOccurrences3 = (TextView) findViewById(R.id.tv_symptom3_occurrences);
        tvSymptomDesc3 = (TextView) findViewById(R.id.tv_symptom3_desc);
        btnLeft = (ImageButton) findViewById(R.id.left_arrow_button);
        btnRight = (ImageButton) findViewById(R.id.right_arrow_button);
        btnAddSymptoms = (Button) findViewById(R.id.btn_add_symptoms);

        // Only the titles are clickable, so a symptom is opened from its title; the description
        // and occurrence lines take no clicks.
        tvSymptomTitle1.setOnClickListener(this);
        tvSymptomTitle2.setOnClickListener(this);
        tvSymptomTitle3.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnAddSymptoms.setOnClickListener(this);

    }

	@Override
	public void onStart() {
        super.onStart();
        weeklySymptomsDAO = WeeklyDataDAO.getInstance(this);
		// Reset on every start, so the screen reopens at the current week rather than the last one
		// browsed; it stays 0 when today is before the pregnancy date.
		weeks = 0;

		Calendar pregnancyDate = PreferenceUtil.getPregnancyDate(this);
		Calendar today = Calendar.getInstance();
		// Rebuilt from year, month and day only, so the time is midnight and both the before()
		// check and the day difference ignore the time of day.
		GregorianCalendar todayDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		if (!todayDate.before(pregnancyDate)) {
			long differenceInDays = DateUtil.getDifferenceInDays(pregnancyDate, todayDate);
			// Whole weeks elapsed, rounded down: 20 days gives 20 / 7 = 2, so week 2. The result
			// is then clamped to 0..40 to match the arrow limits.
			weeks = (int) differenceInDays / 7;
			if(weeks<0)
				weeks=0;
			else if(weeks>40)
				weeks=40;
		}
        setDisplayWeek(weeks);

    }

	@Override
	public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_arrow_button:
            	decrementDisplayWeek();
            	break;
			case R.id.tv_symptom1_title:
				// The visible title doubles as the symptom id; an empty title opens nothing.
				final String symptomId = tvSymptomTitle1.getText().toString();
                if (symptomId != null && symptomId.length() > 0) {
                    showSymptomDetails(symptomId);
                }
				break;
            case R.id.tv_symptom2_title:
                final String symptomId2 = tvSymptomTitle2.getText().toString();
                if (symptomId2 != null && symptomId2.length() > 0) {
                    showSymptomDetails(symptomId2);
                }
                break;
            case R.id.tv_symptom3_title:
                final String symptomId3 = tvSymptomTitle3.getText().toString();
                if (symptomId3 != null && symptomId3.length() > 0) {
                    showSymptomDetails(symptomId3);
                }
                break;
            case R.id.right_arrow_button:
            	incrementDisplayWeek();
            	break;
            case R.id.btn_add_symptoms:
            	addSymptoms();
            	break;
		default:
			break;
        }

    }

    private void showSymptomDetails(final String symptomId) {
        final Intent symptomDetails = new Intent(this, SymptomDetailsActivity.class);
        symptomDetails.putExtra(EXTRA_SYMPTOM_ID, symptomId);
        startActivity(symptomDetails);
    }

    private void incrementDisplayWeek() {
        // Stops at 40, the same upper bound onStart clamps to.
        if (weeks < 40) {
        	weeks++;
            setDisplayWeek(weeks);
        }

    }

	private void decrementDisplayWeek() {
        // Week 0 is allowed here, while WeeksActivity stops at 1.
        if (weeks > 0) {
        	weeks--;
            setDisplayWeek(weeks);
        }

    }

    private void setDisplayWeek(int displayWeek) {
        final Calendar pregnancyDate = PreferenceUtil.getPregnancyDate(this);
        // First day of the displayed week
        final Calendar startDate = (Calendar) pregnancyDate.clone();
        // Week n starts n * 7 days after the pregnancy date, so week 2 covers days 14 through 20.
        startDate.add(Calendar.DAY_OF_MONTH, displayWeek * 7);
        // Last day of the displayed week
        final Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DAY_OF_MONTH, 6);
        // Get the top symptoms of the displayed week
        final ArrayList<WeighedSymptom> topSymptoms = weeklySymptomsDAO.getTopSymptoms(startDate.getTime(), endDate.getTime(), displayWeek);
        // A null result closes the screen instead of showing a week with no data.
        if(topSymptoms==null){
            finish();
            return;
        }
        tvWeeklyHeader.setText("Top Symptoms For Week " + displayWeek);
        // Reads exactly the first three entries, so a non-null result must hold at least three
        // symptoms.
        tvSymptomTitle1.setText(topSymptoms.get(0).symptomId);
        tvSymptomTitle2.setText(topSymptoms.get(1).symptomId);
        tvSymptomTitle3.setText(topSymptoms.get(2).symptomId);
        tvSymptomDesc1.setText(topSymptoms.get(0).globalPercent + "% of Moms experience " + topSymptoms.get(0).symptomId + " during this week.");
        tvSymptomDesc2.setText(topSymptoms.get(1).globalPercent + "% of Moms experience " + topSymptoms.get(1).symptomId + " during this week.");
        tvSymptomDesc3.setText(topSymptoms.get(2).globalPercent + "% of Moms experience " + topSymptoms.get(2).symptomId + " during this week.");

		// The percentage uses integer division over a 7-day week, so 3 days shows 3 * 100 / 7 =
		// 42%. With no occurrences the line is GONE and takes no space.
		if(topSymptoms.get(0).userOccurences>0){
			tvSymptomOccurrences1.setText("Experienced " + topSymptoms.get(0).userOccurences + " days (" + (topSymptoms.get(0).userOccurences * 100 / 7) + "%) of this week.");
			tvSymptomOccurrences1.setVisibility(View.VISIBLE);
		}else{
			tvSymptomOccurrences1.setVisibility(View.GONE);
		}

		if(topSymptoms.get(1).userOccurences>0){
			tvSymptomOccurrences2.setText("Experienced " + topSymptoms.get(1).userOccurences + " days (" + (topSymptoms.get(1).userOccurences * 100 / 7) + "%) of this week.");
			tvSymptomOccurrences2.setVisibility(View.VISIBLE);
		}else{
			tvSymptomOccurrences2.setVisibility(View.GONE);
		}

		if(topSymptoms.get(2).userOccurences>0){
			tvSymptomOccurrences3.setText("Experienced " + topSymptoms.get(2).userOccurences + " days (" + (topSymptoms.get(2).userOccurences * 100 / 7) + "%) of this week.");
			tvSymptomOccurrences3.setVisibility(View.VISIBLE);
		}else{
			tvSymptomOccurrences3.setVisibility(View.GONE);
		}
    }

    private void addSymptoms(){
    	final Intent symptomsIntent = new Intent(this, SelectSymptoms.class);

    	final Calendar today = Calendar.getInstance();
    	// Today at midnight, so the lookup and the date sent on refer to the day itself, not the
    	// current time.
    	final GregorianCalendar todayDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    	final KeyValueDayDataDAO keyValDAO = KeyValueDayDataDAO.getInstance(this);
    	KeyValueDayData keyValueDayData = keyValDAO.getKeyValueDayData(todayDate.getTime());
   		// With no stored entry for today, a new KeyValueDayData for today is built so that
   		// getSymptoms below has an object to read.
   		if (keyValueDayData == null) {
			keyValueDayData = new KeyValueDayData(todayDate.getTime());

		}
		// Both values go through TransientDataStore.storeData, and what it returns is put in the
		// extras under userData and date.
		symptomsIntent.putExtra("userData", TransientDataStore.storeData(keyValueDayData.getSymptoms()));
		symptomsIntent.putExtra("date", TransientDataStore.storeData(todayDate.getTime()));
    	startActivity(symptomsIntent);
    }


}
