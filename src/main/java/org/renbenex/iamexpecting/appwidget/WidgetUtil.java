/*
 * Fills the 4_2, 2_2 and 2_1 home-screen widgets with the current pregnancy week, taken from the
 * stored date, and pushes the result to every placed instance. updateWidgets is the entry point:
 * it asks each of the three getRemoteViewsForWidget methods for a freshly built RemoteViews and
 * hands it to AppWidgetManager by provider class. Each builder reads the date from
 * MTPreferenceUtil, turns it into a whole-week count clamped to 3..41, and uses that number
 * directly as the index into its drawable array and into the caption array from
 * getWeeklyImageNames. With no stored date, a builder shows an empty image and a prompt instead.
 * All three attach the same tap PendingIntent.
 */
package org.renbenex.iamexpecting.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Keeps no instance fields; the arrays and getWeeklyImageNames are static, and the builders take
 * their context from MTApp rather than from a caller.
 */
public class WidgetUtil
{
	/**
	 * Indexed by week number: entries 0 to 2 are -1 placeholders and entries 3 to 41 hold
	 * drawables, giving 42 entries. The 4_2 builder reads it only at the clamped week, which is
	 * always between 3 and 41, so a -1 entry never reaches setImageViewResource.
	 */
	public static final int [] weeklyImagesBig=
		{
		-1,-1,-1,
		R.drawable.ic_wid_4_2_week_003_big,
		R.drawable.ic_wid_4_2_week_004_big,
		R.drawable.ic_wid_4_2_week_005_big,
		R.drawable.ic_wid_4_2_week_006_big,
		R.drawable.ic_wid_4_2_week_007_big,
		R.drawable.ic_wid_4_2_week_008_big,
		R.drawable.ic_wid_4_2_week_009_big,
		R.drawable.ic_wid_4_2_week_010_big,
		R.drawable.ic_wid_4_2_week_011_big,
		R.drawable.ic_wid_4_2_week_012_big,
		R.drawable.ic_wid_4_2_week_013_big,
		R.drawable.ic_wid_4_2_week_014_big,
		R.drawable.ic_wid_4_2_week_015_big,
		R.drawable.ic_wid_4_2_week_016_big,
		R.drawable.ic_wid_4_2_week_017_big,
		R.drawable.ic_wid_4_2_week_018_big,
		R.drawable.ic_wid_4_2_week_019_big,
		R.drawable.ic_wid_4_2_week_020_big,
		R.drawable.ic_wid_4_2_week_021_big,
		R.drawable.ic_wid_4_2_week_022_big,
		R.drawable.ic_wid_4_2_week_023_big,
		R.drawable.ic_wid_4_2_week_024_big,
		R.drawable.ic_wid_4_2_week_025_big,
		R.drawable.ic_wid_4_2_week_026_big,
		R.drawable.ic_wid_4_2_week_027_big,
		R.drawable.ic_wid_4_2_week_028_big,
		R.drawable.ic_wid_4_2_week_029_big,
		R.drawable.ic_wid_4_2_week_030_big,
		R.drawable.ic_wid_4_2_week_031_big,
		R.drawable.ic_wid_4_2_week_032_big,
		R.drawable.ic_wid_4_2_week_033_big,
		R.drawable.ic_wid_4_2_week_034_big,
		R.drawable.ic_wid_4_2_week_035_big,
		R.drawable.ic_wid_4_2_week_036_big,
		R.drawable.ic_wid_4_2_week_037_big,
		R.drawable.ic_wid_4_2_week_038_big,
		R.drawable.ic_wid_4_2_week_039_big,
		R.drawable.ic_wid_4_2_week_040_big,
		R.drawable.ic_wid_4_2_week_041_big
		};
	
