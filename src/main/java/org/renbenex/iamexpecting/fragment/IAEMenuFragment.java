/*
 * Builds the three sections of the app drawer menu. Each entry pairs a title from
 * menuTitleForIndex with a click listener that passes the same index constant to
 * menuActionForIndex, so one int chooses both the label and the navigation. The discover section
 * gets seven entries, the community section none, and the more section only settings. Titles come
 * from MTValues string resources. Actions hand the host activity, cast to MTBaseActivity, to
 * IAENavigation, or to navigateToURL with a relative forum path for forum entries.
 */
package org.renbenex.iamexpecting.fragment;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.iamexpecting.util.SupportUtil;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTAppDrawerFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class IAEMenuFragment extends MTAppDrawerFragment {

	/**
	 * Returned as the title for PREG_7_INDEX instead of a string resource; it starts as null.
	 */
	private static String DUE_MONTH_FORUM_TITLE = null;

	/**
	 * These are keys shared by both switch methods, not list positions: entries appear in the
	 * order they are added, so PROGRESS_CHARTS (17) is fifth in the discover list, before CALENDAR
	 * (4). Each value must stay distinct, because a repeated case label in either switch would not
	 * compile.
	 */
	private static final int HOME_INDEX = 0;
	private static final int WEEKS_INDEX = 1;
	private static final int VIDEO_LIBRARY = 2;
	private static final int SYMPTOMS_MANUAL = 3;
	private static final int CALENDAR = 4;
	private static final int COMMUNITIES_INDEX = 5;
	private static final int MY_POST = 6;
	private static final int PREG_1_INDEX = 7;
	private static final int PREG_2_INDEX = 8;
	private static final int PREG_3_INDEX = 9;
	private static final int PREG_4_INDEX = 10;
	private static final int PREG_5_INDEX = 11;
	private static final int PREG_6_INDEX = 12;
	private static final int PREG_7_INDEX = 13;
	private static final int SETTINGS_INDEX = 15;
	private static final int DEBUG_INDEX = 16;
	private static final int PROGRESS_CHARTS = 17;
	private static final int REMINDERS = 18;

	/**
	 * Relative forum paths handed to navigateToURL together with the entry's title and false;
	 * COMMUNITIES_INDEX reuses PREG_6_URL and the social forum title.
	 */
	private static final String PREG_1_URL = "/forums/show/262";
	private static final String PREG_2_URL = "/forums/show/104";
	private static final String PREG_3_URL = "/forums/show/152";
	private static final String PREG_4_URL = "/forums/show/1503";
	private static final String PREG_5_URL = "/forums/show/89";
	private static final String PREG_6_URL = "/forums/Pregnancy-Social/show/1541";

	/**
	 * The support entry hands the host activity and the dialog supplied by the drawer to
	 * SupportUtil.
	 */
	@Override
	public void onSupportSelected(MTLoadingDialog dialog) {
		SupportUtil.startSupport(getActivity(), dialog);
	}

	@Override
	public List<MTListView.MTMenuItem> getDiscoverMenuItems() {
		// A new list is built on each call, and the order of the add calls is the order of the
		// entries.
		final List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();
		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(HOME_INDEX),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getActivity() is read when the item is clicked, not when it is built, so
						// the cast applies to whichever activity hosts the fragment at that time;
						// a host that is not an MTBaseActivity would throw ClassCastException
						// here.
						menuActionForIndex(HOME_INDEX,
								(MTBaseActivity) getActivity());
					}
				}));

		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(WEEKS_INDEX),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(WEEKS_INDEX,
								(MTBaseActivity) getActivity());
					}
				}));
		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(VIDEO_LIBRARY),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(VIDEO_LIBRARY,
								(MTBaseActivity) getActivity());
					}
				}));
		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(SYMPTOMS_MANUAL),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(SYMPTOMS_MANUAL,
								(MTBaseActivity) getActivity());
					}
				}));
		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(PROGRESS_CHARTS),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(PROGRESS_CHARTS,
								(MTBaseActivity) getActivity());
					}
				}));
		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(CALENDAR),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(CALENDAR,
								(MTBaseActivity) getActivity());
					}
				}));

		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(REMINDERS),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(REMINDERS,
								(MTBaseActivity) getActivity());
					}
				}));

		return menuItems;
	}

	@Override
	public List<MTListView.MTMenuItem> getCommunityMenuItems() {
		// Returns an empty list, so the community section has no entries.
		final List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

		return menuItems;
	}

	@Override
	public List<MTListView.MTMenuItem> getMoreMenuItems() {
		final List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

		menuItems.add(new MTBaseMenuItem(menuTitleForIndex(SETTINGS_INDEX),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionForIndex(SETTINGS_INDEX,
								(MTBaseActivity) getActivity());
					}
				}));

		return menuItems;
	}

	@Override
	public String getHeaderTitle() {
		// The drawer header shows the application name from MTValues.
		return MTValues.getAppName();
	}

	private static String menuTitleForIndex(int index) {
		switch (index) {
		case HOME_INDEX:
			return MTValues.getString(R.string.home);
		case WEEKS_INDEX:
			return MTValues.getString(R.string.week_by_week);
		case VIDEO_LIBRARY:
			return MTValues.getString(R.string.video_library);
		case SYMPTOMS_MANUAL:
			return MTValues.getString(R.string.symptoms_manual);
		case PROGRESS_CHARTS:
			return MTValues.getString(R.string.progress_chart);
		case COMMUNITIES_INDEX:
			return MTValues.getString(R.string.Settings_Communities);
		case CALENDAR:
			return MTValues.getString(R.string.calendar);
		case REMINDERS:
			return MTValues.getString(R.string.Reminder_Notifications);
		case PREG_1_INDEX:
			return MTValues.getString(R.string.baby_products);
		case PREG_2_INDEX:
			return MTValues.getString(R.string.pregnancy);
		case PREG_3_INDEX:
			return MTValues.getString(R.string.pregnancy_18_24);
		case PREG_4_INDEX:
			return MTValues.getString(R.string.pregnancy_25_34);
		case PREG_5_INDEX:
			return MTValues.getString(R.string.pregnancy_35_);
		case PREG_6_INDEX:
			return MTValues.getString(R.string.social_forum);
		case PREG_7_INDEX:
			return DUE_MONTH_FORUM_TITLE;
		case SETTINGS_INDEX:
			return MTValues.getString(R.string.Settings_Settings);
		case DEBUG_INDEX:
			return "Debug";
		case MY_POST:
			return MTValues.getString(R.string.Menu_My_Posts);
		default:
			return "TODO: " + index;
		}
	}

	private static void menuActionForIndex(int index, MTBaseActivity activity) {
		switch (index) {
		case HOME_INDEX:
			IAENavigation.showHome(activity);
			break;
		case WEEKS_INDEX:
			IAENavigation.showWeeklyOverview(activity);
			break;
		case VIDEO_LIBRARY:
			IAENavigation.showVidoLibrary(activity);
			break;
		case SYMPTOMS_MANUAL:
			IAENavigation.showSymptoms(activity);
			break;
		case CALENDAR:
			IAENavigation.showCalendar(activity);
			break;
		case COMMUNITIES_INDEX:
			IAENavigation.navigateToURL(activity, PREG_6_URL,
					MTValues.getString(R.string.social_forum), false);
			break;
		case REMINDERS:
			IAENavigation.showReminder(activity);
			break;
		case MY_POST:
			IAENavigation.showMyPosts(activity);
			break;
		case PREG_1_INDEX:
			IAENavigation.navigateToURL(activity, PREG_1_URL,
					MTValues.getString(R.string.baby_products), false);
			break;
		case PREG_2_INDEX:
			IAENavigation.navigateToURL(activity, PREG_2_URL,
					MTValues.getString(R.string.pregnancy), false);
			break;
		case PREG_3_INDEX:
			IAENavigation.navigateToURL(activity, PREG_3_URL,
					MTValues.getString(R.string.pregnancy_18_24), false);
			break;
		case PREG_4_INDEX:
			IAENavigation.navigateToURL(activity, PREG_4_URL,
					MTValues.getString(R.string.pregnancy_25_34), false);
			break;
		case PREG_5_INDEX:
			IAENavigation.navigateToURL(activity, PREG_5_URL,
					MTValues.getString(R.string.pregnancy_35_), false);
			break;
		case PREG_6_INDEX:
			IAENavigation.navigateToURL(activity, PREG_6_URL,
					MTValues.getString(R.string.social_forum), false);
			break;
		case PREG_7_INDEX:
			// The due-month forum uses its own navigation call rather than a fixed path from this
			// class.
			IAENavigation.navigateToDueMonthForum(activity, false);
			break;
		case SETTINGS_INDEX:
			IAENavigation.showSettings(activity);
			break;
		case PROGRESS_CHARTS:
			IAENavigation.showCharts(activity);
			break;
		case DEBUG_INDEX:
			IAENavigation.showDebug(activity);
			break;
		default:
			MTDebug.log("Navigate to " + menuTitleForIndex(index));
			break;
		}
	}
}
