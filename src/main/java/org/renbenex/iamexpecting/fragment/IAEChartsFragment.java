/*
 * Builds the two tabs of the chart screen, weight and steps. The weight tab's adapter, info title,
 * headline value and info-click action each depend on whether the stored pregnancy status is
 * CHILDBIRTH. Before birth, the weight tab compares the latest logged weight with pre-pregnancy
 * weight and with a normal gain range for the current week and the pre-pregnancy BMI. After birth,
 * it shows the change since the last weight recorded before the arrival date. The helpers read
 * preferences and IAEDAO on each call, so the values reflect stored state at the moment
 * getChartDataList runs.
 */
package org.renbenex.iamexpecting.fragment;

import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.IAEDAO;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.IAEWeightChangeDialog;
import org.renbenex.medtracker.activity.fragment.MTChartFragment;
import org.renbenex.medtracker.adapter.ChartSingleWeightAdapter;
import org.renbenex.medtracker.adapter.ChartStepsAdapter;
import org.renbenex.medtracker.adapter.ChartWeightRangeAdapter;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;

public class IAEChartsFragment extends MTChartFragment {

	/**
	 * get chart configuration list, using builder to build up chart object
	 */
	@Override
	public List<MTChart> getChartDataList() {
		List<MTChart> chartList = new ArrayList<MTChart>();

		// steps tab
		MTChart stepsChart = new MTChart.Builder(MTChart.ChartTabType.STEPS, false)
				.setChartTabTitle(MTValues.getString(R.string.chart_title_step))
				.setChartInfoUnit(false)
				.setChartInfoTitle(MTValues.getString(R.string.chart_step_avg_title))
				.setChartInfoValue("")
				.setShowEmptyView(true)
				.setNeedChartInfoIndicator(false)
				.setTopDataProvider(new MTChart.MTChartStepsTopDataProvider())
				.setChartBackground(getResources().getDrawable(R.drawable.bg_default_activities))
				.setTapSvg(R.raw.btn_steps)
				.setUnselectedColor(MTValues.getColor(R.color.chart_graph_color))
				.setSelectedColor(MTValues.getColor(R.color.app_color))
				.setDismissDatePicker(true)
				.setGraphAdapter(new ChartStepsAdapter()).build();

		// weight tab
		MTChart weightChart = new MTChart.Builder(MTChart.ChartTabType.WEIGHT, true)
				.setChartTabTitle(MTValues.getString(R.string.chart_title_weight))
				.setChartInfoUnit(true)
				.setChartInfoTitle(getTopInfoTitle())
				.setChartInfoValue("")
				.setShowEmptyView(true)
				.setNeedChartInfoIndicator(true)
				.setTopDataProvider(new MTChart.MTChartWeightRangeTopDataProvider(getTopInfoValue()))
				.setChartBackground(getResources().getDrawable(R.drawable.bg_default_activities))
				.setTapSvg(R.raw.btn_weight)
				.setUnselectedColor(MTValues.getColor(R.color.chart_graph_color))
				.setSelectedColor(MTValues.getColor(R.color.app_color))
				.setDismissDatePicker(true)
				.setOnInfoClickListener(getClickListener())
				.setGraphAdapter(getAdapter()).build();

		// Weight is added before steps, so it comes first in the list even though the steps chart
		// is built first.
		chartList.add(weightChart);
		chartList.add(stepsChart);

		return chartList;
	}

	@Override
	public boolean isNeedTab() {
		return true;
	}

