/*
 * Shows charts as tabs above a scrollable graph, with a date-range picker and a top info area.
 * onActivityCreated reads the charts from getChartDataList, which subclasses must override because
 * the base returns null. It builds one tab per chart and selects the default chart, or the tab
 * whose ordinal is passed under TYPE_KEY. It binds that chart's adapter to the graph, starting
 * from a window around today. Tab clicks, picker date changes and graph scroll callbacks update
 * the shared start and end dates and the current tab. Tab clicks, scroll callbacks and data
 * updates then ask the listener registered for the current tab type to refresh, and the new values
 * return through chartTopDataUpdated. tabType, topListeners and the current chart are static, so
 * every instance shares them.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.model.MTChart.ChartTabType;
import org.renbenex.medtracker.model.MTChartDataCallbackListener;
import org.renbenex.medtracker.model.MTChartDataHelper;
import org.renbenex.medtracker.model.MTChartTopdataListener;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTDateRangePickerView;
import org.renbenex.medtracker.view.MTDateRangePickerView.DateRangeType;
import org.renbenex.medtracker.view.MTDateZoomTabPickerView;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.view.graph.MTGraphAdapter;
import org.renbenex.medtracker.view.graph.MTGraphView;
import org.renbenex.medtracker.view.graph.MTGraphView.MTGraphListener;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Base fragment showing tabbed charts
 */