	/**
	 * Same week-number indexing as weeklyImagesBig. The 4_2 builder reads it for the side slots at
	 * week-1 and week+1, and its bounds checks keep both indexes within 3..41.
	 */
	public static final int [] weeklyImagesSmall=
		{
		-1,-1,-1,
		R.drawable.ic_wid_4_2_week_003_small,
		R.drawable.ic_wid_4_2_week_004_small,
		R.drawable.ic_wid_4_2_week_005_small,
		R.drawable.ic_wid_4_2_week_006_small,
		R.drawable.ic_wid_4_2_week_007_small,
		R.drawable.ic_wid_4_2_week_008_small,
		R.drawable.ic_wid_4_2_week_009_small,
		R.drawable.ic_wid_4_2_week_010_small,
		R.drawable.ic_wid_4_2_week_011_small,
		R.drawable.ic_wid_4_2_week_012_small,
		R.drawable.ic_wid_4_2_week_013_small,
		R.drawable.ic_wid_4_2_week_014_small,
		R.drawable.ic_wid_4_2_week_015_small,
		R.drawable.ic_wid_4_2_week_016_small,
		R.drawable.ic_wid_4_2_week_017_small,
		R.drawable.ic_wid_4_2_week_018_small,
		R.drawable.ic_wid_4_2_week_019_small,
		R.drawable.ic_wid_4_2_week_020_small,
		R.drawable.ic_wid_4_2_week_021_small,
		R.drawable.ic_wid_4_2_week_022_small,
		R.drawable.ic_wid_4_2_week_023_small,
		R.drawable.ic_wid_4_2_week_024_small,
		R.drawable.ic_wid_4_2_week_025_small,
		R.drawable.ic_wid_4_2_week_026_small,
		R.drawable.ic_wid_4_2_week_027_small,
		R.drawable.ic_wid_4_2_week_028_small,
		R.drawable.ic_wid_4_2_week_029_small,
		R.drawable.ic_wid_4_2_week_030_small,
		R.drawable.ic_wid_4_2_week_031_small,
		R.drawable.ic_wid_4_2_week_032_small,
		R.drawable.ic_wid_4_2_week_033_small,
		R.drawable.ic_wid_4_2_week_034_small,
		R.drawable.ic_wid_4_2_week_035_small,
		R.drawable.ic_wid_4_2_week_036_small,
		R.drawable.ic_wid_4_2_week_037_small,
		R.drawable.ic_wid_4_2_week_038_small,
		R.drawable.ic_wid_4_2_week_039_small,
		R.drawable.ic_wid_4_2_week_040_small,
		R.drawable.ic_wid_4_2_week_041_small
		};
	/**
	 * Same 42-entry layout keyed by week, with -1 at 0 to 2. Only getRemoteViewsForWidget_2_2
	 * reads it, always at the clamped week.
	 */
	public static final int[] weeklyImages_2_2 =
		{
		-1, -1, -1,
		R.drawable.ic_wid_2_2_week_003,
		R.drawable.ic_wid_2_2_week_004,
		R.drawable.ic_wid_2_2_week_005,
		R.drawable.ic_wid_2_2_week_006,
		R.drawable.ic_wid_2_2_week_007,
		R.drawable.ic_wid_2_2_week_008,
		R.drawable.ic_wid_2_2_week_009,
		R.drawable.ic_wid_2_2_week_010,
		R.drawable.ic_wid_2_2_week_011,
		R.drawable.ic_wid_2_2_week_012,
		R.drawable.ic_wid_2_2_week_013,
		R.drawable.ic_wid_2_2_week_014,
		R.drawable.ic_wid_2_2_week_015,
		R.drawable.ic_wid_2_2_week_016,
		R.drawable.ic_wid_2_2_week_017,
		R.drawable.ic_wid_2_2_week_018,
		R.drawable.ic_wid_2_2_week_019,
		R.drawable.ic_wid_2_2_week_020,
		R.drawable.ic_wid_2_2_week_021,
		R.drawable.ic_wid_2_2_week_022,
		R.drawable.ic_wid_2_2_week_023,
		R.drawable.ic_wid_2_2_week_024,
		R.drawable.ic_wid_2_2_week_025,
		R.drawable.ic_wid_2_2_week_026,
		R.drawable.ic_wid_2_2_week_027,
		R.drawable.ic_wid_2_2_week_028,
		R.drawable.ic_wid_2_2_week_029,
		R.drawable.ic_wid_2_2_week_030,
		R.drawable.ic_wid_2_2_week_031,
		R.drawable.ic_wid_2_2_week_032,
		R.drawable.ic_wid_2_2_week_033,
		R.drawable.ic_wid_2_2_week_034,
		R.drawable.ic_wid_2_2_week_035,
		R.drawable.ic_wid_2_2_week_036,
		R.drawable.ic_wid_2_2_week_037,
		R.drawable.ic_wid_2_2_week_038,
		R.drawable.ic_wid_2_2_week_039,
		R.drawable.ic_wid_2_2_week_040,
		R.drawable.ic_wid_2_2_week_041
		};
	/**
	 * Same 42-entry layout keyed by week, with -1 at 0 to 2. Only getRemoteViewsForWidget_2_1
	 * reads it, always at the clamped week.
	 */
	public static final int[] weeklyImages_2_1 =
		{
		-1, -1, -1,
		R.drawable.ic_wid_2_1_week_003,
		R.drawable.ic_wid_2_1_week_004,
		R.drawable.ic_wid_2_1_week_005,
		R.drawable.ic_wid_2_1_week_006,
		R.drawable.ic_wid_2_1_week_007,
		R.drawable.ic_wid_2_1_week_008,
		R.drawable.ic_wid_2_1_week_009,
		R.drawable.ic_wid_2_1_week_010,
		R.drawable.ic_wid_2_1_week_011,
		R.drawable.ic_wid_2_1_week_012,
		R.drawable.ic_wid_2_1_week_013,
		R.drawable.ic_wid_2_1_week_014,
		R.drawable.ic_wid_2_1_week_015,
		R.drawable.ic_wid_2_1_week_016,
		R.drawable.ic_wid_2_1_week_017,
		R.drawable.ic_wid_2_1_week_018,
		R.drawable.ic_wid_2_1_week_019,
		R.drawable.ic_wid_2_1_week_020,
		R.drawable.ic_wid_2_1_week_021,
		R.drawable.ic_wid_2_1_week_022,
		R.drawable.ic_wid_2_1_week_023,
		R.drawable.ic_wid_2_1_week_024,
		R.drawable.ic_wid_2_1_week_025,
		R.drawable.ic_wid_2_1_week_026,
		R.drawable.ic_wid_2_1_week_027,
		R.drawable.ic_wid_2_1_week_028,
		R.drawable.ic_wid_2_1_week_029,
		R.drawable.ic_wid_2_1_week_030,
		R.drawable.ic_wid_2_1_week_031,
		R.drawable.ic_wid_2_1_week_032,
		R.drawable.ic_wid_2_1_week_033,
		R.drawable.ic_wid_2_1_week_034,
		R.drawable.ic_wid_2_1_week_035,
		R.drawable.ic_wid_2_1_week_036,
		R.drawable.ic_wid_2_1_week_037,
		R.drawable.ic_wid_2_1_week_038,
		R.drawable.ic_wid_2_1_week_039,
		R.drawable.ic_wid_2_1_week_040,
		R.drawable.ic_wid_2_1_week_041
		};
	
