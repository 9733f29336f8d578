/*
 * Shows pregnancy or baby progress for the date picked in its date picker. Before birth, or before
 * the arrival date, it shows days to go, the gestation week, a 280-day progress bar and trimester
 * text. Once a childbirth status is stored and the date is on or after the arrival date, it shows
 * the baby's age in weeks and days instead. Every date change from the picker, onResume or
 * refreshHomeListView goes through onDateChanged, which updates these views and then chains
 * week-data loads into the daily-info list adapter. Layout listeners resize a spacer so the stats,
 * picker and first list cell fill the screen. onResume uses a stored stage value to queue at most
 * one prompt dialog, and a pull-down at the top of the scroll view hides the overlays until the
 * background image is touched.
 */
package org.renbenex.iamexpecting.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.adapter.DailyInfoListViewAdapter;
import org.renbenex.iamexpecting.data.IAEForumData;
import org.renbenex.iamexpecting.data.IAEPregnancyData;
import org.renbenex.iamexpecting.data.IAESymptomData;
import org.renbenex.iamexpecting.data.IAEWeekDataLoader;
import org.renbenex.iamexpecting.model.DBHelper;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.Calculator;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.IAEHomeAddButtonView;
import org.renbenex.iamexpecting.view.IAEHomeBGImageView;
import org.renbenex.iamexpecting.view.IAEHomeDatePickerView;
import org.renbenex.iamexpecting.view.IAEHomeScrollButton;
import org.renbenex.iamexpecting.view.IAEInviteDialog;
import org.renbenex.iamexpecting.view.IAEPostPartumDialog;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTHomeFragment;
import org.renbenex.medtracker.adapter.ChartWeightRangeSampleAdapter;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTFeatureFlagsManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTDatePickerView;
import org.renbenex.medtracker.view.MTMessageDialog;
import org.renbenex.medtracker.view.graph.MTGraphView;
import org.renbenex.medtracker.view.parallax.MTObservableScrollView;
import org.renbenex.medtracker.view.parallax.MTParallaxScrollView;
import org.renbenex.medtracker.view.parallax.MTParallaxScrollViewListener;

public class PregnancyFragment extends MTHomeFragment implements MTParallaxScrollViewListener, MTDatePickerView.MTDatePickerListener, C.PreferenceData {

	/** Height computed for the home spacer view. */
	private static int spaceHeight = 0;
	private TextView mCurrentWeekTitle, mCurrentWeekText, mDaysToGoTitle, mDaysToGoText, mBabyWeekCount;
	private View pregStatsView, babyArrivedView;

	/**
	 * Set on resume; cleared on the next global layout.
	 */
	private boolean lateLayoutsNeedUpdating = false;

	/**
	 * Cell types picked by the latest updateListView call; the loader callbacks read this field
	 * when they deliver, not a copy taken when the load was requested.
	 */
	private String[] cellTypeList;

	private IAEHomeDatePickerView datePicker;

	private IAEHomeAddButtonView addButton;

	private MTParallaxScrollView mParallaxScrollView;
	private MTObservableScrollView mObservableScrollView;
	private RelativeLayout mTopBarData;
	private TextView mPregProgressText;
	private IAEHomeScrollButton mScrollBtn;
	private ImageView filledBarImg, emptyBarImg, indicatorBarImg;
	private IAEHomeBGImageView mBGImg;

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	private View.OnLayoutChangeListener mLayoutChangeListener;

	private ListView dailyInfoListView;

	private DailyInfoListViewAdapter dailyInfoAdapter;

	/**
	 * Runs the typing animation of the progress text through characterAdder;
	 * animatePregProgressText removes pending posts first, so only one chain of posts runs at a
	 * time.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Text for the typing animation, computed once in onActivityCreated from today's date; mIndex
	 * counts how many of its characters the next step shows.
	 */
	private String mAnimatedText;

	private int mIndex;

	View btnMenu;

	IAEPregnancyData pregnancyJsonData;
	IAESymptomData symptomJsonData;
	IAEForumData forumJsonData;

	//Properties for touch event
	private float mLastMotionY;
	/**
	 * Position of the latest ACTION_DOWN. resetTouch sets the Y values to -1, and the intercept
	 * logic ignores moves while mInitialMotionY is not positive, so a new down is needed before
	 * another pull can start.
	 */
	private float mInitialMotionX;
	private float mInitialMotionY;
	/**
	 * Y at which the drag was recognised; onPull measures the pull distance from here.
	 */
	private float mPullBeginY;
	private boolean mIsBeingDragged;
	private View mViewBeingDragged;
	/**
	 * Set by a down that arrives while the scroll view is at its top; only then does the intercept
	 * logic look at the gesture.
	 */
	private boolean mHandlingTouchEventFromDown;

