/*
 * Shows weekly pregnancy content: a title line and a WebView page for the week being browsed,
 * starting from the stored week and moved one week at a time by the left and right buttons. Every
 * change goes through setDisplayWeek, which relabels the title, marks the week as current when it
 * matches today's week, sets cookies for the page's host and then loads that week's page.
 */
package org.renbenex.iamexpecting.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class WeeksFragment extends MTFragment {
	private TextView mWeekText;
	private WebView mWeeklyContent;
	/**
	 * Kept between 1 and 40 by the step methods; it holds -1 only until onStart reads the stored
	 * week.
	 */
	private long displayWeek = -1;

	@Override
	public int getLayoutResourceId() {
		return R.layout.tab_weeks;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mWeekText = (TextView) findViewById(R.id.tv_weeks_title);
		mWeeklyContent = (WebView) findViewById(R.id.wv_weekly_content);

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrementDisplayWeek();
			}
		});

		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementDisplayWeek();
			}
		});		
	}

	@Override
	public void onStart() {
		super.onStart();

		displayWeek = PreferenceUtil.getWeeksForWeeklyInfo();
		setDisplayWeek(displayWeek);
	}

	private void incrementDisplayWeek() {
		// The upper bound matches the last entry in WEEKLY_CONTENT_URL, week 40.
		if (displayWeek < 40) {
			displayWeek++;

			setDisplayWeek(displayWeek);
		}
	}

	private void decrementDisplayWeek() {
		// Week 1 is the lowest week the buttons can reach, because index 0 has no page.
		if (displayWeek > 1) {
			displayWeek--;

			setDisplayWeek(displayWeek);
		}
	}

	/**
	 * Week n sits at index n; entry zero holds no resource id, which lets the week number index
	 * the array directly.
	 */
	private static final int[] WEEKLY_CONTENT_URL = {
		0,
		R.string.url_week_01,
		R.string.url_week_02,
		R.string.url_week_03,
		R.string.url_week_04,
		R.string.url_week_05,
		R.string.url_week_06,
		R.string.url_week_07,
		R.string.url_week_08,
		R.string.url_week_09,
		R.string.url_week_10,
		R.string.url_week_11,
		R.string.url_week_12,
		R.string.url_week_13,
		R.string.url_week_14,
		R.string.url_week_15,
		R.string.url_week_16,
		R.string.url_week_17,
		R.string.url_week_18,
		R.string.url_week_19,
		R.string.url_week_20,
		R.string.url_week_21,
		R.string.url_week_22,
		R.string.url_week_23,
		R.string.url_week_24,
		R.string.url_week_25,
		R.string.url_week_26,
		R.string.url_week_27,
		R.string.url_week_28,
		R.string.url_week_29,
		R.string.url_week_30,
		R.string.url_week_31,
		R.string.url_week_32,
		R.string.url_week_33,
		R.string.url_week_34,
		R.string.url_week_35,
		R.string.url_week_36,
		R.string.url_week_37,
		R.string.url_week_38,
		R.string.url_week_39,
		R.string.url_week_40
	};

	/**
	 * Adds " (current)" only when today falls between the pregnancy date and the due date,
	 * inclusive, and the whole weeks since the pregnancy date equal the shown week. For example,
	 * 20 days gives 20 / 7 = 2, so week 2 is marked.
	 */
	private synchronized void setDisplayWeek(long displayWeek) {
		Calendar pregnancyDate = MTPreferenceUtil.getPregnancyDate();
		Calendar dueDate = MTPreferenceUtil.getDueDate();
		Calendar today = DateUtil.getTodayMidnightInLocal();

		String current = "";

		if (!today.before(pregnancyDate) && !today.after(dueDate)) {
			long weeks = (DateUtil.getDifferenceInDays(today,
					pregnancyDate) / 7);

			if (weeks == displayWeek) {
				current = " ("
						+ getString(R.string.current)
						+ ")";
			}
		}

		mWeekText.setText(getString(R.string.week) + " " + displayWeek
				+ current);

		try {
			// Cookies for the page's host are set before loadUrl; a malformed URL skips that step,
			// but the page load still runs.
			URL url = new URL(getString(WEEKLY_CONTENT_URL[(int)displayWeek]));
			MTHttpUtil.setCookies(url.getHost());
		} catch (MalformedURLException e) {

		}

		mWeeklyContent.loadUrl(getString(WEEKLY_CONTENT_URL[(int)displayWeek]));
	}
}
