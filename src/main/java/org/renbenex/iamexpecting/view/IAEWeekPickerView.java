/*
 * Week stepper with a central label and decrement and increment buttons, used to pick a pregnancy
 * or baby week. Every change, whether from the buttons, the label tap, setToday or setInitialDate,
 * goes through notifyListener, which refreshes the label before telling the optional
 * IAEWeekPickerListener. Subclasses override getFormattedDate and incrementDate to change the
 * label and the upper bound.
 */
package org.renbenex.iamexpecting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class IAEWeekPickerView extends MTRelativeLayout{

	private Button mDateBtn;
	private View mDecrementBtn;
	private View mIncrementBtn;

	/**
	 * Current week. A value of 0 renders as an empty label, and values at or beyond
	 * MTC.units.PREGNANCY_TO_BABY are shown as baby weeks.
	 */
	protected long week;

	public IAEWeekPickerView(Context context) {
		super(context);
		init();
	}

	public IAEWeekPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){

		mDecrementBtn = findViewById(R.id.btn_decrement_date);
		mIncrementBtn = findViewById(R.id.btn_increment_date);

		mDateBtn = (Button) findViewById(R.id.btn_date);
		
		// Tapping the date jumps to the week computed for today's date: baby week n is n + 41,
		// before the arrival the pregnancy week.
		mDateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar today = Calendar.getInstance();
				long arrivedWeek = PreferenceUtil.getBabyWeeksBaseOnDate(today);
				setToday(arrivedWeek >= 0 ? arrivedWeek + MTC.units.PREGNANCY_TO_BABY : PreferenceUtil.getWeeksForWeeklyInfo());
				
			}
		});

		mDecrementBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				decrementDate();
			}
		});

		mIncrementBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				incrementDate();
			}
		});

		// Draws the first label while week still holds its default 0, so the label starts empty.
		updateUI();
	}

	private void updateUI() {
		mDateBtn.setText(getFormattedDate(week));
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_home_date_picker;
	}

	@SuppressLint("SimpleDateFormat")
	public String getFormattedDate(long week) {

		String result = "";

		if (week ==0){

		} else {

			long weekForToday = PreferenceUtil.getWeeksForWeeklyInfo();

			// Clamping changes only the parameter, so the stored week keeps its value; a stored 50
			// is labelled as week 45 but stays 50.
			if (week > 45) {
				week = 45;
			} else if (week <= 0) {
				week = 0;
			}

			// Weeks at or past MTC.units.PREGNANCY_TO_BABY are counted from that constant, so a
			// week equal to it reads as baby week 0. The "(current)" suffix is added when the
			// clamped week equals today's week from PreferenceUtil.
			if (week>= MTC.units.PREGNANCY_TO_BABY){

				result =  MTValues.getString(R.string.Android_Category_Baby_Week) + " " + (week - MTC.units.PREGNANCY_TO_BABY);
				if (weekForToday == week) {
					result = result + " (" + MTValues.getString(R.string.current) + ")";
				}
			} else {
				result =  MTValues.getString(R.string.week) + " " + week;
				if (weekForToday == week) {
					result = result + " (" + MTValues.getString(R.string.current) + ")";
				}
				
			}

		}

		return result;
	}

	protected void incrementDate() {
		
		boolean isPostpartum = PreferenceUtil.getPregnancyStatus() == PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH;
		
		// The upper bound is 43 after childbirth and 40 otherwise; at the bound a tap changes
		// nothing and sends no notification.
		if((isPostpartum &&  week < 43) || (!isPostpartum && week < 40)){
			week++;
			notifyListener();
		}
	}

	protected void decrementDate() {
		// Stops at 0, the empty-label week, so the week never goes negative through this button.
		if (week > 0) {
			week--;
			notifyListener();
		}
	}

	/**
	 * Stores the week without any bounds check; only the label clamps it, to the 0 to 45 range.
	 */
	protected void setToday(long week) {
		this.week = week;
		notifyListener();
	}
	
	/**
	 * Same as setToday, unchecked, and it also notifies the listener, so the listener fires for
	 * the initial value too.
	 */
	public void setInitialDate(long week) {
		this.week = week;
		notifyListener();
	}

	/**
	 * The label is updated before the listener runs, so the listener sees the new text already in
	 * place; a null listener only skips the callback.
	 */
	protected void notifyListener() {
		updateUI();
		if (listener != null) {
			listener.onWeekChanged(week);
		}
	}

	protected IAEWeekPickerListener listener;

	public void setListener(IAEWeekPickerListener listener) {
		this.listener = listener;
	}

	public interface IAEWeekPickerListener {
		public void onWeekChanged(long week);
	}
}
