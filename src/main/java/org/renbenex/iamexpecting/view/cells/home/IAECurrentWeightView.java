/*
 * Home-list cell that shows the weight for the day being viewed beside that day's step count.
 * setData asks the DAO for the most recent weight before the requested time on a background task
 * and hands the result to updateWeight. When no entry is found, it passes the stored pre-pregnancy
 * weight instead. setData also registers the view with the shared chart-data helper, whose later
 * onChartDataUpdated call fills in or hides the step panel. currentDay is shared by the async
 * callback, updateWeight, both click handlers and the chart callback, so each of them uses
 * whichever day was bound last.
 */
package org.renbenex.iamexpecting.view.cells.home;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.IAEWeightEntryActivity;
import org.renbenex.iamexpecting.activity.InitialWeightActivity;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.model.MTChartDataCallbackListener;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class IAECurrentWeightView extends IAEHomeListCellView implements MTChartDataCallbackListener {
	private LinearLayout weightContainer;
	private RelativeLayout dividerContainer;
	private LinearLayout stepCounterContainer;
	private TextView weightHeaderView;
	private TextView weightDetailView;
	private TextView stepCounterHeaderView;
	private TextView stepCounterDetailView;
	private ProgressBar weightProgressBar;
	private ProgressBar stepCounterProgressBar;
	private ImageView weightIcon;
	/**
	 * True when the shown value is the pre-pregnancy fallback rather than a logged entry.
	 * updateWeight reads it to choose the set-weight prompt and to drop the range status.
	 */
	private boolean usingPrePregnancyWeight = false;

	/**
	 * Day bound to the cell. It is compared with the requested time when the lookup finishes, and
	 * read again when either panel is clicked.
	 */
	private Calendar currentDay;

	public IAECurrentWeightView(Context context) {
		super(context);
	}

	@Override
	public void setData(final long week, Calendar date, final IAEPregnancyData pregnancyData,
			final IAESymptomData symptomData, final IAEForumData forumData) {
		// Switches both panels from spinners to text and re-shows the step panel and divider,
		// which onChartDataUpdated may have hidden for an earlier day.
		resetVisibility();

		this.currentDay = date;
		// Kept as a primitive so the background query and the stale-result check both use the time
		// requested here, even after currentDay is replaced.
		final long requestedMillis = date.getTimeInMillis();

		MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<MTHealthData>() {

			@Override
			public MTHealthData runOnBackground() {
				IAEDAO dao = IAEDAO.getInstance();
				return dao.getMostRecentWeightPriorToDate(new Date(requestedMillis));
			}

			@Override
			public void runOnPostExecute(MTHealthData result) {
				// The cell may have been rebound to another day while the lookup ran.
				if (currentDay.getTimeInMillis() != requestedMillis) {
					return;
				}
				// With no earlier entry, the pre-pregnancy weight in pounds is shown. The flag is
				// set first because updateWeight reads it.
				if (result == null) {
					usingPrePregnancyWeight = true;
					updateWeight(PreferenceUtil.getPrePregWeightInLb(), currentDay, week);
				} else {
					usingPrePregnancyWeight = false;
					updateWeight(result.getValueAsFloat(), currentDay, week);	
				}
			}
		}).execute();

		// Step counts are not fetched here. They arrive through onChartDataUpdated once the shared
		// helper has data.
		MTChartDataHelper.getInstance().registerListener(this);
		MTChartDataHelper.getInstance().prefetchChartData(90);
	}


	/**
	 * Takes a weight in pounds and shows it in the user's units as bold text, adding a below/above
	 * range status where possible. It then points the panel's click at weight entry or initial
	 * setup. The date parameter is not read; the method uses currentDay.
	 */
	public void updateWeight(float weight, Calendar date, long week) {
		String weightDetail;
		String weightHeader = mContext.getString(R.string.home_listview_current_weight_title);
		String weightUnit = "";
		Calendar today = DateUtil.getTodayMidnightInLocal();

		// Days strictly before today get the previous-weight title; today and later keep the
		// current-weight title.
		if(!DateUtil.isToday(currentDay) && currentDay.before(today)) {
			weightHeader = mContext.getString(R.string.home_listview_previous_weight_title);
		}

		// Weight Text
		if (weight <= 0 || (usingPrePregnancyWeight && !currentDay.before(today))) {
			weightDetail = mContext.getString(R.string.home_listview_set_current_weight);
			weightDetail = "<b>" + weightDetail + "</b>";
		} else {
			float currentWeight;
			float height = PreferenceUtil.getHeightInInches();

			double range[] = null;
			String weightStatus = mContext.getString(R.string.normal_weight_range);

			float prePregnancyWeight = PreferenceUtil.getPrePregWeightInLb();

			// With no height or pre-pregnancy weight, or when the value is the fallback itself, no
			// status is shown.
			if (height <= 0 || prePregnancyWeight <= 0 || usingPrePregnancyWeight) {
				weightStatus = "";
			} else {
				range = Calculator.getNormalRange(prePregnancyWeight, height,
						(int) week);

				// The two range values are offsets added to the pre-pregnancy weight. For example,
				// with a pre-pregnancy weight of 140 and a range of {25, 35}, 160 is below (under
				// 165), 180 is above (over 175), and 165 through 175 keep the normal label.
				if (range != null && range.length == 2) {
					MTDebug.log("Weight Range: Below " + range[0]
							+ " above " + range[1]);
					if (weight < prePregnancyWeight + range[0]) {
						weightStatus = mContext.getString(R.string.below_weight_range);
					} else if (weight > prePregnancyWeight + range[1]) {
						weightStatus = mContext.getString(R.string.above_weight_range);
					}
				}
			}

			// Adds the separator only when there is a status, so an empty status leaves no
			// trailing dash.
			if (!weightStatus.equals("")) {
				weightStatus = " - " + weightStatus;
			}

			// After childbirth, no range status is shown at all.
			if(PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH){
				weightStatus = "";
			}
			
			currentWeight = weight;
			MTUnits.Weight weightUnits = MTPreferenceUtil.getWeightUnits();
			// Weights are stored in pounds and converted only for display; String.format below
			// rounds the result to one decimal.
			if (weightUnits == MTUnits.Weight.KG) {
				currentWeight = currentWeight * MTC.units.LB_TO_KG;
			}

			// The unit label is the string form of the units enum.
			weightUnit = " " + MTPreferenceUtil.getWeightUnits();

			weightDetail = "<b>" + String.format("%.1f", currentWeight)
					+ weightUnit + "</b> " + weightStatus;
		}

		weightHeaderView.setText(weightHeader);
		// Html.fromHtml renders the <b> tags built above.
		weightDetailView.setText(Html.fromHtml(weightDetail));
		
		weightHeaderView.setVisibility(View.VISIBLE);
		weightDetailView.setVisibility(View.VISIBLE);
		weightProgressBar.setVisibility(View.INVISIBLE);


		// The listener is replaced on every update. Its body reads currentDay and the preferences
		// at click time, not at bind time.
		weightContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new GoogleAnalyticsEvent("ui_action",
						"panel_select",
						"weight"));
				MTInternalEventManager.getInstance().sendInternalEvent(
						MTInternalEventManager.EVENT_NAME.GA_IE_PANEL_SELECT_WEIGHT, eventData);				
				
				Intent intent;
				// Initial weight setup is opened instead whenever either height or pre-pregnancy
				// weight is missing.
				boolean hasStats = PreferenceUtil.getHeightInInches() > 0
						&& PreferenceUtil.getPrePregWeightInLb() > 0;

				if (hasStats) {
					intent = new Intent((MTBaseActivity) mContext,
							IAEWeightEntryActivity.class);
				} else {
					intent = new Intent(mContext,
							InitialWeightActivity.class);
				}

				// We want to default to the date we are looking at
				intent.putExtra("date", currentDay.getTimeInMillis());
				
				IAENavigation.navigateToActivityWithCallBack(
						(MTBaseActivity) mContext, intent,
						new MTBaseActivity.ActivityResultCallback() {

							@Override
							public void onResult(int resultCode, Intent data) {
								// Charts are opened only when the entry screen returns RESULT_OK.
								if (resultCode == MTBaseActivity.RESULT_OK) {
									IAENavigation
											.showCharts((MTBaseActivity) mContext);
								}
							}
						});
			}
		});
	}

	/**
	 * Hides the step panel and its divider, leaving the weight panel alone in the cell.
	 */
	private void dismissStepCounter() {
		stepCounterContainer.setVisibility(View.GONE);
		dividerContainer.setVisibility(View.GONE);
	}

	/**
	 * Enlarges the weight text once the step panel is gone.
	 */
	private void readjustToSingleCell() {
		weightHeaderView.setTextSize(15);
		weightDetailView.setTextSize(15);
	}

	/**
	 * Views must be found before showLoading uses them. This runs from the base constructor,
	 * before this class's field initializers, which is why only fields without initializers are
	 * assigned here.
	 */
	@Override
	public void setUp() {
		weightContainer = (LinearLayout) findViewById(R.id.current_weight_container);
		weightIcon = (ImageView) findViewById(R.id.current_weight_icon);
		weightHeaderView = (TextView) findViewById(R.id.current_weight_header);
		weightDetailView = (TextView) findViewById(R.id.current_weight_detail);
		weightProgressBar = (ProgressBar) findViewById(R.id.self_progress_bar);
		stepCounterContainer = (LinearLayout) 
				findViewById(R.id.step_counter_container);
		dividerContainer = (RelativeLayout) 
				findViewById(R.id.divider_container);
		stepCounterHeaderView = (TextView) findViewById(R.id.step_counter_header);
		stepCounterDetailView = (TextView) findViewById(R.id.step_counter_detail);
		stepCounterProgressBar = (ProgressBar) findViewById(R.id.stepcounter_progress_bar);
		showLoading();
	}

	@Override
	public void performClickAction() {

	}

	/**
	 * Puts both panels in their loading state. The step spinner stays visible until
	 * onChartDataUpdated shows data or hides the panel.
	 */
	@Override
	public void showLoading() {
		weightHeaderView.setVisibility(View.INVISIBLE);
		weightDetailView.setVisibility(View.INVISIBLE);
		weightProgressBar.setVisibility(View.VISIBLE);

		stepCounterHeaderView.setVisibility(View.INVISIBLE);
		stepCounterDetailView.setVisibility(View.INVISIBLE);
		stepCounterProgressBar.setVisibility(View.VISIBLE);
	}
	
	private void resetVisibility(){
        weightHeaderView.setVisibility(View.VISIBLE);
        weightDetailView.setVisibility(View.VISIBLE);
        weightProgressBar.setVisibility(View.INVISIBLE);
        
        stepCounterContainer.setVisibility(View.VISIBLE);
        dividerContainer.setVisibility(View.VISIBLE);
        stepCounterHeaderView.setVisibility(View.VISIBLE);
        stepCounterDetailView.setVisibility(View.VISIBLE);
        stepCounterProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.weight_and_step;
	}

	/**
	 * Asks the chart helper for steps from currentDay to one day later and uses only the first
	 * value.
	 */
	@Override
	public void onChartDataUpdated() {
		Date start = MTDateUtil.addDates(currentDay.getTime(), -1);
		Date end = MTDateUtil.addDates(currentDay.getTime(), 1);
		
		float[] steps = MTChartDataHelper.getInstance().getSteps(currentDay.getTime(), end);
		
			// A null array or a first value of -1 hides the step panel and enlarges the weight
			// text; resetVisibility on the next bind shows the panel again.
			if(steps == null || steps[0] == -1f ){
				dismissStepCounter();
				readjustToSingleCell();
			}else{
				
				// Fractional step counts are truncated toward zero, so 1234.9 displays as 1234.
				int stepsInInt = (int)steps[0];
				
				stepCounterHeaderView.setVisibility(View.VISIBLE);
				stepCounterDetailView.setVisibility(View.VISIBLE);
				
				stepCounterDetailView.setText(Integer.toString(stepsInInt));
				
				// Clicking logs a steps panel event, then opens charts on the steps tab.
				stepCounterContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {	
                        List<Object> eventData = new ArrayList<Object>();
                        eventData.add(new GoogleAnalyticsEvent("ui_action",
                                        "panel_select",
                                        "steps"));
                        MTInternalEventManager.getInstance().sendInternalEvent(
                                        MTInternalEventManager.EVENT_NAME.GA_IE_PANEL_SELECT_STEPS, eventData);
						IAENavigation.showCharts(((MTBaseActivity) mContext), MTChart.ChartTabType.STEPS);
					}
				});
		
				
				stepCounterProgressBar.setVisibility(View.INVISIBLE);
			}
		
	}
}