	private View.OnClickListener getClickListener() {
		// After birth the info tap only shows the weight description. Before birth it shows the
		// weight-change dialog and also sends an analytics event.
		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IAEWeightChangeDialog.displayWeightDescripDialog(getActivity());
				}
			};
		} else {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IAEWeightChangeDialog.displayWeightChangeDialog(getActivity());

					// google analytics internal events
					List<Object> extraObjs = new ArrayList<Object>();
					extraObjs.add(new GoogleAnalyticsEvent("ui_action", // category
							"info_modal_chart_screen")); // action

					// Sent on every tap, after the dialog has been asked to show.
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_INFO_MODAL_CHART, extraObjs);
				}
			};
		} // if
	}

	private MTGraphAdapter getAdapter() {
		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH) {
			return new ChartSingleWeightAdapter();
		} else {
			// The range adapter gets the pre-pregnancy weight in pounds and the height in inches,
			// the same inputs getWeightStatus uses for BMI.
			return new ChartWeightRangeAdapter(PreferenceUtil.getPrePregWeightInLb(), PreferenceUtil.getHeightInInches());
		}
	}

	/**
	 * Computes the signed weight change shown as the weight tab's headline value, using the
	 * baseline that matches the pregnancy status.
	 */
	private MTViewUtil.MTValueUnitView getTopInfoValue() {
		double weight = 0;

		IAEDAO dao = IAEDAO.getInstance();
		MTHealthData mRecentWeight = dao.getMostRecentWeight();
		double prePregWeight = PreferenceUtil.getPrePregWeightInLb();
		MTViewUtil.MTValueUnitView weightGain = null;

		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH) {
			// The baseline is the latest weight logged before the arrival date. If there is none,
			// the most recent weight is used instead, which makes the change 0.
			MTHealthData lastPregnancyWeight = dao.getMostRecentWeightPriorToDate(PreferenceUtil.getArrivalDate().getTime());

			double lastPregWeightInDouble = 0;

			if (lastPregnancyWeight != null) {
				lastPregWeightInDouble = lastPregnancyWeight.getValueAsDouble();
			} else {
				if (mRecentWeight != null) {
					lastPregWeightInDouble = mRecentWeight.getValueAsDouble();
				}
			}

			if (mRecentWeight != null) {
				weight = mRecentWeight.getValueAsDouble();
			}

			// With a pre-arrival weight of 170 and a recent weight of 150, the value is -20, a
			// loss. If no weights exist, both are 0 and the value is 0.
			double currentWeightLose = weight - lastPregWeightInDouble;
			weightGain = MTViewUtil.getViewForValue((float)currentWeightLose, "Weight");

		} else {
			if (mRecentWeight != null) {
				weight = mRecentWeight.getValueAsDouble();
			} else {
				// With no logged weight the gain is 0. With pre-pregnancy weight 140 and recent
				// weight 152, the gain is 12.
				weight = prePregWeight;
			} // else

			double currentWeightGain = weight - prePregWeight;
			weightGain = MTViewUtil.getViewForValue((float)currentWeightGain, "Weight");
		}

		return weightGain;
	}

	/*
	two scenario:
	1. childbirth: the title only
	2. not childbirth: the title followed by " - " and low/normal/excessive
	*/
	private String getTopInfoTitle() {
		String title;

		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH) {
			title = MTValues.getString(R.string.chart_weight_avg_title);
		} else {
			title = MTValues.getString(R.string.chart_weight_avg_title) + getWeightStatus();
		}

		return title;
	}

	/**
	 * Returns "" before the pregnancy start date. From that date on it returns " - " plus Low,
	 * Excessive or Normal, or just " - " once the week passes 41.
	 */
	private String getWeightStatus() {
		String status = "";
		Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
		Calendar today = DateUtil.getTodayMidnightInLocal();

		IAEDAO dao = IAEDAO.getInstance();
		MTHealthData mRecentWeight = dao.getMostRecentWeight();
		double prePregWeight = PreferenceUtil.getPrePregWeightInLb();
		double weight = 0;

		if (mRecentWeight != null) {
			weight = mRecentWeight.getValueAsDouble();
		} else {
			weight = prePregWeight;
		}

		double currentWeightGain = weight - prePregWeight;
		String weight_status = "";

		// True when today is on or after the pregnancy date, so week_number is never negative
		// here.
		if (!today.before(pregnancyDate)) {
			long delta_in_days = DateUtil.getDifferenceInDays(pregnancyDate, today);
			// Integer division gives full weeks, so 20 days is week 2.
			int week_number = (int) delta_in_days / 7;

			if (week_number >= 0 && week_number <= 41) {
				float BMI = Calculator.calculateBMIUS(PreferenceUtil.getPrePregWeightInLb(), PreferenceUtil.getHeightInInches());
				// range[0] and range[1] are the lower and upper bounds of the normal gain. With a
				// range of {1, 4}, a gain of 0.5 is Low, 5 is Excessive, and 4 is still Normal.
				double[] range = Calculator.calculateNormalRange(week_number, BMI);

				if (currentWeightGain < range[0]) {
					weight_status = MTViewUtil.capFirstCharacter(getString(R.string.low));
				} else if (currentWeightGain > range[1]) {
					weight_status = MTViewUtil.capFirstCharacter(getString(R.string.excessive));
				} else {
					weight_status = MTViewUtil.capFirstCharacter(getString(R.string.normal));
				}
			}

			status = " - " + weight_status;
		}

		return status;
	}

}