	/**
	 * The ordinals serve only as reference points for the stored alert stage in onResume, e.g.
	 * CHART.ordinal() - 1 is -1 and POSTPARTUM.ordinal() - 1 is 2.
	 */
	private static enum DialogPrompt { CHART, INVITE, INVITE2, POSTPARTUM }

	@Override
	public int getLayoutResourceId() {
		return R.layout.tab_pregnancy;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDaysToGoTitle = (TextView) findViewById(R.id.days_to_go_title);
		mDaysToGoText = (TextView) findViewById(R.id.days_to_go_text);

		mCurrentWeekTitle = (TextView) findViewById(R.id.week_title);
		mCurrentWeekText = (TextView) findViewById(R.id.week_text);

		mBabyWeekCount = (TextView) findViewById(R.id.baby_week_count);

		pregStatsView = findViewById(R.id.preg_data);
		babyArrivedView = findViewById(R.id.baby_arrived_data);

		mPregProgressText = (TextView) findViewById(R.id.preg_progress_text);
		Calendar today = DateUtil.getTodayMidnightInLocal();
		// The animation starts 50 ms later, so it replaces the text that onDateChanged below sets
		// right away.
		mAnimatedText = getProgressText(today);
		mIndex = 0;
		animatePregProgressText();
		filledBarImg = (ImageView) findViewById(R.id.filled_progress_bar);
		emptyBarImg = (ImageView) findViewById(R.id.empty_progress_bar);

		indicatorBarImg = (ImageView) findViewById(R.id.progress_bar_indicator);
		mTopBarData = (RelativeLayout) findViewById(R.id.top_bar_container);
		// The progress bar needs measured widths, which are zero until the first layout, so the
		// first update waits for a global layout. The listener removes itself after that first
		// call on Jelly Bean and later.
		ViewTreeObserver viewTreeObserver = emptyBarImg.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				String pregnancyStatus = PreferenceUtil.getPregnancyStatus().toString();
				updateProgressBar(today, pregnancyStatus);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					emptyBarImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

			}
		});

		datePicker = (IAEHomeDatePickerView) findViewById(R.id.date_picker);
		datePicker.setListener(this);

		addButton = (IAEHomeAddButtonView) findViewById(R.id.home_add_btn);

		////////////////
		// Menu button
		btnMenu = findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MTBaseContainerActivity)getActivity()).showMenu();
			}
		});
		////////////////

		mParallaxScrollView = (MTParallaxScrollView) findViewById(R.id.home_parallax_scrollview);
		mBGImg = (IAEHomeBGImageView) findViewById(R.id.home_bg_img);
		mParallaxScrollView.listener = this;	
		mObservableScrollView = (MTObservableScrollView) findViewById(R.id.home_scrollview);


		mScrollBtn = (IAEHomeScrollButton)findViewById(R.id.btn_scroll);
		mScrollBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting defers the scroll until pending layout work is done, so fullScroll sees
				// the final content height.
				mObservableScrollView.post(new Runnable() {
					public void run()
					{
						mObservableScrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});

		// Recomputes the spacer size after each layout while the fragment is still attached and
		// has a view; setUpSizing may unregister this listener.
		mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				if (getActivity() != null && getView() != null) {
					if (lateLayoutsNeedUpdating) {
						lateLayoutsNeedUpdating = false;
					}
					setUpSizing();
				}
			}
		};

		dailyInfoListView = (ListView) this.findViewById(R.id.daily_info_listview);
		// The adapter gets this fragment as well as the activity; its cells are filled later by
		// updateListView.
		dailyInfoAdapter = new DailyInfoListViewAdapter(getActivity(), this);
		dailyInfoListView.setAdapter(dailyInfoAdapter);
		// First render for today; onResume calls this again so a date that rolled over in the
		// background is picked up.
		onDateChanged(today);

		setUpPullDownRecognizer();

		// Undoes onPull's hiding of the overlays. It returns false, so the touch still reaches the
		// image.
		mBGImg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mObservableScrollView.setVisibility(View.VISIBLE);
				mTopBarData.setVisibility(View.VISIBLE);
				mScrollBtn.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.VISIBLE);
				return false;
			}
		});

		mLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				setUpSizing();
			}	
		};

		// Must run after mGlobalLayoutListener and mLayoutChangeListener are assigned above, since
		// it registers both on the fragment's root view.
		updateUISize();
		displayStepCounterForWhatsNew();
	}

	//Registers the listeners that resize the UI elements
	private void updateUISize()
	{
		getView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		getView().addOnLayoutChangeListener(mLayoutChangeListener);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Matches the show() in onDestroyView, so the action bar is hidden only while this
		// fragment's view exists.
		MTBaseActivity activity = (MTBaseActivity) getActivity();
		activity.getSupportActionBar().hide();
		lateLayoutsNeedUpdating = true;

		// The loop index is not used in the body. Every branch that shows a dialog breaks, so at
		// most one prompt is queued per resume. The stored alert value is matched against -1
		// (chart), 0 (first invite), 1 (second invite for updated installs, postpartum for the
		// others) and 2 (postpartum for updated installs).
		for (int i = DialogPrompt.CHART.ordinal(); i <= DialogPrompt.INVITE.ordinal(); i++)
		{
			// E.g. a fourth launch with the stored value still at -1 queues the chart preview and
			// advances the value, so the chart never shows again.
			if (MTPreferenceUtil.getUsageCount() >= 3 && MTPreferenceUtil.getValueForAlertDisplayedUpdate() == DialogPrompt.CHART.ordinal() - 1)
			{

				showChartDialog();
				MTPreferenceUtil.addValueForAlertDisplayedUpdate();
				break;


			} else if (MTPreferenceUtil.getUsageCount() >= 5 && MTPreferenceUtil.getIsAppUpdated() == false && MTPreferenceUtil.getValueForAlertDisplayedUpdate() == DialogPrompt.INVITE.ordinal() - 1)
			{
				IAEInviteDialog.showInvite((MTBaseActivity)getActivity());
				MTPreferenceUtil.addValueForAlertDisplayedUpdate();
				break;
			} 

			else if (MTPreferenceUtil.getUsageCount() >= 5 && MTPreferenceUtil.getIsAppUpdated() == true) //run for the people who put app with update.
			{
				// Updated installs at stage 0 get the invite and two advances, skipping the stage
				// used for the second invite.
				if (MTPreferenceUtil.getValueForAlertDisplayedUpdate() == DialogPrompt.INVITE.ordinal() - 1)
				{
					IAEInviteDialog.showInvite((MTBaseActivity)getActivity());
					MTPreferenceUtil.addValueForAlertDisplayedUpdate();
					MTPreferenceUtil.addValueForAlertDisplayedUpdate();
					break;
				}
				else if (MTPreferenceUtil.getValueForAlertDisplayedUpdate() == DialogPrompt.INVITE2.ordinal() - 1)
				{
					IAEInviteDialog.showInvite((MTBaseActivity)getActivity());
					MTPreferenceUtil.addValueForAlertDisplayedUpdate();
					break;
				}

			}

			// Postpartum prompt needs at least 7 launches and week 35 or later. The two branches
			// expect different stages because updated and non-updated installs advance the value
			// by different amounts on the way here.
			if (MTPreferenceUtil.getUsageCount() >= 7 && (PreferenceUtil.getWeeksForWeeklyInfo() >= 35)) 
			{
				if (MTPreferenceUtil.getIsAppUpdated()) //for new user of update
				{
					if (MTPreferenceUtil.getValueForAlertDisplayedUpdate() == DialogPrompt.POSTPARTUM.ordinal() - 1)
					{
						IAEPostPartumDialog.showPostPartum(getActivity());
						MTPreferenceUtil.addValueForAlertDisplayedUpdate();
						break;
					}
				}
				else
				{ //counts two prompts for users who did not update
					// POSTPARTUM.ordinal() - 2 is 1, the stage non-updated installs reach after
					// their single invite; the double advance brings them to the same final stage
					// as updated installs.
					if (MTPreferenceUtil.getValueForAlertDisplayedUpdate() == DialogPrompt.POSTPARTUM.ordinal() - 2)
					{
						IAEPostPartumDialog.showPostPartum(getActivity());
						MTPreferenceUtil.addValueForAlertDisplayedUpdate();
						MTPreferenceUtil.addValueForAlertDisplayedUpdate();
						break;
					}
				}
			}

		}


		// We will do this on onResume(), because when the activity is in the background or
		// when the screen is off, the date should be changed accordingly if the date is
		// now new.
		Calendar today = DateUtil.getTodayMidnightInLocal();
		onDateChanged(today);		
		// Step sensing restarts only if the user ever enabled it and the motion-processor feature
		// flag is on.
		if (MTPreferenceUtil.isStepSensorEverEnabled() && MTFeatureFlagsManager.getInstance().getFlagForMotionProcssor())
		{
			MTSensorUtil.startStepSensoring(getActivity());
		}

	}

	private void displayStepCounterForWhatsNew() {
		// The pop-up needs more than one launch, the first-run flag, a step counter on the device
		// and the feature flag. The flag is then set whether or not the pop-up was shown.
		if (MTPreferenceUtil.getUsageCount() > 1 && MTPreferenceUtil.isMotionProcessorFirstRun()  && MTSensorUtil.isStepCounterSupported(getActivity()) 
				&& MTFeatureFlagsManager.getInstance().getFlagForMotionProcssor())
		{
			displayMotionProcessorPopUp();
		}
		MTPreferenceUtil.setMotionProcessorFirstRun();

	}

	/**
	 * Builds the step-counter offer. "Go" turns the counter on in preferences and starts sensing.
	 * Both buttons report an on/off analytics event and dismiss the dialog.
	 */
	final private void displayMotionProcessorPopUp(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_stepcounter, null);

		alertDialogBuilder.setView(view);
		final AlertDialog whatIsNewDialog = alertDialogBuilder.create();

		Button goBtn = (Button) view.findViewById(R.id.enable_step_counter);
		goBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTPreferenceUtil.setStepCounterEnable(true);
				sendEvent("MotionSensor", "event", "On");
				MTSensorUtil.startStepSensoring(getActivity());
				whatIsNewDialog.dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel_popup);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent("MotionSensor", "event", "Off");
				whatIsNewDialog.dismiss();
			}
		});

		// Dialogs are queued through navigation rather than shown directly, so they are prompted
		// in turn with other queued dialogs.
		MTNavigation.queueDialogForPrompting(whatIsNewDialog);
	}

	/**
	 * Wraps one analytics event in a list and sends it under the step-sensor event name.
	 */
	private void sendEvent(String category, String action, String label) {
		List<Object> eventData = new ArrayList<Object>();

		eventData.add(new GoogleAnalyticsEvent(category,action,label));
		MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_STEPS_SENSOR_EVENT, eventData);
	}


	/**
	 * Builds a preview chart from a sample weight adapter. "Try" opens the charts screen and
	 * "Later" only dismisses.
	 */
	@SuppressLint("InflateParams")
	private void showChartDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_chart, null);
		alertDialogBuilder.setView(view);
		final AlertDialog chartAlertDialog = alertDialogBuilder.create();

		MTGraphView graph = (MTGraphView) view.findViewById(R.id.pop_graph_view);
		ChartWeightRangeSampleAdapter adapter = new ChartWeightRangeSampleAdapter();
		// Seven sample dates; the scroll to six days ago below puts the window from today minus 6
		// through today in view.
		adapter.setNumberOfDatesInRange(7);
		graph.setAdapter(adapter, new Date());

		Button trybtn = (Button) view.findViewById(R.id.chart_pop_try_button);
		Button laterbtn = (Button) view.findViewById(R.id.chart_pop_later_button);

		trybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chartAlertDialog.dismiss();
				IAENavigation.showCharts((MTBaseActivity)getActivity());
			}
		});

		laterbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chartAlertDialog.dismiss();

			}
		});

		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, -6);
		graph.smoothScrollToDate(date.getTime());

		// Disabled so the graph is a static preview inside the dialog.
		graph.setEnabled(false);

		MTNavigation.queueDialogForPrompting(chartAlertDialog);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MTBaseActivity activity = (MTBaseActivity) getActivity();
		activity.getSupportActionBar().show();
	}
	AlertDialog mDialog;
	MTMessageDialog mMessageDialog;
	@Override
	public void onDestroy() {

		// Closes the database helper singleton when the fragment is destroyed.
		if (mDialog != null) mDialog.dismiss();
		if (mMessageDialog != null) mMessageDialog.dismiss();
		DBHelper dbHelper = DBHelper.getInstance(getActivity());
		if(dbHelper != null) dbHelper.close();
		super.onDestroy();
	}

	/**
	 * Measured height from the last measure pass; it is 0 for a view that has not been measured
	 * yet.
	 */
	@SuppressWarnings("deprecation")
	private int height(View view) {
		return view.getMeasuredHeight();
	}

	/**
	 * Sizes the spacer so that stats, a 30 dp margin, the date picker and the first list cell fill
	 * the parent's height. When the spacer height changes, both resize listeners are removed after
	 * one layout request.
	 */
	@SuppressLint("NewApi")
	private void setUpSizing() {
		View parent = findViewById(R.id.home_parent);
		View space = findViewById(R.id.home_space);
		int verifiedHeight = height(space);
		int totalHeight = height(parent);
		int statsHeight = height(pregStatsView);
		int marginHeight = MTViewUtil.getDensityDependentPixels(30);
		int datePickerHeight = height(datePicker);
		View firstChildInListView = null;

		if (dailyInfoListView != null) {
			firstChildInListView = dailyInfoListView.getChildAt(0);
		}

		int firstChildHeight = 0;
		if (firstChildInListView != null) {

			firstChildHeight = height(firstChildInListView);
		}
		// E.g. parent 1800, stats 400, margin 90 (30 dp at density 3), picker 150, first cell 300
		// gives a spacer of 860 px. A negative result leaves the spacer as it is.
		spaceHeight = totalHeight - statsHeight - marginHeight - datePickerHeight - firstChildHeight;

		if (spaceHeight >= 0) {
			if (verifiedHeight != spaceHeight)
			{
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)space.getLayoutParams();
				lParams.height = spaceHeight;
				space.setLayoutParams(lParams);

				// setLayoutParams does not remeasure, so the measured height normally still holds
				// the old value here. That mismatch leads to a fresh layout request and the
				// removal of both listeners.
				verifiedHeight = height(space);

				if (verifiedHeight != spaceHeight)
				{
					getView().invalidate();
					getView().requestLayout();
					getView().removeOnLayoutChangeListener(mLayoutChangeListener);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						getView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
					}

					MTDebug.log("Layout");			
				}
			}
		}
	}

	/**
	 * Updates the list view cells w.r.t to the current gestation
	 * date
	 */
	private void updateListView(final long week, final Calendar date) {
		Calendar dueDate = MTPreferenceUtil.getDueDate();
		String pregnancyStatus = PreferenceUtil.getPregnancyStatus().toString();
		int dayInWeek;
		int arrivalDayInWeek;
		long babyWeek;

		if ((dueDate != null) || (pregnancyStatus != null)) {

			Calendar pregnancyDate = Calculator.calculatePregnancyDate(dueDate);

			// Day within the gestation week, e.g. 17 days after the pregnancy date gives day 3.
			long daysDiffBtwPregnancyDate = DateUtil.getDifferenceInDays(pregnancyDate, date);

			dayInWeek = (int) (daysDiffBtwPregnancyDate%7);

			babyWeek = PreferenceUtil.getBabyWeeksBaseOnDate(date);

			// Same modulo-7 day, counted from the arrival date; it picks the forum type used by
			// both branches below.
			arrivalDayInWeek = (int)(DateUtil.getDifferenceInDays(PreferenceUtil.getArrivalDate(), date) % 7);

			final IAEWeekDataLoader.forumType type =  IAEWeekDataLoader.getForumTypeByWeekAndDay(babyWeek, arrivalDayInWeek);

			// Baby mode needs a childbirth status and a date on or after the arrival date, the
			// same test as in onDateChanged, so the list matches the stats view.
			if ((PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH && !date.before(PreferenceUtil.getArrivalDate())))
			{				
				cellTypeList = IAEDataUtil.getCellTypesBaseOnBabyWeekAndDate(babyWeek, arrivalDayInWeek);

				// Baby data is loaded first, then forum data; only the innermost callback updates
				// the adapter, with null for symptoms.
				IAEWeekDataLoader.getInstance().getWeeklyBabyData(babyWeek, new IAEWeekDataLoader.IAEWeekDataLoaderPregnancyListener() {

					@Override
					public void onDataReceived(IAEPregnancyData data) {
						pregnancyJsonData = data;
						IAEWeekDataLoader.getInstance().getWeeklyForumData(week, new IAEWeekDataLoader.IAEWeekDataLoaderForumListener() {

							@Override
							public void onDataReceived(IAEForumData data) {

								forumJsonData = data;

								dailyInfoAdapter.updateUI(week, date, cellTypeList, pregnancyJsonData, null, forumJsonData);

								MTViewUtil.setListViewHeight(dailyInfoListView);
							}},type);

					}
				});	
			}
			else
			{
				cellTypeList = IAEDataUtil.getCellTypesBaseOnWeekAndDate(week, dayInWeek, PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH);
				// Three loads are chained: pregnancy, then symptom, then forum. The adapter is
				// updated once, when all three have arrived.
				IAEWeekDataLoader.getInstance().getWeeklyPregnancyData(week, new IAEWeekDataLoader.IAEWeekDataLoaderPregnancyListener() {

					@Override
					public void onDataReceived(IAEPregnancyData data) {
						pregnancyJsonData = data;

						IAEWeekDataLoader.getInstance().getWeeklySymptomData(week, new IAEWeekDataLoader.IAEWeekDataLoaderSymptomListener() {

							@Override
							public void onDataReceived(IAESymptomData data) {
								symptomJsonData = data;

								IAEWeekDataLoader.getInstance().getWeeklyForumData(week, new IAEWeekDataLoader.IAEWeekDataLoaderForumListener() {

									@Override
									public void onDataReceived(IAEForumData data) {

										forumJsonData = data;

										dailyInfoAdapter.updateUI(week, date, cellTypeList, pregnancyJsonData, symptomJsonData, forumJsonData);

										// The list height is recomputed after its content changes,
										// since the list sits inside the scroll view.
										MTViewUtil.setListViewHeight(dailyInfoListView);


									}},type);

							}});
					}
				});
			}	
			// Cells are set up at once from the new cell types, however late the loader callbacks
			// arrive.
			dailyInfoAdapter.setUpCells(cellTypeList);
		}
	}


	@Override
	public void onParallaxScroll(int offset) {
		// The overlay fades in over the first 300 px of scroll. E.g. offset -150 gives alpha 0.5:
		// blur at 0.5, scroll button at 0.5. Updates are skipped while the difference from the
		// button's alpha is under 0.1.
		final float abs_offset = Math.abs((float) offset);
		final float alpha = Math.min(300f,abs_offset) / 300f;
		if (Math.abs(mScrollBtn.getAlpha() - alpha) >= 0.1) {
			mScrollBtn.setAlpha(1- alpha);
			mBGImg.setBlurredAlpha(alpha);
		}
		// Any non-zero scroll stops the scroll button's animation.
		if (offset != 0) mScrollBtn.finishAnimating();
	}

	/**
	 * Returns the past-due or due-today string, or trimester text from the days to go; it returns
	 * an empty string when no due date is stored.
	 */
	private String getProgressText(Calendar date) {
		String returnString = "";
		Calendar dueDate = MTPreferenceUtil.getDueDate();
		if (dueDate != null) {
			long daysToGo = DateUtil.getDifferenceInDays(date, dueDate);
			if (date.after(dueDate)) {
				returnString = MTValues.getString(R.string.past_due);
			} else if (date.equals(dueDate)) {
				returnString = MTValues.getString(R.string.today_due);
			} else {
				returnString = getTrimesterText(daysToGo);
			}
		}
		return returnString;
	}

	/**
	 * Counts back from the due date. E.g. 100 days to go falls in 95–187, the 2nd trimester.
	 * Negative values or values above 280 give an empty string.
	 */
	private String getTrimesterText(long daysToGo) {
		if (daysToGo >= 0 && daysToGo <= 94) {
			return "You are in the 3rd trimester";
		} else if (daysToGo >= 95 && daysToGo <= 187) {
			return "You are in the 2nd trimester";
		} else if (daysToGo >= 188 && daysToGo <= 280) {
			return "You are in the 1st trimester";
		}
		return "";
	}

	/**
	 * mIndex is not reset here; a run that finishes sets it back to 0.
	 */
	public void animatePregProgressText() {
		mPregProgressText.setText("");
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, 50);
	}

	private Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// Shows mIndex characters, then increments. For "abc" the runs show "", "a", "ab" and
			// "abc", then mIndex becomes 4, which is greater than 3, so the chain stops and
			// resets.
			mPregProgressText.setText(mAnimatedText.subSequence(0, mIndex++));
			if(mIndex <= mAnimatedText.length()) {
				mHandler.postDelayed(characterAdder, 50);
			} else {
				mIndex = 0;
			}
		}
	};

	private void updateProgressBar(Calendar date , String pregnancyStatus) {
		if (pregnancyStatus != null) {
			indicatorBarImg.setVisibility(View.VISIBLE);
			emptyBarImg.setVisibility(View.VISIBLE);
			filledBarImg.setVisibility(View.VISIBLE);
			Calendar dueDate = MTPreferenceUtil.getDueDate();
			// Days to go are clamped to 0 after the due date, so a past-due date shows a full bar.
			long daysToGo = DateUtil.getDifferenceInDays(date, dueDate);
			if (date.after(dueDate)) {
				daysToGo = 0;
			}

			// E.g. 70 days to go: 210 of 280 days elapsed, 0.75 filled, so an 800 px bar gets 600
			// px. Days to go of 280 or more give 0 px, and 0 or less give the full width.
			float fullDays = 280f;
			float daysElapsed = fullDays - daysToGo;
			float percentFilled = daysElapsed/fullDays;
			int emptyBarWidth = emptyBarImg.getMeasuredWidth();
			int filledWidth = (int) (percentFilled * emptyBarWidth);
			if (daysToGo >= fullDays) {
				filledWidth = 0;
			} else if (daysToGo <= 0) {
				filledWidth = emptyBarWidth;
			} else if (filledWidth > emptyBarWidth) {
				filledWidth = emptyBarWidth;
			}
			// The indicator's left margin equals the filled width, clamped to 0 through the bar
			// width. The empty bar is inset by half the indicator width on each side and placed
			// below the indicator, so the indicator's centre sits over the fill edge.
			int localIndicatorWidth = indicatorBarImg.getMeasuredWidth();
			int offsetWidth = localIndicatorWidth/2;
			int localIndicatorHeight = indicatorBarImg.getMeasuredHeight();
			int emptySpacerWidthIndicator = filledWidth;
			if (emptyBarWidth - filledWidth <= 0) {
				emptySpacerWidthIndicator = emptyBarWidth;
			} else if (emptySpacerWidthIndicator < 0) {
				emptySpacerWidthIndicator = 0;
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(emptySpacerWidthIndicator, 0, 0, 0);
			indicatorBarImg.setLayoutParams(params);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.setMargins(offsetWidth, localIndicatorHeight, offsetWidth, 0);
			emptyBarImg.setLayoutParams(params2);

			// The filled bar keeps its existing layout params and only its width changes, so
			// requestLayout is needed to apply it.
			filledBarImg.getLayoutParams().width = filledWidth;
			filledBarImg.requestLayout();
		} else {
			indicatorBarImg.setVisibility(View.INVISIBLE);
			emptyBarImg.setVisibility(View.INVISIBLE);
			filledBarImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the text without the typing animation, which runs only from animatePregProgressText.
	 */
	private void updateProgressText(Calendar date , String pregnancyStatus) {
		if (pregnancyStatus != null) {
			mPregProgressText.setVisibility(View.VISIBLE);
			mPregProgressText.setText(getProgressText(date));
		} else {
			mPregProgressText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDateChanged(Calendar newDate) {
		String pregnancyStatus = PreferenceUtil.getPregnancyStatus().toString();
		Calendar dueDate = MTPreferenceUtil.getDueDate();
		Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
		// The week comes from preferences for this date, and the same value feeds the stats and
		// the list.
		long week = PreferenceUtil.getWeeksForWeeklyInfoBaseOnDate(newDate);

		// Dates before the start of the pregnancy are ignored.
		if (pregnancyDate != null && pregnancyDate.after(newDate)) {
			return;
		}

		// Baby mode replaces the stats with the baby's age; otherwise the stats, bar and progress
		// text are refreshed.
		if (PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH && !newDate.before(PreferenceUtil.getArrivalDate())) {
			pregStatsView.setVisibility(View.GONE);
			babyArrivedView.setVisibility(View.VISIBLE);
			updateBabyWeek(newDate);
		} else {
			pregStatsView.setVisibility(View.VISIBLE);
			babyArrivedView.setVisibility(View.GONE);
			updatePregnancyStats(dueDate, newDate, week, pregnancyStatus);	
			updateProgressBar(newDate, pregnancyStatus);
			updateProgressText(newDate, pregnancyStatus);
		}
		// The list and add button are updated in both modes, but not for dates before the
		// pregnancy date, which return above.
		updateListView(week, newDate);
		updateAddButton(newDate);
	}

	private void updateAddButton(Calendar date) {
		addButton.setDate(date);
	}

	/**
	 * Re-renders the date currently in the picker; updateUI uses it.
	 */
	public void refreshHomeListView() {
		Calendar date = datePicker.getDate();
		onDateChanged(date);		
	}

	private void updateBabyWeek(Calendar date){
		StringBuffer sb = new StringBuffer();
		long babyWeek = PreferenceUtil.getBabyWeeksBaseOnDate(date);
		// Day within the week since arrival, e.g. 10 days after arrival gives 3.
		int arrivalDayInWeek = (int)(DateUtil.getDifferenceInDays(PreferenceUtil.getArrivalDate(), date) % 7);

		sb.append(babyWeek + " ");

		//Singular label for 0 or 1 week
		if (babyWeek == 0 || babyWeek == 1) {
			sb.append(MTValues.getString(R.string.week));
		} else {
			sb.append(MTValues.getString(R.string.weeks));
		}

		//Days are shown only for the first weeks; singular label for 0 or 1 day
		if (babyWeek <= 2) {
			if (arrivalDayInWeek == 0 || arrivalDayInWeek == 1){
				sb.append(" " + arrivalDayInWeek);
				sb.append(" " + MTValues.getString(R.string.day));
			} else {
				sb.append(" " + arrivalDayInWeek);
				sb.append(" " + MTValues.getString(R.string.days));
			}
		}
		mBabyWeekCount.setText(sb.toString());
	}

	private void updatePregnancyStats(Calendar dueDate, Calendar newDate, long week, String pregnancyStatus) {
		if (pregnancyStatus != null) {
			// Clamped to 0 after the due date, the same way as in updateProgressBar.
			long daysToGo = DateUtil.getDifferenceInDays(newDate, dueDate);
			if (newDate.after(dueDate)) {
				daysToGo = 0;
			}
			mDaysToGoTitle.setVisibility(View.VISIBLE);
			mDaysToGoText.setVisibility(View.VISIBLE);
			mCurrentWeekTitle.setVisibility(View.VISIBLE);
			mCurrentWeekText.setVisibility(View.VISIBLE);
			mDaysToGoText.setText("" + daysToGo);
			mCurrentWeekText.setText(Long.toString(week));
		} else {
			mDaysToGoTitle.setVisibility(View.INVISIBLE);
			mDaysToGoText.setVisibility(View.INVISIBLE);
			mCurrentWeekTitle.setVisibility(View.INVISIBLE);
			mCurrentWeekText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Turns a downward drag that starts with the scroll view at its top into a pull: once the drag
	 * exceeds the touch slop, pulling 20 px further hides the overlays.
	 */
	private void setUpPullDownRecognizer() {
		final int mTouchSlop = ViewConfiguration.get(this.getActivity()).getScaledTouchSlop();

		mObservableScrollView.setOnTouchListener(new View.OnTouchListener() {
			// Decides whether a drag starts. E.g. with a 24 px slop, a down at y=100 followed by a
			// move to y=130 with no sideways motion gives yDiff 30 and starts the pull at y=130.
			private boolean onInterceptTouchEvent(MotionEvent ev) {
				final float x = ev.getX();
				final float y = ev.getY();

				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					if (mIsBeingDragged) {
						break;
					}
					if (mInitialMotionY > 0) {
						final float yDiff = y - mInitialMotionY;
						final float xDiff = x - mInitialMotionX;

						// The drag must be more downward than sideways and beyond the slop; moving
						// up beyond the slop abandons the gesture.
						if (yDiff > xDiff && yDiff > mTouchSlop) {
							mIsBeingDragged = true;
							onPullStarted(y);
						} else if (yDiff < -mTouchSlop) {
							resetTouch();
						}
					}
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					mInitialMotionX = x;
					mInitialMotionY = y;
					break;
				}
				case MotionEvent.ACTION_UP: {					
					resetTouch();
					break;
				}
				default:
					break;
				}

				// Returning true only on the event that starts the drag consumes that one event;
				// later moves go through the else branch, which returns false, so the scroll view
				// still gets them.
				return mIsBeingDragged;

			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Check if we should start.
				// 1. We are not in the middle of already being dragged
				// 2. First touch down event.
				// NOTE: Only the first event will arrive at this point. Seems like the event
				// has been consumed at lower level.
				boolean eventConsumed = false;
				// A down while scrolled away from the top returns at once and leaves
				// mHandlingTouchEventFromDown unchanged.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// If component at the top is not visible, discard last touch.
					if (mObservableScrollView.getScrollY() > 0) {
						MTDebug.log("Top is not visible. Discard the count");
						return eventConsumed;
					} else {
						// If component at the top is visible, start counting touch.
						MTDebug.log("Top is here. Count the touch down");
						mHandlingTouchEventFromDown = true;
					}
				}

				if (mHandlingTouchEventFromDown && !mIsBeingDragged) {
					eventConsumed = onInterceptTouchEvent(event);			
				} else {

					switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {
						checkScrollForRefresh(mViewBeingDragged);
						if (mIsBeingDragged) {
							onPullEnded();
						}
						resetTouch();
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						final float y = event.getY();

						// yDx is measured from mLastMotionY, which moves only when the finger goes
						// down. An upward step beyond the slop ends the pull so the content can
						// scroll.
						if (mIsBeingDragged && y != mLastMotionY) {
							final float yDx = y - mLastMotionY;
							if (yDx >= -mTouchSlop) {
								onPull(mViewBeingDragged, y);
								if (yDx > 0) {
									mLastMotionY = y;
								}
							} else {
								// We must have switched to scrolling the content
								onPullEnded();
								resetTouch();
							}
						}
						break;
					}
					default:
						break;
					}
				}
				return eventConsumed;
			}
		});
	}

	/**
	 * The -1 values mark "no gesture"; the intercept logic ignores moves until a new down sets
	 * mInitialMotionY again.
	 */
	void resetTouch() {
		mIsBeingDragged = false;
		mPullBeginY = mLastMotionY = mInitialMotionY = -1;
	}


	void onPullStarted(final float y) {
		MTDebug.log("*** On PullStarted ***");		
		mPullBeginY = y;
	}

	/**
	 * Once the finger is at least 20 px (getScrollNeededForRefresh) below mPullBeginY, the
	 * overlays are hidden; e.g. a start at 130 and a move to 155 gives 25 px.
	 */
	void onPull(View view, final float y) {
		final float pxScrollForRefresh = getScrollNeededForRefresh(view);

		final float scrollLength = y - mPullBeginY;
		if (scrollLength < pxScrollForRefresh) {
			MTDebug.log("***Not pulling enough yet to go to save mode***");
		}
		else
		{	
			MTDebug.log("*** Finally display pictures only now ***");
			// Hide the overlays so only the background picture is shown
			mObservableScrollView.setVisibility(View.INVISIBLE);
			mTopBarData.setVisibility(View.INVISIBLE);
			mScrollBtn.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.INVISIBLE);
		}

	}

	void onPullEnded() {
		MTDebug.log("*** OnPullEnded ***");
	}

	/**
	 * True only while dragging with a non-null view and when the last recorded Y is at least the
	 * threshold below the start.
	 */
	private boolean checkScrollForRefresh(View view) {
		if (mIsBeingDragged && view != null) {
			return mLastMotionY - mPullBeginY >= getScrollNeededForRefresh(view);
		}
		return false;
	}

	/**
	 * Returns a fixed threshold in pixels; the view argument does not affect the result.
	 */
	private float getScrollNeededForRefresh(View view) {
		MTDebug.log("Determine if we have scrolled enough");
		float minScrollRefresh = 20.0f;
		return minScrollRefresh;
	}

	/**
	 * MTHomeFragment overrides.
	 */

	@Override
	public List<String> getFieldIDsToDownload() {
		// The base home fragment is told that weight is the only field to download.
		return Arrays.asList("Weight");
	}

	@Override
	public Date getCurrentDate() {
		// The picker's date, so the base class and the list refer to the same day.
		return datePicker.getDate().getTime();
	}

	@Override
	public void updateUI() {
		// A refresh from the base class re-renders the picker's current date.
		refreshHomeListView();
	}
}
