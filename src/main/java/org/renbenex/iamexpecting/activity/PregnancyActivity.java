/*
 * Shows the pregnancy dashboard from the due date, arrival date and final status held in
 * preferences. It fills the progress bar labels and summary board, slides a bubble image along the
 * bar, and shows a baby-arrived button from week 36. onCreate binds the views and starts a
 * background task that posts device details and usage counts as a form when background data is
 * allowed and a network is connected without roaming. onStart redraws everything each time the
 * screen returns. Recording an arrival goes through a confirm dialog, then a date picker whose
 * listener saves the date and redraws.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.DBHelper;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DataFormatUtils;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class PregnancyActivity extends Activity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_PICKER = 0;
	private static final int CONFIRM_BABY_ARRIVAL = 1;

	/**
	 * Labels at the left and right ends of the progress bar, holding the conceived and due dates.
	 */
	private TextView mConceivedDate;
	private TextView mDueDate;
	private TextView mDueDateDay;
	private TextView mDueDateMonth;
	private TextView mDaysToGo;
	private TextView mDaysPassed;
	private ImageView mBubbleView;
	private Button btnBabyArrived;
	/**
	 * Last date picked in the date picker, kept even when it is rejected as a future date.
	 */
	private Calendar babyArrivalDate;
	private String arrivalDateStr;
	/**
	 * Confirmation dialog, held so onDestroy can dismiss it; the date picker dialog is not stored
	 * here.
	 */
	AlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_pregnancy);

		mConceivedDate = (TextView) findViewById(R.id.tv_progress_left);
		mDueDate = (TextView) findViewById(R.id.tv_progress_right);
		mBubbleView = (ImageView) findViewById(R.id.iv_progress_bubble);
		btnBabyArrived = (Button) findViewById(R.id.btn_baby_arrived);
		mDueDateDay = (TextView) findViewById(R.id.tv_preg_board_left_mid);
		mDueDateMonth = (TextView) findViewById(R.id.tv_preg_board_left_down);
		mDaysPassed = (TextView) findViewById(R.id.tv_preg_board_right_top);
		mDaysToGo = (TextView) findViewById(R.id.tv_preg_board_right_mid);

		// All five buttons share this activity as listener, and onClick tells them apart by view
		// id.
		btnBabyArrived.setOnClickListener(this);

		findViewById(R.id.btn_weight).setOnClickListener(this);
		findViewById(R.id.btn_symptoms).setOnClickListener(this);
		findViewById(R.id.btn_calendar).setOnClickListener(this);
		findViewById(R.id.btn_doctor_info).setOnClickListener(this);
		// Usage reporting runs off the UI thread; doInBackground ignores the string argument.
		new InitialTask().execute("");
	}

	@Override
	public void onStart() {
		super.onStart();

		// Done in onStart rather than onCreate, so returning to this screen re-reads the
		// preferences and today's date.
		setUpWidgets();
		setUpBubble();

		setupBabyArrivedButton();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Bubble padding is derived from the current display width, so it is recomputed when the
		// configuration changes.
		setUpBubble();
	}

	@Override
	public void onDestroy() {
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (null != mDialog) {
			mDialog.dismiss();
		}

		// Closes the helper returned by DBHelper.getInstance when this screen is destroyed.
		DBHelper dbHelper = DBHelper.getInstance(this);
		if (dbHelper != null) {
			dbHelper.close();
		}

		super.onDestroy();
	}

	/**
	 * Leaves every view unchanged when no due date is stored.
	 */
	private void setUpWidgets() {
		Calendar dueDate = PreferenceUtil.getDueDate(this);
		Calendar today = Calendar.getInstance();

		if (dueDate != null) {
			Calendar conceivedDate = Calculator
					.calculateConceivedDate(dueDate);
			// Truncates today to midnight, so day differences and before/after tests against the
			// stored dates work on whole days.
			Calendar todayDate = new GregorianCalendar(
					today.get(Calendar.YEAR), today.get(Calendar.MONTH),
					today.get(Calendar.DAY_OF_MONTH));
			SimpleDateFormat format = new SimpleDateFormat("MMM d");

			String conceivedDateInProgressBar = new StringBuilder()
					.append(getResources().getString(R.string.conceived))
					.append(" ").append(format.format(conceivedDate.getTime()))
					.toString();
			String dueDateInProgressBar = new StringBuilder().append(
					getResources().getString(R.string.due)).append(" ")
					.append(format.format(dueDate.getTime())).toString();

			Calendar pregnancyDate = Calculator
					.calculatePregnancyDate(dueDate);
			// Elapsed weeks and days count only from pregnancyDate onward; before that date the
			// field is blanked.
			if (!todayDate.before(pregnancyDate)) {
				String weeksString = DataFormatUtils.getWeeksAndDays(DateUtil
						.getDifferenceInDays(pregnancyDate, todayDate));
				mDaysPassed.setText(weeksString);
			} else {
				mDaysPassed.setText("");
			}

			long daysToGo = DateUtil.getDifferenceInDays(todayDate, dueDate);
			// Clamps to 0 once the due date has passed instead of showing a negative count; on the
			// due date itself the difference is used as returned.
			if (todayDate.after(dueDate)) {
				daysToGo = 0;
			}

			mConceivedDate.setText(conceivedDateInProgressBar);
			mDueDate.setText(dueDateInProgressBar);

			// The day number is read from preferences, while the month text is formatted from
			// dueDate.
			mDueDateDay.setText("" + PreferenceUtil.getDueDateDay(this));

			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
			mDueDateMonth.setText(monthFormat.format(dueDate.getTime()));

			mDaysToGo.setText(daysToGo + "");
		}
	}

	/**
	 * This method sets the position(padding) of the bubble image based on the
	 * due date and the arrival date.
	 */
	private void setUpBubble() {

		Calendar dueDate = PreferenceUtil.getDueDate(this);
		Calendar today = Calendar.getInstance();
		Calendar todayDate = new GregorianCalendar(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		Calendar arrivalDate = PreferenceUtil.getArrivalDate(this);
		String finalStatus = PreferenceUtil.getPregnancyFinalStatus(this);

		// Checked before any dates, so a miscarriage status hides the bubble even when dates are
		// stored; finalStatus must not be null.
		if (finalStatus.equalsIgnoreCase("Miscarriage")) {
			mBubbleView.setVisibility(View.GONE);
		} else if (dueDate == null && arrivalDate == null) {
			mBubbleView.setVisibility(View.GONE);
		} else {
			Calendar conceivedDate = null;
			if (dueDate != null) {
				conceivedDate = Calculator.calculateConceivedDate(dueDate);
			}

			Display display = getWindowManager().getDefaultDisplay();
			// The bubble moves through left padding from 0 up to this range, which is the display
			// width minus 68 pixels.
			int paddingRange = display.getWidth() - 68;

			if (arrivalDate != null) {
				// The arrival date is never after today's date because the
				// arrival date picker dialog prevents the user from selecting
				// a future date
				mBubbleView.setImageResource(R.drawable.preg_progress_arrived);
				mBubbleView.setVisibility(View.VISIBLE);

				// An arrival after the due date, or with no due date to measure against, pins the
				// bubble at the far right.
				if (dueDate == null || arrivalDate.after(dueDate)) {
					mBubbleView.setPadding(paddingRange, 0, 0, 0);
					mBubbleView.invalidate();
				} else {
					// Baby has arrived. If the arrival date is not after the
					// due date, progress the bubble along the bar
					long daysElapsed = DateUtil.getDifferenceInDays(
							conceivedDate, arrivalDate);
					// Here dueDate is non-null, so conceivedDate was computed. Multiplying before
					// dividing keeps precision: with a range of 412 and 133 days, 412 * 133 / 266
					// = 206, which is halfway.
					int padding = (int) (paddingRange * daysElapsed / 266L);

					mBubbleView.setPadding(padding, 0, 0, 0);
					mBubbleView.invalidate();
				}
			} else {
				// Reached only when arrivalDate is null, so the earlier check guarantees that
				// dueDate and conceivedDate are non-null.
				if (todayDate.after(dueDate)) {
					mBubbleView
							.setImageResource(R.drawable.preg_progress_overdue);
					mBubbleView.setPadding(paddingRange, 0, 0, 0);
					mBubbleView.setVisibility(View.VISIBLE);
					mBubbleView.invalidate();
				} else if (todayDate.before(conceivedDate)) {
					// The pregnancy hasn't started yet. Put the bubble at
					// starting point
					mBubbleView.setImageResource(R.drawable.preg_progress_today);
					mBubbleView.setPadding(0, 0, 0, 0);
					mBubbleView.setVisibility(View.VISIBLE);
					mBubbleView.invalidate();
				} else {
					// Pregnancy is in its progress. Update the position of the
					// bubble according to today's date
					mBubbleView.setImageResource(R.drawable.preg_progress_today);

					long daysElapsed = DateUtil.getDifferenceInDays(
							conceivedDate, todayDate);
					// Same linear mapping as the arrival case, measured from conception to today.
					int padding = (int) (paddingRange * daysElapsed / 266L);

					mBubbleView.setPadding(padding, 0, 0, 0);
					mBubbleView.setVisibility(View.VISIBLE);
					mBubbleView.invalidate();
				}
			}
		}
	}

	/**
	 * Shows the button only when the status is "due" and at least 36 whole weeks have passed since
	 * pregnancyDate. Integer division means 251 days gives 35 and hides it, while 252 gives 36 and
	 * shows it. With no due date, visibility is left as it was.
	 */
	protected void setupBabyArrivedButton() {
		Calendar dueDate = PreferenceUtil.getDueDate(this);
		Calendar today = Calendar.getInstance();
		Calendar todayDate = new GregorianCalendar(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		if (dueDate != null) {
			Calendar pregnancyDate = Calculator
					.calculatePregnancyDate(dueDate);
			String finalStatus = PreferenceUtil.getPregnancyFinalStatus(this);

			if (!todayDate.before(pregnancyDate)
					&& finalStatus.equalsIgnoreCase("due")) {
				long daysElapsed = DateUtil.getDifferenceInDays(pregnancyDate,
						todayDate);
				if ((daysElapsed / 7) >= 36) {
					btnBabyArrived.setVisibility(View.VISIBLE);
				} else {
					btnBabyArrived.setVisibility(View.GONE);
				}
			} else {
				btnBabyArrived.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Repositions the bubble after a restore, because its padding depends on the display.
		setUpBubble();
	}

	private void onBabyArrivedBtnClick() {
		// showDialog calls onCreateDialog only the first time an id is shown and reuses that
		// dialog afterwards.
		showDialog(CONFIRM_BABY_ARRIVAL);
	}

	/**
	 * Sends one usage report per execute; every failure is caught and printed, so nothing reaches
	 * the UI.
	 */
	private class InitialTask extends AsyncTask<String, Integer, Void> {
		private static final String USAGE_TRACKER_URL = "http://tracker.example/analytics/create";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected synchronized Void doInBackground(String... arg) {
			sendUsageData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		private void sendUsageData() {
			try {
				boolean doTrack = false;

				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (conMgr != null) {
					// Reporting proceeds only when the system background-data setting is on; a
					// null manager leaves it off.
					doTrack = conMgr.getBackgroundDataSetting();
				}

				if (doTrack && isConnectedToNetwork()
						&& !isNetworkRoaming()) {
					String uuid = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);

					// When ANDROID_ID is empty, falls back to a saved UUID, or generates and saves
					// one so later reports send the same uid.
					if (uuid == null || uuid.trim().length() == 0) {
						uuid = PreferenceUtil
								.getSavedUUID(PregnancyActivity.this);
						if (uuid == null || uuid.trim().length() == 0) {
							uuid = UUID.randomUUID().toString();

							PreferenceUtil.saveUUID(PregnancyActivity.this,
									uuid);
						}
					}

					String androidOSVersion = "" + Build.VERSION.SDK_INT;
					String androidOSManufacturer = Build.MANUFACTURER;
					String androidOSModel = Build.MODEL;
					String androidOSProduct = Build.PRODUCT;
					String androidOSBrand = Build.BRAND;
					String androidOSRelease = Build.VERSION.RELEASE;

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// first_use is sent only until the first-run flag is set below. The flag is
					// set after the request whether or not it succeeded, since request errors are
					// caught before that point.
					if (!PreferenceUtil
							.isFirstRunTracked(PregnancyActivity.this)) {
						nameValuePairs.add(new BasicNameValuePair("first_use",
								"true"));
					}

					nameValuePairs.add(new BasicNameValuePair("uid",
							uuid));
					nameValuePairs.add(new BasicNameValuePair("app",
							"i_am_expecting"));
					nameValuePairs.add(new BasicNameValuePair(
							"application_version", "1.0"));
					nameValuePairs.add(new BasicNameValuePair("source",
							"Android"));
					nameValuePairs.add(new BasicNameValuePair("os_version",
							androidOSVersion));
					nameValuePairs.add(new BasicNameValuePair("manufacturer",
							androidOSManufacturer));
					nameValuePairs
							.add(new BasicNameValuePair("model", androidOSModel));
					nameValuePairs.add(new BasicNameValuePair("product",
							androidOSProduct));
					nameValuePairs.add(new BasicNameValuePair("brand",
							androidOSBrand));
					nameValuePairs.add(new BasicNameValuePair("release",
							androidOSRelease));

					// data_count defaults to 0 when the DAO is missing or throws.
					long dataCount = 0;
					try {
						KeyValueDayDataDAO keyValDAO = KeyValueDayDataDAO
								.getInstance(PregnancyActivity.this);
						if (keyValDAO != null) {
							dataCount = keyValDAO.getDataCount();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					nameValuePairs.add(new BasicNameValuePair("data_count",
							dataCount + ""));

					// The count is sent before it is incremented, so a stored 4 is reported and 5
					// is saved; the increment happens even if the post then fails.
					long usageCount = PreferenceUtil
							.getUsageCount(PregnancyActivity.this);
					nameValuePairs.add(new BasicNameValuePair("usage", usageCount
							+ ""));
					PreferenceUtil
							.incrementUsageCount(PregnancyActivity.this);

					HttpClient httpclient = new DefaultHttpClient();

					HttpPost httppost = new HttpPost(USAGE_TRACKER_URL);

					try {
						// If encoding fails, the post goes out with no body.
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								nameValuePairs);
						httppost.setEntity(entity);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					try {
						// Execute HTTP Post Request
						HttpResponse response = httpclient.execute(httppost);
						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						// BasicResponseHandler throws for status codes of 300 and above, which
						// lands in the IOException catch; the returned body is discarded.
						responseHandler.handleResponse(response);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!PreferenceUtil
							.isFirstRunTracked(PregnancyActivity.this)) {
						PreferenceUtil.markFirstRunTracked(
								PregnancyActivity.this, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean isConnectedToNetwork() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();

			return (networkInfo != null && networkInfo.isConnected());
		}
		
		private boolean isNetworkRoaming() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Reports not roaming when there is no active network.
			return networkInfo != null && networkInfo.isRoaming() ? true : false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_weight:
			startActivity(new Intent(this, WeightActivity.class));
			break;
		case R.id.btn_symptoms:
			startActivity(new Intent(this, WeeklySymptomsActivity.class));
			break;
		case R.id.btn_baby_arrived:
			onBabyArrivedBtnClick();
			break;
		case R.id.btn_calendar:
			startActivity(new Intent(this, CalendarActivity.class));
			break;
		case R.id.btn_doctor_info:
			startActivity(new Intent(this, DoctorInfoActivity.class));
			break;
		}

	}

	/**
	 * Accepts today or earlier as the arrival date. Saving it hides the button and redraws the
	 * bubble and widgets, so the arrival shows without leaving the screen.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public synchronized void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			// Months are zero-based here, matching what DatePicker delivers and what
			// setArrivalDate receives.
			babyArrivalDate = new GregorianCalendar(year, monthOfYear,
					dayOfMonth);

			Calendar today = Calendar.getInstance();
			Calendar todayDate = new GregorianCalendar(
					today.get(Calendar.YEAR), today.get(Calendar.MONTH),
					today.get(Calendar.DAY_OF_MONTH));

			if (!babyArrivalDate.after(todayDate)) {
				SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
				arrivalDateStr = format.format(babyArrivalDate.getTime());

				PreferenceUtil.setArrivalDate(PregnancyActivity.this, year,
						monthOfYear, dayOfMonth);
				btnBabyArrived.setVisibility(View.GONE);
				setUpBubble();
				setUpWidgets();
				Toast.makeText(
						PregnancyActivity.this,
						"Baby arrival date has been set to " + arrivalDateStr,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PregnancyActivity.this,
						"Baby arrival date cannot be set to a future date.",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER:
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,
					dateSetListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			return dialog;

		case CONFIRM_BABY_ARRIVAL:

			// Assigned on first creation only, since showDialog reuses the dialog for later shows.
			mDialog = null;

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage("Do you want to set your baby arrival date?");
			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Yes chains straight to the date picker; Cancel has no listener and only
					// dismisses.
					showDialog(DATE_PICKER);
				}
			});
			adb.setNegativeButton("Cancel", null);

			mDialog = adb.create();

			return mDialog;
		}

		return null;
	}
}
