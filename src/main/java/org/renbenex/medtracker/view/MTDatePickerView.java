/*
 * An abstract date stepper: a date button resets the date to today, the two arrow views move it
 * one day back or forward, and setDate takes a date from outside. Every change goes through
 * notifyListener, which refreshes the button text from getFormattedDate and then reports the date
 * to the one registered listener. init looks up its child views by id, so views with those ids
 * must already exist when it runs.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public abstract  class MTDatePickerView extends MTRelativeLayout {
	protected Calendar date;

	private Button mDateBtn;
	private View mDecrementBtn;
	private View mIncrementBtn;
	private MTDatePickerListener listener;

	public interface MTDatePickerListener {
		public void onDateChanged(Calendar date);
	}

	public MTDatePickerView(Context context) {
		super(context);
		init();
	}

	public MTDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		date = MTDateUtil.getTodayMidnightInLocal();
		
		mDecrementBtn = findViewById(R.id.btn_decrement_date);
		mIncrementBtn = findViewById(R.id.btn_increment_date);
		mDateBtn = (Button) findViewById(R.id.btn_date);

		mDateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToday();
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

		updateUI();
	}	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	protected void updateUI() {
		mDateBtn.setText(getFormattedDate(date));
	}

	private void incrementDate() {
		// Calendar.add carries over month and year boundaries, so stepping forward from January 31
		// gives February 1.
		date.add(Calendar.DAY_OF_MONTH, 1);
		notifyListener();
	}

	private void decrementDate() {
		date.add(Calendar.DAY_OF_MONTH, -1);
		notifyListener();
	}

	private void setToday() {
		date = MTDateUtil.getTodayMidnightInLocal();
		notifyListener();
	}

	/**
	 * Returns the live Calendar, so changes made by the caller alter the picker's date without
	 * notifying anyone.
	 */
	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		// A null argument keeps the current date but still refreshes the text and notifies the
		// listener.
		if(date != null)	
			this.date = MTDateUtil.getLocalMidnight(date);

		notifyListener();
	}

	private void notifyListener() {
		updateUI();
		if (listener != null) {
			// The listener receives the same instance the picker keeps and later increments in
			// place.
			listener.onDateChanged(date);
		}
	}

	public void setListener(MTDatePickerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Subclasses override this to produce the button text; updateUI calls it on every change.
	 */
	public String getFormattedDate(Calendar date) {
		return "Override Me - finish giving me Default Behavior";
	}
}
