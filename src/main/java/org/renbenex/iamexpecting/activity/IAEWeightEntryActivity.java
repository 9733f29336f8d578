/*
 * Records one weight for a day and shows the weekly gains. onCreate wires the views, takes the day
 * from the intent and starts a background load of the weekly gains, while the text watcher keeps
 * the last plausible typed value in mWeightInput. onResume looks up that day's existing entry into
 * currentWeight and, in the background, the most recent weight to prefill the field. Both save
 * paths convert mWeightInput to the standard unit, then delete, create or update currentWeight.
 * Once storage completes, the screen either finishes or opens the weight-change dialog.
 */
package org.renbenex.iamexpecting.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.adapter.WeightGainListAdapter;
import org.renbenex.iamexpecting.model.WeightGain;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.IAEWeightChangeDialog;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.devicemanager.MTDeviceManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Entry screen for a day's weight (today unless the caller gives the day). As the weight-change
 * dialog's close listener, it refreshes the weekly gain list.
 */
public class IAEWeightEntryActivity extends MTBaseActivity implements IAEWeightChangeDialog.DialogCloseListener {

	private String mTitle;
	private TextView tvDesc;
	private TextView tvUnits;
	/**
	 * Shown only after the childbirth status, in place of weight_chart; onResume swaps the two.
	 */
	private TextView postpartum_desc;
	private EditText etData;
	private ListView lvWeighGain;
	private TextView tvSave;
	private View weight_chart;

