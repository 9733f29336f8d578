/*
 * Shows the user's current weight, the gain since the pre-pregnancy weight with a low, normal or
 * excessive status, and a list of gains for each week against a normal range, and lets the user
 * log today's weight. onStart sends the user to WeightActivity unless height and pre-pregnancy
 * weight are set; otherwise updateDisplay runs an AsyncTask that reads stored weights off the UI
 * thread and hands text and list items to the views through publishProgress. The entry dialog
 * reads mRecentWeight, which that task fills, to prefill its field and to choose between updating
 * today's record and creating a new one; a completed save reruns updateDisplay. Stored weights are
 * in pounds and are converted only for entry and display.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.adapter.WeightGainListAdapter;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.model.WeightGain;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTResourceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTMessageDialog;
import org.renbenex.medtracker.view.MTNumericInputDialog;

public class WeightGainActivity extends BaseActivity {

	private LinearLayout currentWeightContainer;
	TextView tvWeight;
	TextView tvWeightGain;
	ImageView tvWeightInfoIcon;
	TextView tvWeightGainStatus;
	ListView lvWeighGain;
	MTNumericInputDialog mWeightDialog;
	private WeightGainListAdapter weightGainAdapter;

	MTMessageDialog mMessageDialog;

	/**
	 * Most recent logged weight, written by the background task in updateWeightDisplay and read by
	 * the dialog on the UI thread; it is null before the task first runs and whenever no weight
	 * has been logged.
	 */
	private MTHealthData mRecentWeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_weight_gain);
		setTitle(R.string.my_weight);

		currentWeightContainer = (LinearLayout) findViewById(R.id.current_weight_container);
		currentWeightContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWeightEntryDialog();
			}
		});

		tvWeight = (TextView) findViewById(R.id.tv_weight);
		tvWeightGain = (TextView) findViewById(R.id.tv_current_weight_gain);
		tvWeightGainStatus = (TextView) findViewById(R.id.tv_current_weight_gain_status);
		tvWeightInfoIcon = (ImageView) findViewById(R.id.tv_current_weight_gain_status_info_icon);
		tvWeightInfoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessageDialog = new MTMessageDialog(WeightGainActivity.this, R.style.Theme_CustomDialogWithBorder);

				mMessageDialog.setTitle(WeightGainActivity.this.getString(R.string.weight_status_info_title));

				String changes = getString(R.string.weight_status_info_detail);
				mMessageDialog.setMessage(changes);

				mMessageDialog.setOkButtonText(getString(R.string.weight_status_close_text));
				mMessageDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMessageDialog.dismiss();
					}
				});
				mMessageDialog.show();
			}
		});
		lvWeighGain = (ListView) findViewById(R.id.lv_weight_gain_list);

		getPreviousButton().setVisibility(View.VISIBLE);
		getDrawerButton().setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Both values feed the BMI and the gain, so both must be positive; finish() keeps this
		// screen off the back stack while setup is done elsewhere.
		if (PreferenceUtil.getHeightInInches() > 0 && PreferenceUtil.getPrePregWeightInLb() > 0) {
			updateDisplay();
		} else {
			startActivity(new Intent(this, WeightActivity.class));
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps an open entry dialog from outliving the activity window.
		if (mWeightDialog != null)
			mWeightDialog.dismiss();
		super.onDestroy();
	}

	private void showWeightEntryDialog() {
		mWeightDialog = new MTNumericInputDialog(this, R.style.Theme_CustomDialogWithBorder, getResources().getString(
				R.string.weight), getResources().getString(R.string.units_lb), 0, null);

		// The separator is forced to '.' so the prefilled text is in the form Double.valueOf
		// accepts when the user confirms.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "en"));
		symbols.setDecimalSeparator('.');

		final DecimalFormat df = new DecimalFormat("#.##", symbols);

		final EditText weightText = (EditText) mWeightDialog.findViewById(R.id.et_value);
		final TextView unitsDisplay = (TextView) mWeightDialog.findViewById(R.id.tv_units);

		weightText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mWeightDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		final String selectedWeightUnits = PreferenceUtil.getWeightUnits();

		// text widget default value is lb
		Double weight = Double.valueOf(0.0);
		if (mRecentWeight != null && mRecentWeight.isDeleted() == false) {

			try {
				// The stored value may not be held as a number; the fallback parses its string
				// form instead.
				weight = mRecentWeight.getValueAsDouble();
			} catch (ClassCastException e) {
				String weightInStr = mRecentWeight.getValueAsStringValue();
				weight = Double.parseDouble(weightInStr);
			}

			// Any unit other than "lb" is treated as kilograms, e.g. 150 lb prefills as 68.04 with
			// the "#.##" pattern.
			if (!selectedWeightUnits.equalsIgnoreCase("lb")) {

				weight = weight * 0.45359236001968384;
			}

			weightText.setText("" + df.format(weight));
		}

		unitsDisplay.setText(MTResourceUtil.getStringForUnits(selectedWeightUnits));
		
		// Puts the cursor after the prefilled text so typing appends to it.
		weightText.setSelection(weightText.getText().length());
		
		mWeightDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = weightText.getText().toString();
				if (TextUtils.isEmpty(text)) {
					// An empty entry removes today's weight, if one was logged
					if (mRecentWeight != null && mRecentWeight.getDate().getTime() == DateUtil.getTodayMidnightInLocal().getTimeInMillis()) {
						mRecentWeight.setDeleted(true);
						mRecentWeight.saveInBackground();
					}
					mWeightDialog.dismiss();
				} else {
					double weightInLb = 0;

					try {
						// The leading "0" lets input such as ".5" parse as 0.5 and leaves "150" as
						// 150; text that still is not a number shows a toast and keeps the dialog
						// open.
						weightInLb = Double.valueOf("0" + text).doubleValue();

					} catch (NumberFormatException e) {
						e.printStackTrace();
						MTViewUtil.showToast(WeightGainActivity.this, getString(R.string.invalid_number));
						return;
					}

					final double minWeight = 0;
					final double maxWeight = 1500;

					
					if (!selectedWeightUnits.equalsIgnoreCase("lb")) {
						// Kilograms become pounds before the range check, so the 0 to 1500 limit
						// is in pounds, e.g. 70 kg is checked as about 154.3 lb.
						weightInLb *= 2.204622507095337;
					}

					if (weightInLb < minWeight || weightInLb > maxWeight) {
						MTViewUtil.showToast(WeightGainActivity.this, R.string.invalid_weight_entry_message);
					} else {

						MTHealthData weightData = mRecentWeight;
						// Reusing only a record dated today keeps at most one weight entry per
						// day; an older record would otherwise be overwritten with today's value.
						if (weightData == null || weightData.getDate().getTime() != DateUtil.getTodayMidnightInLocal().getTimeInMillis()) {
							weightData = new MTHealthData();
							weightData.setDate(DateUtil.getTodayMidnightInLocal().getTime());
							weightData.setFieldId("Weight");
						}

						weightData.setDeleted(false);
						weightData.setValue(weightInLb + "");

						// The refresh waits for the save to finish, while the dialog closes right
						// away.
						weightData.saveInBackground(new MHCallback() {
							@Override
							public void done() {
								updateDisplay();
							}
						});

						mWeightDialog.dismiss();
					}
				}
			}
		});

		mWeightDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeightDialog.dismiss();
			}
		});

		mWeightDialog.show();
	}

	private void updateDisplay() {
		// A new task is built on each call because an AsyncTask instance can run only once; the
		// string argument is not read.
		new SetUpWeightGainTable().execute("");
	}

	/**
	 * Fields are filled in doInBackground and read in onProgressUpdate on the UI thread, which is
	 * why each update publishes only after its fields are set.
	 */
	private class SetUpWeightGainTable extends AsyncTask<String, Integer, Void> {
		private static final int PROGRESS_WEIGHT = 1;
		private static final int PROGRESS_WEEKLY_LIST = 2;

		private String weightStr;
		private String weightGainStr;
		private String weightGainRange;

		private ArrayList<WeightGain> weightGainItems;

		public SetUpWeightGainTable() {
			weightStr = "";
			weightGainStr = "";
			weightGainRange = "";
			weightGainItems = new ArrayList<WeightGain>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			weightStr = "";
			weightGainStr = "";
			weightGainRange = "";
		}

		@Override
		protected Void doInBackground(String... params) {
			updateWeightDisplay();

			updateWeeklyWeightGainDisplay();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// PROGRESS_WEIGHT fills the summary views and PROGRESS_WEEKLY_LIST rebuilds the list;
			// an empty item list leaves any earlier adapter in place.
			switch (values[0]) {
			case PROGRESS_WEIGHT:

				tvWeight.setText(weightStr);
				tvWeightGain.setText(weightGainStr);
				tvWeightGainStatus.setText(weightGainRange);
				break;
			case PROGRESS_WEEKLY_LIST:
				if (weightGainItems != null && weightGainItems.size() > 0) {
					// Latest week first
					Collections.sort(weightGainItems, new Comparator() {
						// Sorts by week descending with null items last; items with equal weeks
						// compare as 0.
						public int compare(Object object1, Object object2) {
							int result = 0;
							WeightGain wg1 = (WeightGain) object1;
							WeightGain wg2 = (WeightGain) object2;
							if (wg1 == null) {
								result = 1;
							} else if (wg2 == null) {
								result = -1;
							} else if (wg1.week > wg2.week) {
								result = -1;
							} else if (wg1.week < wg2.week) {
								result = 1;
							}
							return result;
						}
					});

					// A fresh adapter replaces the old one on every run rather than updating it.
					weightGainAdapter = new WeightGainListAdapter(WeightGainActivity.this, R.layout.weight_gain_list_item,
							R.id.tv_current_weight_gain, weightGainItems);
					lvWeighGain.setAdapter(weightGainAdapter);
				}
				break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Gain is the latest weight minus the pre-pregnancy weight, so with no logged weight it is
		 * 0; the status needs today on or after the pregnancy date and 0 to 41 full weeks, e.g.
		 * 100 days gives week 14, compared against range[0] as the low bound and range[1] as the
		 * high bound.
		 */
		private synchronized void updateWeightDisplay() {
			Calendar pregnancyDate = PreferenceUtil.getPregnancyDate();

			Calendar today = DateUtil.getTodayMidnightInLocal();

			IAEDAO dao = IAEDAO.getInstance();
			mRecentWeight = dao.getMostRecentWeight();
			double prePregWeight = PreferenceUtil.getPrePregWeightInLb();
			// default to the pre-pregnancy weight when no weight has been logged
			double currentWeightGain;
			double weight = prePregWeight;

			if (mRecentWeight != null) {
				weight = mRecentWeight.getValueAsDouble();
			}
			currentWeightGain = weight - prePregWeight;

			String weightStatus = ""; // default value

			// With a future pregnancy date or more than 41 weeks the status stays empty and only
			// weight and gain are shown.
			if (today.before(pregnancyDate) == false) {
				long differenceInDays = DateUtil.getDifferenceInDays(pregnancyDate, today);

				int weeks = (int) differenceInDays / 7;

				if (weeks >= 0 && weeks <= 41) {
					float BMI = Calculator.calculateBMIUS(PreferenceUtil.getPrePregWeightInLb(),
							PreferenceUtil.getHeightInInches());
					double[] range = Calculator.calculateNormalRange(weeks, BMI);

					if (currentWeightGain < range[0]) {
						weightStatus = " (" + getString(R.string.low) + ")";
					} else if (currentWeightGain > range[1]) {
						weightStatus = " (" + getString(R.string.excessive) + ")";
					} else {
						weightStatus = " (" + getString(R.string.normal) + ")";
					}
				}
			}

			DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "en"));
			symbols.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat("#.#", symbols);
			
			String weightUnits = PreferenceUtil.getWeightUnits();

			// Only "kg" converts here, while the dialog converts any unit that is not "lb"; the
			// comparison with the range has already been made in pounds.
			if (weightUnits.equalsIgnoreCase("kg")) {
				weight *= 0.45359236001968384;
				currentWeightGain *= 0.45359236001968384;
			}
			
			weightStr = df.format(weight) + " " + MTResourceUtil.getStringForUnits(weightUnits);
			weightGainStr = getString(R.string.current_weight_gain) + ":" + df.format(currentWeightGain)
					+ MTResourceUtil.getStringForUnits(weightUnits);
			weightGainRange = weightStatus;

			publishProgress(PROGRESS_WEIGHT);
		}

		/**
		 * Week i covers days 7i to 7i+6 after the pregnancy date, because both dates advance by 7
		 * before each lookup; e.g. 20 days gives 2 weeks, days 7 to 13 and 14 to 20, so the first,
		 * partial week before day 7 gets no item.
		 */
		private synchronized void updateWeeklyWeightGainDisplay() {
			Calendar pregnancyDate = DateUtil.getLocalMidnight(PreferenceUtil.getPregnancyDate());
			// Returning here publishes nothing, so the list keeps whatever it showed before.
			if (pregnancyDate == null) {
				return;
			}

			Calendar today = DateUtil.getTodayMidnightInLocal();

			// Only show weekly if pregnancy date is legit
			if (pregnancyDate.after(today)) {
				return;
			}

			long differenceInDays = DateUtil.getDifferenceInDays(pregnancyDate, today);
			int weeks = (int) differenceInDays / 7;
			weightGainItems = new ArrayList<WeightGain>();

			// Fewer than 7 days in gives an empty list, which onProgressUpdate ignores.
			if (weeks <= 0) {
				// Update the weightGain list
				publishProgress(PROGRESS_WEEKLY_LIST);

			} else {
				Calendar startDate = (Calendar) pregnancyDate.clone();
				Calendar endDate = (Calendar) startDate.clone();
				endDate.add(Calendar.DAY_OF_MONTH, 6);
				float BMI = Calculator.calculateBMIUS(PreferenceUtil.getPrePregWeightInLb(), PreferenceUtil.getHeightInInches());

				for (int i = 1; i <= weeks; i++) {
					// Get the start date for the week
					startDate.add(Calendar.DAY_OF_MONTH, 7);
					// Get the end date for the week
					endDate.add(Calendar.DAY_OF_MONTH, 7);

					double weeklyWeightGain = 0;
					double prePregnancyWeight = PreferenceUtil.getPrePregWeightInLb();
					double mostRecentWeightForWeek = 0;

					// Get the most recent weight for the start and end date
					MTHealthData recentWeightData = IAEDAO.getInstance()
							.getMostRecentWeightByDateRange(startDate.getTime(), endDate.getTime());

					// A week with no logged weight keeps a gain of 0 rather than a negative value.
					if (recentWeightData != null) {
						mostRecentWeightForWeek = recentWeightData.getValueAsDouble();
					}

					// Create the weightGain range
					double range[] = Calculator.calculateNormalRange(i, BMI);

					// Calculate the gain for the week
					if (mostRecentWeightForWeek > 0) {
						// Only a positive weight counts, so a zero stored value also leaves the
						// gain at 0.
						weeklyWeightGain = mostRecentWeightForWeek - prePregnancyWeight;
					}
					
					String weightUnits = PreferenceUtil.getWeightUnits();

					if (weightUnits.equalsIgnoreCase("kg")) {
						// The gain and both range bounds are scaled together so the list compares
						// like units.
						weeklyWeightGain *= 0.45359236001968384;
						
						range[0] *= 0.45359236001968384;
						range[1] *= 0.45359236001968384;
					}

					// Weeks are added in ascending order; onProgressUpdate reverses them to show
					// the latest first.
					weightGainItems.add(new WeightGain(i, weeklyWeightGain, range[0], range[1]));
				}
				// Update the weightGainItems list
				publishProgress(PROGRESS_WEEKLY_LIST);
			}
		}
	}
}
