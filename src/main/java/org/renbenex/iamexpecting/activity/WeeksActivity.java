/*
 * Shows week-by-week pregnancy information for weeks 1 to 40: a heading, a baby image and two
 * bundled HTML pages, one about the mother and one about the baby. onStart takes the starting week
 * from preferences, and the left and right buttons step it within 1..40. Every change goes through
 * setDisplayWeek, which redraws all parts together and marks the heading when the shown week is
 * today's week.
 */
package org.renbenex.iamexpecting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;

public class WeeksActivity extends Activity implements View.OnClickListener {
    private static final String HTML_SUFFIX = ".html";
    private static final String BABY_FILE_PREFIX = "file:///android_asset/html/baby/weekly_info_baby_";
    private static final String MOM_FILE_PREFIX = "file:///android_asset/html/mom/weekly_info_mom_";

    private ImageView mBabyImage;
    private WebView mMomWebView, mBabyWebView;
    private TextView mWeekText;

    /**
     * Week on screen; it is -1 until onStart loads it from preferences.
     */
    private long displayWeek = -1;

    /**
     * One drawable per week, from index 0 for week 1 through index 39 for week 40.
     */
    private final static int[] WEEKLY_BABY_IAMGES = {
	R.drawable.img_weekly_baby_1, R.drawable.img_weekly_baby_2,
	R.drawable.img_weekly_baby_3, R.drawable.img_weekly_baby_4,
	R.drawable.img_weekly_baby_5, R.drawable.img_weekly_baby_6,
	R.drawable.img_weekly_baby_7, R.drawable.img_weekly_baby_8,
	R.drawable.img_weekly_baby_9, R.drawable.img_weekly_baby_10,
	R.drawable.img_weekly_baby_11, R.drawable.img_weekly_baby_12,
	R.drawable.img_weekly_baby_13, R.drawable.img_weekly_baby_14,
	R.drawable.img_weekly_baby_15, R.drawable.img_weekly_baby_16,
	R.drawable.img_weekly_baby_17, R.drawable.img_weekly_baby_18,
	R.drawable.img_weekly_baby_19, R.drawable.img_weekly_baby_20,
	R.drawable.img_weekly_baby_21, R.drawable.img_weekly_baby_22,
	R.drawable.img_weekly_baby_23, R.drawable.img_weekly_baby_24,
	R.drawable.img_weekly_baby_25, R.drawable.img_weekly_baby_26,
	R.drawable.img_weekly_baby_27, R.drawable.img_weekly_baby_28,
	R.drawable.img_weekly_baby_29, R.drawable.img_weekly_baby_30,
	R.drawable.img_weekly_baby_31, R.drawable.img_weekly_baby_32,
	R.drawable.img_weekly_baby_33, R.drawable.img_weekly_baby_34,
	R.drawable.img_weekly_baby_35, R.drawable.img_weekly_baby_36,
	R.drawable.img_weekly_baby_37, R.drawable.img_weekly_baby_38,
	R.drawable.img_weekly_baby_39, R.drawable.img_weekly_baby_40
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_weeks);

        mMomWebView = (WebView) findViewById(R.id.wv_weeks_mom);
        mBabyWebView = (WebView) findViewById(R.id.wv_weeks_baby);
        mBabyImage = (ImageView) findViewById(R.id.iv_weeks_baby);
        mWeekText = (TextView) findViewById(R.id.tv_weeks_title);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();


	// Re-read on every start, so the screen returns to the stored week rather than the last one
	// browsed.
	displayWeek = PreferenceUtil.getWeeksForWeeklyInfo(this);
	setDisplayWeek(displayWeek);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            decrementDisplayWeek();
            break;
        case R.id.btn_right:
            incrementDisplayWeek();
            break;
        }
    }

    private void incrementDisplayWeek() {
        if (displayWeek < 40) {
            ++displayWeek;
            setDisplayWeek(displayWeek);
        }
    }

    private void decrementDisplayWeek() {
        // The lower bound is 1 because week 1 maps to image index 0.
        if (displayWeek > 1) {
            --displayWeek;
            setDisplayWeek(displayWeek);
        }
    }

    private synchronized void setDisplayWeek(final long displayWeek) {
	final Calendar pregnancyDate = PreferenceUtil.getPregnancyDate(this);
	final Calendar dueDate = PreferenceUtil.getDueDate(this);
	final Calendar today = Calendar.getInstance();
	final GregorianCalendar todayDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	String current = "";
	// The Current marker is considered only while today lies between the pregnancy date and the
	// due date, both days included.
	if(!todayDate.before(pregnancyDate) && !todayDate.after(dueDate)){
	    // Whole weeks since the pregnancy date, rounded down, so 20 days gives 2.
	    long weeks = DateUtil.getDifferenceInDays(todayDate, pregnancyDate)/7;
	    if(weeks==displayWeek)
		current = " (Current)";
	}
	((ScrollView)findViewById(R.id.flingView)).scrollTo(0, 0);
	// The scroll view has just been reset to the top, and both pages named by the week number are
	// now loaded.
	mMomWebView.loadUrl(MOM_FILE_PREFIX + displayWeek + HTML_SUFFIX);
	mMomWebView.invalidate();
	mBabyWebView.loadUrl(BABY_FILE_PREFIX + displayWeek + HTML_SUFFIX);
	mBabyWebView.invalidate();
	mWeekText.setText("Week " + displayWeek + current);
	// displayWeek - 1 turns the 1-based week into an array index, so the value must lie in 1..40.
	mBabyImage.setImageDrawable(getResources().getDrawable(WEEKLY_BABY_IAMGES[(int) displayWeek - 1]));
	mBabyImage.invalidate();
    }
    
    
}