	/**
	 * That day's stored weight entry, or null. It decides whether save deletes, creates or
	 * updates, and a newly created record is kept here.
	 */
	private MTHealthData currentWeight;
	/**
	 * Held in the units shown by tvUnits; save converts it to the standard unit.
	 */
	private float mWeightInput;
	/**
	 * Set once at creation from the "date" extra (the day the user was looking at), else now; it is
	 * the date of a new entry, and its day is the lookup range.
	 */
	private Date mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_entry);

		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("ui_action",
				"Add_weight_screen"));
		MTInternalEventManager.getInstance()
				.sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_IE_ADD_WEIGHT,
						eventData);

		postpartum_desc = (TextView) findViewById(R.id.postpartum_weight_view);
		String strPreg = MTValues.getString(R.string.pregnancy_weight_desc);
		postpartum_desc.setText(assembleString(strPreg));
		postpartum_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IAEWeightChangeDialog.displayWeightChangeDialog(IAEWeightEntryActivity.this);
			}
		});
		weight_chart = findViewById(R.id.weight_range_view);


		// The "date" extra is read as epoch milliseconds, with the current time as the default.
		mDate = new Date(getIntent().getLongExtra("date", System.currentTimeMillis()));

		etData = (EditText) findViewById(R.id.tv_value);
		etData.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(s.toString() != null){
					// Blank text is ignored, and text that does not parse is swallowed, so
					// mWeightInput keeps its earlier value.
					if(s.toString().trim().length() >= 1)
					  try{
						  Float weightInput = Float.valueOf(s.toString());
						  // Only values strictly between 50 and 1500 are kept: "150.5" is stored,
						  // while "45" leaves the previous value in place.
						  if(weightInput > 50.0f && weightInput < 1500.0f){
							  mWeightInput = weightInput;
						  }
					  }catch(NumberFormatException ex){}
							
						  
					
				}
			}
		});
		tvUnits = (TextView) findViewById(R.id.tv_units);
		lvWeighGain = (ListView) findViewById(R.id.lv_weight_gain_list);
		// Disabled so the gain rows only display and cannot be selected.
		lvWeighGain.setEnabled(false);
		updateWeightGainView();
		// Registered so that updateUI() below reloads the gains when the weight-change dialog
		// closes.
		IAEWeightChangeDialog.registerListener(this);

		tvDesc = (TextView) findViewById(R.id.tv_weight_desc);
		String strSeeMore = MTValues.getString(R.string.weight_entry_description);
		tvDesc.setText(assembleString(strSeeMore));
		tvDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving from here keeps the screen open and shows the weight-change dialog
				// afterwards.
				save(false, mWeightInput);
			}
		});

		mTitle = "Weight";
		setTitle(mTitle);

		tvSave = getDecoratedTextView(this);
		tvSave.setText("Save");
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save(true, mWeightInput);
			}
		});
		addActionItem(tvSave);

	}

	/**
	 * Keeps at most one decimal, so 150.26 shows as "150.3" and 150.0 as "150".
	 */
	static private DecimalFormat decimalFormat = new DecimalFormat("#.#");

	
	private SpannableString assembleString(String str) {
		
		// Three spaces are appended so the span over the last three characters can be drawn as the
		// info icon; "abc" becomes "abc   " with the icon over positions 3 to 6.
		String s = str + "   ";
		
		SpannableString ss = new SpannableString(s);
		
		Drawable d = getResources().getDrawable(R.drawable.btn_info);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
		ss.setSpan(span, s.length() - 3, s.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private void updateWeightGainView() {

		// The weekly gains are computed off the main thread, and the list is filled in
		// onPostExecute.
		new MHAsyncTask<ArrayList<WeightGain>>() {

			@Override
			public ArrayList<WeightGain> doInBackground() {

				return IAEWeightChangeDialog.updateWeeklyWeightGainDisplay();
			}

			@Override
			public void onPostExecute(ArrayList<WeightGain> healthData) {
					updateWeightGainList(healthData);
			}
		}.execute();

	}
	protected void updateWeightGainList(ArrayList<WeightGain> weightGainItems) {

		// A null or empty result leaves the current adapter as it is.
		if (weightGainItems != null && weightGainItems.size() > 0) {

			Collections.sort(weightGainItems, comparator);

			WeightGainListAdapter weightGainAdapter = new WeightGainListAdapter(
					this, R.layout.weight_gain_list_item, R.id.tv_my_gain,
					weightGainItems);

			lvWeighGain.setAdapter(weightGainAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// After childbirth the postpartum text replaces the weight chart.
		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH) {
			postpartum_desc.setVisibility(View.VISIBLE);
			weight_chart.setVisibility(View.GONE);
		} else {
			postpartum_desc.setVisibility(View.GONE);
			weight_chart.setVisibility(View.VISIBLE);
		}

		etData.requestFocus();
		// get the latest weight entered on mDate's day
		currentWeight = DBQuery.queryLatestInRange(
				"Weight",
				MTDateUtil.getLocalMidnight(mDate)
						.getTime(), new Date(MTDateUtil.addDates(mDate, 1).getTime() - 1));
		// The prefill uses the most recent weight up to mDate's day, which may come from an earlier
		// day. currentWeight holds only an entry from mDate's day.
		refreshData();
		
	}
	
	private void refreshData(){
		
		
		
		// Loads the most recent weight up to mDate in the background; updateUI then prefills the
		// field and unit.
		new MHAsyncTask<MTHealthData>() {
			
			@Override
			public MTHealthData doInBackground() {
				
				return DBQuery.getMostRecentWeight(mDate);
			}
			
			@Override
			public void onPostExecute(MTHealthData healthData) {
				updateUI(healthData);
			}
		}.execute();
		
	}

	protected void updateUI(MTHealthData healthData) {

		if (healthData != null) {
			
			// Converts the stored standard value into the user's unit and that unit's label.
			MTViewUtil.MTValueUnitView weightView = MTViewUtil.getViewForValue(healthData.getValueAsFloat(),
					"Weight");
			
			tvUnits.setText(weightView.mUnit);
			// Setting the text also fires the text watcher, so a prefilled weight in range becomes
			// mWeightInput.
			etData.setText(decimalFormat.format(weightView.mValueInUnits));
			
			// Moves the cursor to the end of the prefilled value.
			etData.setSelection(etData.getText().length());
			
		} else {
			// With no weight yet the label still shows the user's unit.
			tvUnits.setText(MTViewUtil.getViewForValue(0, "Weight").mUnit);
		}

	}
	
	// Sorts by week, latest first; null entries go last
	private static Comparator<WeightGain> comparator = new Comparator<WeightGain>() {

		public int compare(WeightGain w1, WeightGain w2) {
			if (w1 == null)
				return 1;
			if (w2 == null)
				return -1;

			// For weeks 3 and 5, compare(3, 5) returns 1, so week 5 comes first.
			return w1.week > w2.week ? -1 : w1.week >= w2.week ? 0
					: 1;
		}
	};

	protected void save(final boolean isNeedFinish, float weightInput) {
		
		// Every branch of the two-argument save hides this dialog before calling the listener.
		showLoadingDialog();
		List<Object> eventData = new ArrayList<Object>();
		eventData.add(new GoogleAnalyticsEvent("WeightEntered","event","viaPrimaryScreen"));
		MTInternalEventManager.getInstance()
				.sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_IE_WEIGHT_ENTERED,
						eventData);

		// convert to the standard unit; no weight (0) stays 0, which the conversion would make -1
		final float weight = weightInput == 0 ? 0 : MTViewUtil.convertValueToStandard(
				weightInput, "Weight");

		save(weight, new MTDeviceManager.CompletionListener() {

			@Override
			public void onCompletion() {
				// True ends the screen with a success result; false keeps it open, shows the
				// weight-change dialog and logs the info-modal event.
				if (isNeedFinish) {

					finishWithSuccessResult();
				} else {
					IAEWeightChangeDialog.displayWeightChangeDialog(IAEWeightEntryActivity.this);

					List<Object> eventData = new ArrayList<Object>();
					eventData.add(new GoogleAnalyticsEvent("ui_action",
							"info_modal_weight_screen"));
					MTInternalEventManager.getInstance()
							.sendInternalEvent(
									MTInternalEventManager.EVENT_NAME.GA_IE_INFO_MODAL_WEIGHT,
									eventData);

				}

			}
		});
	}


	/**
	 * Zero with an entry for mDate's day deletes it. A non-zero value with no entry creates one dated
	 * mDate. A non-zero value with an entry updates it. Zero with no entry changes nothing but
	 * still completes.
	 */
	protected void save(float weightInStandard, final MTDeviceManager.CompletionListener listener) {

		// mWeightInput stays 0 until an in-range value is typed or prefilled, and 0 here means
		// remove that day's entry.
		if (currentWeight != null && weightInStandard == 0.0f) {
			currentWeight.deleteInBackground(new MHCallback() {

				@Override
				public void done() {
					
					hideLoadingDialog();
					listener.onCompletion();
				}
			});
		} else {

			if (currentWeight == null && weightInStandard != 0.0f) {

				// The new record is stored in currentWeight, so a second save on this screen
				// updates it instead of creating another.
				currentWeight = new MTHealthData();
				currentWeight.setFieldId("Weight");
				currentWeight.setDate(mDate);
				currentWeight.setValue(weightInStandard);

				currentWeight.saveInBackground(new MHCallback() {

					@Override
					public void done() {
						hideLoadingDialog();
						listener.onCompletion();

					}
				});

			} else if (currentWeight != null) {

				currentWeight.setValue(weightInStandard);
				currentWeight.saveInBackground(new MHCallback() {

					@Override
					public void done() {
						hideLoadingDialog();
						listener.onCompletion();

					}
				});
			} else {
				// With no entry and zero there is nothing to store, but the loading dialog is
				// still hidden and the caller still continues.
				hideLoadingDialog();
				listener.onCompletion();
			}
		}

	}

	/**
	 * The no-argument updateUI is the dialog-close callback and only reloads the weekly gains;
	 * updateUI(MTHealthData) fills the entry field.
	 */
	@Override
	public void updateUI() {
		
		updateWeightGainView();
		
	}

}