public class MTChartFragment extends MTFragment implements
		MTChartDataCallbackListener,
		MTDateRangePickerView.MTDateRangePickerListener, MTGraphListener,
		MTChartTopdataListener, OnClickListener {

	protected MTDateZoomTabPickerView mDateTabPickerView;
	private LinearLayout tabGroupView;
	/**
	 * Parallel to chartLists: index i in one list is the tab for chart i in the other, and the
	 * selection loops rely on this.
	 */
	private List<MTChartTabView> chartRadioBtnList = new ArrayList<MTChartTabView>();
	private List<MTChart> chartLists = new ArrayList<MTChart>();
	
	private Calendar mEndDate;
	private Calendar mStartDate;
	private TextView chartTabTitle;
	private TextView chartInfoTitle;
	private TextView chartInfoValue;
	private TextView chartInfoUnit;
	private TextView chart_axis_unit;
	private MTGraphAdapter currentAdapter;
	/**
	 * Static, so it keeps its value across fragment instances; if no chart is default and no
	 * argument is given, the previous value stays.
	 */
	private static MTChart.ChartTabType tabType;
	private View chartBackground;
	private ImageView menuIcon;
	private MTGraphView graph;
	/**
	 * Starts at 7 and is later replaced by the day difference from the date picker.
	 */
	private int daysInRange = 7;

	private View graphContent, graphEmpty ;
	
	/**
	 * Maps each tab type to the listener that recomputes that tab's top values;
	 * registerChartListener fills it.
	 */
	private static Map<ChartTabType, MTChartTopListener> topListeners = new HashMap<MTChart.ChartTabType, MTChartTopListener>();
	private MTChartTopListener mTopListener;
	/**
	 * The value last written to the info view, kept so an unchanged value is not set again.
	 */
	private String currentTextValueInfo = "";
	/**
	 * Set true by onDateChanged and cleared by graphDidStopScrolling; while true, scroll callbacks
	 * do not move the picker.
	 */
	private boolean pauseUpdatingDate = false;
	/**
	 * The argument stored under this key is the ordinal of a ChartTabType.
	 */
	public static String TYPE_KEY = "type_key";
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//prefetch the data, so we don't have to worry about it later
		MTChartDataHelper.getInstance().prefetchChartData(MTChartDataHelper.ChartDataPrefetchDaysRange);
		// The listener is registered here and again in onStart, and removed in onStop.
		MTChartDataHelper.getInstance().registerListener(this);
		chartLists = getChartDataList();
		
		mStartDate = MTDateUtil.getLocalMidnight(new Date());
		// Integer division gives 7/2 = 3, so the start is local midnight three days ago and the
		// end, set below, is three days ahead.
		mStartDate.add(Calendar.DATE, -daysInRange/2);
		
		mEndDate = MTDateUtil.getLocalMidnight(new Date());
		mEndDate.add(Calendar.DATE, daysInRange /2);

		graphEmpty = findViewById(R.id.chart_empty);
		graphContent = findViewById(R.id.chart_with_content);
		
		graph = (MTGraphView) findViewById(R.id.mt_graph_view);
		graph.setGraphListener(this);
		chartBackground = findViewById(R.id.chart_parent_background);

		chartTabTitle = (TextView) findViewById(R.id.chartTabTitle);
		chartInfoTitle = (TextView) findViewById(R.id.chartInfoTitle);
		chartInfoValue = (TextView) findViewById(R.id.chartInfoValue);
		chartInfoUnit = (TextView) findViewById(R.id.chartInfoUnit);
		chart_axis_unit = (TextView) findViewById(R.id.chart_axis_unit);
		menuIcon = (ImageView) findViewById(R.id.btn_menu);

		mDateTabPickerView = (MTDateZoomTabPickerView) findViewById(R.id.dp_chart);
		mDateTabPickerView.setListener(this);

		chartRadioBtnList.clear();
		tabGroupView = (LinearLayout) findViewById(R.id.tabGroup);

		//Sometimes, we want to have a single tab for a view, look like there are no tabs.
		//So this method when overriden, returns false.
		if(!isNeedTab()) {
			// GONE hides the tab strip and gives its space to the rest of the layout.
			tabGroupView.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < chartLists.size(); i++) {
			chartLists.get(i).setChartDataListener(this);
			
			// If several charts are marked default, the last one wins.
			if(chartLists.get(i).getIsDefault()) {
				tabType = chartLists.get(i).getChartTabType();
			}
			
			MTChartTabView cTabView = getTabView(getActivity(), chartLists.get(i), this);
			
			tabGroupView.addView(cTabView);
			chartRadioBtnList.add(cTabView);
		}
		
		//If no tab type was passed in the arguments, keep the default
		Bundle args = getArguments();
		if(args != null) {
			try{
				// getInt returns 0 when the key is absent, so arguments without this key select
				// the first enum value. An out-of-range ordinal throws, is caught, and keeps the
				// default.
				int keyType =args.getInt(TYPE_KEY);
				tabType=ChartTabType.values()[keyType];				
			}catch(Exception e){
				//ignore, assume defaults
			}
		}
		
		for(int i=0;i<chartLists.size();i++){
			if(chartLists.get(i).getChartTabType().equals(tabType)){
				// For the matching chart, the current chart, background and adapter are set before
				// the empty check, which reads both.
				MTChartFragmentHelper.setCurrentMTChart(chartLists.get(i));
				chartBackground.setBackgroundDrawable(chartLists.get(i).getChartBackground());
				currentAdapter = chartLists.get(i).getAdapter();
				
				updateEmptyContentView();
				
				chartRadioBtnList.get(i).setSelected(true);
			}else{
				chartRadioBtnList.get(i).setSelected(false);
			}
		}

		setTopDataTitle();		
		graph.setAdapter(currentAdapter, mStartDate.getTime());
		setDateRangeNumber();

		// The tab strip slides in only the first time; the stored preference stops it from
		// repeating.
		if(!MTPreferenceUtil.isChartAniDisplayed()){			
			Animation slideAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_left);
        		slideAni.setDuration(800);			
			tabGroupView.startAnimation(slideAni);
			MTPreferenceUtil.setChartAniDisplayed();
		}
	}

	/**
	 * The tab is tagged with the chart's tab type in setChartInfo, and onClick reads that tag
	 * back.
	 */
	public static MTChartTabView getTabView(Activity activity,
			MTChart mtChart, OnClickListener listener) {
		MTChartTabView tabView = new MTChartTabView(activity);
		tabView.setChartInfo(mtChart);
		tabView.setOnClickListener(listener);

		return tabView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MTChartDataHelper.getInstance().registerListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MTChartDataHelper.getInstance().unRegisterListener();
	}

	@Override
	public void onClick(View v) {
		// Only tagged views, meaning the tabs, switch charts; other clicks routed here are
		// ignored.
		if (v.getTag() != null) {
			updateTabView((ChartTabType) v.getTag());
		}
	}

	private void updateTabView(ChartTabType type) {
		Drawable currentDrawable, nextDrawable;

		// Both drawables start as the current background, so if no chart matches, the transition
		// fades the background into itself.
		currentDrawable = nextDrawable = chartBackground.getBackground();

		for(int i=0;i<chartLists.size();i++)
		{
			if (type.equals(chartLists.get(i).getChartTabType())) {
				
				// Tapping the tab that is already selected returns before the graph, background or
				// top info is reset.
				if(tabType.equals(type)) {
					//THis is nothing new so don't change them or reset the table
					return;
				}
				
				MTChartFragmentHelper.setCurrentMTChart(chartLists.get(i));
				chartRadioBtnList.get(i).setSelected(true);
				nextDrawable = chartLists.get(i).getChartBackground();
				tabType = chartLists.get(i).getChartTabType();
				currentAdapter = chartLists.get(i).getAdapter();
				updateEmptyContentView();

				// The axis unit is shown only for the steps-and-glucose chart, using the user's
				// preferred blood glucose unit.
				if (chartLists.get(i).getChartTabType() == ChartTabType.STEPS_GLUCOSE) {
					chart_axis_unit.setVisibility(View.VISIBLE);
					chart_axis_unit.setText(MTPreferenceUtil.getUnits("Blood glucose"));
				} else {
					chart_axis_unit.setVisibility(View.INVISIBLE);
				}
				
				MTEasyTracker.sendScreenView(tabType.toString());

				setTopDataTitle();
			}else{
				chartRadioBtnList.get(i).setSelected(false);
			}
		}
		TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				currentDrawable, nextDrawable });
		// Cross-fade makes the old background fade out while the new one fades in over 300 ms.
		td.setCrossFadeEnabled(true);

		chartBackground.setBackgroundDrawable(td);
		td.startTransition(300);
		

		setDateRangeNumber();

		graph.setAdapter(currentAdapter, mStartDate.getTime());

		updateTopDataInfo();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_charts;
	}

	public List<MTChart> getChartDataList() {
		return null;
	}

	public boolean isNeedTab() {
		return true;
	}

	/**
	 * Only the current tab's adapter is told the range length; the other charts keep their last
	 * value.
	 */
	public void setDateRangeNumber() {
		for(int i=0;i<chartLists.size();i++){
			if(tabType.equals(chartLists.get(i).getChartTabType())){
				chartLists.get(i).getAdapter().setNumberOfDatesInRange(daysInRange);
			}
		}
	}
	
	private void setTopDataTitle(){
		// Without an action bar, the fragment shows its own title and menu button; otherwise the
		// title goes to the activity.
		if (!isShowActionBar()) {
			chartTabTitle.setVisibility(View.VISIBLE);
			chartTabTitle.setText(MTChartFragmentHelper.getCurrentMTChart()
					.getTabTitle());

			menuIcon.setVisibility(View.VISIBLE);
			menuIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((MTBaseContainerActivity) getActivity()).showMenu();
				}
			});
		} else {
			getActivity().setTitle(
					MTChartFragmentHelper.getCurrentMTChart().getTabTitle());
		}
		
		String str = MTChartFragmentHelper.getCurrentMTChart()
				.getChartInfoTitle();
		
		if (MTChartFragmentHelper.getCurrentMTChart().getNeedChartInfoIndicator()) {
			// Three spaces are appended and covered by the info icon span. For example, "Avg"
			// becomes "Avg   ", with the span over indices 3 to 6.
			str += "   ";
			SpannableString ss = new SpannableString(str);
			Drawable d = getResources().getDrawable(R.drawable.btn_info);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
			ss.setSpan(span, str.length() - 3, str.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			chartInfoTitle.setText(ss);
			chartInfoTitle
					.setOnClickListener(MTChartFragmentHelper.getCurrentMTChart()
							.onInfoIconClick());
		} else {
			chartInfoTitle.setText(str);
		}

		if (MTChartFragmentHelper.getCurrentMTChart().getChartInfoUnit()) {
			chartInfoUnit.setVisibility(View.VISIBLE);
		} else {
			chartInfoUnit.setVisibility(View.INVISIBLE);
		}
	}

	private void updateTopDataInfo(){
		// Nothing is refreshed until at least one listener has been registered; the listener gets
		// the current window.
		if(topListeners.size() != 0 ) {
			mTopListener = topListeners.get(tabType);
			mTopListener.chartTopNeedUpdate(mStartDate, mEndDate);
		}
	}
	 

	@Override
	public void graphDidScrollToDateRange(Date beginningDate, Date endingDate) {
		Calendar startDay = Calendar.getInstance();
		startDay.setTime(beginningDate);
		Calendar endDay = Calendar.getInstance();
		endDay.setTime(endingDate);

		//This can be called often while scrolling; skip updating the picker while a
		//date change is in progress so its range text doesn't get stuck or flicker.
		if(!pauseUpdatingDate) {
			mDateTabPickerView.setStartDate(beginningDate);
		}
		
		// The window always follows the graph, even while the picker is paused.
		mStartDate = startDay;
		mEndDate = endDay;
		updateTopDataInfo();
	}

	@Override
	public void graphDidStopScrolling() {
		//only stop pausing if truely stopped	
		pauseUpdatingDate = false;
	}

	@Override
	public void onDateChanged(Calendar startDate, Calendar endDate,
			boolean isZoomLevelChanged, DateRangeType mRangeType) {
		// The pause is set before scrolling, so the scroll callbacks this triggers do not push
		// intermediate dates back into the picker.
		pauseUpdatingDate = true;
		mStartDate = startDate;
		mEndDate = endDate;
		daysInRange = (int) MTDateUtil.getDifferenceInDays(startDate, endDate);
		// The new range length reaches the adapter only on a zoom change; a plain shift keeps the
		// length.
		if (isZoomLevelChanged) {
			setDateRangeNumber();
		}

		graph.smoothScrollToDate(startDate.getTime());
	}

	

	@Override
	public void onChartDataUpdated() {
		// The empty view is updated first, then the graph redraws, then the top values are
		// recomputed.
		updateEmptyContentView();
		currentAdapter.notifyDataSetChanged();
		updateTopDataInfo();
	}

	/**
	 * Shows the empty view or the chart content depending on whether the current chart has data.
	 */
	private void updateEmptyContentView() {
		
		// The empty view appears only when the chart opts in and its adapter has no data;
		// otherwise the graph shows even if it is empty.
		if(MTChartFragmentHelper.getCurrentMTChart().getShowEmptyView() && currentAdapter.isEmpty())
		{
			graphEmpty.setVisibility(View.VISIBLE);
			graphContent.setVisibility(View.INVISIBLE);
		}
		else
		{
			graphContent.setVisibility(View.VISIBLE);			
			graphEmpty.setVisibility(View.INVISIBLE);			
		}
	}
	
	/**
	 * Registers the listener for the top data of the given chart tab.
	 * @param type the chart tab type
	 * @param listener
	 */
	public static void registerChartListener(ChartTabType type,
			MTChartTopListener listener) {
		// One listener per tab type; registering again for a type replaces the earlier listener.
		topListeners.put(type, listener);
	}

	@Override
	public void chartTopDataUpdated(MTViewUtil.MTValueUnitView chartInfoValue, boolean needsUnit) {
		String value = chartInfoValue.mValue;
		
		// The text is rewritten only when the value changes.
		if (!value.equals(currentTextValueInfo)) {
			this.chartInfoValue.setText(value);
			currentTextValueInfo = value;
		}
				
		String unit = chartInfoValue.mUnit;
		// A unit such as "kg" is shown as "(kg)". A blank unit, or needsUnit false, hides the view
		// with GONE, which also removes its space.
		if(unit.trim().length() > 0 && needsUnit) {
			this.chartInfoUnit.setVisibility(View.VISIBLE);
			this.chartInfoUnit.setText("(" + unit + ")");
		} else {
			this.chartInfoUnit.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * A View for a Chart TAB of the Chart Screen
	 *
	 */
	public static class MTChartTabView extends MTRelativeLayout {

		public TextView mTitleTextView;
		public MTSVGImageView mSVGImageView;
		public int mSelectedColor;
		public int mUnSelectedColor;

		public MTChartTabView(Context context) {
			super(context);

			init();
		}

		@Override
		public int getLayoutResourceId() {
			return R.layout.merge_charts_tab;
		}

		public void init() {

			mSVGImageView = (MTSVGImageView) this
					.findViewById(R.id.iv_charts_image);
			mTitleTextView = (TextView) this
					.findViewById(R.id.tv_charts_title);
			this.setBackgroundResource(R.drawable.grey_border);
		}

		/**
		 * Set the Information, Chart and Graphics for the Tab
		 * 
		 */

		public void setChartInfo(MTChart mtChart) {
			mSVGImageView.setSVG(mtChart.getTapBackground());

			// Drops " Chart" from the title, so "Steps Chart" becomes "Steps" on the tab.
			String tabTitle = mtChart.getTabTitle().replace(" Chart", "");
			mTitleTextView.setText(tabTitle);
			// Weight 1 with full size makes the tabs share the strip's width equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			this.setLayoutParams(lp);
			setTag(mtChart.getChartTabType());
			
			mSelectedColor = mtChart.getSelectedColor();
			mUnSelectedColor = mtChart.getUnselectedColor();
		}

		@Override
		public void setSelected(boolean selected) {
			// Selection only recolors the icon and the title, using the two colors from
			// setChartInfo.
			mSVGImageView.setSVGColor(selected ? mSelectedColor : mUnSelectedColor);
			mTitleTextView.setTextColor(selected ? mSelectedColor : mUnSelectedColor);
		}
	}

	/**
	 * Helper Class.
	 */
	private static class MTChartFragmentHelper {

		/**
		 * Static, so all fragment instances read and replace the same current chart.
		 */
		private static MTChart currentMTChart;

		public static void setCurrentMTChart(MTChart mMTChart) {
			currentMTChart = mMTChart;
		}

		public static MTChart getCurrentMTChart() {
			return currentMTChart;
		}
	}
}