	/**
	 * Rebuilds and pushes all three widget kinds on every call, whether or not any of them is
	 * placed. updateAppWidget with a ComponentName replaces the views of every instance of that
	 * provider at once. The passed context is used only for the manager and the component names.
	 */
	public void updateWidgets(Context context)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		ComponentName widget_4_2 = new ComponentName(context, WidgetProvider_4_2.class);
		RemoteViews remoteViews_4_2 = getRemoteViewsForWidget_4_2();
		appWidgetManager.updateAppWidget(widget_4_2, remoteViews_4_2);

		ComponentName widget_2_2 = new ComponentName(context, WidgetProvider_2_2.class);
		RemoteViews remoteViews_2_2 = getRemoteViewsForWidget_2_2();
		appWidgetManager.updateAppWidget(widget_2_2, remoteViews_2_2);

		ComponentName widget_2_1 = new ComponentName(context, WidgetProvider_2_1.class);
		RemoteViews remoteViews_2_1 = getRemoteViewsForWidget_2_1();
		appWidgetManager.updateAppWidget(widget_2_1, remoteViews_2_1);
	}

	/**
	 * Three slots show the previous, current and next week. The centre slot uses the big image and
	 * the sides use the small ones.
	 */
	public RemoteViews getRemoteViewsForWidget_4_2()
	{
		RemoteViews remoteViews_4_2 = new RemoteViews(MTApp.getContext().getPackageName(),
				R.layout.widget_4_2);

		// A null date means none has been stored. This branch blanks all three slots and puts the
		// prompt in the centre text only.
		Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
		if (pregnancyDate == null)
		{
			remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_left, R.drawable.ic_week_small_empty);
			remoteViews_4_2.setTextViewText(R.id.tv_week_left, "");
			remoteViews_4_2.setTextViewText(R.id.tv_image_name_left, "");

			remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_center, R.drawable.ic_week_small_empty);
			remoteViews_4_2.setTextViewText(R.id.tv_week_center, 
					MTApp.getContext().getString(R.string.click_here_to_set_due_date
							));
			remoteViews_4_2.setTextViewText(R.id.tv_image_name_center, "");

			remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_right, R.drawable.ic_week_small_empty);
			remoteViews_4_2.setTextViewText(R.id.tv_week_right, "");
			remoteViews_4_2.setTextViewText(R.id.tv_image_name_right, "");
		}
		else
		{
			// Stays 1 when today is still before the stored date; the clamp below then raises it
			// to 3.
			long weeks = 1;

			Calendar today = DateUtil.getTodayMidnightInLocal();
			// Not before means today is on or after the stored date, so the day difference taken
			// here is not negative.
			if (!today.before(pregnancyDate))
			{
				// Truncated to whole weeks. For example, 20 days gives 2 and 100 days gives 14,
				// since 100/7 is 14.28.
				weeks = DateUtil.getDifferenceInDays(pregnancyDate, today) / 7;
			}

			// Clamping to 3..41 keeps every index below inside the 42-entry arrays and away from
			// the -1 placeholders at 0 to 2. For example, 2 weeks becomes 3, and 300 days (42
			// weeks) becomes 41.
			if (weeks < 3)
			{
				weeks = 3;
			}
			if (weeks > 41)
			{
				weeks = 41;
			}

			// The previous week is shown only when it has an image, that is when weeks-1 is at
			// least 3. At week 3 the index would be 2, which holds -1 and an empty caption, so the
			// slot is blanked instead.
			if (weeks >= 4)
			{
				remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_left,
						weeklyImagesSmall[(int)(weeks - 1)]);
				remoteViews_4_2.setTextViewText(R.id.tv_week_left,
						MTApp.getContext().getString(R.string.week) + " " + (weeks - 1));
				remoteViews_4_2.setTextViewText(R.id.tv_image_name_left, getWeeklyImageNames()[(int)(weeks - 1)]);
			}
			else
			{
				remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_left, R.drawable.ic_week_small_empty);
				remoteViews_4_2.setTextViewText(R.id.tv_week_left, "");
				remoteViews_4_2.setTextViewText(R.id.tv_image_name_left, "");
			}

			// weeks is between 3 and 41 here, so the int cast keeps its value and the index is
			// always a real drawable.
			remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_center, weeklyImagesBig[(int)weeks]);
			remoteViews_4_2.setTextViewText(R.id.tv_week_center, MTApp.getContext().getString(R.string.week) + " " + weeks);
			remoteViews_4_2.setTextViewText(R.id.tv_image_name_center, getWeeklyImageNames()[(int)weeks]);

			// The next week is shown only up to week 40, so weeks+1 never passes 41, the last
			// index. At week 41 the right slot is blanked.
			if (weeks <= 40)
			{
				remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_right, weeklyImagesSmall[(int)(weeks + 1)]);
				remoteViews_4_2.setTextViewText(R.id.tv_week_right, MTApp.getContext().getString(R.string.week) + " " + (weeks + 1));
				remoteViews_4_2.setTextViewText(R.id.tv_image_name_right, getWeeklyImageNames()[(int)(weeks + 1)]);
			}
			else
			{
				remoteViews_4_2.setImageViewResource(R.id.iv_widget_4_2_right, R.drawable.ic_week_small_empty);
				remoteViews_4_2.setTextViewText(R.id.tv_week_right, "");
				remoteViews_4_2.setTextViewText(R.id.tv_image_name_right, "");
			}
		}

		// Set after the branch, so the widget opens the same redirect activity on tap whether or
		// not a date is stored.
		remoteViews_4_2.setOnClickPendingIntent(R.id.widget_layout, getRedirectPendingIntent());
		return remoteViews_4_2;
	}

	/**
	 * Single-slot version of the 4_2 builder. It uses the same null check, week count and 3..41
	 * clamp, and shows only the current week from weeklyImages_2_2.
	 */
	public RemoteViews getRemoteViewsForWidget_2_2()
	{
		RemoteViews remoteViews_2_2 = new RemoteViews(MTApp.getContext().getPackageName(),
				R.layout.widget_2_2);

		Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
		if (pregnancyDate == null)
		{
			remoteViews_2_2.setImageViewResource(R.id.iv_widget_2_2, R.drawable.ic_week_small_empty);
			remoteViews_2_2.setTextViewText(R.id.tv_week, MTApp.getContext().getString(
					R.string.click_here_to_set_due_date));
			remoteViews_2_2.setTextViewText(R.id.tv_image_name, "");
		}
		else
		{
			// Same derivation as in the 4_2 builder: a future date leaves 1, which is clamped to
			// 3. For example, 50 days after the date gives 7.
			long weeks = 1;

			Calendar today = DateUtil.getTodayMidnightInLocal();
			if (!today.before(pregnancyDate))
			{
				weeks = DateUtil.getDifferenceInDays(pregnancyDate, today) / 7;
			}

			if (weeks < 3)
			{
				weeks = 3;
			}
			if (weeks > 41)
			{
				weeks = 41;
			}

			remoteViews_2_2.setImageViewResource(R.id.iv_widget_2_2, weeklyImages_2_2[(int)weeks]);
			remoteViews_2_2.setTextViewText(R.id.tv_week, MTApp.getContext().getString(R.string.week) + " " + weeks);
			remoteViews_2_2.setTextViewText(R.id.tv_image_name, getWeeklyImageNames()[(int)weeks]);
		}

		remoteViews_2_2.setOnClickPendingIntent(R.id.widget_layout, getRedirectPendingIntent());
		return remoteViews_2_2;
	}

	/**
	 * Same as the 2_2 builder except for its layout, its image array and the shorter set_due_date
	 * prompt shown when no date is stored.
	 */
	public RemoteViews getRemoteViewsForWidget_2_1()
	{
		RemoteViews remoteViews_2_1 = new RemoteViews(MTApp.getContext().getPackageName(),
				R.layout.widget_2_1);

		Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
		if (pregnancyDate == null)
		{
			remoteViews_2_1.setImageViewResource(R.id.iv_widget_2_1, R.drawable.ic_week_small_empty);
			remoteViews_2_1.setTextViewText(R.id.tv_week, MTApp.getContext().getString(
					R.string.set_due_date));
			remoteViews_2_1.setTextViewText(R.id.tv_image_name, "");


		}
		else 
		{
			// Same week count and clamp. For example, 287 days gives exactly 41, and any longer
			// span is also held at 41.
			long weeks = 1;

			Calendar today = DateUtil.getTodayMidnightInLocal();
			if (!today.before(pregnancyDate))
			{
				weeks = DateUtil.getDifferenceInDays(pregnancyDate, today) / 7;
			}

			if (weeks < 3)
			{
				weeks = 3;
			}
			if (weeks > 41)
			{
				weeks = 41;
			}
			remoteViews_2_1.setImageViewResource(R.id.iv_widget_2_1, weeklyImages_2_1[(int)weeks]);
			remoteViews_2_1.setTextViewText(R.id.tv_week, MTApp.getContext().getString(R.string.week) + " " + weeks);
			remoteViews_2_1.setTextViewText(R.id.tv_image_name, getWeeklyImageNames()[(int)weeks]);
		}
		remoteViews_2_1.setOnClickPendingIntent(R.id.widget_layout, getRedirectPendingIntent());
		return remoteViews_2_1;
	}

	/**
	 * A tap anywhere on a widget opens WidgetRedirectActivity, which picks the screen.
	 */
	private PendingIntent getRedirectPendingIntent()
	{
		Intent intent = new Intent(MTApp.getContext(), WidgetRedirectActivity.class);
		// Every call uses request code 0 and the same explicit intent, so all three widgets share
		// one PendingIntent. FLAG_UPDATE_CURRENT keeps that existing one and replaces its extras
		// with this intent's, which has none.
		return PendingIntent.getActivity(MTApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Builds a new 42-entry caption array on every call and resolves each string through the app
	 * context. The index is the week number, and entries 0 to 2 are empty strings. The 4_2 builder
	 * calls it up to three times per build, once per caption.
	 */
	public static String[] getWeeklyImageNames()
	{
		Context context = MTApp.getContext();
		String[] weeklyImageNames =
			{
			// weeks 0
			"",
			// weeks 1
			"",
			// weeks 2
			"",
			// weeks 3
			context.getString(R.string.weekly_images_week_3),
			// weeks 4
			context.getString(R.string.weekly_images_week_4),
			// weeks 5
			context.getString(R.string.weekly_images_week_5),
			// weeks 6
			context.getString(R.string.weekly_images_week_6),
			// weeks 7
			context.getString(R.string.weekly_images_week_7),
			// weeks 8
			context.getString(R.string.weekly_images_week_8),
			// weeks 9
			context.getString(R.string.weekly_images_week_9),
			// weeks 10
			context.getString(R.string.weekly_images_week_10),
			// weeks 11
			context.getString(R.string.weekly_images_week_11),
			// weeks 12
			context.getString(R.string.weekly_images_week_12),
			// weeks 13
			context.getString(R.string.weekly_images_week_13),
			// weeks 14
			context.getString(R.string.weekly_images_week_14),
			// weeks 15
			context.getString(R.string.weekly_images_week_15),
			// weeks 16
			context.getString(R.string.weekly_images_week_16),
			// weeks 17
			context.getString(R.string.weekly_images_week_17),
			// weeks 18
			context.getString(R.string.weekly_images_week_18),
			// weeks 19
			context.getString(R.string.weekly_images_week_19),
			// weeks 20
			context.getString(R.string.weekly_images_week_20),
			// weeks 21
			context.getString(R.string.weekly_images_week_21),
			// weeks 22
			context.getString(R.string.weekly_images_week_22),
			// weeks 23
			context.getString(R.string.weekly_images_week_23),
			// weeks 24
			context.getString(R.string.weekly_images_week_24),
			// weeks 25
			context.getString(R.string.weekly_images_week_25),
			// weeks 26
			context.getString(R.string.weekly_images_week_26),
			// weeks 27
			context.getString(R.string.weekly_images_week_27),
			// weeks 28
			context.getString(R.string.weekly_images_week_28),
			// weeks 29
			context.getString(R.string.weekly_images_week_29),
			// weeks 30
			context.getString(R.string.weekly_images_week_30),
			// weeks 31
			context.getString(R.string.weekly_images_week_31),
			// weeks 32
			context.getString(R.string.weekly_images_week_32),
			// weeks 33
			context.getString(R.string.weekly_images_week_33),
			// weeks 34
			context.getString(R.string.weekly_images_week_34),
			// weeks 35
			context.getString(R.string.weekly_images_week_35),
			// weeks 36
			context.getString(R.string.weekly_images_week_36),
			// weeks 37
			context.getString(R.string.weekly_images_week_37),
			// weeks 38
			context.getString(R.string.weekly_images_week_38),
			// weeks 39
			context.getString(R.string.weekly_images_week_39),
			// weeks 40
			context.getString(R.string.weekly_images_week_40),
			// weeks 41
			context.getString(R.string.weekly_images_week_41)
			};
		return weeklyImageNames;
	}
}
